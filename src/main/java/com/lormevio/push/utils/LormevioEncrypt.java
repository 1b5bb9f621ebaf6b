package com.lormevio.push.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器共用的可逆加密(AES/CBC/PKCS5Padding)。
 * The key is the first 16 bytes of SHA-256 of KEY_SEED; the text is a random 16-byte IV followed
 * by the cipher text, in lower-case hex, so it is safe in a form field. Plain Java only, so the
 * server side can use this very class.
 */
public class LormevioEncrypt {

    private static final String KEY_SEED = "com.lormevio.push.LormevioEncrypt";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int IV_LEN = 16;

    /**
     * 加密，null时返回""
     */
    public static String encryptStr(String plain) {
        try {
            byte[] iv = new byte[IV_LEN];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(plain.getBytes(UTF8));
            byte[] out = Arrays.copyOf(iv, IV_LEN + data.length);
            System.arraycopy(data, 0, out, IV_LEN, data.length);
            return toHex(out);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解密，null或无法解密时返回""
     */
    public static String dencryptStr(String cipherText) {
        try {
            byte[] in = new byte[cipherText.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(cipherText.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LEN));
            return new String(cipher.doFinal(in, IV_LEN, in.length - IV_LEN), UTF8);
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(UTF8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
