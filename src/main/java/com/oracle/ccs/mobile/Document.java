package com.oracle.ccs.mobile;

import java.io.Serializable;

import welvatec.common.modules.document.infos.XVersionEnterInfo;
import welvatec.common.modules.document.infos.XVersionExitInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.core.id.XObjectID;

/**
 * A document (one version of it) that a user is in; the document side of a {@link UserLocation}.
 * Two documents are the same location when they name the same version.
 */
public class Document implements Serializable {

    private static final long serialVersionUID = 1L;

    public XObjectID ID;
    public String Name;
    public int Page;
    public XObjectID VersionID;

    public Document(XVersionInfo info) {
        ID = info.ParentID;
        Name = info.Name;
        VersionID = info.ID;
    }

    public Document(XVersionEnterInfo info) {
        ID = info.DocumentID;
        Name = info.DocumentName;
        Page = info.Page;
        VersionID = info.VersionID;
    }

    public Document(XVersionExitInfo info) {
        ID = info.DocumentID;
        VersionID = info.VersionID;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Document)) {
            return false;
        }
        final XObjectID otherVersion = ((Document) other).VersionID;
        return VersionID == null ? otherVersion == null : VersionID.equals(otherVersion);
    }

    @Override
    public int hashCode() {
        return VersionID == null ? 0 : VersionID.hashCode();
    }
}
