/*
 * One-method callback reporting whether an operation succeeded.
 */
package com.elnorix;

public interface ResultCallback {
    void callback(boolean success);
}
