/*
 * Subtypes XWallInfo with no added fields, so only its type distinguishes it.
 */
package welvatec.common.modules.wall.infos;

public class XUserWallInfo extends XWallInfo {

	private static final long serialVersionUID = 1L;	
}
