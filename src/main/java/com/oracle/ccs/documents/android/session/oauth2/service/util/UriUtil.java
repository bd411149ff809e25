package com.oracle.ccs.documents.android.session.oauth2.service.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * URI and form encoding helpers of the OAuth classes.
 */
public final class UriUtil {

    private UriUtil() {
    }

    /** @return the value encoded for an application/x-www-form-urlencoded body; null stays null */
    public static String formUrlEncodeValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("utf-8 is always supported", e);
        }
    }

    /** @return the parameters as a form body, e.g. "a=1&b=2"; null values are left out */
    public static String formUrlEncode(Map<String, String> parameters) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(formUrlEncodeValue(entry.getKey())).append('=').append(formUrlEncodeValue(entry.getValue()));
        }
        return body.toString();
    }

    public static void appendQueryParameterIfNotNull(Uri.Builder builder, String name, Object value) {
        if (value != null) {
            builder.appendQueryParameter(name, value.toString());
        }
    }
}
