/*
 * Gson adapter that reads an Integer from a JSON string or number token, turning JSON null and the
 * empty string into null. Any parse failure is rethrown as JsonSyntaxException. Writing emits the
 * number unchanged.
 */
package ch.elrevio.sentierdubenou.logic;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntAdapter extends TypeAdapter<Number> {
	/**
	 * Added because we can have empty value and this need to be null in the object
	 */
	@Override
	public Number read(JsonReader in) throws IOException {
			Integer integer = null;
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
			} else {
				try {
					String result = in.nextString();
					if (!"".equals(result)) {
						// Only whole numbers in int range parse: "12" gives 12, while "12.5" or
						// "3000000000" throw and come out as JsonSyntaxException.
						integer = Integer.parseInt(result);
					}
				} catch (NumberFormatException e) {
					throw new JsonSyntaxException(e);
				}
			}
			return integer;
	}

	@Override
		public void write(JsonWriter out, Number value) throws IOException {
		out.value(value);
	}
}
