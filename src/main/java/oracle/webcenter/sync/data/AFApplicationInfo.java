/*
 * Holds one action-framework application: its name, its dates, its enabled flag, and the actions
 * and localized strings read from its JSON payload. The constructor parses the payload at once
 * through parse, so a constructed instance always carries its parsed actions. parse builds an
 * AFInvoke and an AFAction for each entry in the actions array, then fills the strings map, keyed
 * by lower-cased language code. The getters return the internal list and map themselves.
 */
package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import oracle.webcenter.sync.exception.AFConfigurationException;

/**
 * An action-framework application and the actions its JSON payload (dAppJSONPayload) declares:
 * <pre>
 * {"baseURL":"https://host/app/",
 *  "actions":[{"id":"a1","name":"open","type":"ui|direct","trigger":"menu|select","evaluate":"...",
 *              "invoke":{"url":"page?id={id}","method":"GET|POST","data":"...","headers":{...},"token":"...","appLinkRole":"viewer"}}],
 *  "strings":{"en":{"open":"Open"}}}
 * </pre>
 * A relative invoke URL is resolved against baseURL. An action without id, or a relative URL
 * without baseURL, rejects the application (AFConfigurationException).
 */
public class AFApplicationInfo {
    private final String name;
    private final Calendar createdDate;
    private final Calendar modifiedDate;
    private final boolean appEnabled;
    private final List<AFAction> actions = new ArrayList<>();
    private final Map<String, Map<String, String>> stringsMap = new HashMap<>();

    public AFApplicationInfo(String name, Calendar createdDate, Calendar modifiedDate, boolean appEnabled, String jsonPayload) {
        this.name = name;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.appEnabled = appEnabled;
        try {
            // getAsJsonObject throws IllegalStateException when the top-level value is not an
            // object, and the catch below wraps that exception with the application name.
            parse(JsonParser.parseString(jsonPayload).getAsJsonObject());
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            throw new AFConfigurationException("Invalid payload of application " + name, e);
        }
    }

    private void parse(JsonObject payload) {
        // This value may be null, and then only absolute invoke URLs are accepted.
        String baseUrl = text(payload, "baseURL");
        if (payload.has("actions")) {
            // getAsJsonArray casts, so an actions value that is not an array raises
            // ClassCastException. An element that is not an object raises IllegalStateException.
            // The constructor wraps both.
            for (JsonElement element : payload.getAsJsonArray("actions")) {
                JsonObject action = element.getAsJsonObject();
                String id = text(action, "id");
                // An id of only spaces is rejected in the same way as a missing id. The first bad
                // action aborts the whole application.
                if (id == null || id.trim().isEmpty()) {
                    throw new AFConfigurationException(AFConfigurationException.Reason.ID_MISSING);
                }
                // When an action has no invoke, an empty object stands in, so url, data, headers,
                // token and role read as null and the method falls back to GET.
                JsonObject invoke = action.has("invoke") ? action.getAsJsonObject("invoke") : new JsonObject();
                String url = text(invoke, "url");
                // Text that starts with a scheme (a letter, then letters, digits, '+', '.' or '-',
                // then ':') counts as absolute and is kept unchanged. Any other text is joined to
                // baseURL.
                if (url != null && !url.matches("(?i)[a-z][a-z0-9+.-]*:.*")) {
                    if (baseUrl == null) {
                        throw new AFConfigurationException(AFConfigurationException.Reason.BASE_URL_MISSING);
                    }
                    url = baseUrl.endsWith("/") && url.startsWith("/") ? baseUrl + url.substring(1)
                            : baseUrl.endsWith("/") || url.startsWith("/") ? baseUrl + url : baseUrl + "/" + url;
                }
                HashMap<String, String> headers = null;
                // A headers value that is not an object is ignored and leaves headers null.
                if (invoke.has("headers") && invoke.get("headers").isJsonObject()) {
                    headers = new HashMap<>();
                    for (Map.Entry<String, JsonElement> h : invoke.getAsJsonObject("headers").entrySet()) {
                        headers.put(h.getKey(), h.getValue().getAsString());
                    }
                }
                String method = text(invoke, "method");
                // Only "POST", in any letter case, selects POST. Any other method, or no method,
                // gives GET.
                AFInvoke afInvoke = new AFInvoke(url,
                        "POST".equalsIgnoreCase(method) ? AFInvoke.AFInvokeMethodEnum.POST : AFInvoke.AFInvokeMethodEnum.GET,
                        text(invoke, "data"), headers, text(invoke, "token"), text(invoke, "appLinkRole"));
                // Type and trigger default in the same way: only "direct" gives DIRECT and only
                // "select" gives SELECT, and anything else gives UI and MENU. displayName is left
                // unset here.
                actions.add(new AFAction(id, text(action, "name"),
                        "direct".equalsIgnoreCase(text(action, "type")) ? AFAction.AFActionTypeEnum.DIRECT : AFAction.AFActionTypeEnum.UI,
                        "select".equalsIgnoreCase(text(action, "trigger")) ? AFAction.AFActionTriggerEnum.SELECT : AFAction.AFActionTriggerEnum.MENU,
                        text(action, "evaluate"), afInvoke));
            }
        }
        // Each language value must itself be an object. Codes are lower-cased with Locale.US, so
        // "EN" and "en" share one entry and one replaces the other.
        if (payload.has("strings") && payload.get("strings").isJsonObject()) {
            for (Map.Entry<String, JsonElement> language : payload.getAsJsonObject("strings").entrySet()) {
                Map<String, String> strings = new HashMap<>();
                for (Map.Entry<String, JsonElement> s : language.getValue().getAsJsonObject().entrySet()) {
                    strings.put(s.getKey(), s.getValue().getAsString());
                }
                stringsMap.put(language.getKey().toLowerCase(Locale.US), strings);
            }
        }
    }

    /**
     * Returns null for a missing key or a JSON null. Other values pass through getAsString, so a
     * number or a boolean comes back as its text.
     */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public String getName() {
        return name;
    }

    public Calendar getCreatedDate() {
        return createdDate;
    }

    public Calendar getModifiedDate() {
        return modifiedDate;
    }

    public boolean isAppEnabled() {
        return appEnabled;
    }

    /**
     * Returns the list field itself, so changes a caller makes show up in this instance.
     */
    public List<AFAction> getActions() {
        return actions;
    }

    /** Language code (e.g. "en") to the application's strings in that language. */
    public Map<String, Map<String, String>> getStringsMap() {
        return stringsMap;
    }
}
