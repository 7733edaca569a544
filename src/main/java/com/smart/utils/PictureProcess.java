/*
 * Scales bitmaps, converts between Bitmap and packed ARGB int arrays, and applies grayscale,
 * threshold binarization, brightness, contrast and saturation filters, colour inversion, and
 * black-and-white error-diffusion dithering. Most Bitmap operations copy pixels out with
 * bitmapToPixels, work on the int array, and build a new ARGB_8888 Bitmap with pixelsToBitmap, so
 * the input Bitmap is left unchanged. The threshold path runs toGrayscale first because
 * binaryzation and averageValueBinaryzation read only the red byte. getFlyodBitmap chains the
 * mean-gray measurement, the native gamma routine and filter, and the native routines come from
 * the library loaded in the static block.
 */
package com.smart.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.Log;

/**
 * All members are static and the class holds no state, so calls can be made in any order once the
 * static initializer has loaded the native library.
 */
public class PictureProcess {
    /**
     * 缩放图片
     *
     * @param w,     缩放后的宽度
     * @param bitmap 需要缩放的图片
     * @return 缩放后的图片
     */
    public static Bitmap scale(int w, Bitmap bitmap) {
        // Height keeps the source aspect ratio and is truncated: scaling a 400x300 source to w=100
        // gives h = 100/400*300 = 75. If h truncates to 0, createBitmap throws.
        int h = (int) ((float) w / (float) bitmap.getWidth() * (float) bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(w, h, bitmap.getConfig());
        Canvas canvas = new Canvas(result);

        // 计算缩放比例
        float scaleX = (float) w / (float) bitmap.getWidth();
        // This is derived from the truncated h rather than copied from scaleX, so the drawn image
        // fills the result exactly; for 400x300 to 100x75 both are 0.25.
        float scaleY = (float) h / (float) bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | paint.getFlags());
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        // The white fill comes first so that transparent areas of the source end up white in the
        // result instead of transparent.
        canvas.drawColor(Color.WHITE);

        // The draw filter adds anti-aliasing and bitmap filtering to every draw on this canvas,
        // which smooths the resampled pixels.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, matrix, paint);

        return result;
    }

    /**
     * 由像素恢复成Bitmap
     *
     * @param pixels 像素列表
     * @param w      需要转成Bitmap的像素的宽度
     * @param h      需要转成Bitmap的像素的高度
     * @return 转换成的图片的数据
     */
    public static Bitmap pixelsToBitmap(int[] pixels, int w, int h) {
        // setPixels reads w*h entries row by row with stride w, so pixels must hold at least that
        // many values or it throws.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * 提取Bitmap的像素点成列表
     *
     * @param bitmap bitmap数据
     * @return 像素点列表（一维的列表形式的二维的横纵坐标）
     */
    public static int[] bitmapToPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // One int per pixel in row-major order, so the pixel at (x, y) is at index y*w + x.
        int[] pixels = new int[w * h];

        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        return pixels;
    }

    /**
     * 灰度变换
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        int[] pixs = new int[width * height];

        bmpOriginal.getPixels(pixs, 0, width, 0, 0, width, height);

        // Every output pixel is forced fully opaque, whatever its source alpha.
        int alpha = 0xFF << 24;

        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++) {
                int pixel = pixs[width * i + j];//获取像素的ARGB数值
                int red = ((pixel & 0x00FF0000) >> 16);//取ARGB各自的值
                int green = ((pixel & 0x0000FF00) >> 8);
                int blue = (pixel & 0x000000FF);

                //套用灰度计算公式：Gray=R*0.3+G*0.59+B*0.11
                int gray = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                // Example: R=200, G=100, B=50 gives 60 + 59 + 5.5 = 124.5, which truncates to 124
                // and is written into R, G and B.
                gray = alpha | (gray << 16) | (gray << 8) | gray;//将灰度值赋回像素里面
                pixs[width * i + j] = gray;
            }

        // RGB_565 drops alpha and stores fewer bits per channel, so the channels read back from
        // this bitmap may differ slightly from the computed gray; binaryzation compares only the
        // red byte.
        Bitmap grayBitmap = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.RGB_565);
        grayBitmap.setPixels(pixs, 0, bmpOriginal.getWidth(), 0, 0, bmpOriginal.getWidth(), bmpOriginal.getHeight());

        return grayBitmap;
    }

    /**
     * 二值化
     *
     * @param grayValue        二值化阈值
     * @param bitmap           需要处理的图片
     * @param isInverse        是否黑白反转
     * @return 二值化后的图片
     */
    public static Bitmap binaryzation(int grayValue, Bitmap bitmap, boolean isInverse) {
        //先转灰度图
        Bitmap mBmGray = toGrayscale(bitmap);

        // 将bitmap转像素
        int[] pixels = bitmapToPixels(mBmGray);

        // 二值化处理
        binaryzation(grayValue, pixels, isInverse);

        // 将像素恢复成为图片
        return pixelsToBitmap(pixels, mBmGray.getWidth(), mBmGray.getHeight());
    }

