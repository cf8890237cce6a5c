/*
 * HurlStack that keeps a cookie string and the value of one named header (carHeader) across
 * requests and restarts. Before each request it lazily loads both values from files under
 * filesDir/data and sends them as request headers. It then sends the request through HurlStack.
 * Afterwards it merges Set-Cookie values and replaces the header value from the response, writing
 * both back to their files. clearCookies empties memory and files.
 */
package org.fenteno.common.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class HurlWithCookieStatck extends HurlStack{
	
	private File cookiesFile;
	private File headerFile;
	private String carHeader;
	private String cookies = "";
	private String carHeaderValue = "";
	
	public HurlWithCookieStatck(Context context, String carheader){
		super();
		this.carHeader = carheader;
		
		File dataDir = new File(context.getFilesDir(), "data");
		cookiesFile = new File(dataDir, "cookies");
		// The header file name is derived from the header name, so each header name gets its own
		// file.
		headerFile = new File(dataDir, carheader + "-headers");
	}
	
	@Override
	public HttpResponse performRequest(Request<?> request,Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
		// The file is read only while the in-memory value is empty; an empty file leaves it empty
		// until a response sets cookies.
		if (cookies.length() == 0 && cookiesFile.exists()) {
			byte[] datas = FileUtil.readFile(cookiesFile);
			cookies = new String(datas);
		}
		if (cookies.length() > 0) {
			// A map supplied by the caller is changed in place to carry the Cookie header.
			if (additionalHeaders == null)
				additionalHeaders = new HashMap<String, String>();
			additionalHeaders.put("Cookie", cookies);
		}
		
		
		if (carHeaderValue.length() == 0 && headerFile.exists()) {
			byte[] datas = FileUtil.readFile(headerFile);
			carHeaderValue = new String(datas);
		}
		if (carHeaderValue.length() > 0) {
			if (additionalHeaders == null)
				additionalHeaders = new HashMap<String, String>();
			additionalHeaders.put(carHeader, carHeaderValue);
		}
		
		HttpResponse response = super.performRequest(request, additionalHeaders);
		 
		Header[]  headers = response.getHeaders("Set-Cookie");
		StringBuilder cookieBuilder = new StringBuilder();
		for (Header h : headers) {
			// Only the name=value part before the first ';' is kept, e.g. "a=3; Path=/"
			// contributes "a=3;".
			String[] parts = h.getValue().split(";");
			cookieBuilder.append(parts[0]).append(";");
		}
		if (cookieBuilder.length() > 0) {
			// Stored cookies this response does not set again are kept after its own, e.g. "a=3;b=2"
			// from "a=1;b=2" and a response setting "a=3", after dropping the trailing ';'.
			for (String cookie : cookies.split(";")) {
				if (cookie.length() > 0 && (";" + cookieBuilder).indexOf(";" + cookie.split("=")[0] + "=") < 0) {
					cookieBuilder.append(cookie).append(";");
				}
			}
			cookies = cookieBuilder.substring(0, cookieBuilder.length() - 1);
			FileUtil.createFile(cookiesFile);
			FileUtil.writeFile(cookies.getBytes(), cookiesFile);
		}
		
		headers = response.getHeaders(carHeader);
		StringBuilder valueBuilder = new StringBuilder();
		for (Header h : headers) {
			// Several headers of this name are joined without a separator, e.g. "x" and "y" give
			// "xy"; a response without it keeps the stored value.
			valueBuilder.append(h.getValue());
		}
		if (valueBuilder.length() > 0) {
			carHeaderValue = valueBuilder.toString();
			FileUtil.createFile(headerFile);
			FileUtil.writeFile(carHeaderValue.getBytes(), headerFile);
		}
		return response;
	}
	
	/**
	 * 清空本地存储的cookies
	 */
	public void clearCookies(){
		// Empties both values and truncates both stored files.
		cookies = "";
		carHeaderValue = "";
		FileUtil.writeFile(new byte[0], cookiesFile);
		FileUtil.writeFile(new byte[0], headerFile);
	}

}
