/*
 * Builds an Apache HttpClient whose https connections present a client certificate read from a
 * PKCS#12 file. getNewHttpClient loads the file into a KeyStore and passes it to
 * SSLSocketFactoryEx. That factory's TLS context pairs the store's key with the platform's default
 * trust managers. The factory serves the https scheme on port 443, plain sockets serve http on
 * port 80, and one thread-safe connection manager shares the client's timeout parameters.
 */
package com.example.sslvpn_android_client;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 使用证书生成新的HTTPS连接;
 * 
 */
public class Certificate_HttpClient {

	private static final String TAG = "Certificate_HttpClient";

	/**
	 * 生成new httpClient 支持https协议及客户端证书
	 * 
	 * @return new httpClient
	 */
	public HttpClient getNewHttpClient(String clientp12URI, String certp12Password) {
		SSLSocketFactory sslsocketFactory = null;
		try {
			FileInputStream instream = new FileInputStream(clientp12URI);
			try {
				// The store is read through the "BC" provider, and the same password unlocks both
				// the file here and the private key in the key manager below.
				KeyStore trustStore = KeyStore.getInstance("PKCS12", "BC");// PKCS#12
				trustStore.load(instream, certp12Password.toCharArray());
				sslsocketFactory = new SSLSocketFactoryEx(trustStore, certp12Password.toCharArray());
			} finally {
				// Closed in finally so the file handle is released whether loading succeeds or
				// throws.
				instream.close();
			}
		} catch (Exception e) {
			LogTool.Log(Log.INFO, TAG, "certificate is Error");
			LogTool.printStackTrace(e);
			return null;
		}
		// 预先建立连接超时等待时间
		final int TIMEOUT_CONNECTION = 5000;
		// 预先建立连接的过程中，socket通讯数据的超时时间
		final int TIMEOUT_SOCKET = 5000;

		HttpParams params = new BasicHttpParams();
		// Both values are in milliseconds: 5000 allows five seconds to connect and five seconds
		// without data on a read.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_CONNECTION);
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT_SOCKET);
		// Redirect responses are handed back to the caller instead of being followed.
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sslsocketFactory, 443));
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(ccm, params);
	}

	/**
	 * Presents the client certificate and validates the server certificate with the platform's default trust store.
	 */
	public class SSLSocketFactoryEx extends SSLSocketFactory {
		/**
		 * Each factory owns one TLS context, initialised in the constructor before any socket is
		 * created.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore, char[] password)
				throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Both createSocket overrides take their sockets from sslContext, so these default
			// trust managers decide which servers are accepted.
			tmf.init((KeyStore) null);
			TrustManager[] tms = tmf.getTrustManagers();
			if (password != null) {
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(truststore, password);
				KeyManager[] km = kmf.getKeyManagers();
				sslContext.init(km, tms, new SecureRandom());
			} else {
				sslContext.init(null, tms, null);
			}
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			// Layered form: wraps an already connected socket in TLS for the given host and port;
			// autoClose decides whether closing the TLS socket also closes the underlying one.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
