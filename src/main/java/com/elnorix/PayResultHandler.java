/*
 * Posts a payment-result request from a Handler message and retries it until the server answers
 * with HTTP 200 or the retry limit is reached. The message object is a map of form fields holding
 * the target "url" and an optional "resend_times" counter, and the same map is reused for every
 * retry. The final outcome goes to the SDK pay callback.
 */
package com.elnorix;

import android.os.Handler;
import android.os.Message;

import com.elnorix.third.sdk.ThirdSDK;
import com.elnorix.util.HttpRequester;
import com.elnorix.util.SHLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        final HashMap<String, String> params = (HashMap<String, String>) msg.obj;
        final String url = params.get("url");

        int resendTimesTemp = 0;
        // The counter is taken out of the map so it is not posted along with the form fields.
        if (params.containsKey("resend_times")) {
            String resendTimes = params.get("resend_times");
            resendTimesTemp = Integer.valueOf(resendTimes);
            params.remove("resend_times");
        }

        final int resendTimes = resendTimesTemp;
        HttpRequester.doPostAsync(1, url, params, new HttpRequester.ResponseCallback() {

            @Override
            public void respond(String data, int responseCode,
                                String responseMsg) {
                SHLog.i(data + "-this is--" + url);

                // The counter starts at 0 and rises by one per retry, so at most six requests are
                // sent. Each retry waits the current counter times 30 ms, giving delays of 0, 30,
                // 60, 90 and 120 ms.
                if (responseCode == 200 || resendTimes >= 5) {
                    handlePayResult(data, responseCode, responseMsg);
                } else {
                    params.put("resend_times", "" + (resendTimes + 1));
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = params;
                    PayResultHandler.this.sendMessageDelayed(msg,
                            resendTimes * 30);
                }
            }
        });
    }

    private void handlePayResult(String data, int responseCode,
                                 String responseMsg) {
        SHLog.i(data);
        // A 200 whose "result" field is "0" reports success, and any other result reports failure
        // with the "msg" field. A body that is not valid JSON prints the error and reports
        // nothing.
        if (responseCode == 200) {
            try {
                JSONObject jsonObj = new JSONObject(data);
                String result = jsonObj.optString("result", "");
                if (result != null && result.equals("0")) {
                    ThirdSDK.getInstance().getSdkCallback()
                            .onPayFinishCallback(true, "Pay success");
                } else {
                    ThirdSDK.getInstance().getSdkCallback()
                            .onPayFinishCallback(false,
                                    jsonObj.optString("msg", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            ThirdSDK.getInstance().getSdkCallback()
                    .onPayFinishCallback(false, "http error");
        }
    }
}
