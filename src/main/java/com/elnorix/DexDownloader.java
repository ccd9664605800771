/*
 * Downloads a hot-fix archive and provides the file helpers used around it. downLoad fetches a URL
 * into a file on a new thread and reports the result on the main thread. upZipFile extracts an
 * archive and rejects entries that resolve outside the target folder. The remaining helpers
 * compare version strings and list, hash, read or delete files. Only downLoad uses the instance
 * and its Handler; all other helpers are static and keep no state.
 */
package com.elnorix;

import android.os.Handler;
import android.os.Looper;

import com.elnorix.util.SHLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 热修复包（dex.zip）下载与文件工具
 */
public class DexDownloader {

    private static DexDownloader instance;
    /**
     * Bound to the main looper, so the listener runs on the UI thread whichever thread called
     * downLoad.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DexDownloader() {
    }

    public static DexDownloader getInstance() {
        if (instance == null) {
            synchronized (DexDownloader.class) {
                if (instance == null) {
                    instance = new DexDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * 后台线程下载 url 到 dir/name，结果在主线程回调
     */
    public void downLoad(final String dir, final String name, final String url, final HotFixListener listener) {
        // Starts one new thread per call; concurrent calls with the same dir and name write to the
        // same file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Computed before posting, so the main-thread runnable only reads a final boolean.
                final boolean success = download(dir, name, url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadResult(success);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download(String dir, String name, String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("GET");
            connection.connect();
            // A non-200 reply returns before any file is opened, so an existing file with that
            // name is left untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SHLog.i("dex下载失败 http code = " + connection.getResponseCode());
                return false;
            }
            in = connection.getInputStream();
            // FileOutputStream truncates an existing file; if reading fails partway, a partial
            // file remains and the result is false.
            out = new FileOutputStream(new File(folder, name));
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            SHLog.i("dex下载异常 " + e);
            return false;
        } finally {
            // Runs on every path, including the early return, and closes both streams and the
            // connection.
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 比较点分版本号，a 大于 b 时返回 true（如 2.4.20 > 2.4.19），相等或更小返回 false
     */
    public static boolean compareVersions(String a, String b) {
        // split takes a regex, hence the escaped dot. Missing trailing parts count as 0, so "2.4"
        // against "2.4.0" returns false. "2.4.20" against "2.4.19" stops at the third part, where
        // 20 > 19 gives true.
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        int count = Math.max(partsA.length, partsB.length);
        for (int i = 0; i < count; i++) {
            int va = i < partsA.length ? versionPart(partsA[i]) : 0;
            int vb = i < partsB.length ? versionPart(partsB[i]) : 0;
            if (va != vb) {
                return va > vb;
            }
        }
        return false;
    }

    private static int versionPart(String part) {
        part = part.trim();
        // A blank part, as in "1..2", counts as 0. A part such as "1a" makes parseInt throw
        // NumberFormatException to the caller.
        return part.isEmpty() ? 0 : Integer.parseInt(part);
    }

    /**
     * 删除目录及其下所有文件
     */
    public static boolean deleteDirectory(String path) {
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        // Children are deleted first, because File.delete fails on a non-empty directory. Their
        // results are ignored; only the top entry's own delete is returned.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 解压 zipFile 到 folderPath 目录；条目会落到目录外时抛 ZipException
     */
    public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            byte[] buf = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                // Canonical paths resolve "..", so an entry like "../x" stops extraction and
                // leaves files already written in place. The appended separator keeps a sibling
                // such as "/data/out2" from passing a prefix check for "/data/out".
                if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new ZipException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        } finally {
            zf.close();
        }
    }

    /**
     * 目录下（不含子目录）扩展名为 extension 的文件名列表
     */
    public static List<String> GetFiles(String path, String extension) {
        List<String> names = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files == null) {
            return names;
        }
        for (File f : files) {
            // The comparison is case-sensitive and takes the extension without its dot: "jar"
            // matches "a.jar" but not "a.JAR". listFiles gives null for a missing path or a
            // non-directory, which is why an empty list is returned in that case.
            if (f.isFile() && extension.equals(getExtensionName(f.getName()))) {
                names.add(f.getName());
            }
        }
        return names;
    }

    private static String getExtensionName(String filename) {
        int dot = filename.lastIndexOf('.');
        // No dot or a trailing dot ("a.") gives "". A leading dot gives the rest of the name, so
        // ".dex" gives "dex".
        if (dot > -1 && dot < filename.length() - 1) {
            return filename.substring(dot + 1);
        }
        return "";
    }

    /**
     * 文件的 md5，32 位小写十六进制；读取失败返回 null
     */
    public static String getFileMD5s(File file) {
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff turns each byte into a value from 0 to 255, so every byte
                // prints as two hex digits and the 16-byte MD5 gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 去掉扩展名的文件名
     */
    public static String getFileNameNoEx(String filename) {
        // Only the last extension is removed: "patch.dex.zip" becomes "patch.dex".
        int dot = filename.lastIndexOf('.');
        if (dot > -1) {
            return filename.substring(0, dot);
        }
        return filename;
    }

    /**
     * 读取文本文件内容（各行拼接，不含换行符）；文件不存在或读取失败返回 ""
     */
    public static String readFileContent(File file) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            // FileReader uses the platform default charset. Line breaks are dropped, so "a\nb"
            // reads as "ab". A missing file throws FileNotFoundException, which is caught, and the
            // method returns "".
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return sb.toString();
    }

    /**
     * Errors from close are swallowed, so a failed close of an output stream goes unreported.
     */
    static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
