/*
 * Represents a user's presence as one of three states and provides static helpers that work out,
 * rank and display it. calculatePresence reduces a list of session records to one state, and the
 * presence-service feature flag controls it. buildPresenceString turns a state, either read from
 * the shared presence cache or passed in, into a localized label. setPresenceImage picks a ring
 * drawable by avatar size and state, and the presence-rings flag controls it. The display helpers
 * treat a null presence as OFFLINE, and the comparator orders ACTIVE before AWAY before OFFLINE.
 */
package com.oracle.ccs.mobile;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.people.cache.LocationCache;
import com.oracle.ccs.mobile.android.people.cache.PresenceCache;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.user.infos.XUserSessionInfo;

/**
 * Represents presence state of user.
 */
public enum Presence
{
    /**
     * Active presence.
     */
    ACTIVE,
     
    /**
     * Away presence.
     */
    AWAY,
     
    /**
     * Offline presence.
     */
    OFFLINE;

    /**
     * Shared cache that the id-based buildPresenceString reads the current presence from.
     */
    private static final PresenceCache s_presenceCache = PresenceCache.instanceOf();
    /**
     * Location cache that the id-based buildPresenceString queries when the presence service is
     * enabled.
     */
    private static final LocationCache s_locationCache = LocationCache.instanceOf();
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Comparator for presences.
     */
    public static final class PresenceComparator implements Comparator<Presence>, Serializable
    {
        /** Serial version UID. */
        private static final long serialVersionUID = 1L;

        /**
         * Sorts ACTIVE first, then AWAY, then OFFLINE, with null before every state; for example,
         * compare(AWAY, ACTIVE) falls to the AWAY branch and returns 1, so ACTIVE sorts ahead.
         */
        @Override
        public int compare(final Presence left, final Presence right)
        {
            // Equal states, including two nulls, must be caught here, because the switch below
            // never returns 0 for a non-null pair.
            if (left == right)
            {
                return 0;
            }
            else if (left == null)
            {
                return -1;
            }
            else if (right == null)
            {
                return 1;
            }

            switch (left)
            {
                // Right is known to differ from left, so an ACTIVE left always sorts first.
                case ACTIVE:
                    return -1;
                // AWAY beats only OFFLINE; the other possibility left is ACTIVE, which sorts ahead
                // of it.
                case AWAY:
                    if (right == OFFLINE)
                    {
                        return -1;
                    }
                    else
                    {
                        return 1;
                    }
                case OFFLINE:
                    return 1;
            }

            // Only reachable if a constant is added without a case above.
            return 0;
        }
    }

    /**
     * Calculates presence for user.
     *
     * @param user
     *            User to calculate presence for.
     * @return Presence.
     */
    public static Presence calculatePresence(final XUserInfo user)
    {
        // The user must be non-null; only its UserSessionInfos list is used.
        return calculatePresence(user.UserSessionInfos);
    }

    /**
     * Calculates presence.
     *
     * @param sessions
     *            Sessions to calculate presence for.
     * @return Presence.
     */
    public static Presence calculatePresence(final List<XUserSessionInfo> sessions)
    {
        Presence presence = null;
        // With the flag off every user is reported ACTIVE, whatever the sessions say.
        if (FeatureFlag.ENABLE_PRESENCE_SERVICE.Enabled)
        {
            // A null or empty session list means no sessions at all, hence OFFLINE.
            if (sessions == null || sessions.size() == 0)
            {
                presence = OFFLINE;
            }
            else
            {
                // Having sessions but none active gives AWAY; the first session with SessionActive
                // set upgrades it to ACTIVE and stops the scan, so sessions [inactive, active,
                // inactive] give ACTIVE.
                presence = AWAY;

                for (final XUserSessionInfo session : sessions)
                {
                    if (session.SessionActive)
                    {
                        presence = ACTIVE;

                        break;
                    }
                }
            }
        }
        else
        {
            // always active if presence service is disabled.
            presence = ACTIVE;
        }

        return presence;
    }

    /**
     * Builds presence string.
     * 
     * @param context
     *            {@link Context}.
     * @param userId
     *            User ID.
     * @return Presence string.
     */
    public static String buildPresenceString(final Context context, final long userId)
    {
        String presenceString;

        // May return null when the cache holds nothing for this user, which the three-argument
        // overload shows as offline.
        final Presence presence = s_presenceCache.get(userId);

        if (FeatureFlag.ENABLE_PRESENCE_SERVICE.Enabled)
        {
            s_locationCache.getLastLocation(userId);
        }

        // the location is not shown in the presence string.
        presenceString = buildPresenceString(context, presence, null);

        return presenceString;
    }

