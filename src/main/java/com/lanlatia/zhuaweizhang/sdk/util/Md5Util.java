/*
 * Computes MD5 digests as lowercase hex strings, either streamed from a file or over a byte array
 * in memory. Both paths share toHex for formatting, and file hashing builds its digest lazily
 * through updateDigest.
 */
package com.lanlatia.zhuaweizhang.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Calculating video file MD5
     *
     * @param filepath media file path
     * @return MD5 string, or null on failure
     */
    public static String hashFile(String filepath) {
        String result = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        MessageDigest digest = null;
        try {
            inputStream = new FileInputStream(filepath);
            int len;
            byte[] buff = new byte[256];
            outputStream = new ByteArrayOutputStream();
            // Each chunk of up to 256 bytes is copied through the output stream and fed to the
            // digest; the stream is then reset so the next chunk starts empty.
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
                outputStream.flush();
                digest = updateDigest(digest, outputStream.toByteArray());
                outputStream.reset();
            }
            inputStream.close();
            // An empty file never creates a digest, so toHex gets null here; the exception is
            // caught and the result stays null.
            result = toHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    private static String toHex(MessageDigest digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking turns signed bytes into 0..255, and values below 16 get a leading zero so
            // each byte is two digits, e.g. 10 becomes 0a and -1 becomes ff.
            int t = b & 0xFF;
            if (t < 16)
                sb.append("0");
            sb.append(Integer.toHexString(t));
        }
        return sb.toString();
    }

    /**
     * the MD5 hash
     *
     * @param origin original string
     * @return digest string
     * @throws NoSuchAlgorithmException Md5 library is not found (not happen)
     */
    public static String md5(byte[] origin) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(origin);
        return toHex(md5);
    }

    private static MessageDigest updateDigest(MessageDigest digest, byte[] input) throws NoSuchAlgorithmException {
        // The digest is created on the first chunk and reused after that, so every chunk adds to
        // one running hash.
        if (digest == null) {
            digest = MessageDigest.getInstance("MD5");
        }
        digest.update(input);
        return digest;
    }
}
