package welvatec.common.modules.cs.enums;

/** enum, serialized by constant name */
public enum XCSAdapterType {
    COPY
}
