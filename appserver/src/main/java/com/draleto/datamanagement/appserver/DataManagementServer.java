/*
 * Runs the data management service over HTTP. The constructor builds the schema managers on one
 * table, wires them to each other and registers a route for each service path. route fills two
 * maps, one of handlers and one of expected request types, under the same full path. Once start is
 * called, the handler threads look up the route for each request, check the deserialized body
 * against its type and return a serialized BaseResponse. Failures go back in that response's
 * header, not as HTTP errors.
 */
package com.draleto.datamanagement.appserver;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.base.messaging.MessageBroker;
import com.draleto.base.model.BaseRequest;
import com.draleto.base.model.BaseResponse;
import com.draleto.base.model.BaseResponseError;
import com.draleto.base.model.BaseResponseHeader;
import com.draleto.base.service.ServiceUtils;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.datamanagement.client.remoting.DataManagementRemoteClient;
import com.draleto.datamanagement.common.Constants;
import com.draleto.datamanagement.entities.EntityManagement;
import com.draleto.datamanagement.enums.EnumManagement;
import com.draleto.datamanagement.mappings.MappingManagement;
import com.draleto.datamanagement.membertypes.MemberTypeManagement;
import com.draleto.datamanagement.rawschemas.RawSchemaManagement;
import com.draleto.datamanagement.storemanagement.StoreManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The data management service: creates the managers on the schemas table, joins them, and answers every path
 * that the client library posts to. Requests and responses travel Java-serialized in BaseRequest / BaseResponse.
 */
public class DataManagementServer {

	private static final BaseLogger logger = BaseLoggerFactory.getLogger(DataManagementServer.class);

	/**
	 * Used by main when the datamanagement.port system property is not set.
	 */
	public static final int DEFAULT_PORT = 8080;

	/** What a request may be made of: the platform's and the service's classes and the JDK and Joda-Time values they hold. */
	private static final ObjectInputFilter REQUEST_FILTER = ObjectInputFilter.Config.createFilter(
			"maxdepth=100;com.draleto.**;java.lang.*;java.util.*;org.joda.time.**;!*");

	/** A route: reads the request body that its client sends and answers with the body that its client reads. */
	interface Route<RQ> {
		/**
		 * The returned value becomes the body of a successful BaseResponse. Any exception thrown
		 * here becomes a failed response in handle.
		 */
		Serializable answer(RQ request) throws Exception;
	}

	/**
	 * Keyed by SERVICE_ROOT plus the route's path, with the same keys as requestTypes. The
	 * constructor fills it through route; handle only reads it.
	 */
	private final Map<String, Route<Object>> routes = new HashMap<String, Route<Object>>();
	private final Map<String, Class<?>> requestTypes = new HashMap<String, Class<?>>();
	/**
	 * Both stay null until start runs, so start must come before stop.
	 */
	private HttpServer httpServer;
	private ExecutorService executor;

	public DataManagementServer(String schemaTableName) throws Exception {
		MessageBroker messageBroker = ServiceUtils.getService(MessageBroker.class);
		// connecting starts the embedded broker, so that consumers can subscribe before the first message
		messageBroker.createPublisher().close();
		EntityManagement entityManagement = new EntityManagement(messageBroker, schemaTableName);
		MemberTypeManagement memberTypeManagement = new MemberTypeManagement(messageBroker, schemaTableName);
		EnumManagement enumManagement = new EnumManagement(messageBroker, schemaTableName);
		RawSchemaManagement rawSchemaManagement = new RawSchemaManagement(messageBroker, schemaTableName);
		MappingManagement mappingManagement = new MappingManagement(messageBroker, schemaTableName);
		StoreManager storeManager = new StoreManager(schemaTableName);

		// The managers refer to each other, so they are wired only after all of them exist and
		// before any route can reach them.
		entityManagement.init(memberTypeManagement, mappingManagement);
		memberTypeManagement.setEntityManager(entityManagement);
		memberTypeManagement.setEnumManager(enumManagement);

		Routes.addEntityRoutes(this, entityManagement, rawSchemaManagement);
		Routes.addMemberTypeRoutes(this, memberTypeManagement);
		Routes.addRawSchemaRoutes(this, rawSchemaManagement);
		Routes.addMappingRoutes(this, mappingManagement);
		Routes.addEnumRoutes(this, enumManagement);
		Routes.addStorageRoutes(this, storeManager);
	}

