/*
 * Field checks stop at the first rule that fails, put its message on the field with setError, and
 * move focus there. The combined checks chain with &&, so the required message wins and the format
 * check runs only on non-empty text.
 */
package com.pritalio.io.utils;

import android.widget.TextView;

/**
 * 输入校验，不通过时在输入框上显示错误并返回 false
 */
public class InputValidate {

    /** 必填 */
    public static boolean Vali(TextView view) {
        if (isEmpty(view)) {
            return fail(view, "此项不能为空");
        }
        return true;
    }

    /** 必填且为数字 */
    public static boolean ValiNum(TextView view) {
        return Vali(view) && ValiNumOnly(view);
    }

    /** 可为空，填写时须为数字 */
    public static boolean ValiNumOnly(TextView view) {
        if (!isEmpty(view)) {
            try {
                // Text is trimmed before parsing, and parseDouble also accepts forms such as "1e3"
                // and "-0.5".
                Double.parseDouble(view.getText().toString().trim());
            } catch (NumberFormatException e) {
                return fail(view, "请输入数字");
            }
        }
        return true;
    }

    /** 必填且符合正则 */
    public static boolean isMatch(String regex, TextView view, String message) {
        return Vali(view) && isMatchAllowNull(regex, view, message);
    }

    /** 可为空，填写时须符合正则 */
    public static boolean isMatchAllowNull(String regex, TextView view, String message) {
        // String.matches needs the whole trimmed text to match the pattern, not just a part of it.
        if (!isEmpty(view) && !view.getText().toString().trim().matches(regex)) {
            return fail(view, message);
        }
        return true;
    }

    private static boolean isEmpty(TextView view) {
        // Text that is only whitespace counts as empty.
        return view.getText() == null || view.getText().toString().trim().isEmpty();
    }

    private static boolean fail(TextView view, String message) {
        view.setError(message);
        view.requestFocus();
        return false;
    }
}
