/*
 * Wraps the platform's own connection for the URL and forwards requests to it, so that a pinned
 * trust store can be set on https connections. Only the overridden methods reach the delegate; any
 * other URLConnection call works on this wrapper's own fields. setTrustCert must run before
 * connecting, because the socket factory is used when the connection opens.
 */
package cn.com.brivotia.mobile.android.net;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A connection to the SDK's server that, over https, trusts the server certificate the SDK was
 * given (setTrustCert) besides nothing else. Posting sets output on by itself.
 */
public class InfosecHttpsURLConnection extends HttpURLConnection {

    private final HttpURLConnection delegate;

    public InfosecHttpsURLConnection(URL url) throws IOException {
        super(url);
        // Re-parsing the URL text binds it to the default handler for its scheme, so the delegate
        // is the platform's http or https connection rather than another wrapper.
        delegate = (HttpURLConnection) new URL(url.toString()).openConnection();
    }

    /** @param cert the server's X.509 certificate in Base64 */
    public void setTrustCert(String cert) throws IOException {
        // Over plain http there is nothing to pin, and the certificate is ignored.
        if (!(delegate instanceof HttpsURLConnection)) {
            return;
        }
        try {
            Certificate c = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(cert, Base64.DEFAULT)));
            // A fresh key store holding only this certificate makes the trust managers accept only
            // chains that end in it.
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            ks.setCertificateEntry("server", c);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            ((HttpsURLConnection) delegate).setSSLSocketFactory(ssl.getSocketFactory());
        } catch (Exception e) {
            // Bad Base64, a body that is not X.509, or any TLS setup error surfaces as one
            // IOException.
            throw new IOException("bad trust certificate", e);
        }
    }

    @Override
    public void setRequestMethod(String method) throws java.net.ProtocolException {
        // The super call keeps the wrapper's getRequestMethod in step with the delegate.
        super.setRequestMethod(method);
        delegate.setRequestMethod(method);
        if ("POST".equals(method)) {
            // Without output turned on, the delegate's getOutputStream would refuse to give a
            // stream for the body.
            delegate.setDoOutput(true);
        }
    }

    @Override
    public void setRequestProperty(String key, String value) {
        delegate.setRequestProperty(key, value);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        delegate.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        delegate.setReadTimeout(timeout);
    }

    @Override
    public void connect() throws IOException {
        delegate.connect();
        // Sets the wrapper's own connected flag, which the delegate's connect does not touch.
        connected = true;
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return delegate.usingProxy();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return delegate.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return delegate.getInputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return delegate.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return delegate.getResponseMessage();
    }
}
