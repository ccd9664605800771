/*
 * Renders a dialog's window into a bitmap and writes it as a PNG into the app's external pictures
 * directory. The file name carries the current time in milliseconds. Returns whether the file was
 * written.
 */
package com.elnorix.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截取对话框, 保存到应用的图片目录
 */
public class ScreenShot {

    public static boolean shotByDialog(Context context, Dialog dialog) {
        try {
            View view = dialog.getWindow().getDecorView();
            // A window not yet laid out has size 0, which createBitmap rejects. At least 1x1 is
            // used instead, which gives a blank image.
            int width = Math.max(view.getWidth(), 1);
            int height = Math.max(view.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Null when shared storage is not available.
            if (dir == null) {
                return false;
            }
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "elnorix_account_" + System.currentTimeMillis() + ".png"))) {
                // Quality 100 is ignored for PNG, which is lossless.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            // Any failure, including a dialog without a window, is logged and reported as false.
            SHLog.e("shotByDialog " + e.getLocalizedMessage());
            return false;
        }
    }
}
