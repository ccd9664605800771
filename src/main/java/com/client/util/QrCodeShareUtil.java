/*
 * Builds and shares an invite image in four steps. createQRCodeWithLogo encodes a link as a QR
 * bitmap with an optional logo in the centre. mergeBitmap draws that bitmap over the centre of a
 * background. saveImageToGallery stores the result through PicUtil and hands the file to a
 * callback. originalShareImage opens the share chooser on the UI thread. The methods share no
 * state, so the caller chains them and passes each result on.
 */
package com.client.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.client.DownloadPicUtil.PicUtil;
import com.elnorix.util.SHLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 邀请有奖分享：邀请链接生成带 logo 的二维码，画到分享背景图上，保存后分享
 */
public class QrCodeShareUtil {

    /**
     * 生成 size x size 的二维码，logo 不为空时画在二维码中间（约 1/5 大小）
     */
    public static Bitmap createQRCodeWithLogo(String content, int size, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 中间盖了 logo，用最高容错级别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Quiet zone of one module instead of ZXing's default of four, which leaves more of size
        // for the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            SHLog.e("createQRCodeWithLogo failed", e);
            return null;
        }
        // Width and height are read back from the matrix rather than taken from size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major pixel array: pixel (x, y) is at y * width + x, which is the layout setPixels
        // expects with stride width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap qr = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        qr.setPixels(pixels, 0, width, 0, 0, width, height);

        // The size checks keep the aspect-ratio division below from dividing by zero.
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            // The logo is scaled to one fifth of the QR width and keeps its aspect ratio. For
            // example, a 500 px code with a 200x100 logo gives a 100x50 logo drawn at left 200,
            // top 225.
            int logoWidth = width / 5;
            int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
            int left = (width - logoWidth) / 2;
            int top = (height - logoHeight) / 2;
            Canvas canvas = new Canvas(qr);
            canvas.drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        }
        return qr;
    }

    /**
     * 把 front（二维码）画到 background（分享背景图）中间，返回新图
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap front) {
        // If either image is missing, the other is returned unchanged, so a null QR still leaves a
        // background to share.
        if (background == null) {
            return front;
        }
        if (front == null) {
            return background;
        }
        // The copy is a mutable ARGB_8888 bitmap, so the caller's background is never drawn on. A
        // front larger than the background gets negative offsets and is clipped.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int left = (result.getWidth() - front.getWidth()) / 2;
        int top = (result.getHeight() - front.getHeight()) / 2;
        canvas.drawBitmap(front, left, top, null);
        return result;
    }

    /**
     * 保存分享图为 PNG 文件，成功后回调 callback.getPicFile(file)（在调用线程回调）
     */
    public static void saveImageToGallery(Activity activity, Bitmap bitmap, ISharePicCallback callback) {
        File file = PicUtil.saveImageToGallery(activity, bitmap);
        // The callback runs on the calling thread and is skipped when the save fails.
        if (file != null && callback != null) {
            callback.getPicFile(file);
        }
    }

    /**
     * 系统分享图片（可在子线程调用，切回主线程打开分享）
     */
    public static void originalShareImage(final Activity activity, final File file) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PicUtil.originalShareImage(activity, file);
            }
        });
    }
}
