/*
 * Holds the parts of one HTTP request: base URL, API path, request id, method, async flag,
 * charset, form fields and file fields. Callers fill it through the setters and add methods and
 * then hand it on. HttpRequestManager builds the URL from getBaseUrl() plus getAPIPath() and sends
 * getRequestFormParamMap(). Both parameter maps stay null until the first add call.
 */
package com.elnorix;

import com.elnorix.util.SDKSettings;
import com.elnorix.util.SHLog;
import com.elnorix.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncHttpRequest {

	private String baseUrl; // domain+port
	private String apiPath; // 请求路径
	private String requestId; // 请求的唯一Id
	public String method = "POST"; // 支持GET或POST
	public boolean async = true; // 是否异步
	public String charset;

	private Map<String, String> formParams; // 表单类型（formdata）的参数
	private Map<String, List<File>> fileParams; // 文件类型的参数

	/**
	 * Wraps the single file in a one-element list, so file parameters are always stored as lists.
	 */
	public void addRequestFileTypeParam(String key, File value) {
		List<File> list = new ArrayList<File>();
		list.add(value);
		addRequestFileTypeParam(key, list);
	}

	/**
	 * Creates the map on first use even when key is null. A null key is then ignored, and a
	 * repeated key replaces the earlier list.
	 */
	public void addRequestFileTypeParam(String key, List<File> value) {
		if (fileParams == null) {
			fileParams = new HashMap<String, List<File>>();
		}
		if (key != null) {
			fileParams.put(key, value);
		}
	}

	public void addRequestFormParam(String key, String value) {
		if (formParams == null) {
			formParams = new HashMap<String, String>();
		}
		if (key != null) {
			formParams.put(key, value);
		}
		// These run on every call, so "model" and "sdk_ver" are present after any form parameter
		// is added, and they overwrite any value a caller stored under those keys.
		formParams.put("model", Utils.toURLEncoded(SDKSettings.model));
		formParams.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));

	}

	public String getAPIPath() {
		return apiPath;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getCharset() {
		return charset;
	}

	public String getMethod() {
		return method;
	}

	public Object getRequestFileTypeParam(String key) {
		if (key == null || fileParams == null) {
			return null;
		}

		return fileParams.get(key);
	}

	/**
	 * Returns the live map rather than a copy, and it is null until a file parameter is added.
	 */
	public Map<String, List<File>> getRequestFileTypeParamMap() {
		return fileParams;
	}

	public Object getRequestFormParam(String key) {
		if (key == null || formParams == null) {
			return null;
		}

		return formParams.get(key);
	}

	public Map<String, String> getRequestFormParamMap() {
		return formParams;
	}

	public String getRequestID() {
		return requestId;
	}

	public boolean isAsync() {
		return async;
	}

	public void setAPIPath(String apiPath) {
		this.apiPath = apiPath;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setMethod(String method) {
		// Only the exact strings "GET" and "POST" are accepted; anything else, such as "get",
		// leaves the current method unchanged, and a null argument throws NullPointerException.
		if (method.equals("GET") || method.equals("POST")) {
			this.method = method;
		}
	}

	public void setRequestID(String requestId) {
		this.requestId = requestId;
	}

	public void showHttpRequestLog() {
		// The string starts with "?" and each parameter appends "&", so cutting the last character
		// below removes the trailing separator: "u/p?a=1&" becomes "u/p?a=1", and "u/p?" becomes
		// "u/p".
		String bodyUrl = baseUrl + apiPath + "?";
		SHLog.i("AsyncHttpRequest-URL: " + baseUrl + apiPath);
		if (formParams != null) {
			for (Map.Entry<String, String> entry : formParams.entrySet()) {
				SHLog.i("AsyncHttpRequest- Params : " + entry.getKey() + " = "
						+ entry.getValue());
				bodyUrl += (entry.getKey() + "=" + entry.getValue() + "&");
			}
		}
		if (fileParams != null) {
			for (Map.Entry<String, List<File>> entry : fileParams.entrySet()) {
				// Only the first file of each list is logged, so every stored list must be
				// non-empty or get(0) throws.
				SHLog.i("AsyncHttpRequest-OKHttpRequest Params : "
						+ entry.getKey() + " = " + entry.getValue().get(0));
				bodyUrl += (entry.getKey() + "=" + entry.getValue().get(0) + "&");
			}
		}
		SHLog.i("AsyncHttpRequestServerRequest = "
				+ bodyUrl.substring(0, bodyUrl.length() - 1));
	}

}
