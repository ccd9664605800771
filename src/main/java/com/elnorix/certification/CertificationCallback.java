/*
 * Lets a caller learn whether real-name verification succeeded or was cancelled.
 */
package com.elnorix.certification;

public interface CertificationCallback {
    void onSuccess();

    void onCancelClick();
}
