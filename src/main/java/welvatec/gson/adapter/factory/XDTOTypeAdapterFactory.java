/*
 * Polymorphic "_class" handling for XDTO, overriding the tag hook to add the runtime simple name
 * to each non-null value.
 */
package welvatec.gson.adapter.factory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import welvatec.core.info.XDTO;

public class XDTOTypeAdapterFactory extends CustomizedTypeAdapterFactory<XDTO> {
	public XDTOTypeAdapterFactory() {
		super(XDTO.class);
	}

	@Override
	protected void beforeWrite(XDTO value, JsonElement tree) {
		// A null value gets no tag.
		if (value == null) {
			return;
		}
		JsonObject treeObject = tree.getAsJsonObject();
		treeObject.addProperty("_class", value.getClass().getSimpleName());
	}

}
