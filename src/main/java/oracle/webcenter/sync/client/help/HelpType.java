package oracle.webcenter.sync.client.help;

/**
 * Help topics the client can open.
 */
public enum HelpType {
    Android
}
