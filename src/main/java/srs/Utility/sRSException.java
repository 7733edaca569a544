/*
 * Checked exception whose message is the SDK error code string.
 */
package srs.Utility;

/**
 * SDK 错误，消息为错误编码（如 "1021"）
 */
public class sRSException extends Exception {
    public sRSException(String code) {
        super(code);
    }
}
