/*
 * Blocking HTTP helpers that upload a local file as a POST body and download a URL into a local
 * file, each reporting success as a boolean and logging errors instead of throwing.
 */
package com.calsalix.sfa.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLUtil {

	public static boolean doPostFile(String urlStr, String filePath) {// 上报文件
		try {
			File file = new File(filePath);
			StringBuilder result = new StringBuilder();
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;charset=UTF-8;application/octet-stream");
			// The body is the raw file bytes copied in 20 KB chunks, so the length header equals
			// the file size.
			conn.setRequestProperty("Content-Length", String.valueOf(file.length()));
			conn.setRequestProperty("content-disposition",
					String.format("attachment; filename=%s", file.getName()));
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			byte[] buff = new byte[20480];
			for (int len = 0; (len = in.read(buff)) != -1;) {
				out.write(buff, 0, len);
			}
			in.close();
			out.flush();

			// A non-200 status is thrown and caught below, so the method returns false.
			if (conn.getResponseCode() != 200) {
				throw new RuntimeException("请求url失败");
			}

			InputStream is = conn.getInputStream();
			for (int ch = 0; (ch = is.read()) != -1;) {
				result.append((char) ch);
			}
			out.close();
			conn.disconnect();
			// Success means the server replied with exactly the text "0"; any other body returns
			// false.
			if (result.toString().equals("0")) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	//通过url地址下载文件
	public static boolean doGetFile(String urlStr, String filePath) {

		boolean success = false;
		try {
			File file = new File(filePath);
			URL url = new URL(urlStr);
			HttpURLConnection  conn = (HttpURLConnection) url.openConnection();

			// No status check is made; whatever the stream yields is written, and the size check
			// below decides success.
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(filePath);
			byte[] buff = new byte[1024];

			for (int len = 0; (len = is.read(buff)) != -1;) {
				os.write(buff, 0, len);
			}
			os.close();
			conn.disconnect();
			if (file.length()>10){ // 下载的文件不大于10字节时视为无效文件并删除
				success = true;
			}
			else
				file.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}
}
