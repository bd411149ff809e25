package oracle.webcenter.sync.client;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.data.UserInfo;
import oracle.webcenter.sync.exception.NotModifiedException;

/** Public interface for accessing user-specific features.
 *
 */
public interface UserService {

    /**
     * @return Returns the avatar of the given user.
     *
     * @param cloudId ID of the user
     * @param ifModifiedSince Time since which the avatar must have changed to be returned
     * @throws NotModifiedException If nothing has changed since the given time
     */
    FileContent getAvatar(String cloudId, Calendar ifModifiedSince) throws NotModifiedException;

    /**
     * Returns the identity information about the current user.
     * @return The current user.
     */
    @ServerInteraction(mode=ServerInteraction.Mode.LOCAL)
    User getCurrentUser();

    /**
     * Returns profile information about the current user, including the avatar URI.
     */
    UserInfo getCurrentUserProfile();

    /**
     * Returns the login name of the user with the specified email address.
     *
     * @param email Email address for that user
     * @return Login name
     */
    String getLoginNameByEmail(String email);

    /**
     * @return Returns the user that matches the specified email address.
     *
     * @param userEmail Email address for that user
     */
    User getUserByEmail(String userEmail);

    /**
     * Determines if the specified user is the current user.
     * @param user User instance to check for being the current user.
     * @return True if the user identifies the current user.
     */
    @ServerInteraction(mode=ServerInteraction.Mode.LOCAL)
    boolean isCurrentUser(User user);

    /**
     * Uploads the given file as the current user's avatar.
     * @param avatar New Avatar for the current user.
     */
    void setAvatar(File avatar) throws FileNotFoundException;
}
