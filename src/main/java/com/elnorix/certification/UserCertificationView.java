/*
 * Callback through which the real-name presenter returns the server result code and message.
 */
package com.elnorix.certification;

import com.elnorix.base.BaseView;

public interface UserCertificationView extends BaseView {
    void receiveUserReqCertification(int code, String msg);
}
