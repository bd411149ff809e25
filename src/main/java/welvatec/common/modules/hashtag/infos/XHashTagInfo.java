/*
 * Holds a hashtag's name, object ID and blacklist flag as public fields, with no logic of its own.
 */
package welvatec.common.modules.hashtag.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; ret XHashTagModule.findHashTagByName, ret XHashTagModule.getFollowedTags, event hashTagAdded */
public class XHashTagInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public String Name;
    public XObjectID ID;
    /**
     * Primitive boolean, so it reads false until it is assigned.
     */
    public boolean IsBlackListed;
}
