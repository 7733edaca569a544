/*
 * Static file helpers for byte copying, recursive deletion of a whole tree or of just its files,
 * and saving and downscaling bitmaps. They keep no state; compressScale can feed saveBitmap to
 * shrink a photo before it is written.
 */
package com.pritalio.io.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {
    /** 压缩后图片的最大边长 */
    private static final int MAX_SIDE = 1920;

    public static void CopyFile(String oldPath, String newPath) throws IOException {
        InputStream in = new FileInputStream(oldPath);
        OutputStream out = new FileOutputStream(newPath);
        try {
            // Copies in 8 KB chunks until read returns -1, so files of any size pass through
            // without being loaded whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** 删除文件或整个目录 */
    public static void DeleteFile(File file) {
        // listFiles is null for a plain file, which ends the recursion. Children go first because
        // a directory must be empty before delete succeeds.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteFile(child);
            }
        }
        file.delete();
    }

    /** 只删除目录下的文件，保留目录 */
    public static void OnlyDeleteFile(File file) {
        // Any directory, even an empty one, takes the first branch and is kept. Only entries that
        // are not directories are deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                OnlyDeleteFile(child);
            }
        } else {
            file.delete();
        }
    }

    public static void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(format, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // Failures are printed, not thrown, so callers get no sign that the file was not
            // written.
            e.printStackTrace();
        }
    }

    /** 按比例缩小图片，使长边不超过 MAX_SIDE */
    public static Bitmap compressScale(Bitmap bitmap) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_SIDE / side;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        // The source is recycled only when a new bitmap was made, so callers must keep the
        // returned bitmap. For example, 4000x3000 gives scale 0.48 and 1920x1440.
        bitmap.recycle();
        return scaled;
    }
}