    /**
     * (static)二值化处理图片
     *
     * @param grayValue        二值化阈值
     * @param isInverse        是否黑白反转
     * @param pixels           需要处理的图像的像素列表
     */
    public static void binaryzation(int grayValue,
                                    int[] pixels, boolean isInverse) {
        // A null array and an empty array each fail fast with their own exception before any pixel
        // is touched.
        if (pixels == null) {
            throw new NullPointerException("\u56fe\u5f62\u77e9\u9635\u4e3a\u7a7a");
        }

        if (pixels.length <= 0) {
            throw new IllegalArgumentException("\u56fe\u5f62\u77e9\u9635\u957f\u5ea6\u4e3a0");
        }

        // Each pixel becomes pure black or pure white in place. With grayValue 128, an opaque
        // pixel whose red byte is 127 turns black (white when isInverse), and one with 128 turns
        // white. Pixels with alpha 20 or less always take the white branch.
        for (int i = 0; i < pixels.length; i++) {
            //Alpha信道值
            int p = pixels[i];
            // The shift is signed, so an alpha of 0x80 or more comes out negative; a fully opaque
            // 0xFF becomes -1.
            int alpha = (p & 0xff000000) >> 24;

            //因为灰度处理过了，R,G,B值相等，所以只取R值即可
            int gray = (pixels[i] & 0xff0000) >> 16;

            // This maps the negative value back up; for the opaque case, -1 gives 127 + 1 + 127 =
            // 255.
            if (alpha < 0) {
                alpha = 127 - alpha + 127;
            }

            //灰度值小于阈值且不透明的点
            if (gray < grayValue && alpha > 20) {
                //黑色
                pixels[i] = isInverse ? 0xffffffff : 0xff000000;
            } else {
                //白色
                pixels[i] = isInverse ? 0xff000000 : 0xffffffff;
            }
        }
    }


    /**
     * 计算已灰度处理过的图像的像素点数值的平均值
     *
     * @param pixels 已灰度处理过的图像的像素列表
     * @return 像素点数值的平均值
     */
    public static int averageValueBinaryzation(int[] pixels) {
        if (pixels == null) {
            throw new NullPointerException("\u56fe\u5f62\u77e9\u9635\u4e3a\u7a7a");
        }

        if (pixels.length <= 0) {
            throw new IllegalArgumentException("\u56fe\u5f62\u77e9\u9635\u957f\u5ea6\u4e3a0");
        }

        // The sum is kept in a long so large images do not overflow int. The division truncates,
        // so red bytes of 100 and 101 average to 100.
        long allGray = 0;

        for (int i = 0; i < pixels.length; i++) {
            //因为灰度处理过了，R,G,B值相等，所以只取R值即可
            int gray = (pixels[i] & 0xff0000) >> 16;
            allGray += gray;
        }

        return (int) (allGray / (pixels.length));
    }

