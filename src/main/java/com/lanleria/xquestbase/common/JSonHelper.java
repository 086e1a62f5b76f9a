/*
 * Wraps the Jackson 1.x ObjectMapper to read JSON from streams, byte arrays and strings, and to
 * write it to streams, strings and byte arrays. Each call builds a fresh mapper through getMapper,
 * so all calls share one date format but no mapper state carries over between them.
 */
package com.lanleria.xquestbase.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JSonHelper {
	public static <T> T deserialize(InputStream input, Class<T> valueType) throws IOException{
		return getMapper().readValue(input, valueType);
	}

	public static <T> T deserialize(byte[] input, Class<T> valueType) throws IOException{
		return getMapper().readValue(input, valueType);
	}

	/**
	 * A TypeReference keeps generic type details, such as the element type of a List, that a plain
	 * Class cannot carry.
	 */
	public static <T> T deserialize(byte[] input, TypeReference<T> typeRef) throws IOException{
		return getMapper().readValue(input, typeRef);
	}

	public static <T> T deserialize(String content, TypeReference<T> typeRef) throws IOException {
		return getMapper().readValue(content, typeRef);
	}
	public static void serialize(OutputStream output, Object value) throws IOException{
		getMapper().writeValue(output, value);
	}

	public static String serializeToString(Object value) throws IOException{
		return getMapper().writeValueAsString(value);
	}

	public static byte[] serializeToByteArray(Object value) throws IOException{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		serialize(output, value);

		// The whole JSON text is buffered in memory before the array is returned.
		return output.toByteArray();
	}

	public static ObjectMapper getMapper() {
		ObjectMapper mapper = new ObjectMapper();
		// Dates are read and written as text with milliseconds and a numeric zone offset such as
		// +0100; input in another layout fails to parse.
		mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));

		return mapper;
	}
}
