/*
 * Describes one HTTP request for a NetworkClient: URL, method, headers, parameters, body entry,
 * timeouts, charset, retry settings and a task id. Headers can be read as a list, filtered by key,
 * or as a map.
 */
package com.vellelor.cata.zyts.network2;

import anet.channel.request.BodyEntry;

import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

public interface Request {

	public String getUrlPath();
	/**
	 * 获取URL串
	 */
	public String getUrlString();
	
	/**
	 * Deprecated; the URL is also read and written as a string through getUrlString and setUrl.
	 */
	@Deprecated
	public URI getURI();
	@Deprecated
	public URL getUrl();
	/**
	 * 设置URL串
	 */
	public void setUrl(String urlString);
	@Deprecated
	public void setUri(URI uri);

	public String getMethod();
	public void setMethod(String method);

	public List<Header> getHeaders();
	/**
	 * Returns an array because several headers may share one key.
	 */
	public Header[] getHeaders(String key);
	public void setHeaders(List<Header> headers);
	public void addHeader(Header header);
	public void addHeader(String key, String value);
	public void removeHeader(Header header);

	public List<Param> getParams();
	public void setParams(List<Param> params);
	public void addParam(String key, String value);

	/**
	 * Single-value lookups; the map type holds one value per key.
	 */
	public String getHeaderValue(String key);
	public Map<String, String> getHeaderMap();
	
	public BodyEntry getBodyEntry();
	public void setBodyEntry(BodyEntry entity);

	/**
	 * Deprecated; the retry count and switch are also set through setRetryTimes and setDoRetry
	 * below.
	 */
	@Deprecated
	public void setRetryLimit(int retryLimit);
	@Deprecated
	public boolean isDoRetry();
	
	public void setConnectTimeout(int connectTimeout);
	public void setReadTimeout(int readTimeout);

	public boolean getFollowRedirects();
	@Deprecated
	public void setFollowRedirects(boolean followRedirects);
	
	public int getConnectTimeout();
	public int getReadTimeout();
	
	/**
	 * Deprecated; a body is also given as a BodyEntry through setBodyEntry.
	 */
	@Deprecated
	public void setBodyReader(BodyReader bodyReader);
	@Deprecated
	public BodyReader getBodyReader();
	
	public void setCharset(String charset);
	public String getCharset();
	
	public void setRetryTimes(int retryTimes);
	
	public int getRetryTimes();
	
	public void setDoRetry(boolean doRetry);
	
	/**
	 * 设置任务id
	 */
	public void setBizId(String id);
	
	
	/**
	 * 获取任务 id
	 */
	public String getBizId();

}
