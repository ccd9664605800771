/*
 * Callbacks the phone presenter uses to return server result codes and messages.
 */
package com.elnorix.certification;

import com.elnorix.base.BaseView;

public interface PhoneCertificationView extends BaseView {
    void receiveGetCertificationCode(int code, String msg);
    void receiveReqCertification(int code, String msg);

}
