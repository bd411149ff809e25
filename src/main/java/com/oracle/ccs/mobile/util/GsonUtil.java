/*
 * Builds one lazily created Gson that every method shares, and uses it to turn API calls into JSON
 * request bodies and JSON replies back into Java values. Outgoing calls go through toJson, which
 * encodes each argument by the declared generic parameter type of the package's method when one is
 * known. Replies go through decodeResult, which checks for a server exception before decoding
 * returnValue by the method's generic return type. Batches apply the same two steps to each
 * element and pair results with packages by position. nullGsonInstance makes the next getGson
 * build a fresh instance.
 */
package com.oracle.ccs.mobile.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import welvatec.core.api.XAPIPackage;
import welvatec.core.events.XEventsRegistry;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;
import welvatec.core.utils.XChatsRead;
import welvatec.gson.adapter.XObjectIDTypeAdapter;
import welvatec.gson.adapter.XObjectIdListTypeAdapter;
import welvatec.gson.adapter.XReadInfoTypeAdapter;
import welvatec.gson.adapter.factory.HitObjectTypeAdapterFactory;
import welvatec.gson.adapter.factory.XArtifactInfoTypeAdapterFactory;
import welvatec.gson.adapter.factory.XAutoCompleteInfoTypeAdapterFactory;
import welvatec.gson.adapter.factory.XConversationInfoTypeAdapterFactory;
import welvatec.gson.adapter.factory.XDTOTypeAdapterFactory;
import welvatec.gson.adapter.factory.XDocumentInfoTypeAdapterFactory;
import welvatec.gson.adapter.factory.XMemberInfoTypeAdapterFactory;
import welvatec.gson.adapter.factory.XSearchResultInfoTypeAdapterFactory;
import welvatec.gson.adapter.factory.XTagableInfoTypeAdapterFactory;
import welvatec.gson.adapter.factory.XWallInfoTypeAdapterFactory;
import welvatec.gson.exclusion.WelvatecVersionExclusionStrategy;

/**
 * The app's JSON codec: the shared Gson of the social API (ids as strings, dates as epoch
 * milliseconds, typed objects with "_class") and the wire format of remote calls, batches and
 * back-channel events (see stubs/README.md, "Social server wire format").
 */
public final class GsonUtil {

    /**
     * Member names of call, result and event objects, and the returnStatus values; decodeResult
     * tests only STATUS_EXCEPTION.
     */
    static final String MODULE = "module";
    static final String METHOD = "method";
    static final String ARGS = "args";
    static final String CLIENT = "client";
    static final String RETURN_STATUS = "returnStatus";
    static final String RETURN_VALUE = "returnValue";
    static final String EXCEPTION = "exception";
    static final String STATUS_OK = "OK";
    static final String STATUS_EXCEPTION = "EXCEPTION";

    /**
     * Created on the first getGson and reset by nullGsonInstance, both synchronized on the class,
     * so two threads never each build one.
     */
    private static Gson s_gson;

    private GsonUtil() {
    }

    public static synchronized Gson getGson() {
        if (s_gson == null) {
            // The List<XObjectID> adapter is keyed by that exact generic type, so it applies only
            // where that type is declared. Wrapping with nullSafe writes and reads JSON null
            // without calling the adapter.
            s_gson = new GsonBuilder()
                    .registerTypeAdapter(XObjectID.class, new XObjectIDTypeAdapter().nullSafe())
                    .registerTypeAdapter(new TypeToken<List<XObjectID>>() {
                    }.getType(), new XObjectIdListTypeAdapter().nullSafe())
                    .registerTypeAdapter(XChatsRead.class, new XReadInfoTypeAdapter().nullSafe())
                    .registerTypeAdapter(Date.class, new EpochDateAdapter().nullSafe())
                    .registerTypeAdapterFactory(new XDTOTypeAdapterFactory())
                    .registerTypeAdapterFactory(new HitObjectTypeAdapterFactory())
                    .registerTypeAdapterFactory(new XTagableInfoTypeAdapterFactory())
                    .registerTypeAdapterFactory(new XArtifactInfoTypeAdapterFactory())
                    .registerTypeAdapterFactory(new XDocumentInfoTypeAdapterFactory())
                    .registerTypeAdapterFactory(new XConversationInfoTypeAdapterFactory())
                    .registerTypeAdapterFactory(new XWallInfoTypeAdapterFactory())
                    .registerTypeAdapterFactory(new XMemberInfoTypeAdapterFactory())
                    .registerTypeAdapterFactory(new XAutoCompleteInfoTypeAdapterFactory())
                    .registerTypeAdapterFactory(new XSearchResultInfoTypeAdapterFactory())
                    .setExclusionStrategies(new WelvatecVersionExclusionStrategy())
                    .create();
        }
        return s_gson;
    }

