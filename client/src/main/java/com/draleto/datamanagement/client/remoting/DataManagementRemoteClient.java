package com.draleto.datamanagement.client.remoting;

import com.draleto.base.exception.BaseServiceException;
import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.base.model.BaseRequest;
import com.draleto.base.model.BaseRequestHeader;
import com.draleto.base.model.BaseResponse;
import com.draleto.base.model.EmptyReqRes;
import com.draleto.base.service.HttpVerb;
import com.draleto.base.service.RemotingUtils;
import com.draleto.common.util.PlatformException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Base class for Entity and Storage remote clients

 */
public class DataManagementRemoteClient {

	static BaseLogger logger = BaseLoggerFactory.getLogger(DataManagementRemoteClient.class);
	
	public final static String WEBAPP_NAME = "/ccih-datamanagement-appserver-web";
	
	/**
	 * Every request path is appended to this, e.g. STORAGE + "/ping" becomes
	 * "/ccih-datamanagement-appserver-web/services/storage/ping".
	 */
	public final static String SERVICE_ROOT = WEBAPP_NAME +  "/services";
	
	/**
	 * Group root path
	 */
	protected final static String GROUP = "/group";
	
	/**
	 * Update root path
	 */
	protected final static String UPDATE = "/update";

	/**
	 * Entity root path
	 */
	protected final static String ENTITY = "/entity";
	
	/**
	 * Xsd root path
	 */
	protected final static String XSD = "/xsd";
	
	/**
	 * Data structure service root path
	 */
	protected final static String DSS = "/dss";
	
	/**
	 * Storage root path
	 */
	protected final static String STORAGE = "/storage";
	
	public void pingService() throws PlatformException {
		// A round trip with empty bodies; returning without an exception is the only success
		// signal.
		doPostRequest(STORAGE + "/ping", new EmptyReqRes(), EmptyReqRes.class, EmptyReqRes.class);
	}
	
	/**
	 * Send a PUT request
	 * 
	 * @param requestPath
	 *            The controller url that accepts the given request
	 * @param requestBody
	 *            The request body
	 * @throws PlatformException
	 */
	protected <RS extends Serializable, RQ extends Serializable> RS doPutRequest(String requestPath, RQ requestBody,
			Class<RQ> requestType, Class<RS> responseType) throws PlatformException {
		return doRequest(requestPath, HttpVerb.PUT, requestBody, requestType, responseType);
	}

	/**
	 * Send a POST request
	 * 
	 * @param requestPath
	 *            The controller url that accepts the given request
	 * @param requestBody
	 *            The request body
	 * @throws PlatformException
	 */
	protected <RS extends Serializable, RQ extends Serializable> RS doPostRequest(String requestPath, RQ requestBody,
			Class<RQ> requestType, Class<RS> responseType) throws PlatformException {
		return doRequest(requestPath, HttpVerb.POST, requestBody, requestType, responseType);
	}

	/**
	 * Send the given type of request
	 * 
	 * @param requestPath
	 *            The controller url that accepts the given request
	 * @param httpVerb
	 *            The request http verb
	 * @param requestBody
	 *            The request body
	 * @throws PlatformException
	 */
	@SuppressWarnings("unchecked")
	protected <RS extends Serializable, RQ extends Serializable> RS doRequest(String requestPath, HttpVerb httpVerb, RQ requestBody, Class<RQ> requestType, Class<RS> responseType) throws PlatformException {
		// Each call wraps the body in a new default header.
		BaseRequest<RQ> request = new BaseRequest<RQ>(new BaseRequestHeader(), requestBody);
		BaseResponse<RS> response = null;

		try {
			response = (BaseResponse<RS>) RemotingUtils.runService(SERVICE_ROOT + requestPath, httpVerb, request, requestType, responseType);
			// A body equal to Boolean false counts as failure even when the header reports
			// success. A null body makes equals throw; the catch swallows that and the flag stays
			// false.
			boolean isResponseBodyFalse = false;
			try {
				if (response.getBaseResponseBody().equals(false)){
					isResponseBodyFalse = true;
				}
			} catch (Exception e){
				// do nothing
			}
			
			if (!response.getBaseResponseHeader().isSuccess() || isResponseBodyFalse) {
				String msg = String.format("%s %s request failed with status = [%s] ", httpVerb, requestPath,
						response.getBaseResponseHeader().getStatus());
				
				// When the header carries an error, its code goes into both the message and the
				// exception; otherwise only the status is reported.
				if (response.getBaseResponseHeader().getError()!= null){
					msg += String.format(", and errorCode = [%d]", response.getBaseResponseHeader().getError().getErrorCode());
					throw new PlatformException(msg, response.getBaseResponseHeader().getError().getErrorCode());
				} else{
					throw new PlatformException(msg);
				}
			}

		} catch (BaseServiceException e) {
			// Transport failures from runService are rethrown as PlatformException with the cause
			// kept.
			String msg = String.format("Fail to send %s request to the server!", requestPath);
			throw new PlatformException(msg, e);
		}
		return response.getBaseResponseBody();
	}
	
	/**
	 * Reads the whole Xml file as a String object.
	 * 
	 * @param filename
	 *            the path of the file to read
	 * @return the file content, with line breaks removed
	 */
	protected static String readXmlFile(String filename) {
		Writer writer = new StringWriter();
		InputStream in = null;
		try {
			in = new FileInputStream(new File(filename));
			// InputStreamReader without a charset decodes with the platform default, so non-ASCII
			// XML may read differently on other machines.
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = br.readLine()) != null) {
				// Lines are joined with no separator, e.g. "<a>" and "<b/>" on two lines give
				// "<a><b/>".
				writer.write(line);
			}
			br.close();
		} catch (IOException e) {
			// I/O errors surface as an unchecked RuntimeException, not PlatformException.
			throw new RuntimeException("IO problem in fileToString", e);
		} finally {
			// Closing here also covers a readLine failure, where br.close above is skipped.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
			}
		}
		return writer.toString();
	}

}
