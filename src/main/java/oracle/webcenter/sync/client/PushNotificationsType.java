package oracle.webcenter.sync.client;

/**
 * Push-notification channel the server offers to clients.
 */
public enum PushNotificationsType {
    CNS
}
