package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** <p>
 *              The <code>BackChannelFactory</code> class provides a standard interface to obtain the
 *              appropriate {@link BaseCallback} object for a specified {@link BackChannelType}.
 *              The {@link BaseCallback} objects each extend Android's {@link BroadcastReceiver}
 *              class, so they are capable of being registered with Android at runtime, and invoke
 *              actions solicited by the broadcast of a matching {@link Intent} to other components
 *              on the device.
 *          </p>
 * @see com.oracle.ccs.mobile.android.application.OSNIntentGenerator
 */
public final class BackChannelFactory {

    /**
     *          The {@link Logger} for this class.
     */
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     *          The {@link java.util.Map} of all {@link BaseCallback} objects built by the factory.
     */
    private static final Map<BackChannelType, BaseCallback> s_callbacks =
            new HashMap<>();

    /**
     *          Obtain the {@link BaseCallback} object for the specified {@link BackChannelType}.
     * @param   type
     *          The {@link BackChannelType} for which the {@link BaseCallback} is required.
     * @param   application
     *          The current {@link Application}.
     * @return  The {@link BaseCallback} for the specified {@link BackChannelType} or <code>null</code>.
     */
    public static BaseCallback  getCallback        (final BackChannelType type, final Application application) {

        // Callbacks are cached per type, so every call for the same type returns one shared
        // instance for the life of the process.
        BaseCallback callback = s_callbacks.get(type);

        // A cached callback is reused across callers, so it is re-pointed at the current
        // application's context before being returned.
        if (callback != null) {
            callback.setApplication(application);
            return callback;
        }

        // A type with no case below, such as TRACK, reaches default and yields null. Null
        // is stored too, but the lookup above treats it as a miss, so every such call logs the
        // warning again.
        switch (type) {
            case CHAT:
                callback = new ChatCallback(application);
                break;

            case CONTACT:
                callback = new ContactsCallback(application);
                break;

            case CONVERSATION:
                callback = new ConversationCallback(application);
                break;

            case PROPERTY:
                callback = new PropertiesCallback(application);
                break;

            case ARTIFACT:
                callback = new ArtifactCallback(application);
                break;

            case DOCUMENT:
                callback = new DocumentCallback(application);
                break;

            case USER:
                callback = new UserCallback(application);
                break;

            case GROUP:
                callback = new GroupCallback(application);
                break;

            case FOLLOW_UP:
                callback = new FlagCallback(application);
                break;

            case BROADCAST:
                callback = new BroadcastCallback(application);
                break;

            case LIKES:
                callback = new LikesCallback(application);
                break;

            case HIVE:
                callback = new HiveCallback(application);
                break;

            case NEW_MENTIONS:
                callback = new NewMentionsCallback(application);
                break;

            case SESSION:
                callback = new SessionCallback(application);
                break;

            case STAR:
                callback = new StarCallback(application);
                break;

            case DEVICE:
                callback = new DeviceCallback(application);
                break;

            case WALL:
                callback = new WallCallback(application);
                break;

            case HASHTAG:
                callback = new HashtagCallback(application);
                break;

            default:
                s_logger.log(Level.WARNING, "There is no callback implementation defined for {0}", type);
                break;
        }

        // Stored under the requested type, so each type caches its own callback instance.
        s_callbacks.put(type, callback);
        return callback;
    }
}
