/*
 * Gson adapter factory base that makes one declared type C polymorphic in JSON. On write, each
 * object is tagged with a "_class" property holding its runtime simple class name; on read, that
 * tag picks a registered concrete type. create hands out the adapter only for exact C and records
 * the Gson instance. The adapter's write picks the runtime class's adapter, builds a tree and
 * passes it to the beforeWrite hook before output. Its read parses a tree and resolves the tag
 * through the static token map shared by every subclass factory.
 */
package welvatec.gson.adapter.factory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import welvatec.common.modules.autocomplete.infos.XAutoCompleteConversationInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteDocumentInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteGroupInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteTagInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteUserInfo;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.infos.XConvInfo;
import welvatec.common.modules.conversation.infos.XConversationMapFilterInfo;
import welvatec.common.modules.document.infos.XContentServerVersionInfo;
import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.document.infos.XFileInfo;
import welvatec.common.modules.document.infos.XFolderInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.group.infos.XGroupCreateInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.search.infos.XSearchResultInfo;
import welvatec.common.modules.search.infos.XSearchResultMessageInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.wall.infos.XGroupWallInfo;
import welvatec.common.modules.wall.infos.XOneOnOneInfo;
import welvatec.common.modules.wall.infos.XWallInfo;
import welvatec.core.exceptions.infos.XExceptionInfo;

public abstract class CustomizedTypeAdapterFactory<C> implements TypeAdapterFactory {

	/**
	 * Logs reads whose tag has no registered token.
	 */
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	private final Class<C> customizedClass;

	public CustomizedTypeAdapterFactory(Class<C> customizedClass) {
		this.customizedClass = customizedClass;
	}

	/**
	 * Shared by all factory subclasses. Keys are simple class names, so two registered classes
	 * with the same simple name share one key and the later put wins.
	 */
	static Map<String, TypeToken> m_sTokenMap = new HashMap<String, TypeToken>();

	static void addToTokenMap(TypeToken token) {
		m_sTokenMap.put(token.getRawType().getSimpleName(), token);
	}

	static {
		// Filled once at class load, so every adapter sees the full set before its first read; a
		// class not registered here is read through the adapter for C.
		addToTokenMap(new TypeToken<XFileInfo>() {
		});
		addToTokenMap(new TypeToken<XChatInfo>() {
		});
		addToTokenMap(new TypeToken<XGroupWallInfo>() {
		});
		addToTokenMap(new TypeToken<XGroupInfo>() {
		});
		addToTokenMap(new TypeToken<XGroupCreateInfo>() {
		});
		addToTokenMap(new TypeToken<XConvInfo>() {
		});
		addToTokenMap(new TypeToken<XVersionInfo>() {
		});
		addToTokenMap(new TypeToken<XFolderInfo>() {
		});
		addToTokenMap(new TypeToken<XUserInfo>() {
		});
		addToTokenMap(new TypeToken<XAutoCompleteConversationInfo>() {
		});
		addToTokenMap(new TypeToken<XAutoCompleteDocumentInfo>() {
		});
		addToTokenMap(new TypeToken<XAutoCompleteGroupInfo>() {
		});
		addToTokenMap(new TypeToken<XAutoCompleteTagInfo>() {
		});
		addToTokenMap(new TypeToken<XAutoCompleteUserInfo>() {
		});
		addToTokenMap(new TypeToken<XConversationMapFilterInfo>() {
		});
		addToTokenMap(new TypeToken<XExceptionInfo>() {
		});
		addToTokenMap(new TypeToken<XSearchResultInfo>() {
		});
		addToTokenMap(new TypeToken<XSearchResultMessageInfo>() {
		});
		addToTokenMap(new TypeToken<XGroupWallInfo>() {
		});
		addToTokenMap(new TypeToken<XContentServerVersionInfo>() {
		});
		// Callers test for these subtypes (instanceof/casts), so they must be readable too.
		addToTokenMap(new TypeToken<XDocumentInfo>() {
		});
		addToTokenMap(new TypeToken<XWallInfo>() {
		});
		addToTokenMap(new TypeToken<XOneOnOneInfo>() {
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public final <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
		// Kept for read, which needs it to look up subtype adapters; each call overwrites it with
		// the latest Gson passed in.
		m_gson = gson;
		final Class<? super T> typeClass = type.getRawType();
		// Exact match only: for a subclass of C or any other type this returns null and Gson moves
		// on to its next factory.
		if (typeClass == customizedClass) {
			return (TypeAdapter<T>) customizeMyClassAdapter(gson, (TypeToken<C>) type);
		}
		return null;
	}

	private Gson m_gson;

	private TypeAdapter<C> customizeMyClassAdapter(Gson gson, TypeToken<C> type) {
		// The delegate skips this factory, so using it for C cannot recurse back into this
		// adapter.
		final TypeAdapter<C> delegate = gson.getDelegateAdapter(this, type);
		final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
		return new TypeAdapter<C>() {

			@Override
			public void write(JsonWriter out, C value) throws IOException {

				// A subclass instance is written with its own fields, matching the "_class" tag.
				JsonElement tree = (value == null || value.getClass() == customizedClass) ? delegate.toJsonTree(value)
						: ((TypeAdapter<C>) gson.getAdapter(value.getClass())).toJsonTree(value);
				// The tree is built first so the hook can add the tag before anything reaches the
				// writer.
				beforeWrite(value, tree);
				elementAdapter.write(out, tree);
			}

			@Override
			public C read(JsonReader in) throws IOException {
				JsonElement tree = elementAdapter.read(in);
				if (tree == null || tree.isJsonNull()) {
					return null;
				}

				// A JSON null reads as null; otherwise a JSON object is required and an array makes this throw.
				JsonObject treeObject = tree.getAsJsonObject();
				// The "_class" property selects the concrete type to deserialize into
				JsonElement classElement = treeObject.get("_class");
				String clss = classElement == null ? "" : classElement.getAsString();
				// Example: {"_class":"XChatInfo", ...} finds the XChatInfo token and is read as an
				// XChatInfo.
				if (m_sTokenMap.containsKey(clss)) {
					// Delegate lookup again skips this factory, which would not claim the subtype
					// anyway since create matches only C exactly.
					TypeAdapter<C> subtypeAdapter = (TypeAdapter<C>) m_gson.getDelegateAdapter(CustomizedTypeAdapterFactory.this,
							m_sTokenMap.get(clss));
					return subtypeAdapter.fromJsonTree(treeObject);
				} else {
					s_logger.warning("no matching adapter found for " + clss);
					// Without a registered tag the object is read as C itself.
					return delegate.fromJsonTree(treeObject);
				}

			}

		};
	}

	/**
	 * Override
	 * 
	 * @param value
	 * @param tree
	 */
	protected void beforeWrite(C value, JsonElement tree) {
		// getAsJsonObject throws unless the tree is a JSON object, so tagging needs C to serialize
		// to an object.
		if (value != null && tree != null) {
			JsonObject treeObject = tree.getAsJsonObject();
			// Uses the runtime class, so a subclass instance is tagged with its own simple name,
			// which read then looks up in the token map.
			treeObject.addProperty("_class", value.getClass().getSimpleName());
		}
	}

	/**
	 * Do nothing be default.
	 * 
	 * @param tree
	 */
	protected void afterRead(JsonElement tree) {
	}

}
