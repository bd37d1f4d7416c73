// Stand-in for the maker's com.veldanex.server.util.JSONUtil: turns JSON text into objects and
// back, handing the work on to Gson. Reading is lenient (for example ';' may separate the pairs of
// an object).
package com.veldanex.server.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JSONUtil {

	private static final Gson GSON = new GsonBuilder().setLenient().disableHtmlEscaping()
			.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	/**
	 * Reads text into a new object of clazz. Returns null for null or empty text, and, after
	 * printing the error, for text that does not parse into clazz.
	 */
	public static Object text2vo(String text, Class clazz) {
		if (text == null || text.trim().isEmpty())
			return null;
		try {
			return GSON.fromJson(text, clazz);
		} catch (RuntimeException e) {
			System.err.println("JSONUtil: cannot read " + clazz.getName() + " from " + text + ": " + e);
			return null;
		}
	}

	/**
	 * As text2vo(text, clazz); classMap names, by field name, the element class of list fields.
	 * Gson already reads the element type of a field declared as List&lt;X&gt;, so classMap only
	 * matters for a field declared as a raw List, whose elements are then converted to that class.
	 */
	public static Object text2vo(String text, Class clazz, Map<String, Class> classMap) {
		Object vo = text2vo(text, clazz);
		if (vo != null && classMap != null) {
			for (Map.Entry<String, Class> entry : classMap.entrySet())
				convertElements(vo, entry.getKey(), entry.getValue());
		}
		return vo;
	}

	/**
	 * Reads a JSON object into a map of its members in their order; numbers and booleans come as
	 * their text, nested objects and arrays as JSON text, null as null. Null or empty text, or text
	 * that is not a JSON object, gives an empty map.
	 */
	public static Map<String, String> text2map(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null || text.trim().isEmpty())
			return map;
		try {
			JsonElement element = JsonParser.parseString(text);
			if (!element.isJsonObject()) {
				System.err.println("JSONUtil: not a JSON object: " + text);
				return map;
			}
			JsonObject object = element.getAsJsonObject();
			for (Map.Entry<String, JsonElement> member : object.entrySet()) {
				JsonElement value = member.getValue();
				String s;
				if (value.isJsonNull())
					s = null;
				else if (value.isJsonPrimitive())
					s = value.getAsString();
				else
					s = GSON.toJson(value);
				map.put(member.getKey(), s);
			}
		} catch (RuntimeException e) {
			System.err.println("JSONUtil: cannot read a map from " + text + ": " + e);
		}
		return map;
	}

	/** Writes an object (a bean, map or list) as JSON text, without escaping HTML characters. */
	public static String vo2text(Object vo) {
		return GSON.toJson(vo);
	}

	private static void convertElements(Object vo, String fieldName, Class<?> elementClass) {
		Field field = null;
		for (Class<?> c = vo.getClass(); c != null && field == null; c = c.getSuperclass()) {
			try {
				field = c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		if (field == null || !List.class.isAssignableFrom(field.getType()))
			return;
		try {
			field.setAccessible(true);
			List<?> list = (List<?>) field.get(vo);
			if (list == null)
				return;
			boolean changed = false;
			List<Object> converted = new ArrayList<Object>(list.size());
			for (Object element : list) {
				if (element != null && !elementClass.isInstance(element)) {
					element = GSON.fromJson(GSON.toJsonTree(element), elementClass);
					changed = true;
				}
				converted.add(element);
			}
			if (changed)
				field.set(vo, converted);
		} catch (Exception e) {
			System.err.println("JSONUtil: cannot convert the elements of " + fieldName + ": " + e);
		}
	}
}
