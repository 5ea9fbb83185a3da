/*
 * Sends form-encoded POST requests through one shared static HTTP client and returns the response
 * body as text. getSSLSocketFactory builds that client from a BKS trust store in the app's raw
 * resources, with connection pooling, timeouts and an https scheme. httpsPost falls back to a
 * default client if that method was not called first. Each request carries a fixed set of fields
 * built by getNameValuePairList and stamped with the current local date and time. A 200 response
 * copies the client's cookies into the static list.
 */
package com.ixtetor;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpsUtil {
	/**
	 * Shared by every call and replaced whenever getSSLSocketFactory succeeds, so calling it after
	 * requests have run swaps out the client in use.
	 */
	public static DefaultHttpClient sClient = null;
	static List<Cookie> cookies = null; 
	
	private static final String TRUST_KETSTORE_PASSWORD = "123456";
	private static final String TRUST_KETSTORE_DATA_PASSWORD = "123456";
	private static int KEYSORE_ID = R.raw.truststore;
	
	/**
	 * Returns true only when the trust store loads and the client is built; sClient is assigned as
	 * the last step, so any exception leaves it unchanged and returns false.
	 */
	public static boolean getSSLSocketFactory(Context context) {
		try {
			InputStream clientTruststoreIs = context.getResources().openRawResource(KEYSORE_ID);
			KeyStore trustStore = KeyStore.getInstance("BKS");
			trustStore.load(clientTruststoreIs,TRUST_KETSTORE_PASSWORD.toCharArray());
			
			SSLSocketFactory socketFactory = new SSLSocketFactoryExt(trustStore);
            socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            
            HttpParams params = new BasicHttpParams();  
            //参数设置以及连接管理池  
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            //设置字符集
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams.setUserAgent(params, "Android app/1.0.0");
            
            // Allows up to 12 connections per route and 20 in total, shared across threads by the
            // thread-safe manager below.
            ConnPerRoute connPerRoute = new ConnPerRouteBean(12);
            ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
            ConnManagerParams.setMaxTotalConnections(params, 20);
            //设置socket相关参数
            HttpConnectionParams.setStaleCheckingEnabled(params, false);
            // Connect and read timeouts are both 20000 ms, so a stalled request fails after about
            // 20 seconds and httpsPost returns null.
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            //设置读取数据超时时间
            HttpConnectionParams.setSoTimeout(params, 20000);
            //设置缓冲大小(字节)
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            //禁止自动重定向
            HttpClientParams.setRedirecting(params, false);
            // Only the https scheme is registered, with 8443 as its default port.
            SchemeRegistry schReg = new SchemeRegistry();
            //ssl协议  
            schReg.register(new Scheme("https", socketFactory, 8443));
            //线程安全的连接管理，防止多线程冲突
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
            sClient = new DefaultHttpClient(conMgr, params);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the body with line breaks removed, because readLine strips them and the lines are
	 * appended back to back. Any exception, including a timeout, returns null.
	 */
	public static String httpsPost(Context context,String strReqType, String strMerchantsID, String strPackage) {
		if (sClient == null) {
			sClient = new DefaultHttpClient();
		}
		
		String result = null;
		try {
			// The gateway address can be overridden with the ixtetor.gateway.url system property;
			// otherwise the built-in default is used.
			String httpUrl = System.getProperty("ixtetor.gateway.url", "http://10.232.56.104:4199/WebSite/MPOS.ebf");
			HttpPost httpPost = new HttpPost(httpUrl);
			//对请求参数进行编码
			List<NameValuePair> nvps = getNameValuePairList(strReqType, strMerchantsID, strPackage);
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			//post请求
			HttpResponse httpResponse = sClient.execute(httpPost);
			// Cookies are refreshed only on status 200, but the body is read whatever the status.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				cookies = sClient.getCookieStore().getCookies();
			}
			//读取内容
			BufferedReader buffer = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuffer stb = new StringBuffer();
			String line =null;
			while ((line = buffer.readLine()) != null) {
				stb.append(line);
			}
            buffer.close();
            result = stb.toString();
            System.out.println("result="+result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String makeDate() {
		// Eight digits: four-digit year, two-digit month, two-digit day, in the default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		return df.format(new Date());
	}
	
	public static String makeTime() {
		// Six digits on a 24-hour clock, so 2:05:09 PM becomes 140509.
		SimpleDateFormat df = new SimpleDateFormat("HHmmss");
		return df.format(new Date());
	}
	
	/**
	 * Builds the seven fields sent with every request. Only reqType, custID and sendPackage come
	 * from the caller, and the date and time are read at the moment of building.
	 */
	public static List<NameValuePair> getNameValuePairList(String strReqType, String strMerchantsID, String strPackage) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("reqType", strReqType));		//端到服务器请求类型
		nvps.add(new BasicNameValuePair("osVersion", "android"));		//手机操作系统
		nvps.add(new BasicNameValuePair("appVersion", "1.0.0"));		//程序版本号
		nvps.add(new BasicNameValuePair("custID", strMerchantsID));		//商户号
		nvps.add(new BasicNameValuePair("reqDate", makeDate()));		//请求日期(yyyyMMdd)
		nvps.add(new BasicNameValuePair("reqTime", makeTime()));		//请求时间(HHmmss)
		nvps.add(new BasicNameValuePair("sendPackage", strPackage));	//上送数据包
		return nvps;		
	}
}
