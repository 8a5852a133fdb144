/*
 * A Gson deserializer that walks a JSON tree recursively without any target type, passing typeOfT
 * and the context down unchanged. Any element that is not null, a primitive or an array is treated
 * as an object.
 */
package com.zenvotra.flashcards.utilities;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns any JSON into plain Java values: objects become maps (in document order), arrays lists,
 * and primitives Strings, Doubles or Booleans; JSON null becomes null.
 */
public class NaturalDeserializer implements JsonDeserializer<Object>
{
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
	{
		if (json.isJsonNull())
			return null;
		if (json.isJsonPrimitive())
			return primitive(json.getAsJsonPrimitive());
		if (json.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement e : (JsonArray) json)
				list.add(deserialize(e, typeOfT, context));
			return list;
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet())
			map.put(e.getKey(), deserialize(e.getValue(), typeOfT, context));
		return map;
	}

	private Object primitive(JsonPrimitive p)
	{
		if (p.isBoolean())
			return p.getAsBoolean();
		// Every number becomes a Double, so an id of 7 comes back as 7.0, and integers above 2^53
		// lose precision.
		if (p.isNumber())
			return p.getAsDouble();
		return p.getAsString();
	}
}