    /** Drops the shared instance (on logout); the next getGson() builds a new one. */
    public static synchronized void nullGsonInstance() {
        // Callers that already hold the old instance keep using it; only later getGson calls build
        // and see the new one.
        s_gson = null;
    }

    /** The body of a single call: {"module":..,"method":..,"args":[..]}. */
    public static String writeJsonBody(final XAPIPackage pkg) {
        // toJson builds a JsonObject tree, and this call only turns that tree into text.
        return getGson().toJson(toJson(pkg));
    }

    /** The body of a batch: a JSON array of calls. */
    public static String writeJsonBody(final List<XAPIPackage> pkgs) {
        // The array keeps the list order, which createBatchedResponses relies on to pair each
        // result with its package by index; an empty list gives "[]".
        final JsonArray calls = new JsonArray();
        for (XAPIPackage pkg : pkgs) {
            calls.add(toJson(pkg));
        }
        return getGson().toJson(calls);
    }

    /**
     * @return the decoded result of the call (typed by the method's generic return type), null for
     *         void, or the server's error as an XExceptionInfo
     */
    public static Object createResponse(final XAPIPackage pkg, final Reader reader) {
        // Parse errors propagate unchecked here, unlike the batch variant, which wraps them in
        // IOException.
        return decodeResult(pkg, JsonParser.parseReader(reader));
    }

    /**
     * @return the results in the order of the packages; a failed call's entry is an XExceptionInfo
     * @throws IOException when the reply is no JSON array of one result per package
     */
    public static Object[] createBatchedResponses(final List<XAPIPackage> pkgs, final Reader reader) throws IOException {
        final JsonElement reply;
        try {
            reply = JsonParser.parseReader(reader);
        } catch (JsonParseException e) {
            throw new IOException("Batch reply is no JSON: " + e.getMessage(), e);
        }
        // A reply of the wrong length is rejected outright, for example three packages and two
        // results, because results are matched to packages only by position.
        if (!reply.isJsonArray() || reply.getAsJsonArray().size() != pkgs.size()) {
            throw new IOException("Batch reply does not hold " + pkgs.size() + " results");
        }
        final JsonArray results = reply.getAsJsonArray();
        final Object[] responses = new Object[pkgs.size()];
        for (int i = 0; i < responses.length; i++) {
            try {
                responses[i] = decodeResult(pkgs.get(i), results.get(i));
            } catch (JsonParseException | IllegalStateException e) {
                throw new IOException("Result " + i + " of the batch cannot be read: " + e.getMessage(), e);
            }
        }
        return responses;
    }

    /**
     * Delivers a back-channel reply, a JSON array of {"client":..,"method":..,"args":[..]}, to the
     * registry's listeners. A blank reply (poll timeout) delivers nothing.
     *
     * @return the number of events read
     */
    public static int dispatchEvents(final String reply, final XEventsRegistry registry) {
        // A whitespace-only reply such as "\n" counts as blank and returns 0 without parsing.
        if (reply == null || reply.trim().length() == 0) {
            return 0;
        }
        final Gson gson = getGson();
        // A reply that is not an array, or an element that is not an object, throws unchecked;
        // events fired before the bad one stay delivered.
        final JsonArray events = JsonParser.parseString(reply).getAsJsonArray();
        for (JsonElement element : events) {
            final JsonObject event = element.getAsJsonObject();
            final JsonElement argsElement = event.get(ARGS);
            // A missing or null args member becomes an empty array, so fire sees a size of 0
            // instead of null.
            final JsonArray args = argsElement == null || argsElement.isJsonNull() ? new JsonArray() : argsElement.getAsJsonArray();
            // Arguments are not decoded here. The lambda decodes the one at index into whatever
            // type the registry asks for, so listener parameter types drive decoding. A missing
            // client or method member throws NullPointerException.
            registry.fire(event.get(CLIENT).getAsString(), event.get(METHOD).getAsString(), args.size(),
                    (index, type) -> gson.fromJson(args.get(index), type));
        }
        return events.size();
    }

