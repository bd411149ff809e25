/*
 * Converts java.util.Date values to and from JSON as milliseconds since the epoch, for use as a
 * Gson adapter. serialize writes the Date's getTime() as a JSON number, and deserialize reads that
 * number back into a Date, so the two round-trip. An element that cannot be read as a long is
 * logged at SEVERE and yields null instead of stopping the parse.
 */
package com.oracle.ccs.mobile.android.push.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@linkplain Date} serialization / deserialization delegate.
 */
public final class DateSerialization implements JsonSerializer<Date>, JsonDeserializer<Date> {

	/**
	 * Class logger.
	 */
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	///
	/// GSON JsonDeserializer<Date> interface implementation.
	///

    @Override
    public Date deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
    	try {
	    	// getAsLong accepts a numeric primitive: 1500 gives a Date 1.5 seconds after the
	    	// epoch, while an object or array element throws and lands in the catch.
	    	final long timeMillis = json.getAsLong();
	        return new Date(timeMillis);
    	}

    	catch (final Exception e) {
    		final String message = MessageFormat.format("Unable to deserialize ''{0}'' of type ''{1}''", json, type);
    		s_logger.log(Level.SEVERE, message, e);
    		return null;
    	}
    }

    ///
    /// GSON JsonSerializer<Date> interface implementation.
    ///

    @Override
    public JsonElement serialize(final Date instance, final Type type, final JsonSerializationContext context) {
        // A null Date is written as JSON null rather than as a number.
        return instance == null ? JsonNull.INSTANCE : new JsonPrimitive(instance.getTime());
    }
}
