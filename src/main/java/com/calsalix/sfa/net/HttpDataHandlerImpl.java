/*
 * Sends HTTP requests through one HttpClient built at construction and returns the response body
 * as a string, or the text "error" when the status is not 200 or the request throws. The zip
 * variants route bodies through encodeZip, which packs bytes into a single-entry zip archive, and
 * decodeZip, which unpacks the first entry of a zipped reply as UTF-8 text. processData turns a
 * parameter map into form pairs for the POST methods. The doGet and doPost fields are replaced by
 * each request and hold only the latest one.
 */
package com.calsalix.sfa.net;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 封装 android 上通过http 与服务器通讯 基本方法
 *
 */
public class HttpDataHandlerImpl {
	
	/**
	 * Created once in init; if setup fails it stays null, and every request then fails inside its
	 * try block and returns "error".
	 */
	protected HttpClient httpClient ;
	
	protected HttpGet doGet ;
	
	protected HttpPost doPost ;
	
	public HttpDataHandlerImpl() {
		init();
	}
	
	private void init() {
		KeyStore trustStore;
		try {
			// An empty BKS key store, loaded with no input stream, is handed to
			// CustomSSLSocketFactory to build the client; each setup exception is only printed.
			trustStore = KeyStore.getInstance("BKS");
			trustStore.load(null, "".toCharArray());
			httpClient = new CustomSSLSocketFactory(trustStore).getNewHttpClient(60);
		} catch (KeyStoreException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 以压缩方式，通过GET 方式向远程服务器发送请求
	 * @throws UnsupportedEncodingException 
	 */
	public String doZipRequestGet(String url) throws UnsupportedEncodingException {
		
		// Only spaces are escaped here, as %20; other characters in the URL are sent as given.
		String req_url = url.replaceAll(" ", "%20");
		
		doGet = new HttpGet(req_url);
		doGet.setHeader("Content-Type", "text/html;charset=utf-8");
		
		HttpResponse response ;
		String out = "error" ;
		try {
			response = httpClient.execute(doGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// A 200 response body is expected to be a zip archive and is unpacked by
				// decodeZip; otherwise "error" is returned.
				out = decodeZip(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out ;
	}
	
	/**
	 *	以压缩方式，通过post 方式向远程服务器发送请求
	 * @param url
	 * @param data
	 * @return
	 * @throws IOException 
	 */
	public String doZipRequestPost(String url, byte[] data) throws IOException {
		
		doPost = new HttpPost(url);
		doPost.setHeader("Content-Type", "application/zip");
		// If zipping fails, the method returns an empty string without sending anything, which
		// callers can tell apart from "error".
		HttpEntity entity = encodeZip(data);
		
		if (entity == null) {
			return "" ;
			
		} else {
			doPost.setEntity(entity);
		}
		
		HttpResponse response ;
		String out = "error" ;
		try {
			response = httpClient.execute(doPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Only the request is zipped; the reply is read as plain text.
				out = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}
	
	/**
	 * 一般的GET 请求
	 */
	public String doRequestGet(String url, Map<String, String> data) throws UnsupportedEncodingException {
		
		if (data != null) {
			Iterator<String> iter = data.keySet().iterator() ;
			while (iter.hasNext()) {
				String key = iter.next() ;
				String value = data.get(key) ;
				url = url + "&" + key + "=" + URLEncoder.encode(value, "UTF-8") ;
			}
		}
		
		doGet = new HttpGet(url);
		doGet.setHeader("Content-Type", "text/html;charset=utf-8");
		
		HttpResponse response ;
		String out = "error" ;
		try {
			response = httpClient.execute(doGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				out = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out ;
	}
	
	/**
	 * 一般的POST 请求
	 */
	public String doRequestPost(String url, Map<String, String> data) throws UnsupportedEncodingException {
		
		doPost = new HttpPost(url);
		doPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		
		List<NameValuePair> params = processData(data) ;
		
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		
		doPost.setEntity(entity);
		
		HttpResponse response ;
		String out = "error" ;
		try {
			response = httpClient.execute(doPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Unlike the three-argument overload, this one treats the reply as a zip archive.
				out = decodeZip(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}
	
	/**
	 * 一般的POST 请求
	 */
	public String doRequestPost(String url, Map<String, String> data, String s) throws UnsupportedEncodingException {
		
		doPost = new HttpPost(url);
		doPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		
		List<NameValuePair> params = processData(data) ;
		
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		
		doPost.setEntity(entity);
		
		HttpResponse response ;
		String out = "error" ;
		try {
			response = httpClient.execute(doPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// This overload differs from the two-argument one only here, where it reads the
				// reply as plain text.
				out = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}
	
	/**
	 * 通过POST 方式，提交文件到服务器上(未经压缩处理)
	 * @param url
	 * @param file
	 * @return
	 */
	public String doPostFile (String url, File file) {
		
		// The file is sent raw as the request body under the binary/octet-stream type, using a
		// local HttpPost so the doPost field is left untouched.
		HttpEntity reqEntity = new FileEntity(file, "binary/octet-stream") ;
		
		HttpPost httppost = new HttpPost(url);  
		httppost.setEntity(reqEntity);
		
		HttpResponse response ;
		String out = "error";
		try {
			response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();  
				out = EntityUtils.toString(resEntity);
				Log.e("doPostFile", out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out ;
	}
	
	/**
	 * 从远程服务器上，下载文件
	 * @param url 下载文件路径
	 * @param file 下载后的文件
	 * @return error 失败，1 成功
	 */
	public String doGetFile (String url, File file) {
		
		// The download is requested with a POST that carries no body.
		doPost = new HttpPost(url);
		
		HttpResponse response ;
		String out = "error";
		try {
			response = httpClient.execute(doPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				
				// The whole reply is held in memory and then written, replacing any earlier
				// contents of the file.
				byte[] b = EntityUtils.toByteArray(resEntity);
		        // 写入本地文件
		        FileOutputStream fileOutput = new FileOutputStream(file);
		        fileOutput.write(b);
		        fileOutput.close();
		        // Only a file longer than 10 bytes counts as success and returns "1". For example,
		        // an 8-byte reply is written, then deleted below, and "error" is returned.
		        if(file.length() > 10) {
		        	out = "1";
		        	return out;
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception returns "error" at once, so a partly written file is not deleted on
			// this path.
			return out;
		}
		
		// 下载失败时删除不完整的文件
		if(file.exists()){
			// Reached on a non-200 status or a reply of 10 bytes or fewer; in both cases any file
			// at that path is removed.
			file.delete();
		}
		
		return out ;
	}
	
	/**
	 * 对传送的byte[]进行压缩
	 * @param data
	 * @return
	 */
	protected HttpEntity encodeZip(byte[] data) {
		HttpEntity entity = null;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zout = new ZipOutputStream(out);
		
		try {
			try {
				// The data goes into one archive entry named "0"; an IOException leaves entity
				// null, which doZipRequestPost turns into an empty-string result.
				ZipEntry bye = new ZipEntry("0");
				zout.putNextEntry(bye);
				zout.write(data);
				zout.closeEntry();
				byte[] compressed = out.toByteArray();
				entity = new ByteArrayEntity(compressed);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				zout.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return entity;
	}
	
	/**
	 * 对返回数据进行解压
	 * @param entity
	 * @return
	 */
	protected String decodeZip(HttpEntity entity) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = null;
		ZipInputStream zin = null;
		
		String str = "";
		try {
			try {
				byte data[] = EntityUtils.toByteArray(entity);
				in = new ByteArrayInputStream(data);
				zin = new ZipInputStream(in);
				
				// 只解压第一条数据
				try {
					// Only the first entry is read; an EOFException while locating it is printed,
					// and reading continues.
					zin.getNextEntry();
				} catch (EOFException e) {
					e.printStackTrace();
				}
				
				byte[] buffer = new byte[1024 * 10];
				int offset = -1;
				
				// Copies the entry in 10 KB chunks until read returns -1 at its end, then decodes
				// all the bytes at once as UTF-8 so multi-byte characters split across chunks stay
				// intact.
				while ((offset = zin.read(buffer)) != -1) {
					out.write(buffer, 0, offset);
				}
				str = out.toString("UTF-8");
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				out.close();
				in.close();
				zin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return str;
	}
	
	/**
	 * 将传送的参数转为NameValuePair 列表
	 * @param data
	 * @return
	 */
	protected List<NameValuePair> processData(Map<String, String> data) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// A null map yields an empty list; each key becomes one pair with its mapped value, in the
		// map's key order.
		if (data != null) {
			Iterator<String> key = data.keySet().iterator() ;
			while (key.hasNext()) {
				String keyValue = key.next() ;
				params.add(new BasicNameValuePair(keyValue, data.get(keyValue)));
			}
		}
		
		return params ;
	}
	
}
