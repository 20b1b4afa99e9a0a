// Stand-in for the maker's JsonHelper, over Jackson (joda DateTime included).
package com.draleto.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.joda.JodaModule;

public class JsonHelper {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.registerModule(new JodaModule())
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	public static String convertToJson(Object object) throws PlatformException {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (Exception e) {
			throw new PlatformException("Failed to convert object to json", e);
		}
	}

	public static <T> T convertFromJson(String json, Class<T> clazz) throws PlatformException {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (Exception e) {
			throw new PlatformException("Failed to convert json to " + clazz.getSimpleName(), e);
		}
	}

	public static String beautifyJson(String json) throws PlatformException {
		try {
			JsonNode node = MAPPER.readTree(json);
			return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(node);
		} catch (Exception e) {
			throw new PlatformException("Failed to beautify json", e);
		}
	}
}
