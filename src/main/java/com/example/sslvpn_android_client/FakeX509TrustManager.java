/*
 * Sets process-wide defaults for HttpsURLConnection: a host-name verifier that returns true for
 * every host, and a TLS socket factory whose trust manager checks return without throwing.
 * allowAllSSL is synchronized and guarded by installed, so the work is done once. If the context
 * fails to build, the error is only printed and installed stays false, so a later call tries
 * again.
 */
package com.example.sslvpn_android_client;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Lets HttpsURLConnection talk to a gateway with a self-signed certificate: allowAllSSL makes the
 * default socket factory accept any server certificate and any host name.
 */
public class FakeX509TrustManager implements X509TrustManager {

	private static boolean installed;

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	public static synchronized void allowAllSSL() {
		if (installed) {
			return;
		}
		// Set before the TLS setup, so it stays in place even when that setup throws.
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[]{new FakeX509TrustManager()}, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			installed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
