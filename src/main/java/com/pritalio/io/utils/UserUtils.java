/*
 * Decides whether a cached login is still valid by comparing the stored login time with the
 * current time against a configurable number of hours, and keeps the result in the static
 * currentUser.
 */
package com.pritalio.io.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserUtils {

	public static String currentUser;// 当前登录用户

	/*
	 * 检查用户登录缓存
	 */
	public static String checkLogInCache() {
		int expireh = 4;
		String expireTime = PropertyHelper.getProperty("EXPIRE_HOURS");
		try {
			// A missing or non-numeric EXPIRE_HOURS leaves the default of 4.
			expireh = Integer.parseInt(expireTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String time = PropertyHelper.getUserProperty("logintime");
		if (time.isEmpty()) {
			currentUser = "";
		} else {
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String strCurDate = simpleDateFormat.format(curDate);
				long nd = 1000 * 60 * 60;
				// Whole hours elapsed, truncated: a login 4h59m ago gives 4, which with the
				// default limit clears the user; an unparsable login time also clears it.
				long day = (simpleDateFormat.parse(strCurDate).getTime() - simpleDateFormat.parse(time).getTime()) / nd;

				if (day >= expireh) {// 大于等于
					currentUser = "";
				} else {
					currentUser = PropertyHelper.getUserProperty("user");
				}
			} catch (Exception e) {
				currentUser = "";
			}
		}
		return currentUser;
	}
}