    /**
     * Encodes one call as an object with module, method and an args array that is always present,
     * even when empty.
     */
    private static JsonObject toJson(final XAPIPackage pkg) {
        final Gson gson = getGson();
        final JsonObject call = new JsonObject();
        call.addProperty(MODULE, pkg.getModuleName());
        call.addProperty(METHOD, pkg.getMethodName());
        final JsonArray args = new JsonArray();
        final Object[] values = pkg.getMethodArguments();
        if (values != null) {
            final Method method = pkg.getMethod();
            // Without a Method, each value is encoded by its runtime class, so generic element
            // types such as List<XObjectID> are not seen.
            final Type[] types = method == null ? null : method.getGenericParameterTypes();
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    // A null argument stays as JSON null so later arguments keep their positions;
                    // the cast selects the JsonElement overload of add.
                    args.add((JsonElement) null);
                } else {
                    // When there are more values than declared types, the extra values fall back
                    // to their runtime class; for example, the third value of a two-parameter
                    // method.
                    args.add(gson.toJsonTree(values[i], types != null && i < types.length ? types[i] : values[i].getClass()));
                }
            }
        }
        call.add(ARGS, args);
        return call;
    }

    /**
     * Returns an XExceptionInfo for a failed call, null for void methods, and otherwise
     * returnValue decoded by the method's generic return type.
     */
    private static Object decodeResult(final XAPIPackage pkg, final JsonElement element) {
        final Gson gson = getGson();
        // A result that is not an object throws IllegalStateException, which the batch caller
        // wraps.
        final JsonObject result = element.getAsJsonObject();
        final JsonElement exception = result.get(EXCEPTION);
        final JsonElement status = result.get(RETURN_STATUS);
        // Either a non-null exception member or a returnStatus of "EXCEPTION" marks a failure;
        // {"returnStatus":"EXCEPTION"} with no exception gives an empty XExceptionInfo.
        if ((exception != null && !exception.isJsonNull())
                || (status != null && STATUS_EXCEPTION.equals(status.getAsString()))) {
            return exception == null || exception.isJsonNull() ? new XExceptionInfo() : gson.fromJson(exception, XExceptionInfo.class);
        }
        final Method method = pkg.getMethod();
        // Without a Method, the value is decoded as Object, giving Gson's generic maps, lists,
        // numbers and strings.
        final Type type = method == null ? Object.class : method.getGenericReturnType();
        // Both primitive void and boxed Void return null without reading returnValue.
        if (type == void.class || type == Void.class) {
            return null;
        }
        // A missing returnValue passes null to fromJson, which then returns null.
        return gson.fromJson(result.get(RETURN_VALUE), type);
    }

    /** Dates as epoch milliseconds. */
    private static final class EpochDateAdapter extends TypeAdapter<Date> {

        /**
         * Writes the millisecond count as a JSON number; nulls never reach here because the
         * adapter is registered nullSafe.
         */
        @Override
        public void write(final JsonWriter out, final Date value) throws IOException {
            out.value(value.getTime());
        }

        @Override
        public Date read(final JsonReader in) throws IOException {
            // A quoted count is also accepted: " 1500" is trimmed and becomes new Date(1500),
            // while a non-numeric string throws NumberFormatException.
            if (in.peek() == JsonToken.STRING) {
                return new Date(Long.parseLong(in.nextString().trim()));
            }
            // A fractional number such as 1.5 throws NumberFormatException from nextLong.
            return new Date(in.nextLong());
        }
    }
}