	@SuppressWarnings("unchecked")
	<RQ> void route(String path, Class<RQ> requestType, Route<RQ> route) {
		routes.put(DataManagementRemoteClient.SERVICE_ROOT + path, (Route<Object>) route);
		requestTypes.put(DataManagementRemoteClient.SERVICE_ROOT + path, requestType);
	}

	/**
	 * Every path under SERVICE_ROOT reaches handle, including unregistered ones. The pool of 8
	 * threads handles at most 8 exchanges at a time. A backlog of 0 leaves the queue length to the
	 * system default.
	 */
	public void start(int port) throws IOException {
		httpServer = HttpServer.create(new InetSocketAddress(port), 0);
		httpServer.createContext(DataManagementRemoteClient.SERVICE_ROOT, this::handle);
		executor = Executors.newFixedThreadPool(8);
		httpServer.setExecutor(executor);
		httpServer.start();
		logger.info("Data management service listening on port {0}", String.valueOf(port));
	}

	/**
	 * A delay of 0 means no wait for exchanges still running; shutdown stops the pool from taking
	 * new tasks.
	 */
	public void stop() {
		httpServer.stop(0);
		executor.shutdown();
	}

	/**
	 * Any failure becomes an HTTP 200 whose header has success false. A PlatformException keeps
	 * its own status. Any other exception, such as a filter rejection or a top-level object that
	 * is not a BaseRequest, reports INTERNAL_ERROR with the exception's toString.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		BaseResponse<Serializable> response;
		try {
			Route<Object> route = routes.get(path);
			if (route == null) {
				throw new PlatformException("No such service path " + path, DataManagement.INTERNAL_ERROR);
			}
			Object body;
			// The filter must be set before readObject so it applies to every class in the stream.
			// Classes outside its patterns fail the read.
			try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
				in.setObjectInputFilter(REQUEST_FILTER);
				body = ((BaseRequest<?>) in.readObject()).getBaseRequestBody();
			}
			// A null body skips the type check and is passed to the route as null.
			if (body != null && !requestTypes.get(path).isInstance(body)) {
				throw new PlatformException("Unexpected request " + body.getClass().getName() + " for " + path,
						DataManagement.INTERNAL_ERROR);
			}
			response = new BaseResponse<Serializable>(new BaseResponseHeader(true, "OK", null), route.answer(body));
		} catch (PlatformException e) {
			logger.error("{0} failed: {1}", e, path, e.getMessage());
			response = failure(e.getStatus(), e.getMessage());
		} catch (Exception e) {
			logger.error("{0} failed: {1}", e, path, e.getMessage());
			response = failure(DataManagement.INTERNAL_ERROR, String.valueOf(e));
		}
		// The whole response is serialized into memory first, so its length is known for
		// sendResponseHeaders. An exception while writing escapes handle before any headers are
		// sent.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(response);
		}
		exchange.sendResponseHeaders(200, bytes.size());
		try (OutputStream out = exchange.getResponseBody()) {
			bytes.writeTo(out);
		}
	}

	private static BaseResponse<Serializable> failure(int status, String message) {
		return new BaseResponse<Serializable>(
				new BaseResponseHeader(false, message, new BaseResponseError(status)), null);
	}

	public static void main(String[] args) throws Exception {
		// A non-numeric property makes parseInt throw, and the server never starts.
		int port = Integer.parseInt(System.getProperty("datamanagement.port", String.valueOf(DEFAULT_PORT)));
		new DataManagementServer(Constants.SCHEMAS_TABLE_NAME).start(port);
	}
}
