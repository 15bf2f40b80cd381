/*
 * Gson adapter that reads a JSON string or null into a Java String and writes it back unchanged.
 * Number tokens are also accepted, because JsonReader.nextString returns them as text. A
 * NumberFormatException is rethrown as JsonSyntaxException so that Gson reports it as malformed
 * JSON.
 */
package ch.elrevio.sentierdubenou.logic;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringAdapter extends TypeAdapter<String>
{
    @Override
    public String read(JsonReader reader) throws IOException
    {
        String result = null;
        if (reader.peek() == JsonToken.NULL)
        {
            reader.nextNull();
        }
        else
            try
            {
                result = reader.nextString();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }

        return result;
    }
    @Override
    public void write(JsonWriter writer, String value) throws IOException
    {
        writer.value(value);
    }
}
