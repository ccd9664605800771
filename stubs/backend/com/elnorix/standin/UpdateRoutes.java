package com.elnorix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The stand-in backend's answers for forced update and hot fix, and the files they name. */
public class UpdateRoutes {
    /** The hot fix on offer (fix_ver, mix_ver, hot_update_url), or null for none. */
    static String[] hotFix;
    /** Files served by name, with Content-Length and byte ranges. */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Send files in chunks, with no Content-Length. */
    public static boolean chunked;
    private static HttpServer fileServer;

    static void install() {
        // index/hot_update: model, sdk_ver, version (form)
        Backend.route("index/hot_update", r -> hotFix == null ? Backend.ok(Backend.json("fix_ver", "", "mix_ver", "", "hot_update_url", ""))
                : Backend.ok(Backend.json("fix_ver", hotFix[0], "mix_ver", hotFix[1], "hot_update_url", hotFix[2])));
    }

    public static void reset() {
        hotFix = null;
        files.clear();
        chunked = false;
    }

    /**
     * Makes the next init answer a forced update to the game's own package (the APK aapt built), with its md5
     * obfuscated as the SDK expects, or the md5 of other bytes.
     */
    public static byte[] forceUpdate(boolean rightMd5) throws IOException {
        byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        Backend.initConfig.put("isForceUpdate", true);
        Backend.initConfig.put("url", serve("release.apk", apk));
        Backend.initConfig.put("md5", obfuscate(rightMd5 ? Backend.md5(apk) : Backend.md5(plusOne(apk))));
        return apk;
    }

    /** Offers a hot fix: a flat zip of patch.dex with patch.txt holding its md5 (or the md5 of other bytes). */
    public static byte[] offerHotFix(String fixVer, String mixVer, boolean rightMd5) throws IOException {
        byte[] dex = ("dex\n035\0patch " + fixVer).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("patch.dex"));
            out.write(dex);
            out.putNextEntry(new ZipEntry("patch.txt"));
            out.write(Backend.md5(rightMd5 ? dex : plusOne(dex)).getBytes(StandardCharsets.UTF_8));
        }
        hotFix = new String[]{fixVer, mixVer, serve("dex_" + fixVer + ".zip", zip.toByteArray())};
        return dex;
    }

    /** Other bytes: the data and one byte more. */
    static byte[] plusOne(byte[] data) {
        return java.util.Arrays.copyOf(data, data.length + 1);
    }

    /** The md5 with a filler character after each of its characters: UpdateChecker.recoverMD5 keeps the even ones. */
    static String obfuscate(String md5) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < md5.length(); i++) {
            b.append(md5.charAt(i)).append(md5.charAt(md5.length() - 1 - i));
        }
        return b.toString();
    }

    static synchronized String serve(String name, byte[] data) throws IOException {
        if (fileServer == null) {
            fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            fileServer.createContext("/files/", UpdateRoutes::send);
            fileServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            fileServer.start();
        }
        files.put(name, data);
        return "http://127.0.0.1:" + fileServer.getAddress().getPort() + "/files/" + name;
    }

    /** Sends a file, or the part a "Range: bytes=from-to" asks for with 206, in small paced pieces as a network would. */
    private static void send(HttpExchange ex) throws IOException {
        Backend.Request r = new Backend.Request();
        r.path = ex.getRequestURI().getPath().substring(1);
        Backend.requests.add(r);
        byte[] data = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0;
        int to = data.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-", -1);
            from = Integer.parseInt(p[0].trim());
            if (!p[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(p[1].trim()));
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(range != null ? 206 : 200, chunked ? 0 : to + 1 - from > 0 ? to + 1 - from : -1);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = from; i <= to; i += 8192) {
                out.write(data, i, Math.min(8192, to + 1 - i));
                out.flush();
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
