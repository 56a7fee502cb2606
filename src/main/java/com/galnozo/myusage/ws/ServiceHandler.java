/*
 * Performs a blocking HTTP GET or POST with optional name-value parameters and returns the
 * response body as a string, or null when an I/O or encoding error is caught.
 */
package com.galnozo.myusage.ws;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServiceHandler {
	/**
	 * Static, so all instances share it and each successful request overwrites it.
	 */
	static String	lastResponse;

	public String request(String url, int method) {
		// Delegates with no parameters, so neither a body nor a query string is added.
		return this.sendRequest(url, method, null);
	}

	public String sendRequest(String url, int method, List params) {
		String response = null;
		try {
			HttpResponse httpResponse = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();

			// Method 2 sends params form-encoded in the POST body; method 1 appends them as a
			// query string, so a=1 and b=x y give url?a=1&b=x+y.
			if (method == 2) {
				HttpPost httpPost = new HttpPost(url);
				// adding post params
				if (params != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(params));
				}

				httpResponse = httpClient.execute(httpPost);

			} else if (method == 1) {

				// appending params to url
				if (params != null) {
					String paramString = URLEncodedUtils.format(params, "utf-8");
					url += "?" + paramString;
				}
				HttpGet httpGet = new HttpGet(url);

				httpResponse = httpClient.execute(httpGet);
			}
			response = EntityUtils.toString(httpResponse.getEntity());
			lastResponse = response;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
}
