/*
 * Passes the given KeyStore to Apache HttpClient's SSLSocketFactory, which checks server
 * certificates against it; the declared exceptions come from that constructor.
 */
package com.ixtetor;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

// 以应用自带的信任库验证服务器证书
public class SSLSocketFactoryExt extends SSLSocketFactory {
	public SSLSocketFactoryExt(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}
}