    /**
     * 伽马变换后使用弗洛伊德抖动算法获取位图
     *
     * @param bitmap 需要处理的图片
     * @param fGamma 伽马变换的gamma值,小于0时根据平均灰度自动选取
     * @return 进行抖动处理后的图像位图数据
     */
    public static Bitmap getFlyodBitmap(Bitmap bitmap, float fGamma) {
        float gamma = 1.0f;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = bitmapToPixels(bitmap);
        // The mean is taken over the red byte of the unconverted input, so it equals the true gray
        // level only when the bitmap is already gray. The mean is an integer, so the bands below
        // switch at whole numbers.
        double averageGray = averageValueBinaryzation(pixels);
        Log.i("ContentValues", "averageGray - " + averageGray);
        // A negative fGamma picks gamma from the mean gray level. Brighter images get gamma below
        // 1 and darker ones get gamma above 1. A mean in [170,180) keeps 1.0.
        if (fGamma < 0) {
            if (averageGray >= 180) {
                // Example: a mean of 205 lands in the below-210 band and picks 0.7, and a mean of
                // 255 picks 0.2.
                if (averageGray < 190)
                    gamma = (float) 0.9;
                else if (averageGray < 200)
                    gamma = (float) 0.8;
                else if (averageGray < 210)
                    gamma = (float) 0.7;
                else if (averageGray < 220)
                    gamma = (float) 0.6;
                else if (averageGray < 230)
                    gamma = (float) 0.5;
                else if (averageGray < 240)
                    gamma = (float) 0.4;
                else if (averageGray < 250)
                    gamma = (float) 0.3;
                else if (averageGray >= 250)
                    gamma = (float) 0.2;

            } else {
                // Example: a mean of 115 picks 1.8 and a mean of 135 picks 1.5, because no band
                // gives 1.6.
                if (averageGray < 120)
                    gamma = (float) 1.8;
                else if (averageGray < 130)
                    gamma = (float) 1.7;
                else if (averageGray < 140)
                    gamma = (float) 1.5;
                else if (averageGray < 150)
                    gamma = (float) 1.4;
                else if (averageGray < 160)
                    gamma = (float) 1.3;
                else if (averageGray < 170)
                    gamma = (float) 1.2;

            }
        } else
            gamma = fGamma;

        // The same array is passed as both source and result, so any output lands in the copied
        // pixels and never in the caller's Bitmap.
        gamma(pixels, pixels, width, height, gamma);

        // 将像素恢复成为图片
        bitmap = pixelsToBitmap(pixels, width, height);

        // 应用Flyod算法处理
        return filter(bitmap, false);
    }


