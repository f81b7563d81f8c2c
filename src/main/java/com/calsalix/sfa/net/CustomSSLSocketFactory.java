/*
 * Supplies SSL sockets from a TLS context built with the platform's default key and trust
 * managers, and uses them to build Apache HttpClient instances. The constructor prepares the
 * shared context once, and both socket-creation overrides draw from it. getNewHttpClient registers
 * this factory for https on port 443 next to plain http on port 80. It then wraps both in a pooled
 * connection manager with the given timeout.
 */
package com.calsalix.sfa.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 使用系统默认证书校验的 SSL 工厂，并用它构造 HttpClient（http 80 / https 443）
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Created when the field is initialised, before the constructor body runs. That is why the
	 * constructor must declare NoSuchAlgorithmException even though it never calls getInstance
	 * itself.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public CustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		// Null key managers, trust managers and random source make the context use the JVM
		// defaults. Sockets from the two overrides are therefore checked against the default trust
		// store, not the one passed to super.
		sslContext.init(null, null, null);
		// Browser-compatible matching accepts wildcard certificate names across subdomain levels,
		// which is more permissive than strict matching.
		setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		// Layers TLS over an already connected socket, for example one opened through a proxy;
		// autoClose decides whether closing the TLS socket also closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * 构造 HttpClient
	 * @param timeout 连接与读取超时（秒）
	 */
	public HttpClient getNewHttpClient(int timeout) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		// Seconds are turned into milliseconds, e.g. 30 becomes 30000; 0 means no timeout, and
		// values above 2147483 overflow the int product.
		HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
		HttpConnectionParams.setSoTimeout(params, timeout * 1000);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", this, 443));

		// The thread-safe pooled manager lets one returned client serve requests from several
		// threads at once. Each call builds a fresh manager and client.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(ccm, params);
	}
}
