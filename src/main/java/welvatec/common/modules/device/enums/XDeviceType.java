package welvatec.common.modules.device.enums;

/** enum, serialized by constant name */
public enum XDeviceType {
    GCM
}
