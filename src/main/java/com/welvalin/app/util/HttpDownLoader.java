/*
 * Fetches text or raw streams over HTTP. getRequest sends a GET with a fixed User-Agent, reads the
 * body as UTF-8 via retrieveInputStream and trims its ends; downloadIn returns a URL connection's
 * input stream.
 */
package com.welvalin.app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownLoader {
	private static final String TAG = "syso";
	private static final String USER_AGENT = "Mozilla/4.5";
	
	/**
	 * The caller owns the returned stream and must close it.
	 */
	public InputStream downloadIn(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream in = conn.getInputStream();
		return in;
	}
	
	//get请求方式
	protected String getRequest(String url, DefaultHttpClient client) throws Exception{
		HttpGet getMethod = new HttpGet(url);
		android.util.Log.d(TAG, "do the getRequest,url=" + url);
		try {
			getMethod.setHeader("User-Agent", USER_AGENT);
			HttpResponse httpResponse = client.execute(getMethod);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			android.util.Log.d(TAG, "statuscode = " + statusCode);
			
			String tmp = retrieveInputStream(httpResponse.getEntity());
			// Drops the first and last character, so a quoted body "abc" becomes abc; a body under
			// two characters throws here and is rethrown wrapped.
			tmp = tmp.substring(1, tmp.length() - 1);
			
			return tmp;
		
		} catch (Exception e) {
			android.util.Log.e(TAG, e.getMessage());
			throw new Exception(e);
		} finally {
			// Aborting in finally releases the request's connection whether or not it succeeded.
			getMethod.abort();
		}							
		
	}
	
	protected String retrieveInputStream(HttpEntity httpEntity) throws IOException {
		// Content length only sizes the buffer: -1 for an unknown length becomes 10000. Reading
		// continues to end of stream, so longer bodies are still read whole.
		int length = (int) httpEntity.getContentLength();
		if (length < 0) {
			length = 10000;
		}
		StringBuffer stringBuffer = new StringBuffer(length);
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(httpEntity.getContent(), "UTF-8");
			char[] charBuffer = new char[length];
			int count;
			while ((count = inputStreamReader.read(charBuffer, 0, length - 1)) > 0) {
				stringBuffer.append(charBuffer, 0, count);
			}
		} catch (UnsupportedEncodingException e) {
			android.util.Log.e(TAG, e.getMessage());
		} catch (IllegalStateException e) {
			android.util.Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			android.util.Log.e(TAG, e.getMessage());
			throw e;
		}
		// A read error reaches the caller; no partial body is returned for it.
		return stringBuffer.toString();
	}
}
