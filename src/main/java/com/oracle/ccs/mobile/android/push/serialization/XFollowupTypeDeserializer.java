/*
 * Gson adapter that turns a JSON string into an XFollowupType constant through the enum's valueOf,
 * so the name must match a constant exactly, including case. Any failure, such as an unknown name
 * or a non-string element, is logged at SEVERE and the method returns null.
 */
package com.oracle.ccs.mobile.android.push.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.followup.enums.XFollowupType;

/**
 * {@linkplain welvatec.common.modules.followup.enums.XFollowupType} deserialization delegate.
 */
public final class XFollowupTypeDeserializer implements JsonDeserializer<XFollowupType>  {

	/**
	 * Class logger.
	 */
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	///
	/// GSON JsonDeserializer<XFollowupType> interface implementation.
	///

    @Override
    public XFollowupType deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
    	try {
            // A name with no matching constant makes valueOf throw IllegalArgumentException, which
            // the catch below turns into null.
            return XFollowupType.valueOf(json.getAsString());
    	}

    	catch (final Exception e) {
    		// Doubled single quotes are MessageFormat's escape for a literal quote around the
    		// element and type.
    		final String message = MessageFormat.format("Unable to deserialize ''{0}'' of type ''{1}''", json, type);
    		s_logger.log(Level.SEVERE, message, e);
    		return null;
    	}
    }
}
