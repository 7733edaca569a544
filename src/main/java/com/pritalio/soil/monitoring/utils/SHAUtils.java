/*
 * Thin wrapper that hands text to Tools.digest with the SHA-1 algorithm name.
 */
package com.pritalio.soil.monitoring.utils;

import com.pritalio.io.utils.Tools;

public class SHAUtils {

    /** SHA-1 签名，小写十六进制 */
    public static String encode(String text) {
        return Tools.digest("SHA-1", text);
    }
}
