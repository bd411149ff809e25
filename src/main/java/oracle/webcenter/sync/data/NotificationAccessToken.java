package oracle.webcenter.sync.data;

/**
 * This class represents a token and notification location that will
 * be used for the notification poll.
 *
 *
 */
public class NotificationAccessToken {

    /**
     * The access token.
     */
    private final String accessToken;

    /**
     * The URL where this AccessToken can be used to determine
     * the result of the notification poll.
     */
    private final String notificationPollResultLink;

    /**
     * Constructs a new AccessToken instance.
     *
     * @param accessToken The access token.
     * @param notificationPollResultLink The notification poll results link.
     */
    public NotificationAccessToken(final String accessToken, final String notificationPollResultLink) {
        // Both values are final and stored unchecked, so an instance never changes after
        // construction. A null token or link is handed back to callers as null.
        this.accessToken = accessToken;
        this.notificationPollResultLink = notificationPollResultLink;
    }

    /**
     * Gets the access token.
     *
     * @return The access token.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Gets the notification poll result link.
     *
     * @return The notification poll result link.
     */
    public String getNotificationPollResultLink() {
        return notificationPollResultLink;
    }
}
