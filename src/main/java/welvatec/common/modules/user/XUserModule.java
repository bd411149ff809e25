/*
 * Declares the user module's remote calls. They look up users by ID, by name or by a list of IDs,
 * read and update profiles, and fetch or delete profile pictures. Pictures come back as data URI
 * strings. Other calls report which profile fields are editable and list recent conversations. The
 * outer class only scopes the nested Server interface.
 */
package welvatec.common.modules.user;

import java.util.List;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.user.infos.XUserProfileFieldsInfo;
import welvatec.common.modules.user.infos.XUserProfileInfo;
import welvatec.common.modules.user.infos.XUserSearchInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XUpdater;

/**
 * The XUserModule remote module: calls on {@link Server} go to the server as {"module":"XUserModule","method":...}.
 */
public final class XUserModule {

    /**
     * The private constructor keeps this holder class from being instantiated.
     */
    private XUserModule() {
    }

    /** Server methods, called through {@code XAPI.call(XUserModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        /**
         * Both picture calls return the image as a data URI string: this one for the profile
         * picture, the next for the scaled one.
         */
        String getProfileProfilePictureDataUri(XObjectID userId);

        String getScaledProfilePictureDataUri(XObjectID userId);

        XUserInfo getUser(XObjectID userID);

        /**
         * Takes an XUpdater of changes and returns the profile DTO.
         */
        XUserProfileInfo updateMyProfile(XUpdater changes);

        /**
         * Unlike getUserByName, this returns XUserSearchInfo, which adds entered conversations and
         * versions to the user record.
         */
        XUserSearchInfo getUserByNameEx(String loginName);

        List<XUserInfo> getUsers(List<XObjectID> userIds);

        XUserInfo getUserByName(String name);

        void deleteProfilePicture();

        XUserProfileInfo getProfile(XObjectID userID);

        XUserProfileFieldsInfo getProfileFieldsInfo(XObjectID userID);

        List<XConversationGetInfo> getRecentConversations();
    }
}
