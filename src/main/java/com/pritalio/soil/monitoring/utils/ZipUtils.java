/*
 * Packs files into a flat zip, unpacks a zip into a folder, and finds the first shapefile or
 * GeoTIFF entry in a zip. Each method closes the zip in a finally block, and packing and unpacking
 * both move bytes through the shared copy helper.
 */
package com.pritalio.soil.monitoring.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** 将文件打包为zip，条目名为文件名 */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File file : files) {
                // Entries are named by file name only, so a second file with the same name from
                // another folder makes putNextEntry throw a duplicate-entry ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    /**
     * 解压zip到目录
     * @param folderPath 目标目录，以分隔符结尾
     */
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The entry name is appended directly to folderPath, which is why the folder must
                // end with a separator: "out/" plus "a.shp" gives out/a.shp, while "out" would
                // give outa.shp.
                File target = new File(folderPath + entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here because a zip need not list directory entries
                // before the files inside them.
                target.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                copy(in, out);
                in.close();
                out.close();
            }
        } finally {
            zf.close();
        }
    }

    /** zip中主文件(.shp矢量或.tif影像)的名称，没有则返回null */
    public static String getLikeName(File zipFile) throws IOException {
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String lower = name.toLowerCase();
                // The match ignores case, but the name comes back as stored, folder prefix
                // included; the first match in entry order wins.
                if (lower.endsWith(".shp") || lower.endsWith(".tif") || lower.endsWith(".tiff")) {
                    return name;
                }
            }
            return null;
        } finally {
            zf.close();
        }
    }

    /**
     * Copies 8 KB at a time until read returns -1; neither stream is closed here, so callers close
     * both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
