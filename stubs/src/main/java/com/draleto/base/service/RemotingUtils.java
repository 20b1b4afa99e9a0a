// Stand-in for the maker's transport: sends a BaseRequest, Java-serialized, to the service at the
// datamanagement.url setting plus the path, with the HTTP verb given, and reads back a Java-serialized BaseResponse.
package com.draleto.base.service;

import com.draleto.base.exception.BaseServiceException;
import com.draleto.base.model.BaseRequest;
import com.draleto.base.model.BaseResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemotingUtils {

	public static final String DEFAULT_URL = "http://localhost:8080";

	public static <RQ extends Serializable, RS extends Serializable> BaseResponse<?> runService(String path,
			HttpVerb httpVerb, BaseRequest<RQ> request, Class<RQ> requestType, Class<RS> responseType)
			throws BaseServiceException {
		String url = System.getProperty("datamanagement.url", DEFAULT_URL) + path;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(httpVerb.name());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");
			try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
				out.writeObject(request);
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			try (InputStream in = connection.getInputStream(); ObjectInputStream objectIn = new ObjectInputStream(in)) {
				BaseResponse<?> response = (BaseResponse<?>) objectIn.readObject();
				Object body = response.getBaseResponseBody();
				if (body != null && !responseType.isInstance(body)) {
					throw new IOException("Unexpected response body " + body.getClass().getName() + " from " + url);
				}
				return response;
			}
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			throw new BaseServiceException("Failed to run service " + url, e);
		}
	}
}
