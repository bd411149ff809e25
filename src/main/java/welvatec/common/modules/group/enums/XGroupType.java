package welvatec.common.modules.group.enums;

/** enum, serialized by constant name */
public enum XGroupType {
    PUBLIC_OPEN
}
