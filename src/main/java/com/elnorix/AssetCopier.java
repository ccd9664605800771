/*
 * Copies a single asset file out of the app's assets to a file-system path, creating any missing
 * parent directories first.
 */
package com.elnorix;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {

    /**
     * Reads the stream into one buffer sized from available() and writes it to outputPath,
     * replacing any existing content.
     */
    private static void writeStreamToFile(InputStream inputStream, String outputPath) throws IOException {
        createParentDirs(outputPath);
        int size = inputStream.available();

        byte[] buffer = new byte[size];
        inputStream.read(buffer);
        inputStream.close();

        File file = new File(outputPath);
        file.createNewFile();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(buffer);
        }
    }

    /**
     * Despite the name, this opens one asset file. Any IOException is logged and reported as
     * false, and true means the write finished.
     */
    public static boolean copyAssetDirToFiles(Context context, String inputPath, String outputPath) {
        AssetManager assetManager = context.getAssets();
        try (InputStream in = assetManager.open(inputPath)) {
            writeStreamToFile(in, outputPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Keeps everything before the last "/": "/data/x/f.bin" splits into "", "data", "x", "f.bin"
     * and yields "/data/x/", which mkdirs creates if it is absent.
     */
    private static void createParentDirs(String dir) {
        String[] dirs = dir.split("/");
        String tempDir = "";
        for (int i = 0; i < dirs.length -1; i++) {
            tempDir = tempDir + dirs[i] + "/";
        }
        File tempFile = new File(tempDir);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
    }
}
