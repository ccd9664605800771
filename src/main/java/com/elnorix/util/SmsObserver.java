/*
 * Reacts to changes in the SMS inbox by reading the newest message body. It sends the first run of
 * 4 to 6 digits to the given Handler, with what set to AUTO_GETCODE_SUCCESS and the code string as
 * obj. The same Handler both dispatches onChange and receives the result.
 */
package com.elnorix.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听收到的短信, 取出验证码交给 Handler (what = AUTO_GETCODE_SUCCESS)
 */
public class SmsObserver extends ContentObserver {
    private final Context context;
    private final Handler handler;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Sorting by date descending makes the first row the most recent message; only the body
        // column is fetched.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"body"}, null, null, "date desc")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // The pattern is greedy and unanchored, so "12345678" yields "123456". A body with no
            // run of at least four digits sends nothing.
            Matcher matcher = Pattern.compile("\\d{4,6}").matcher(cursor.getString(0));
            if (matcher.find()) {
                Message msg = handler.obtainMessage(SDKConstant.AUTO_GETCODE_SUCCESS, matcher.group());
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Query failures, such as a missing read permission, are logged and swallowed.
            SHLog.e("SmsObserver " + e.getLocalizedMessage());
        }
    }
}
