/*
 * Builds an HTML report from an image path and a JSON array of key/value entries, writes it to a
 * fixed file in the task directory, and sends it to Android's print service. startPrint shows a
 * blocking progress dialog, then a worker thread runs generateHtml and then loadHtml. loadHtml
 * posts to the UI thread, where a WebView loads the file and, once the page finishes, starts the
 * print job. The static progressDialog is shared between startPrint and that page-finished
 * callback, which dismisses it.
 */
package com.pritalio.io.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritalio.io.data.SDKTaskDataDBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintManage {
	/**
	 * Resolved once when the class initializes, so the report file stays in whichever task
	 * directory was current at that moment.
	 */
	private static String htmlFile = SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + Constants.FILE_TEMP_PRINT_HTML;

	private static ProgressDialog progressDialog;

	public static void startPrint(final Activity context, final JSONArray jsonArray) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		// Neither touch nor back can close the dialog; only the page-finished callback dismisses
		// it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在生成报表，请稍候......");
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					generateHtml(SDKTaskDataDBHelper.getInstance().getDirTask() + File.separator + Constants.FILE_TEMP_PRINT_IMAGE, jsonArray);
					// Runs after generateHtml returns, so the file is fully written before the
					// WebView loads it.
					loadHtml(context);
					this.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 根据图片路径及报告数据生成报告页面
	private static void generateHtml(String imagefile, JSONArray jsonArray) {
		String html = htmlHead;
		html += "<body> <table >";
		html += "  <tr>";
		html += "  <td><img src='" + imagefile + "'></td><td>";
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject entry = jsonArray.getJSONObject(i);
				// Each entry becomes one paragraph as key:value; an entry lacking either field is
				// skipped and the loop goes on with the rest.
				html += "<p>" + entry.getString("key") + ":" + entry.getString("value") + "</p>";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		html += "</td></tr></body></html>";

		try {
			File file = new File(htmlFile);
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			PrintStream ps = new PrintStream(new FileOutputStream(file));
			ps.print(html);// 往文件里写入字符串
			ps.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void loadHtml(final Activity context){
		context.runOnUiThread(new Runnable() {
			public void run() {
				WebView webView = new WebView(context);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
							// The adapter is created only after the page finishes loading, so it
							// prints the rendered report; this and the dismissal run only on API
							// 19 and later.
							PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
							printManager.print("pritalio.print", printAdapter, new PrintAttributes.Builder().build());
							progressDialog.dismiss();
						}
					}
				});
				webView.loadUrl("file://" + htmlFile);
			}
		});
	
	}
	
	private static final String htmlHead = "<!DOCTYPE html>" + "<head>" + "<meta http-equiv=Content-Type content='text/html; charset=utf-8'>"
			+ "<style>" + "body { text-align: center;}" + "img {    margin: 20px;    " + "width: 80%;}" + " p{margin:0px;}" + "</style>"
			+ "</head>";
}
