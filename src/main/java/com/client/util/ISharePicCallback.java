/*
 * Receives the saved PNG file; QrCodeShareUtil calls it only after a save succeeds.
 */
package com.client.util;

import java.io.File;

/**
 * 分享图片保存完成后的回调
 */
public interface ISharePicCallback {
    void getPicFile(File file);
}
