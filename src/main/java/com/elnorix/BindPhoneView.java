package com.elnorix;

import com.elnorix.base.BaseView;

public interface BindPhoneView extends BaseView {
    /**
     * 接收用户绑定手机
     *
     * @param result 请求结果
     * @param jsonStr  json数据
     */
    void receiveUserBandPhone(int result, String jsonStr);

    /**
     * 接收用户绑定手机获取验证码
     *
     * @param result 请求结果
     * @param jsonStr  json数据
     */
    void receiveUserBandPhoneGetCode(int result, String jsonStr);
}
