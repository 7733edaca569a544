/*
 * Stateless helpers for timestamps, coordinate rounding, random ids, ARGB colours and lowercase
 * hex digests; MD5 is digest fixed to one algorithm.
 */
package com.pritalio.io.utils;

import android.graphics.Color;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Tools {

    /** 当前时间，格式 yyyy-MM-dd HH:mm:ss，各时间字段按文本比较 */
    public static String getNowTime() {
        // The fields are zero-padded and run from year down to second, so text order equals time
        // order.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date());
    }

    /** 坐标保留6位小数 */
    public static double Decimal(double value) {
        // valueOf works from the double's decimal text, so 116.3974285 rounds half up to
        // 116.397429.
        return BigDecimal.valueOf(value).setScale(6, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getIdByUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * @param color 颜色，如 #FF0000
     * @param alpha 透明度 0-1
     */
    public static int colorInt(String color, float alpha) {
        // The leading # is optional, and parseColor throws IllegalArgumentException for text it
        // cannot read.
        int c = Color.parseColor(color.startsWith("#") ? color : "#" + color);
        // alpha from 0 to 1 is scaled to 0 to 255, so 0.5 becomes 128 after rounding. Any alpha
        // given in the colour text is replaced.
        return Color.argb(Math.round(alpha * 255), Color.red(c), Color.green(c), Color.blue(c));
    }

    /** 32位小写MD5 */
    public static String MD5(String text) {
        return digest("MD5", text);
    }

    /** 摘要，小写十六进制 */
    public static String digest(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x keeps
                // leading zeros so each byte gives exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
