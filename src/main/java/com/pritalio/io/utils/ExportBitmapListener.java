/*
 * Single-method callback that receives one file path when work finishes.
 */
package com.pritalio.io.utils;

public interface ExportBitmapListener
{
	void finished(String filePath);
}
