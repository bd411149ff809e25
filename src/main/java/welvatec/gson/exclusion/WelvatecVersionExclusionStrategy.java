/*
 * Gson exclusion strategy that never skips a whole class but skips every field annotated
 * @Deprecated.
 */
package welvatec.gson.exclusion;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class WelvatecVersionExclusionStrategy implements ExclusionStrategy {

	@Override
	public boolean shouldSkipClass(Class<?> c) {
		return false;
	}

	@Override
	public boolean shouldSkipField(FieldAttributes attr) {
		// Skip all deprecated fields

		Deprecated deprecatedAnn = attr.getAnnotation(Deprecated.class);
		
		// @Deprecated is retained at runtime, so the lookup sees it on the field.
		return deprecatedAnn != null;
	}

}
