/*
 * Gson adapter that writes an XObjectID as its toString text and reads it back through
 * XObjectID.valueOf, mapping JSON null to a null reference in both directions.
 */
package welvatec.gson.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import welvatec.core.id.XObjectID;

public class XObjectIDTypeAdapter extends TypeAdapter<XObjectID>
{
	@Override
	public void write(JsonWriter out, XObjectID value)
		throws IOException
	{
		if (value != null)
		{
			out.value(value.toString());
		}
		else
		{
			out.nullValue();
		}
	}

	@Override
	public XObjectID read(JsonReader in)
		throws IOException
	{
		// The null token must be consumed; otherwise the reader stays positioned on it.
		if (in.peek() == JsonToken.NULL)
		{
			in.nextNull();
			return null;
		}
		// TODO: handle if this is empty
		String objectID = in.nextString();
		return XObjectID.valueOf(objectID);
	}
}
