package oracle.webcenter.sync.data;

/**
 * A link to an item that can be shared.
 */
public interface Link {
    String getURL();
}
