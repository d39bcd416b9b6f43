/*
 * Gson serializer writing an IDateTime as one string made of the date, "T", the time with
 * milliseconds, and a fixed "+01:00" offset added whatever the value.
 */
package pl.com.galnolix.gsontools;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import pl.com.galnolix.utilities.datetime.IDateTime;

public class TJsonDateTimeSerializer implements JsonSerializer<IDateTime> {
	
	@Override
	public JsonElement serialize(IDateTime dt, Type theType,
			JsonSerializationContext context) {
		
		String d = dt.toStringFormatted("yyyy-MM-dd");
		String t = dt.toStringFormatted("HH:mm:ss.SSS");
		return new JsonPrimitive(d + "T" + t + "+01:00");
	}
}
