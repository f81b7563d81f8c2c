/*
 * Sends a local file to the DMS web service as Base64 text using the dms_upload_soap.xml template,
 * returning whether the service accepted it. upload encodes the file and calls getSoapInputStream,
 * which gets the filled template from getSoapRequest and posts it with the UploadFile SOAP action.
 * The response stream is then parsed for UploadFileResult. Every failure path ends as null inside
 * the helpers and false from upload.
 */
package com.calsalix.sfa.common.sync;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.calsalix.sfa.common.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import sun.misc.BASE64Encoder;

/**
 *	dms上传文件对应的soap
 */

public class DMSUPLOADSOAP 
{
	/**生成dms的soap请求*/
	private static String getSoapRequest(Context context, String content, String merchant, String fileName)
	{
		String result = null;
		
		try 
		{
			AssetManager am = context.getResources().getAssets();
			String soap = getFileContent(am.open("dms_upload_soap.xml"));
			
			// "error" is getFileContent's failure marker, turned into null here.
			if("error".equals(soap))
			{
				return null;
			}
			 
			soap = soap.replaceAll("\\{base64\\}", content);
			// This template uses a {merchant} placeholder; each token is regex-escaped and all
			// occurrences are replaced.
			soap = soap.replaceAll("\\{merchant\\}", merchant);
			result = soap.replaceAll("\\{fileName\\}", fileName);
			
			// The logged envelope includes the full Base64 payload.
			Log.d("SyncManager", result);
		} 
		catch (Exception e) 
		{
			result = null;
		}
		
		return result;
	}
		
	/**
	 * 获取文本文件的内容
	 * @param inputStream - 文件的输入流
	 * @return 文件的内容，如果读取失败返回error
	 */
	private static String getFileContent(InputStream inputStream) 
	{
		try 
		{
			StringBuffer sb = new StringBuffer();
			byte[] buff = new byte[1024];
			int length = -1;
			while((length = inputStream.read(buff)) != -1)
			{
				sb.append(new String(buff, 0, length, "utf-8"));
			}
			
			return sb.toString();
		} 
		catch(IOException e) 
		{
			e.printStackTrace();
		}
		return "error";
	}
	
	private static InputStream getSoapInputStream(Context context, String content, String merchant, String fileName)throws Exception
	{
		InputStream inputStream = null;
		
		try
		{
			String dmssoap = getSoapRequest(context, content, merchant, fileName);
			
			if(dmssoap == null)
			{
				// Returning null skips the network call when the envelope could not be built.
				return null;
			}
			else
			{
				URL url = new URL(Common.getDMSWebServiceUrl(context));
				URLConnection rulConnection = url.openConnection();
				rulConnection.setUseCaches(false);
				rulConnection.setDoInput(true);
				rulConnection.setDoOutput(true);
				byte[] soapBytes = dmssoap.getBytes("utf-8");
				// Byte length of the UTF-8 body, which differs from the string length for
				// non-ASCII text.
				rulConnection.setRequestProperty("Content-Length", Integer.toString(soapBytes.length));
				rulConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				rulConnection.setRequestProperty("SOAPAction", "\"http://tempuri.org/UploadFile\"");  
	            OutputStream outputStream = rulConnection.getOutputStream();
	            outputStream.write(soapBytes);
	            outputStream.flush();
	            outputStream.close();
				inputStream = rulConnection.getInputStream();
			}
		}
		catch(Exception e)
		{
			return null;
		}
		
		return inputStream;
	}

	/**
	 * Success means the response parsed and UploadFileResult has no text. A null response stream,
	 * a missing element or a parse error is caught and returns false.
	 */
	public static boolean upload(Context context, String fpath, String merchant, String fileName) 
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // 不加载外部实体
            db.setEntityResolver(new EntityResolver()
            {
            	public InputSource resolveEntity(String publicId, String systemId)
            	{
            		// External entities become empty input so parsing never loads them.
            		return new InputSource(new StringReader(""));
            	}
            });
            
            InputStream inputStream = getSoapInputStream(context, encodeBase64File(fpath), merchant, fileName);
            Document doc = db.parse(inputStream);
            
            // 返回结果为空表示上传成功
            Node node = doc.getElementsByTagName("UploadFileResult").item(0).getFirstChild();
            
            // A non-empty node value is the service's error and gives false.
            if(node == null || "".equals(node.getNodeValue()))
            {
            	return true;
            }
            else
            {
            	return false;
            }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 小文件转换成base64
	 * @param filePath - 文件的路径
	 * @return base64后的文件内容
	 * @throws Exception
	 */
	private static String encodeBase64File(String filePath) throws Exception 
	{
		File file = new File(filePath);
		
		FileInputStream inputFile = new FileInputStream(file);
		
		// The entire file is loaded into one array of its own length before encoding.
		byte[] buffer = new byte[(int)file.length()];
		
		inputFile.read(buffer);
		inputFile.close();
		
		return new BASE64Encoder().encode(buffer);
	}
	
	public static void printInputStream(InputStream inputStream) throws IOException
	{
		// Consumes the remaining bytes and discards them; closing is left to the caller.
		byte[] buff = new byte[2048];
		while(inputStream.read(buff) != -1)
		{
			// 读完并丢弃流中的内容
		}
	}
}
