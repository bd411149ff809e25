/*
 * Static helpers that gather extra OAuth parameters. They collect the names of built-in
 * parameters, make ordered read-only copies of caller-supplied extras, and pull every key outside
 * a forbidden set from a JSON object or URI query. All values are turned into strings.
 */
package com.oracle.ccs.documents.android.session.oauth2.service;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class AdditionalParamsProcessor {
    /**
     * Duplicate names collapse into one entry; a null or empty argument list gives an empty set,
     * and the result is read-only either way.
     */
    static Set<String> builtInParams(String... paramNames) {
        if ((paramNames == null) || (paramNames.length == 0)) {
            return Collections.emptySet();
        }
        HashSet<String> set = new HashSet<>(Arrays.asList(paramNames));
        return Collections.unmodifiableSet(set);
    }

    /**
     * Returns a read-only copy that keeps the input's iteration order; null input gives an empty
     * map.
     */
    static Map<String, String> checkAdditionalParams(
            Map<String, String> additionalParameters,
            @SuppressWarnings("unused") Set<String> builtInParams) {
        if (additionalParameters == null) {
            return Collections.emptyMap();
        }

        Map<String, String> resultMap = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : additionalParameters.entrySet()) {
            resultMap.put(entry.getKey(), entry.getValue());
        }
        return Collections.unmodifiableMap(resultMap);

    }

    static Map<String, String> extractAdditionalParams(JSONObject json,
                                                              Set<String> forbidden)
            throws JSONException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!forbidden.contains(key)) {
                Object value = json.get(key);
                // Non-string values become their text form, so 3600 is stored as "3600" and a
                // nested object as its JSON text.
                String valueString = value.toString();
                params.put(key, valueString);
            }
        }
        // Unlike checkAdditionalParams, this result can still be modified by the caller.
        return params;
    }

    static Map<String, String> extractAdditionalParams(Uri uri,
                                                              Set<String> forbidden) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        Set<String> parameterNames = uri.getQueryParameterNames();
        for (String key : parameterNames) {
            if (!forbidden.contains(key)) {
                // For a repeated query key, Uri.getQueryParameter yields only the first decoded
                // value.
                params.put(key, uri.getQueryParameter(key));
            }
        }
        return params;
    }

    /**
     * Private so the helpers are only used statically.
     */
    private AdditionalParamsProcessor() {
    }
}
