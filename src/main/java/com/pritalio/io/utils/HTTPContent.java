/*
 * Downloads a web page and cuts weather data out of its markup into a three-element array:
 * description, minimum temperature and maximum temperature. The no-argument GetWeather supplies a
 * fixed address and delegates to the overload, which does the network read and the text cutting.
 */
package com.pritalio.io.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class HTTPContent
{

	public static String[] GetWeather()
	{

		String url = "https://i.tianqi.com?c=code&id=7&icon=1&site=12";
		return GetWeather(url);
	}

	public static String[] GetWeather(String url)
	{

		// These defaults are returned when the request or any cut fails: an empty description and
		// "0" for both temperatures. Fields set before a failure keep their new values.
		String[] weather = new String[]
		{ "", "0", "0" };

		BufferedReader in = null;
		String result = "";

		try
		{
			URL realUrl = new URL(url);
			// 打开和URL间的连接
			URLConnection connection = realUrl.openConnection();

			// 设置通用属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

			// 建立实际的连接
			connection.connect();

			connection.getHeaderFields();

			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			// 逐行读取响应内容
			while ((line = in.readLine()) != null)
			{
				// readLine drops line breaks, so the page becomes one string and markers are
				// searched across what were separate lines.
				result += line;
			}
			// 将有用的字提取出来，方便后期提取
			result = result.substring(result.indexOf("body"), result.lastIndexOf("body"));

			result = result.substring(result.indexOf("<a"), result.lastIndexOf("</a>"));
			result = result.substring(result.indexOf("mobile7"));

			result = result.substring(result.indexOf(">") + 1, result.lastIndexOf("</div>"));
			result = result.substring(result.indexOf(">") + 1, result.lastIndexOf("</div>"));

			// Skips past the matched closing span tag, whose length is 7, so the next cut starts
			// right after it.
			result = result.substring(result.indexOf("</span>") + 7);
			String code = result.substring(0, result.indexOf("<span"));
			weather[0] = code.trim();

			System.out.println("天气：" + weather[0]);
			// 最低温
			String min = result.substring(result.indexOf(">") + 1, result.indexOf("</span>"));
			weather[1] = min;
			System.out.println("最低温：" + min);
			result = result.substring(result.lastIndexOf("wttemp") + 1);
			// 最高温
			String max = result.substring(result.indexOf(">") + 1, result.indexOf("</span>"));
			weather[2] = max;
			System.out.println("最低温：" + max);

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{// 使用finally块来关闭输入流
			try
			{
				if (in != null)
				{
					in.close();
				}
			} catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}
		return weather;
	}

}
