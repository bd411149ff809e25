package welvatec.common.modules.wall.enums;

/**
 * Who may post on a wall.
 */
public enum XWallPostingControlEnum {
    EVERYONE,
    OWNER_ONLY
}
