// Stand-in for the ksoap2-android client: posts the envelope to the service URL over HTTP.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
		byte[] request = env.write();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		// Reads may take up to 60 s in this stub, while ksoap2-android's HttpTransportSE(url) uses
		// its 20 s default for both connect and read.
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("SOAPAction", soapAction);
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		OutputStream os = conn.getOutputStream();
		os.write(request);
		os.close();
		InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (is == null) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		is.close();
		conn.disconnect();
		env.parse(bos.toByteArray());
	}
}
