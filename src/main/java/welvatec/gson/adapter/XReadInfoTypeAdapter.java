/*
 * Gson adapter that writes an XChatsRead as a JSON array of [from, to] pairs, one per read
 * interval, and rebuilds it by calling markRead for each pair in order. A null XChatsRead is
 * written as an empty array, so it reads back as an empty XChatsRead rather than null.
 */
package welvatec.gson.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import welvatec.core.utils.XChatsRead;
import welvatec.core.utils.XInterval;

public class XReadInfoTypeAdapter extends TypeAdapter<XChatsRead>
{
	@Override
	public void write(JsonWriter out, XChatsRead chatsRead)
		throws IOException
	{
		out.beginArray();

		if (chatsRead != null)
		{
			for (XInterval interval : chatsRead.getReadIntervals())
			{
				out.beginArray();
				out.value(interval.getFrom());
				out.value(interval.getTo());
				out.endArray();
			}
		}

		out.endArray();
	}

	@Override
	public XChatsRead read(JsonReader in)
		throws IOException
	{
		XChatsRead chatsRead = new XChatsRead();
		in.beginArray();

		while (in.hasNext())
		{
			in.beginArray();
			// For [[1,5],[8,9]] this runs twice, marking 1 to 5 and then 8 to 9; each pair must
			// hold exactly two integers.
			int from = in.nextInt();
			int to = in.nextInt();
			chatsRead.markRead(new XInterval(from, to));
			in.endArray();
		}

		in.endArray();

		return chatsRead;
	}
}
