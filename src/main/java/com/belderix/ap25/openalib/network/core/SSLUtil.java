/*
 * Builds TLS socket factories for an HTTPS client. getKeyManagers turns a password-protected BKS
 * key store into key managers, and those can be passed as the keyManagers argument of
 * getSSLSocketFactory. getSSLSocketFactory parses any supplied certificate streams as X.509 into a
 * fresh in-memory trust store. Neither method throws checked exceptions. When a step fails, each
 * returns null, so callers must check the result before using it.
 */
package com.belderix.ap25.openalib.network.core;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLUtil {

    /**
     * Passes null key managers, which SSLContext.init treats as a request for the provider's
     * default key manager.
     */
    public static SSLSocketFactory getSSLSocketFactory(InputStream... certificates) {
        return getSSLSocketFactory(null, certificates);
    }

    public static SSLSocketFactory getSSLSocketFactory(KeyManager[] keyManagers, InputStream... certificates) {
        SSLSocketFactory sslSocketFactory = null;

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Without certificates, null trust managers use the platform's default validation;
            // given ones become the only trusted certificates.
            TrustManager[] trustManagers = null;
            if (certificates != null && certificates.length > 0) {
                // load(null) creates an empty in-memory store, so certificates can be added
                // without a backing file.
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null);
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                for (int i = 0; i < certificates.length; i++) {
                    // Each certificate is stored under its array index as alias ("0", "1", ...),
                    // so two certificates never overwrite each other even when they are identical.
                    keyStore.setCertificateEntry(String.valueOf(i), certificateFactory.generateCertificate(certificates[i]));
                }
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            }
            // Any exception above, such as an unparsable certificate stream, skips this line and
            // leaves sslSocketFactory null.
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }

        return sslSocketFactory;
    }

    /**
     * A null password throws NullPointerException at toCharArray, and that exception is not among
     * those caught, so it reaches the caller.
     */
    public static KeyManager[] getKeyManagers(InputStream bksIns, String password) {
        try {
            // BKS is the Bouncy Castle key store format. The same password both opens the store
            // and, in init below, unlocks its private keys.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(bksIns, password.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after one of the caught exceptions has been printed.
        return null;
    }
}
