package com.elnorix.base;

/**
 * 标识接口。
 */
public interface ViewMarker {
}
