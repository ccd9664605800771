/*
 * Builds comma-separated request parameter strings. Each field is URL-encoded; secret fields are
 * first RSA-encrypted with the embedded public key and Base64-encoded. When asked, an MD5 of the
 * joined string plus SIGN_SALT is appended as a final field. The public methods differ only in
 * which groups of fields they pass and in what order; append and signed do the work, and encrypt
 * serves the secret group.
 */
package com.elnorix.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * 请求参数: 字段 URL 编码后以 "," 连接; 保密字段先用后端公钥 RSA 加密(Base64);
 * 需要签名时末尾加 "," + MD5(连接串 + 盐)
 */
public class RsaUtils {
    /**
     * X.509 SubjectPublicKeyInfo in Base64, parsed again on every encrypt call.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl5qJw0R3IV5vgJTiVy9SN6BVwhdCiO4+E1DC3CY3G7uQtQrYjDXRnNjEPojmKrWJ8X4Bg3874WOMhryPziDkktWLimeZFBIOcm+9vCpBy9sq1vBybRESg9L4EfpYRwxBrkL8x/hj/mfcHeoqQW8tksWwD1xl9ScjdzF3forww1wIDAQAB";
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    /**
     * @param plain  明文字段(在前)
     * @param secret 加密字段
     * @param tail   明文字段(在后)
     * @param sign   是否签名
     */
    public static String getRegisterAndLoginParams(String[] plain, String[] secret, String[] tail, boolean sign) {
        // The order is plain, then secret, then tail. A null array adds nothing, so passing only
        // plain gives just the plain fields.
        List<String> joined = new ArrayList<>();
        append(joined, plain, false);
        append(joined, secret, true);
        append(joined, tail, false);
        // e.g. plain {"a b"} with sign false gives "a+b"; with sign true it gives "a+b," followed
        // by the MD5 of "a+b" + SIGN_SALT.
        return signed(TextUtils.join(",", joined), sign);
    }

    /**
     * 手机注册设置密码: 加密字段, 明文字段, 最后是验证手机后得到的 token
     */
    public static String getPhoneRegistParams(String[] secret, String[] tail, String token, boolean sign) {
        List<String> joined = new ArrayList<>();
        append(joined, secret, true);
        append(joined, tail, false);
        // The token goes last and is URL-encoded like the others; a null token becomes an empty
        // field.
        append(joined, new String[]{token}, false);
        return signed(TextUtils.join(",", joined), sign);
    }

    /** 明文字段并签名 */
    public static String getDecodeParams(String[] fields) {
        return getRegisterAndLoginParams(fields, null, null, true);
    }

    /** 明文字段, 不签名 */
    public static String getURLEncoded(String[] fields) {
        return getRegisterAndLoginParams(fields, null, null, false);
    }

    /**
     * Encryption comes before URL encoding because Base64 ciphertext can contain "+", "/" and "=",
     * which must be escaped. Encoding also turns a "," inside a field into %2C, so the comma
     * separator stays unambiguous.
     */
    private static void append(List<String> joined, String[] fields, boolean secret) {
        if (fields == null) {
            return;
        }
        for (String field : fields) {
            joined.add(Utils.toURLEncoded(secret ? encrypt(field) : field));
        }
    }

    private static String signed(String joined, boolean sign) {
        // The digest is taken over the already encoded, joined string; the salt itself never
        // appears in the output.
        return sign ? joined + "," + MD5Utils.getMD5(joined + SIGN_SALT) : joined;
    }

    private static String encrypt(String field) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // A null field is encrypted as "". PKCS#1 padding limits plaintext to the key length
            // minus 11 bytes; a longer field makes doFinal throw, which surfaces as
            // IllegalStateException.
            return Base64.encodeToString(cipher.doFinal((field == null ? "" : field).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
