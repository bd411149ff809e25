package oracle.webcenter.sync.data;

/**
 * Used to ensure the integrity of a file. Encapsulates the type of digest, its
 * value and the size.
 * 
 * Digest standard properties include:
 * <ul>
 * <li><b>DocsHashType</b> - string</li>
 * <li><b>DocsDataHash</b> - string</li>
 * <li><b>DocsDataSize</b> - long or string representing long</li>
 * </ul>
 * 
 */
public final class Digest {
    
    /**
     * The digest type property.
     */
    public static final String TYPE_PROPERTY = "DocsHashType";
    
    /**
     * The digest data property.
     */
    public static final String DATA_PROPERTY = "DocsDataHash";
    
    /**
     * The digest size property.
     */
    public static final String SIZE_PROPERTY = "DocsDataSize";

    private String type;
    /**
     * The array is kept and returned as given. Changing it outside this object changes the digest.
     */
    private byte[] data;
    /**
     * Length of the content the digest was made from, not the length of data.
     */
    private long size;

    /**
     * Constructor; sets <b>type</b>, <b>data</b> and <b>size</b> properties.
     * 
     * @param type
     *            the type of this digest.
     * @param data
     *            the data for this digest.
     * @param size
     *            the size of the content for which this digest was created.
     */
    public Digest(String type, byte[] data, long size) {
        this.type = type;
        this.data = data;
        this.size = size;
    }
    
    /**
     * Gets the type of this digest.
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the data of this digest.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Gets the size for this digest.
     */
    public long getSize() {
        return size;
    }
}
