/*
 * Converts between byte arrays and hexadecimal text, two upper-case digits per byte.
 */
package com.lanbetro.tv.Carcam.common.utils;

/**
 * 十六进制字符串与字节数组互转
 */
public class HexUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** 字节数组转大写十六进制字符串, 无分隔符 (6 字节 MAC -> 12 个字符) */
    public static String byte2hex(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            // Masking with 0x0F after the shift drops the sign bits of negative bytes, so (byte)
            // 0xAB gives "AB".
            sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]);
        }
        return sb.toString();
    }

    /** 十六进制字符串 (每两个字符一字节) 转字节数组; 奇数长度时末尾补 0 */
    public static byte[] hex2byte(String hex) {
        if (hex == null) {
            return null;
        }
        String s = hex.trim();
        if (s.length() % 2 != 0) {
            // "ABC" becomes "ABC0", which gives the bytes 0xAB and 0xC0.
            s = s + "0";
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                // Any character that is not hex, including a space inside the text, throws instead
                // of giving a partial array.
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