    /**
     * Builds presence string.
     * 
     * @param context
     *            {@link Context}.
     * @param presence
     *            {@link Presence}.
     * @param location
     *            {@link UserLocation}.
     * @return Presence string.
     */
    public static String buildPresenceString(final Context context, final Presence presence,
            final UserLocation location)
    {
        String presenceString;

        // A null presence is shown with the offline label.
        final Presence thisPresence = (presence != null ? presence : OFFLINE);
        switch (thisPresence)
        {
            case ACTIVE:
                // The "_in" strings take the location name as a format argument; without a
                // location the plain label is used.
                if (location != null)
                {
                    presenceString = context.getString(R.string.contact_active_in, location.getName());
                }
                else
                {
                    presenceString = context.getString(R.string.contact_active);
                }
                break;
            case AWAY:
                if (location != null)
                {
                    presenceString = context.getString(R.string.contact_away_in, location.getName());
                }
                else
                {
                    presenceString = context.getString(R.string.contact_away);
                }
                break;
            // OFFLINE and any unexpected value share the offline label, and an OFFLINE label never
            // includes a location.
            case OFFLINE:
                presenceString = context.getString(R.string.contact_offline);
                break;
            default:
                presenceString = context.getString(R.string.contact_offline);
                break;
        }

        return presenceString;
    }

    /**
     * Sets presence image.
     * 
     * @param presenceImage
     *            {@link ImageView} to set image for.
     * @param avatarSize
     *            {@link AvatarSize}.
     * @param presence
     *            {@link Presence}.
     */
    public static void setPresenceImage(final ImageView presenceImage,
            final AvatarSize avatarSize, final Presence presence)
    {
        // A null presence gets the offline ring when rings are enabled.
        final Presence thisPresence = (presence != null ? presence : OFFLINE);

        // Each of the three IDs is final and is assigned exactly once in every branch of the size
        // switch; avatarSize must be non-null, since switching on a null enum throws
        // NullPointerException.
        final int availableResourceId;
        final int idleResourceId;
        final int offlineResourceId;

        // determine resource IDs based on avatar size.
        switch (avatarSize)
        {
            case CHAT_REPLY:
                availableResourceId = R.drawable.list_item_chat_reply_presence_available;
                idleResourceId = R.drawable.list_item_chat_reply_presence_idle;
                offlineResourceId = R.drawable.list_item_chat_reply_presence_offline;
                break;
            case CHAT:
                availableResourceId = R.drawable.list_item_chat_presence_available;
                idleResourceId = R.drawable.list_item_chat_presence_idle;
                offlineResourceId = R.drawable.list_item_chat_presence_offline;
                break;
            case PROFILE:
                availableResourceId = R.drawable.profile_presence_available;
                idleResourceId = R.drawable.profile_presence_idle;
                offlineResourceId = R.drawable.profile_presence_offline;
                break;
            case CONVERSATION_MEMBER:
                availableResourceId = R.drawable.member_view_presence_available;
                idleResourceId = R.drawable.member_view_presence_idle;
                offlineResourceId = R.drawable.member_view_presence_offline;
                break;
            // Any avatar size without its own case uses the generic list-item drawables.
            default:
                availableResourceId = R.drawable.list_item_presence_available;
                idleResourceId = R.drawable.list_item_presence_idle;
                offlineResourceId = R.drawable.list_item_presence_offline;
                break;
        }

        // With rings disabled the view is hidden with GONE, so it takes no layout space; the
        // offline drawable is still set so the view never keeps an older image.
        if (!FeatureFlag.ENABLE_PRESENCE_RINGS.Enabled)
        {
            // If presence rings are disabled, hide the presence ring.
            presenceImage.setImageResource(offlineResourceId);
            presenceImage.setVisibility(View.GONE);
        }
        else
        {
            // if presence rings are enabled, set the presence ring.

            switch (thisPresence)
            {
                // Each enabled case both sets the drawable and makes the view VISIBLE, undoing a
                // GONE left by an earlier call on a recycled view.
                case ACTIVE:
                    presenceImage.setImageResource(availableResourceId);
                    presenceImage.setVisibility(View.VISIBLE);
                    break;
                case AWAY:
                    presenceImage.setImageResource(idleResourceId);
                    presenceImage.setVisibility(View.VISIBLE);
                    break;
                case OFFLINE:
                    presenceImage.setImageResource(offlineResourceId);
                    presenceImage.setVisibility(View.VISIBLE);
                    break;
                // Unreachable with the three current constants, since thisPresence is never null.
                default:
                    presenceImage.setImageResource(offlineResourceId);
                    presenceImage.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
