/*
 * Holds three static strings, each starting empty, shared across callers.
 */
package com.pritalio.io.utils;

public class Variable {

	public static String IMAGE_FIELD_PK_ID = "";
	public static String IMAGE_FIELD_NAME = "";
	public static String IMAGE_FIELD_PATH = "";

	public Variable() {
		super();
	}

}
