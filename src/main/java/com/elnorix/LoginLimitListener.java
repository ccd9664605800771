/*
 * Has a single method, so an anonymous class can implement it.
 */
package com.elnorix;

/**
 * 防沉迷检查结束后的回调.
 */
public interface LoginLimitListener {

    void isLoginLimit(boolean isLoginLimit);
}
