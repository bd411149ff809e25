package welvatec.common.modules.artifact.enums;

/** enum, serialized by constant name */
public enum XArtifactConflict {
    VERSION
}
