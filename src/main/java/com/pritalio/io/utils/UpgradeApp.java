/*
 * Checks for a newer app build off the main thread and offers it in a dialog. checkUpgrade fetches
 * and parses the XML on a new thread and compares its version with the installed versionName. It
 * then posts showUpgrade or a toast through a main-looper Handler, because both touch the UI. The
 * remote path and the download link both go through WebConstants.getServiceURL.
 */
package com.pritalio.io.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pritalio.soil.monitoring.web.WebConstants;

import org.w3c.dom.Document;

import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本更新：向配置的服务器(sysConfig IP)请求 update.xml
 * (&lt;update&gt;&lt;version/&gt;&lt;url/&gt;&lt;description/&gt;&lt;/update&gt;)，版本高于本机时提示下载安装包
 */
public class UpgradeApp {

    /**
     * @param url    更新文件地址，只取其路径，主机一律使用配置的服务器
     * @param manual 手动检查：已是最新或检查失败时也提示
     */
    public static void checkUpgrade(final Context context, final String url, final boolean manual) {
        // Bound to the main looper, so posted work runs on the UI thread whatever thread called
        // checkUpgrade.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as the failure text, and an exception or a non-200 reply leaves it set.
                // It becomes null when the dialog is posted, so a manual check toasts only for "up
                // to date" or failure.
                String message = "检查更新失败";
                try {
                    String path = url.substring(url.indexOf('/', url.indexOf("//") + 2));
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).build();
                    Response response = client.newCall(new Request.Builder().url(WebConstants.getServiceURL(path)).build()).execute();
                    if (response.code() == 200) {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(response.body().byteStream());
                        final String version = text(doc, "version");
                        final String apk = text(doc, "url");
                        final String description = text(doc, "description");
                        // A non-numeric part in either version makes parseInt throw, and so does
                        // an empty local version. Either case ends as a failed check.
                        if (compareVersion(version, getLocalVersionName(context)) > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showUpgrade(context, version, apk, description);
                                }
                            });
                            message = null;
                        } else {
                            message = "当前已是最新版本";
                        }
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (manual && message != null) {
                    final String toast = message;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    public static String getLocalVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static void showUpgrade(final Context context, String version, final String apk, String description) {
        // Skips the dialog when the activity is already closing, since the answer can arrive after
        // the user has left.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + version)
                .setMessage(description)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link is opened by whatever app handles the view intent.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebConstants.getServiceURL(apk))));
                    }
                })
                .show();
    }

    private static String text(Document doc, String tag) {
        // Takes the first element with that tag. A missing tag throws, which ends the check as
        // failed.
        return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** 按点分数字比较版本号 */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Missing trailing parts count as 0, so "1.2" equals "1.2.0". Parts compare as numbers, so
        // "1.10" is newer than "1.9".
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }
}
