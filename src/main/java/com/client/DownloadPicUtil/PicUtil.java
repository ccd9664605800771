/*
 * Turns a bitmap into a shareable file and then shares it. saveImageToGallery writes a PNG under
 * the app's external Pictures folder and returns the File. originalShareImage wraps that file in a
 * Uri and opens the system chooser for ACTION_SEND. Each method logs and returns early on null
 * input.
 */
package com.client.DownloadPicUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.elnorix.fileprovider.RhFileProvider;
import com.elnorix.util.SHLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享图片：保存为 PNG 文件并用系统分享（ACTION_SEND）发出去
 */
public class PicUtil {

    /**
     * 把图片保存到应用的外部图片目录，返回保存的文件，失败时返回 null
     */
    public static File saveImageToGallery(Context context, Bitmap bmp) {
        if (bmp == null) {
            SHLog.e("saveImageToGallery: bitmap is null");
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            SHLog.e("saveImageToGallery: external storage unavailable");
            return null;
        }
        // RhFileProvider 分享的根目录 Pictures/shgame/
        dir = new File(dir, "shgame");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each save gets a new file named after the current millisecond; two saves in the same
        // millisecond would write the same file.
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The quality value 100 has no effect for PNG, which is lossless.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            SHLog.e("saveImageToGallery failed", e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        SHLog.i("saveImageToGallery: " + file.getAbsolutePath());
        return file;
    }

    /**
     * 调起系统分享，分享一张图片
     */
    public static void originalShareImage(Activity activity, File file) {
        if (file == null) {
            SHLog.e("originalShareImage: no picture to share");
            return;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = RhFileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content Uri.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, "分享"));
    }
}
