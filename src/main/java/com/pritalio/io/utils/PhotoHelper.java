/*
 * Prepares a camera output file and reads images back at reduced size. getOutputMediaFileUri
 * records the file in the shared static currentPhotoPath. So it must be called before the camera
 * is launched, the path is read after it returns, and a later call overwrites it.
 */
package com.pritalio.io.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class PhotoHelper {
    /** 最近一次交给相机的照片文件路径，相机返回(10012)后从这里读取 */
    public static String currentPhotoPath;

    /** 按目标尺寸采样读取图片，避免大图占用过多内存 */
    public static Bitmap getFitSampleBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // sample doubles only while the halved image still covers the target, so it stays a power
        // of two. For example, 4000x3000 with a 1000x750 target goes 1, 2, 4 and decodes at
        // 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 相机拍照的输出位置：Pritalio/Temp 下以时间命名的 jpg */
    public static Uri getOutputMediaFileUri(Context context) {
        File dir = new File(Constants.PATH_DIR_ROOT + File.separator + Constants.DIR_TEMP);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        currentPhotoPath = file.getAbsolutePath();
        // The authority must match a FileProvider declared for this package, or no URI can be
        // made.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
