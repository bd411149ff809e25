package welvatec.common.modules.hashtag;

import java.util.List;
import welvatec.common.modules.hashtag.infos.XHashTagInfo;
import welvatec.common.modules.hashtag.infos.XHashTagMessagesFilterInfo;
import welvatec.common.modules.hashtag.infos.XHashTagMessagesInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;

/**
 * The XHashTagModule remote module: calls on {@link Server} go to the server as {"module":"XHashTagModule","method":...}.
 */
public final class XHashTagModule {

    private XHashTagModule() {
    }

    /** Server methods, called through {@code XAPI.call(XHashTagModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        XHashTagInfo getHashTag(XObjectID hashtagID);

        XHashTagInfo findHashTagByName(String hashtagName);

        void followHashTag(XObjectID hashtagID);

        void unfollowHashTag(XObjectID hashtagID);

        List<XHashTagInfo> getFollowedTags();

        XHashTagMessagesInfo getTaggedMessages(XHashTagMessagesFilterInfo filter);
    }
}
