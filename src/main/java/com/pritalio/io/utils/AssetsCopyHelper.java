/*
 * Copies files bundled in the app's assets to the internal files folder or to the external storage
 * root, keeping each file's asset-relative path below that root. The four public entry points only
 * pick the root and hand off to CopyDir or CopyFile.
 */
package com.pritalio.io.utils;

import com.pritalio.io.CommonModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsCopyHelper
{
	public static void CopyFileToInternalStorage(String fileName)
	{
		CopyFile(fileName, Constants.InternalPath);
	}

	public static void CopyFileToExternalStorage(String fileName)
	{
		CopyFile(fileName, Constants.ExternalPath);
	}

	public static void CopyDirToInternalStorage(String filePath)
	{
		CopyDir(filePath, Constants.InternalPath);
	}

	public static void CopyDirToExternalStorage(String filePath)
	{
		CopyDir(filePath, Constants.ExternalPath);
	}

	private static void CopyDir(String filePath, String path)
	{
		try
		{
			String[] fileList = CommonModule.getAppContext().getAssets().list(filePath);
			// A non-empty listing means filePath is an asset folder. The target folder is created
			// first because CopyFile does not create parent folders.
			if (fileList != null && fileList.length > 0)// 是目录
			{
				File file = new File(path + File.separator + filePath);
				if (!file.exists())
				{
					file.mkdirs();
				}
				for (String string : fileList)
				{
					CopyFile(filePath + File.separator + string, path);
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param fileName
	 *            相对assets的路径
	 * @param path
	 *            本地存储的根路径，内部或外部路径
	 */
	public static void CopyFile(String fileName, String path)
	{
		try
		{
			File file = new File(path + File.separator + fileName);
			// Existing non-empty files are kept, so repeated calls copy only missing or
			// zero-length files.
			if (!file.exists() || file.length() == 0)
			{
				byte[] buffer = new byte[1024];
				InputStream in;

				in = CommonModule.getAppContext().getAssets().open(fileName);
				FileOutputStream out = new FileOutputStream(file);
				int len;
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}

				in.close();
				out.flush();
				out.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
