/*
 * Collects the filter, range and ordering options for one hive search in a single DTO. Several
 * filters come in a single form and a list form, held side by side: conversation, creator, object
 * type and track. Nothing here decides between the two forms. Dates are java.util.Date, and the
 * numeric bounds are primitive ints.
 */
package welvatec.common.modules.hive.infos;

import java.util.Date;
import java.util.List;
import welvatec.common.modules.document.enums.XDocumentSearchOrder;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; arg XHiveModule.searchHive */
public class XHiveSearchInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID FilterConversationID;
    public boolean FilterLiked;
    public boolean FilterStarred;
    public boolean IncludeAllVersions;
    /**
     * Together with LimitToContentLengthLE this bounds content length; both are primitive ints, so
     * an unset bound reads 0.
     */
    public int LimitToContentLengthGE;
    public int LimitToContentLengthLE;
    /**
     * Primitive boolean, so leaving it unset sends false.
     */
    public boolean ReturnTotalHitCount;
    public XDocumentSearchOrder OrderBy;
    public String SearchTerm;
    public int NumResults;
    public Date FilterBeforeDate;
    public Date FilterSinceDate;
    public List<XObjectID> FilterConversationIDs;
    public XObjectID FilterCreatorID;
    public List<XObjectID> FilterCreatorIDs;
    public String FilterObjectType;
    public List<String> FilterObjectTypes;
    public XObjectID FilterTrackID;
    public List<XObjectID> FilterTrackIDs;
    public XObjectID LimitToContainedConversations;
    public List<String> LimitToContentFileTypes;
    public List<XObjectID> LimitToGadgetIDs;
}
