/*
 * Builds, without sending, the HTTP requests the SDK makes to its server; sending is left to the
 * caller. Every method creates a new AsyncHttpRequest, uses the endpoint path as both API path and
 * request ID, and puts the caller's content in a single form field named param. Most methods
 * Base64-encode the content through Utils.getBase64 first. The create-role, enter-game, pay-init
 * and role-upgrade requests send it as given.
 */
package com.elnorix.sdk;

import com.elnorix.util.Utils;
import com.elnorix.AsyncHttpRequest;

public class SdkApiImpl implements SdkApi {

    @Override
    public AsyncHttpRequest requestCheckUserInfo(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();

        // The request ID is the same string as the path, so each endpoint gets its own ID.
        request.setAPIPath("userExt/info");
        request.setRequestID("userExt/info");
        // The content is Base64-wrapped before it becomes the form value.
        request.addRequestFormParam("param", Utils.getBase64(content));

        return request;
    }

    ;

    @Override
    public AsyncHttpRequest requestCopyLogin(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();

        request.setAPIPath("user/float_icon_login");
        request.setRequestID("user/float_icon_login");
        // The login content is Base64-wrapped the same way as the user info request.
        request.addRequestFormParam("param", Utils.getBase64(content));

        return request;
    }

    ;

    @Override
    public AsyncHttpRequest requestCreateRole(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();
        // The content goes into param as given, with no Base64 step, unlike most other requests
        // here.
        request.addRequestFormParam("param", content);
        request.setAPIPath("game/createrole");
        request.setRequestID("game/createrole");
        return request;
    }

    ;

    @Override
    public AsyncHttpRequest requestEnterGame(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();
        // The enter-game content is also sent unencoded.
        request.addRequestFormParam("param", content);
        request.setAPIPath("game/entergame");
        request.setRequestID("game/entergame");
        return request;
    }

    ;

    @Override
    public AsyncHttpRequest requestGetADParams(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();

        request.setAPIPath("index/package_tg_params");
        request.setRequestID("index/package_tg_params");
        // The ad parameter and ad list requests both Base64-wrap their content.
        request.addRequestFormParam("param", Utils.getBase64(content));

        return request;
    }

    ;

    @Override
    public AsyncHttpRequest requestGetAllAd(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();

        request.setAPIPath("ad/get_all_ad");
        request.setRequestID("ad/get_all_ad");
        request.addRequestFormParam("param", Utils.getBase64(content));

        return request;
    }

    ;

    @Override
    public AsyncHttpRequest requestInitPay(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();
        request.setAPIPath("pay/ini");
        request.setRequestID("pay/ini");
        // The pay initialisation content is sent unencoded.
        request.addRequestFormParam("param", content);
        return request;
    }

    ;
    @Override
    public AsyncHttpRequest requestRedPackageCheck(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();
        // A format string with no placeholders comes back unchanged, so the path is this fixed
        // text.
        String path = String.format("xyx/show_red_packet");
        request.setAPIPath(path);
        request.setRequestID(path);
        request.addRequestFormParam("param", Utils.getBase64(content));
        return request;
    }
    ;

    @Override
    public AsyncHttpRequest requestRoleUpgrade(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();
        // The role upgrade content is sent unencoded, like role creation.
        request.addRequestFormParam("param", content);
        request.setAPIPath("game/roleuplevel");
        request.setRequestID("game/roleuplevel");
        return request;
    }

    ;

    @Override
    public AsyncHttpRequest requestSetActionLog(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();

        request.setAPIPath("action/log");
        request.setRequestID("action/log");
        // The action log content is Base64-wrapped.
        request.addRequestFormParam("param", Utils.getBase64(content));

        return request;
    }

    ;

    @Override
    public AsyncHttpRequest requestShowFloatView(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();

        request.setAPIPath("nav/lists");
        request.setRequestID("nav/lists");
        request.addRequestFormParam("param", Utils.getBase64(content));

        return request;
    }

    ;

    @Override
    public AsyncHttpRequest requestThirdLogin(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();

        request.setAPIPath("package/login");
        request.setRequestID("package/login");
        request.addRequestFormParam("param", Utils.getBase64(content));

        return request;
    }

    ;

    @Override
    public AsyncHttpRequest requestUploadInfo(String content, String packageCode) {
        AsyncHttpRequest request = new AsyncHttpRequest();

        // The package code is inserted into the path, so the path and request ID differ for each
        // package. A null code puts the text null into the path.
        String path = String.format("package/query/package_code/%s/interfaceId/upload_role", packageCode);
        request.setAPIPath(path);
        request.setRequestID(path);
        request.addRequestFormParam("param", Utils.getBase64(content));

        return request;
    }

    ;

    @Override
    public AsyncHttpRequest sdkInit(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();

        // Activation at SDK start-up uses the same Base64 form field as the other index endpoints.
        request.setAPIPath("index/activate");
        request.setRequestID("index/activate");
        request.addRequestFormParam("param", Utils.getBase64(content));

        return request;
    }

    ;

    @Override
    public AsyncHttpRequest sdkUploadAppList(String content) {
        AsyncHttpRequest request = new AsyncHttpRequest();
        request.setAPIPath("index/inapp");
        request.setRequestID("index/inapp");
        // The app list content is Base64-wrapped before it is sent.
        request.addRequestFormParam("param", Utils.getBase64(content));
        return request;
    }
}
