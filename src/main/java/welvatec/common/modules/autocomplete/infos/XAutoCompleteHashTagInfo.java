/*
 * Declares an XAutoCompleteInfo subtype that adds no fields or behavior.
 */
package welvatec.common.modules.autocomplete.infos;

public class XAutoCompleteHashTagInfo extends XAutoCompleteInfo {

	private static final long serialVersionUID = 1L;
	
}
