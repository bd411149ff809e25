/*
 * Converts XObjectID values to and from JSON as a single long number: serialize writes toLong()
 * and deserialize passes the number to XObjectID.valueOf, so the two forms match. An element that
 * cannot be read as a long, or that valueOf rejects, is logged at SEVERE and deserializes to null
 * rather than aborting the parse.
 */
package com.oracle.ccs.mobile.android.push.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.core.id.XObjectID;

/**
 * {@linkplain XObjectID} serialization / deserialization delegate.
 */
public final class XObjectIDSerialization implements JsonSerializer<XObjectID>, JsonDeserializer<XObjectID> {

	/**
	 * Class logger.
	 */
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	///
	/// GSON JsonDeserializer<XObjectID> interface implementation.
	///

    @Override
    public XObjectID deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
    	try {
	    	// A numeric primitive such as 42 becomes XObjectID.valueOf(42); an object or array
	    	// element makes getAsLong throw.
	    	final long id = json.getAsLong();
	        return XObjectID.valueOf(id);
    	}

    	catch (final Exception e) {
    		final String message = MessageFormat.format("Unable to deserialize ''{0}'' of type ''{1}''", json, type);
    		s_logger.log(Level.SEVERE, message, e);
    		return null;
    	}
    }

    ///
    /// GSON JsonSerializer<XObjectID> interface implementation.
    ///

    @Override
    public JsonElement serialize(final XObjectID instance, final Type type, final JsonSerializationContext context) {
        // Writes the same long form that deserialize reads back with getAsLong.
        return new JsonPrimitive(instance.toLong());
    }
}
