package com.draleto.datamanagement.client.remoting;

import com.draleto.base.model.EmptyReqRes;
import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.client.EnumClient;
import com.draleto.datamanagement.client.pojo.entity.requests.Request;
import com.draleto.datamanagement.client.pojo.requests.EnumRequest;
import com.draleto.datamanagement.client.pojo.requests.GetEnumNameRequest;
import com.draleto.datamanagement.client.pojo.responses.EnumsListResponse;

import java.util.List;

/**
 * Every call is a POST under /enumerator. Failures, including a Boolean false body, arrive as
 * PlatformException from doRequest.
 */
public class EnumRemoteClient extends DataManagementRemoteClient implements EnumClient {

	/** Enumerator root path. */
	private static final String ENUMERATOR = "/enumerator";

	/**
	 * Gets the list of all saved enums.
	 *
	 * @return the enum names
	 * @throws PlatformException
	 */
	public List<String> getEnumList() throws PlatformException {
		Request request = new Request();
		EnumsListResponse response = doPostRequest(ENUMERATOR + "/getAll", request, Request.class, EnumsListResponse.class);
		// May be null when the response carries no list.
		return response.getEnumsList(); 
	}
	
	/**
	 * Gets the enum.
	 *
	 * @param enumName
	 *            the enum name
	 * @return the enum
	 * @throws PlatformException
	 */
	public String getEnum(String enumName) throws PlatformException {
		GetEnumNameRequest enumRequest = new GetEnumNameRequest(enumName, enumName);
		return doPostRequest(ENUMERATOR + "/getEnum", enumRequest, GetEnumNameRequest.class, String.class);
	}
	
	/**
	 * Delete enum.
	 *
	 * @param enumName
	 *            the enum name
	 * @throws PlatformException
	 */
	public void deleteEnum(String enumName) throws PlatformException {
		EnumRequest enumRequest = new EnumRequest(enumName);
		// Nothing is returned; success means no exception.
		doPostRequest(ENUMERATOR + "/deleteEnum", enumRequest, EnumRequest.class, EmptyReqRes.class);
	}
	
	/**
	 * Gets the enum name by the given value.
	 *
	 * @param enumName
	 *            the enum name
	 * @param value
	 *            the value
	 * @return the enum name
	 * @throws PlatformException
	 */
	public String getEnumName(String enumName, String value) throws PlatformException {
		GetEnumNameRequest requestBody = new GetEnumNameRequest(enumName, value);
		return doPostRequest(ENUMERATOR + "/getEnumName", requestBody, GetEnumNameRequest.class, String.class);
	}

	/**
	 * Add a new Enum.
	 *
	 * @param xmlFileName
	 *            the xml file name
	 * @throws PlatformException
	 */
	public void addNewEnum(String xmlFileName) throws PlatformException {
		System.out.println(xmlFileName);
		// The file is read with line breaks dropped and its text is sent as the request body. A
		// read failure throws RuntimeException, not PlatformException.
		String xml = readXmlFile(xmlFileName);
		EnumRequest enumRequest = new EnumRequest(xml);
		doPostRequest(ENUMERATOR + "/addEnum", enumRequest, EnumRequest.class, EmptyReqRes.class);
	}
}
