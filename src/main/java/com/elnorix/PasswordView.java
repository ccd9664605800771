package com.elnorix;

import com.elnorix.base.BaseView;

public interface PasswordView extends BaseView {

    /**
     * 接收用户找回密码
     *
     * @param result      请求结果
     * @param jsonStr  json数据
     */
    public void receiveUserFindPwd(int result, String jsonStr);

    /**
     * 接收用户修改密码
     *
     * @param result      请求结果
     * @param jsonStr  json数据
     */
    public void receiveUserModifyPwd(int result, String jsonStr);

}
