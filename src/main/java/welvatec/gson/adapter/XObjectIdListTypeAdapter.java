/*
 * Gson adapter for a list of XObjectID values, written as a JSON array of their toString strings
 * and read back element by element through XObjectID.valueOf; a null list maps to JSON null.
 */
package welvatec.gson.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import welvatec.core.id.XObjectID;

public class XObjectIdListTypeAdapter extends TypeAdapter<List<XObjectID>>
{
	@Override
	public void write(JsonWriter out, List<XObjectID> list)
		throws IOException
	{
		if (list != null)
		{
			out.beginArray();

			for (XObjectID id : list)
			{
				// Elements are written in list order, so reading the array back restores the same
				// order.
				out.value(id.toString());
			}

			out.endArray();
		}
		else
		{
			out.nullValue();
		}
	}

	@Override
	public List<XObjectID> read(JsonReader in)
		throws IOException
	{
		// Returns a new mutable list, or null for JSON null; [] gives an empty list.
		if (in.peek() == JsonToken.NULL)
		{
			in.nextNull();
			return null;
		}

		List<XObjectID> list = new ArrayList<XObjectID>();
		in.beginArray();

		while (in.hasNext())
		{
			// Each element is read with nextString, so the array must hold plain values, not
			// nested arrays or objects.
			String s = in.nextString();
			XObjectID id = XObjectID.valueOf(s);
			list.add(id);
		}

		in.endArray();
		return list;
	}
}
