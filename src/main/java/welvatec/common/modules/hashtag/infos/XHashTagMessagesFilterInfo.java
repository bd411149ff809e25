/*
 * Describes one page of tagged messages: a start offset and a count, the sort direction, the tag
 * name, and a flag restricting results to followed users.
 */
package welvatec.common.modules.hashtag.infos;

import welvatec.core.info.XDTO;

/** DTO; arg XHashTagModule.getTaggedMessages */
public class XHashTagMessagesFilterInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public int FirstResult;
    public int NumResults;
    public boolean SortOrderDescending;
    public String HashTagName;
    public boolean OnlyMessagesByFollowedUsers;
}
