/*
 * Extends XVersionInfo with content-server identity strings for the item, its parent, its owner
 * and its last modifier. Every added field is a String, including the ID ones.
 */
package welvatec.common.modules.document.infos;


/** DTO (public fields, gson) */
public class XContentServerVersionInfo extends XVersionInfo {

    private static final long serialVersionUID = 1L;

    public String ItemGUID;
    public String DocumentExtension;
    public String ParentGUID;
    public String OwnerUserName;
    public String OwnedByGUID;
    public String OwnerLoginName;
    public String OwnerServerAccountId;
    public String ModifiedByGUID;
    public String ModifiedByLoginName;
    public String ModifiedByServerAccountId;
    public String OwnedByID;
    public String ModifiedByUserID;
}
