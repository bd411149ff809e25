package welvatec.common.modules.wall.infos;


/** DTO (public fields, gson) */
public class XGroupWallInfo extends XWallInfo {

    private static final long serialVersionUID = 1L;

}
