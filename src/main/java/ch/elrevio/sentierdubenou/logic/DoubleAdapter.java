/*
 * Gson adapter that reads a Double from a JSON string or number token, turning JSON null and the
 * empty string into null instead of failing. Text that is not a number is rethrown as
 * JsonSyntaxException. Writing emits the value unchanged.
 */
package ch.elrevio.sentierdubenou.logic;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleAdapter extends TypeAdapter<Double> {
	/**
	 * Added because we can have empty value and this need to be null in the object
	 */
	@Override
		public Double read(JsonReader in) throws IOException {
		Double d = null;
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			try {
				// nextString also accepts number tokens, so both 3.5 and "3.5" parse to 3.5.
				String result = in.nextString();
				if (!"".equals(result)) {
					d = Double.parseDouble(result);
				}
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}
		}
		return d;
	}

	@Override
		public void write(JsonWriter out, Double value) throws IOException {
		out.value(value);
	}
}
