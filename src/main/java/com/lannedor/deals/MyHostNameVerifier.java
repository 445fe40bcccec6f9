package com.lannedor.deals;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * Accepts an HTTPS image download only from the host it was made for, and only when the server's
 * certificate names that host. The certificate chain is checked by the platform's trust store.
 */
public class MyHostNameVerifier implements HostnameVerifier {
	String host;
	
	public MyHostNameVerifier(String host){
		this.host = host;
	}
	
	public boolean verify(String hostname, SSLSession session){
		return host.equalsIgnoreCase(hostname) && new BrowserCompatHostnameVerifier().verify(hostname, session);
	}
}
