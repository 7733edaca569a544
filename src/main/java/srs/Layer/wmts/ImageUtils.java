package srs.Layer.wmts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 切片缓存：磁盘目录与内存
 */
public class ImageUtils {
    /**
     * 当前底图的切片缓存目录，切换底图时改变
     */
    public static String CacheDir;

    /**
     * The limit counts decoded bytes through sizeOf, not entries: 4 MB holds 16 decoded 256x256
     * ARGB_8888 tiles.
     */
    private static LruCache<String, Bitmap> mImageCaches = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Sets the size in bytes of the decoded tiles kept in memory.
     */
    public static void GeneratImageCachesMemory(int bytes) {
        // Shrinking evicts least recently used tiles at once.
        mImageCaches.resize(bytes);
    }

    /**
     * A cached tile image from memory, else decoded from the file; null when neither has it.
     */
    public static Bitmap GetImage(String path) {
        // Keyed by full file path, so the same tile under another CacheDir is a separate entry.
        Bitmap bitmap = mImageCaches.get(path);
        // A missing file returns null without trying to decode.
        if (bitmap == null && new File(path).isFile()) {
            try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A file that decodes to null is not cached, so it is read again on the next request.
            if (bitmap != null) {
                mImageCaches.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