    /**
     * Flyod算法（将图像进行抖动处理）
     *
     * @param bitmap    需要处理的图片
     * @param isInverse 是否黑白反转
     * @return 进行抖动处理后的图像位图数据
     */
    public static Bitmap filter(Bitmap bitmap, boolean isInverse) {
        // iMax is the width and jMax is the height. Indices are row-major, so point 7 in a width-5
        // image is row 1, column 2.
        int iMax = bitmap.getWidth();
        int jMax = bitmap.getHeight();

        // imageBuffer is a working copy that collects the diffused error. The black or white
        // decision for each pixel goes into the separate result array, so error added to
        // neighbours never overwrites pixels that are already decided.
        int[] imageBuffer = bitmapToPixels(bitmap);
        int[] result = new int[iMax * jMax];

        int pixelNum = iMax * jMax;
        int[] eRgb = new int[3];
        int row, column;
        for (int point = 0; point < pixelNum; point++) {
            int r = 0;
            int g = 0;
            int b = 0;
            row = point / iMax;
            column = point % iMax;
            int ptr = imageBuffer[point];
            // Only the low (blue) byte is read, and it is used for all three channels, so the
            // input is treated as gray.
            r = ptr & 0xFF;
            g = ptr & 0xFF;
            b = ptr & 0xFF;
            // Example: 100 is nearer black, so the error is +100 and the right neighbour gains
            // (int)(100*7/16) = 43. A value of 200 is nearer white, so the error is 200-255 = -55
            // and the right neighbour loses 24.
            if (getNearstColo(r, g, b) == 0) {
                if (isInverse) {
                    result[point] = 0xFFFFFFFF;
                } else {
                    result[point] = 0xFF000000;
                }
                eRgb[0] = r;
                eRgb[1] = g;
                eRgb[2] = b;
            } else {
                if (isInverse) {
                    result[point] = 0xFF000000;
                } else {
                    result[point] = 0xFFFFFFFF;
                }
                eRgb[0] = r - 255;
                eRgb[1] = g - 255;
                eRgb[2] = b - 255;
            }
            // 将误差按 7/16、5/16、3/16、1/16 扩散到右、下、左下、右下四个点
            int i1 = row, j1 = column + 1;
            float f1 = (float) 7 / (float) 16;
            // The four neighbours are the next pixel on this row and three pixels on the next row.
            // The raster loop has not reached any of them yet, so each pixel has received all of
            // its error before it is decided.
            int p1 = getPixel(imageBuffer, iMax, jMax, i1, j1, f1, eRgb);

            int i2 = row + 1, j2 = column;
            float f2 = (float) 5 / (float) 16;
            int p2 = getPixel(imageBuffer, iMax, jMax, i2, j2, f2, eRgb);

            int i3 = row + 1, j3 = column - 1;
            float f3 = (float) 3 / (float) 16;
            int p3 = getPixel(imageBuffer, iMax, jMax, i3, j3, f3, eRgb);

            int i4 = row + 1, j4 = column + 1;
            float f4 = (float) 1 / (float) 16;
            int p4 = getPixel(imageBuffer, iMax, jMax, i4, j4, f4, eRgb);

            // For neighbours outside the image, getPixel returns 0xFFFFFFFF, but setPixel applies
            // the same bounds check and drops the write, so error at the edges is discarded.
            setPixel(imageBuffer, iMax, jMax, row, column + 1, p1);
            setPixel(imageBuffer, iMax, jMax, row + 1, column, p2);
            setPixel(imageBuffer, iMax, jMax, row + 1, column - 1, p3);
            setPixel(imageBuffer, iMax, jMax, row + 1, column + 1, p4);
        }

        return pixelsToBitmap(result, iMax, jMax);
    }

    //往位图对象中写入某个像素的颜色信息
    private static void setPixel(int[] imageBuffer, int iMax, int jMax, int row, int column, int pixel) {
        // Writes outside the image are ignored without error, which lets callers pass neighbour
        // coordinates beyond any edge.
        if (row >= 0 && row < jMax && column >= 0 && column < iMax) {
            int ptr = row * iMax + column;
            imageBuffer[ptr] = pixel;
        }
    }

    /**
     * Returns the pixel at (row, column) with the error, scaled by f, added to its low byte and
     * clamped to 0..255. filter reads back only the low byte, so the higher bytes of the returned
     * value do not affect the dithering.
     */
    private static int getPixel(int[] imageBuffer, int iMax, int jMax, int row, int column, float f, int[] eRGB) {
        if (row >= 0 && row < jMax && column >= 0 && column < iMax) {
            int ptr = row * iMax + column;

            int pixel = imageBuffer[ptr];
            int alpha = pixel & 0xFFFFFFFF;
            int r = pixel & 0xFF;
            int g = pixel & 0xFF;
            int b = pixel & 0xFF;

            int er = eRGB[0];
            int eg = eRGB[1];
            int eb = eRGB[2];

            // The cast truncates toward zero, so small errors vanish: an error of 10 times 1/16
            // adds nothing.
            r = clamp(r + (int) (er * f));
            g = clamp(g + (int) (eg * f));
            b = clamp(b + (int) (eb * f));
            pixel = alpha << 24 | r << 16 | g << 8 | b;
            return pixel;
        }
        return 0xFFFFFFFF;
    }

    /**
     * Keeps a channel within 0..255 so that accumulated error cannot push it past black or white.
     */
    private static int clamp(int x) {
        if (x > 255) {
            x = 255;
        } else if (x < 0) {
            x = 0;
        }
        return x;
    }

    /**
     * Compares the squared distances to black (0,0,0) and white (255,255,255), and 0 means black.
     * For gray input the split falls between 127 and 128: 127 gives 48387 against 49152 and goes
     * black, while 128 gives the reverse and goes white.
     */
    private static int getNearstColo(int r, int g, int b) {
        int c1 = (int) (Math.pow(r, 2) + Math.pow(g, 2) + Math.pow(b, 2));
        int c2 = (int) (Math.pow(255 - r, 2) + Math.pow(255 - g, 2) + Math.pow(255 - b, 2));
        return c1 < c2 ? 0 : 1;
    }


