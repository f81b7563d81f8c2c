/*
 * Wraps two jobs: calling a SOAP web method through ksoap2, and Base64-encoding bytes, strings or
 * whole files. call turns a parameter map into a SOAP 1.1 request in .NET style and returns the
 * response body. The three encode2base64 overloads all end in the byte-array form.
 */
package com.calsalix.sfa.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import sun.misc.BASE64Encoder;

public class KsoapUtil {
	/**
	 * 拨打接口
	 * 
	 * @param asmxurl
	 * @param namespace
	 * @param methodname
	 * @param methodPara
	 */
	public static SoapObject call(String asmxurl, String namespace,
			String methodname, Map<String, Object> methodPara) {

		SoapObject TempObject = new SoapObject(namespace, methodname);

		// Each map entry becomes one request property, in the map's iteration order.
		for (String key : methodPara.keySet()) {
			TempObject.addProperty(key, methodPara.get(key));
		}

		SoapSerializationEnvelope TempEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		TempEnvelope.bodyOut = TempObject;

		TempEnvelope.dotNet = true;
		TempEnvelope.setOutputSoapObject(TempObject);

		HttpTransportSE hts = new HttpTransportSE(asmxurl);
		// The SOAPAction is namespace and method name joined with nothing between them, so the
		// namespace must already end with its separator.
		String soapaction = namespace + methodname;
		SoapObject TempObject_return = null;
		try {
			hts.call(soapaction, TempEnvelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Transport exceptions are printed, not rethrown, and the body is read anyway. Callers
		// should expect null when no response was parsed.
		TempObject_return = (SoapObject) TempEnvelope.bodyIn;
		return TempObject_return;
	}
	
	public static String encode2base64(byte[] data){
		return new BASE64Encoder().encode(data);
	}
	
	public static String encode2base64(String str){
		// getBytes uses the platform default charset, so non-ASCII text encodes according to the
		// device setting.
		return encode2base64(str.getBytes());
	}
	
	/**
	 * 读取文件，并返回文件内容的base64编码
	 * 
	 * @param file
	 */
	public static String encode2base64(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int count;
			// Reads 1024-byte chunks until read returns -1. A missing or unreadable file yields
			// null instead of an exception.
			while ((count = fis.read(buff)) >= 0) {
				baos.write(buff, 0, count);
			}
			return encode2base64(baos.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
