package com.lorlezo.core.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class HttpClientControl {

	/**
	 * Always ends with "/", so relative paths should not start with one.
	 */
	private String domain;

	/**
	 * http client object. Keep it always alive that mean same client should be used for all Http
	 * requests. this provides cookie handling.
	 */
	private DefaultHttpClient httpClient = new DefaultHttpClient();

	/**
	 * keep cookies for all http request.
	 */
	private CookieStore cookies = httpClient.getCookieStore();

	/**
	 * clears all cookies
	 */
	public void clearCookie() {
		if (cookies != null)
			cookies.clear();
	}

	/**
	 * Clears all expired cookies. The specified date is used to check if a
	 * cookie has expired.
	 */
	public void clearCookie(Date date) {
		if (cookies != null)
			cookies.clearExpired(date);
	}

	public HttpClientControl(String serverURL) {
		this.domain = serverURL;

		if (!serverURL.endsWith("/")) {
			this.domain += "/";
		}

	}

	/**
	 * Sends a GET and returns the body entity. The caller reads it, and a non-200 status is
	 * returned as a normal entity.
	 */
	public HttpEntity getResponseAsEntity(String contextURI)
			throws ClientProtocolException, IOException {
		HttpGet get = new HttpGet(this.domain + contextURI);
		HttpResponse res = httpClient.execute(get);
		HttpEntity entity = res.getEntity();
		return entity;
	}

	public HttpEntity getResponseAsEntity(String contextURI,
                                          NameValuePair[] headers) throws ClientProtocolException,
			IOException {
		HttpGet get = new HttpGet(this.domain + contextURI);
		// A null headers array means no extra headers.
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				get.addHeader(headers[i].getName(), headers[i].getValue());
			}
		}
		HttpResponse res = httpClient.execute(get);
		HttpEntity entity = res.getEntity();
		return entity;
	}



	/**
	 * <pre>
	 * <b>HttpEntity getResponseAsEntity(String contextURL, NameValuePair[] headersKeyValues, List<NameValuePair> keyValues)</b>
	 * post the request to the relative URL
	 * </pre>
	 *
	 * @param contextURL
	 *            relative path to the domain
	 * @param headers
	 *            post request headers
	 * @param keyValues
	 *            post request parameters
	 * @return response entity for the return data from server
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HttpEntity getResponseAsEntity(String contextURL,
                                          NameValuePair[] headers, List<NameValuePair> keyValues)
			throws ClientProtocolException, IOException {
		HttpResponse res = getResponse(contextURL, headers, keyValues);
		HttpEntity entity = res.getEntity();
		return entity;
	}

	/**
	 * <pre>
	 * <b>HttpResponse getResponse(String contextURL, NameValuePair[] headers, List<NameValuePair> keyValues)</b>
	 * post the request to the relative URL and retrieve the
	 * {@link HttpResponse}
	 * </pre>
	 *
	 * @param contextURL contextURL
	 * @param headers    headers
	 * @param keyValues  keyValues
	 * @return {@link HttpResponse}
	 * @throws ClientProtocolException ClientProtocolException
	 * @throws IOException             IOException
	 */
	public HttpResponse getResponse(String contextURL, NameValuePair[] headers,
                                    List<NameValuePair> keyValues) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(this.domain + contextURL);
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				post.addHeader(headers[i].getName(), headers[i].getValue());
			}
		}

		// Parameters are form-encoded as UTF-8, and the content type names the same charset so the
		// server decodes them alike.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(keyValues,
				HTTP.UTF_8);
		entity.setContentEncoding(HTTP.UTF_8);
		entity.setContentType("application/x-www-form-urlencoded; charset="
				+ HTTP.UTF_8);
		post.setEntity(entity);
		HttpResponse res = httpClient.execute(post);
		return res;
	}

	/**
	 * <pre>
	 * <b>HttpEntity uploadFile(String contextURL, NameValuePair[] headers, NameValuePair[] posts, String fileParamName, File file)</b>
	 * upload file to given relative path.
	 * </pre>
	 *
	 * @param contextURL
	 *            relative path to the domain
	 * @param headers
	 *            post request headers
	 * @param posts
	 *            post request parameters
	 * @param fileParamName
	 *            the parameter name to be used to send the file.
	 * @param file
	 *            send the given file.
	 * @return response entity for the return data from server
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HttpEntity uploadFile(String contextURL, NameValuePair[] headers,
                                 NameValuePair[] posts, String fileParamName, File file)
			throws ClientProtocolException, IOException {
		// Fields are sent as text parts and the file as one more part, in that order.
		HttpPost post = new HttpPost(this.domain + contextURL);
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				post.addHeader(headers[i].getName(), headers[i].getValue());
			}
		}
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		if (posts != null) {
			for (int i = 0; i < posts.length; i++) {
				StringBody body = new StringBody(posts[i].getValue(), Charset.forName(HTTP.UTF_8));
				entity.addPart(posts[i].getName(), body);
			}
		}

		// The whole file is read into memory before sending, so its size is bounded by the heap.
		FileInputStream fStream = new FileInputStream(file);

		byte[] bytes = new byte[1024];
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		int len;
		while ((len = fStream.read(bytes)) != -1) {
			bStream.write(bytes, 0, len);
		}
		fStream.close();

		// The part's file name is fileParamName, not the file's own name.
		InputStreamBody isb = new InputStreamBody(new ByteArrayInputStream(
				bStream.toByteArray()), fileParamName);
		entity.addPart(fileParamName, isb);
		post.setEntity(entity);
		HttpResponse res = httpClient.execute(post);
		HttpEntity resEntity = res.getEntity();
		return resEntity;
	}

	/**
	 * <pre>
	 * <b>HttpEntity uploadFiles(String contextURL, NameValuePair[] headers, NameValuePair[] posts, Map<String,File> files)</b>
	 * upload files to given relative path.
	 * </pre>
	 *
	 * @param contextURL
	 *            relative path to the domain
	 * @param headers
	 *            post request headers
	 * @param posts
	 *            post request parameters
	 * @param files
	 *            send the given files as property value.
	 * @return response entity for the return data from server
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public HttpEntity uploadFiles(String contextURL, NameValuePair[] headers,
                                  NameValuePair[] posts, Map<String, File> files)
			throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(this.domain + contextURL);
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				post.addHeader(headers[i].getName(), headers[i].getValue());
			}
		}
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		if (posts != null) {
			for (int i = 0; i < posts.length; i++) {
				StringBody body = new StringBody(posts[i].getValue(), Charset.forName(HTTP.UTF_8));
				entity.addPart(posts[i].getName(), body);
			}
		}

		// One part per map entry: the key is the field name and the file's own name is the part's
		// file name. Parts follow the map's iteration order, and a null map throws.
		Iterator<String> iter = files.keySet().iterator();

		while (iter.hasNext()) {
			String propertyName = iter.next();
			File file = files.get(propertyName);

			FileInputStream fStream = new FileInputStream(file);

			byte[] bytes = new byte[1024];
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			int len;
			while ((len = fStream.read(bytes)) != -1) {
				bStream.write(bytes, 0, len);
			}
			fStream.close();

			InputStreamBody isb = new InputStreamBody(
					new ByteArrayInputStream(bStream.toByteArray()),
					file.getName());
			entity.addPart(propertyName, isb);

		}
		post.setEntity(entity);
		HttpResponse res = httpClient.execute(post);
		HttpEntity resEntity = res.getEntity();
		return resEntity;
	}

	/**
	 * <pre>
	 *
	 * <b>public InputStream getStream(HttpEntity entity)
	 * 	throws IllegalStateException, IOException</b>
	 * </pre>
	 *
	 * @param entity HttpEntity
	 * @return InputStream as returned it self.
	 * @throws IllegalStateException IllegalStateException
	 * @throws IOException           IOException
	 */
	public InputStream getStream(HttpEntity entity)
			throws IllegalStateException, IOException {
		// Returns the entity's own content stream; the caller must close it.
		return entity.getContent();
	}

	/**
	 * <pre>
	 * <b>void destroy()</b>
	 * Dispose all connections and used resources
	 * </pre>
	 */
	public void destroy() {
		// After shutdown the client's connections are closed and this object cannot send further
		// requests.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

}