    /**
     * 把图片黑色和白色颠倒
     *
     * @param bitmap 需要处理的位图
     * @return 黑白颠倒后的图片
     */
    public static Bitmap reverse(Bitmap bitmap) {
        int[] pixels = bitmapToPixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            // Example: opaque 0xFF102030 becomes 0xFFEFDFCF. The complement flips the alpha bits
            // too, and the OR puts the saved alpha bits back.
            int a = ((pixels[i] >> 24) & 0xff);
            int result = ~pixels[i] | (a << 24);
            pixels[i] = result;
        }

        return pixelsToBitmap(pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * 调整图片饱和度
     */
    public static Bitmap saturation(Bitmap bmp, float saturation) {
        // The colour filter is applied during the draw, so bmp is unchanged and the result is
        // ARGB_8888 whatever bmp's config is.
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        // 颜色变换矩阵
        ColorMatrix cMatrix = new ColorMatrix();
        // 饱和度：0为灰度，1为原图
        cMatrix.setSaturation(saturation);
        // 新建一个 Paint调色板
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        // 新建一个Bitmap画板
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmp, 0, 0, paint);
        return bitmap;
    }

    /**
     * 调整图片亮度
     */
    public static Bitmap brightness(Bitmap bmp, int brightness) {
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        // 颜色变换矩阵
        ColorMatrix cMatrix = new ColorMatrix();
        // Identity for R, G, B and alpha, with brightness added as the offset of each colour row
        // in 0..255 units. With brightness 30, red 100 becomes 130, and the filter clamps results
        // above 255.
        cMatrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0,
                brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});

        // 新建一个 Paint调色板
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        // 新建一个Bitmap画板
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmp, 0, 0, paint);
        return bitmap;
    }

    /**
     * 调整图片对比度
     */
    public static Bitmap contrast(Bitmap bmp, float value) {
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Maps value to a channel multiplier: 64 gives 1.0 (no change), 0 gives 0.5 and 192 gives
        // 2.0.
        float contrast = (float) ((64 + value) / 128.0);

        ColorMatrix cMatrix = new ColorMatrix();
        // The matrix has no offset column, so channels scale around 0 rather than mid-gray, and
        // alpha is kept. For example, at 2.0 red 100 becomes 200.
        cMatrix.set(new float[]{contrast, 0, 0, 0, 0, 0, contrast, 0, 0, 0, 0,
                0, contrast, 0, 0, 0, 0, 0, 1, 0});

        // 新建一个 Paint调色板
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        // 新建一个Bitmap画板
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmp, 0, 0, paint);
        return bitmap;
    }

    /**
     * 除法运算
     **/
    public native static void divide(int[] source, int[] background, int[] result, int width, int height);

    /**
     * 伽马变换
     *
     * @param sourcePixels 源图片像素数组
     * @param resultPixels 结果图片像素数组
     * @param width        宽度
     * @param height       长度
     * @param gamma        伽马矫正系数
     **/
    public native static void gamma(int[] sourcePixels, int[] resultPixels, int width, int height, float gamma);

    /**
     * 灰度化
     */
    public native static void gray(int[] sourcePixels, int[] resultPixels, int width, int height);

    /**
     * 高斯模糊
     */
    public native static void gaussianBlur(int[] sourcePixels, int[] resultPixels, int width, int height, int radius);

    /**
     * 饱和度
     */
    public native static void saturation(int[] sourcePixels, int[] resultPixels, int width, int height, int saturation);

    /**
     * Sierra抖动算法
     */
    public native static void sierraDithering(int[] sourcePixels, int[] resultPixels, int width, int height);

    static {
        // Runs when the class is first initialized, before any of its methods. If the library
        // cannot load, initialization fails and even the pure Java methods become unusable.
        System.loadLibrary("picture-lib");
    }

}
