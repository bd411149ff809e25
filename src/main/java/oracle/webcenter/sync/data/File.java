package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a file or link.
 * 
 */
public class File extends Item {

    /**
     * Serial version UID for the class.
     */
    private static final long serialVersionUID = 1L;

    private String format;
    private String docFormatType;
    /**
     * Stays 0 until setSize is called, so 0 can mean either empty or never set.
     */
    private long size = 0l;
    private boolean hasThumbnail;
    private String dRendition1;
    private String dRendition2;
    private String revisionId;
    private String revisionLabel;
    private int revisionNumber;
    private int latestRevisionId;
    private int latestActiveRevisionId;
    /**
     * Always a File or null. setTarget casts whatever Item it receives.
     */
    private File target = null;
    private int dFlags;
    /**
     * Defaults to UNAVAILABLE rather than null. Only setVirusScanStatus(null) can make it null.
     */
    private VirusScanEnum virusScanStatus = VirusScanEnum.UNAVAILABLE;
    private boolean isEncrypted = false;
    private boolean isPDFEncryptedFile = false;
    private String extension;
    private User reservedBy;
    private Calendar reservationDate;
    private boolean isReservedByMe;
    /**
     * Null means no approval status has been set.
     */
    private ApprovalStatusEnum xApprovalStatus = null;
    private int xPublishedVersion;
    private String[] publishedTargets;


    private String dOriginalName;
    private boolean isChunk;
    private String chunkContainerID;
    private Calendar chunkExpiryDate;
    /**
     * Set independently of chunkExpiryDate. Nothing in this class keeps the two consistent.
     */
    private int chunkExpiryInSeconds;

    public File() {
    }
    
    public File(String serverAccountId, String id)
    {
        super(serverAccountId,id);
    }

    /**
     * Gets the format hint.
     */
    public String getFormat() {
        return format;
    }

    /**
     * Sets the format hint.
     * 
     * @param format
     *            to set
     */
    public void setFormat(String format) {
        this.format = format;
    }
    
    /**
     * Gets the file MIME type.
     */
    public String getDocFormatType()
    {
        return docFormatType;
    }
    
    /**
     * Sets the file MIME type.
     */
    public void setDocFormatType(String format)
    {
        this.docFormatType = format;
    }

    /**
     * Gets the size of source file content.
     */
    public long getSize() {
        return size;
    }

    /**
     * Sets the size of source file content.
     * 
     * @param size
     *            to set
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Return a flag indicating if the file has a thumbnail.
     */
    public boolean hasThumbnail() {
        return hasThumbnail;
    }

    /**
     * Sets flag indicating if the file has a thumbnail.
     * 
     * @param hasThumbnail
     *            true if the file has a thumbnail, false otherwise
     */
    public void setHasThumbnail(boolean hasThumbnail) {
        this.hasThumbnail = hasThumbnail;
    }

    /**
     * Sets renditions IDs.
     * 
     * @param rendition1
     *            rendition 1 id
     * @param rendition2
     *            rendition 2 id
     */
    public void setRenditions(String rendition1, String rendition2) {
        dRendition1 = rendition1;
        dRendition2 = rendition2;
    }

    /**
     * Gets rendition1 Id
     * 
     * @return id of rendition1
     */
    public String getRendition1() {
        return dRendition1;
    }

    /**
     * Gets rendition2 Id
     * 
     * @return id of rendition2
     */
    public String getRendition2() {
        return dRendition2;
    }

    /**
     * Returns true if renditions Ids are not set.
     * 
     * @return true is renditions Ids are not set
     */
    public boolean hasNullRenditionValues() {
        // A rendition id that is null, empty or only whitespace counts as unset, and both must be
        // unset. For example, " " and null gives true, while "r1" and null gives false.
        return (StringUtils.stripToNull(dRendition1) == null && StringUtils.stripToNull(dRendition2) == null);
    }

    /**
     * Gets the corresponding VersionInfo instance ID for this file. This id
     * indicates only the file version. To distinguish file revisions use
     * {@link #getRevisionLabel()} or {@link #getRevisionNumber()}.
     */
    public String getRevisionId() {
        return revisionId;
    }

    /**
     * Sets the corresponding VersionInfo instance ID for this file.
     * 
     * @param revisionId
     *            to set
     */
    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    /**
     * Gets the corresponding VersionInfo instance label for this file.
     * 
     * @return this instance label
     */
    public String getRevisionLabel() {
        return revisionLabel;
    }

    /**
     * Sets the corresponding VersionInfo instance label for this file.
     * 
     * @param revisionLabel
     *            to set
     */
    public void setRevisionLabel(String revisionLabel) {
        this.revisionLabel = revisionLabel;
    }

    /**
     * Gets the corresponding VersionInfo instance number for this file.
     * 
     * @return this instance number
     */
    public int getRevisionNumber() {
        return revisionNumber;
    }

    /**
     * Sets the corresponding VersionInfo instance number for this file.
     * 
     * @param revisionNumber
     *            to set
     */
    public void setRevisionNumber(int revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    /**
     * Returns {@code true} if this is a current revision (latest active
     * revision) of this file.
     */
    public boolean isCurrentRevision() {
        // Compares the int revision number, not the string revisionId, and uses the latest active
        // id, not latestRevisionId. Both default to 0, so a File with neither set reports true.
        // For example, 3 against 3 gives true, and 3 against 4 gives false.
        return (getLatestActiveRevisionId() == getRevisionNumber());
    }

    /**
     * Gets the latest (possibly inactive) revision id.
     * 
     * @return the latest revision id
     */
    public int getLatestRevisionId() {
        return latestRevisionId;
    }

    /**
     * Sets the latest (possibly inactive) revision id.
     * 
     * @param latestRevisionId
     *            the latest revision id to set
     */
    public void setLatestRevisionId(int latestRevisionId) {
        this.latestRevisionId = latestRevisionId;
    }

    /**
     * Gets the latest active revision id.
     * 
     * @return the latest active revision id
     */
    public int getLatestActiveRevisionId() {
        return latestActiveRevisionId;
    }

    /**
     * Sets the latest active revision id.
     * 
     * @param latestActiveRevisionId
     *            the latest active revision id to set
     */
    public void setLatestActiveRevisionId(int latestActiveRevisionId) {
        this.latestActiveRevisionId = latestActiveRevisionId;
    }

    /**
     * Gets item's target item.
     */
    @Override
    public File getTarget() {
        return target;
    }

    /**
     * Sets item's target item.
     * 
     * @param target
     *            the target to set
     */
    @Override
    public void setTarget(Item target) {
        // Passing an Item that is not a File throws ClassCastException. Null is accepted.
        this.target = (File) target;
    }

    /**
     * Gets DocFlags for this file.
     * 
     * @return DocFlags for this file
     */
    public int getFlags() {
        return dFlags;
    }

    /**
     * Sets DocFlags for this file.
     * 
     * @param flags
     *            the docFlags to set
     */
    public void setFlags(int flags) {
        this.dFlags = flags;
    }

    /**
     * Gets {@link VirusScanEnum#CLEAN} if the file is scanned and clean;
     * {@link VirusScanEnum#FAILED} if the file failed the virus scan;
     * {@link VirusScanEnum#PENDING} if the scan is pending; {@link VirusScanEnum#UNAVAILABLE} if
     * virus-scanning is unavailable
     * 
     * @return scan status value
     */
    public VirusScanEnum getVirusScanStatus() {
        return virusScanStatus;
    }

    /**
     * Sets virus scan status value.
     * 
     * @param vs
     *            the scan status value to set
     */
    public void setVirusScanStatus(VirusScanEnum vs) {
        this.virusScanStatus = vs;
    }

    /**
     * Gets the indicator if this file content is encrypted.
     * 
     * @return true if file content is encrypted, false otherwise
     */
    public boolean isEncrypted() {
        return isEncrypted;
    }

    /**
     * Sets the indicator if this file content is encrypted.
     * 
     * @param isEncrypted
     *            true if file content is encrypted, false otherwise
     */
    public void setEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }
    
    /**
     * Sets the indicator if this file is encrypted using PDF format.
     * 
     * @param isEncrypted
     *            true if file content is encrypted, false otherwise
     */
    public void setIsPDFEncryptedFile(boolean isEncrypted) {
        this.isPDFEncryptedFile = isEncrypted;
    }

    /**
     * Gets the indicator if this file is encrypted using PDF format.
     * 
     * @return  true if file content is encrypted with PDF, false otherwise
     */
    public boolean isPDFEncryptedFile() {
        return isPDFEncryptedFile;
    }
    
    /**
     * Gets file extension.
     * 
     * @return the extension
     */
    public String getExtension() {
        return extension;
    }

    /**
     * Sets file extension.
     * 
     * @param extension
     *            the extension to set
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Gets the user that has reserved this file.
     * 
     * @return the user that reserved this file or {@code null} if this file is
     *         not reserved
     */
    public User getReservedBy() {
        return reservedBy;
    }

    /**
     * Sets the user that has reserved this file.
     * 
     * @param reservedBy
     *            the user to set
     */
    public void setReservedBy(User reservedBy) {
        this.reservedBy = reservedBy;
    }

    /**
     * Returns {@code true} if this file has been reserved by the current user.
     * Note that the value returned may not be correct if repository user is
     * reset during the lifetime of this object.
     * 
     * @return {@code true} if this file has been reserved by the current user
     */
    public boolean isReservedByMe() {
        return isReservedByMe;
    }

    /**
     * Sets reservation status for this file.
     * 
     * @param isReservedByMe
     *            the reservation status to set
     */
    public void setIsReservedByMe(boolean isReservedByMe) {
        this.isReservedByMe = isReservedByMe;
    }

    /**
     * Returns {@code true} if this file has been reserved by any user.
     * 
     * @return {@code true} if this file has been reserved
     */
    public boolean isReserved() {
        // Depends only on reservedBy. isReservedByMe is a separate flag and is not derived from
        // it.
        return getReservedBy() != null;
    }

    /**
     * Gets the date of the reservation of this file.
     */
    public Calendar getReservationDate() {
        return reservationDate;
    }

    /**
     * Sets the date of the reservation of this file.
     * 
     * @param reservationDate
     *            the date to set
     */
    public void setReservationDate(Calendar reservationDate) {
        this.reservationDate = reservationDate;
    }

    /**
     * Returns approval status of the given file.
     * 
     * @return approval status of the given file or null if not set
     */
    public ApprovalStatusEnum getApprovalStatus() {
        return xApprovalStatus;
    }

    /**
     * Sets approval status of the given file.
     * 
     * @param approvalStatus
     *            approval status of the given file
     */
    public void setApprovalStatus(ApprovalStatusEnum approvalStatus) {
        this.xApprovalStatus = approvalStatus;
    }

    /**
     * Returns version of a published file.
     * 
     * @return version of a published file
     */
    public int getPublishedVersion() {
        return xPublishedVersion;
    }

    /**
     * Sets published version of a file.
     * 
     * @param xPublishedVersion
     *            published version of a file
     */
    public void setPublishedVersion(int xPublishedVersion) {
        this.xPublishedVersion = xPublishedVersion;
    }

    /**
     * Get list of targets where the file was published to.
     * 
     * @return targets where the file was published to; or null if not set
     */
    public String[] getPublishedTargets() {
        // The array is returned as stored, with no copy.
        return publishedTargets;
    }

    /**
     * Sets targets where the file was published to.
     * 
     * @param xPublishedTargets
     *            the targets to set
     */
    public void setPublishedTargets(String[] xPublishedTargets) {
        this.publishedTargets = xPublishedTargets;
    }

    /**
     * Gets the original file name of this item.
     * 
     * @return original file name of this item
     */
    public String getdOriginalName() {
        return dOriginalName;
    }

    /**
     * Sets the original file name of this item.
     * 
     * @param originalName
     *            original file name of this item
     */
    public void setdOriginalName(String originalName) {
        this.dOriginalName = originalName;
    }

    /**
     * Returns {@code true} if the item represented by this File object is a
     * chunk.
     * 
     * @return {@code true} if the item represented by this File object is a
     *         chunk
     */
    public boolean isChunk() {
        return isChunk;
    }

    /**
     * Sets whether the item represented by this File object is a chunk or not.
     * 
     * @param isChunk
     *            indicator whether the item represented by this File object is
     *            a chunk
     */
    public void setIsChunk(boolean isChunk) {
        this.isChunk = isChunk;
    }

    /**
     * Gets the name of the cache where the chunk (the item represented by this
     * File object) is stored.
     * 
     * @return name of the cache where the chunk (the item represented by this
     *         File object) is stored.
     */
    public String getChunkContainerID() {
        return chunkContainerID;
    }

    /**
     * Sets the name of the cache where the chunk (the item represented by this
     * File object) is stored.
     * 
     * @param chunkContainerID
     *            name of the cache where the chunk (the item represented by
     *            this File object) is stored
     */
    public void setChunkContainerID(String chunkContainerID) {
        this.chunkContainerID = chunkContainerID;
    }

    /**
     * Gets the date when this chunk will expire.
     * 
     * @return date when this chunk will expire
     */
    public Calendar getChunkExpiryDate() {
        return chunkExpiryDate;
    }

    /**
     * Sets the date when this chunk will expire.
     * 
     * @param chunkExpiryDate
     *            date when this chunk will expire
     */
    public void setChunkExpiryDate(Calendar chunkExpiryDate) {
        this.chunkExpiryDate = chunkExpiryDate;
    }

    /**
     * Gets the duration in seconds for which the chunk will remain in the
     * cache.
     * 
     * @return duration in seconds for which the chunk will remain in the cache
     */
    public int getChunkExpiryInSeconds() {
        return chunkExpiryInSeconds;
    }

    /**
     * Sets the duration in seconds for which the chunk will remain in the
     * cache.
     * 
     * @param expiryInSeconds
     *            the duration in seconds for which the chunk will remain in the
     *            cache
     */
    public void setChunkExpiryInSeconds(int expiryInSeconds) {
        this.chunkExpiryInSeconds = expiryInSeconds;
    }

    /**
     * The static helpers below rely on this to pick items they then cast to File.
     */
    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public boolean isFolder() {
        return false;
    }
    
    /**
     * Gets instances of File objects among {@code items} Collection.
     * 
     * @param items the collection to get items from
     * @return instances of File objects among {@code items} Collection
     */
    public static List<File> getFiles(Collection<Item> items) {
        // Null input gives an empty list, never null. Capacity is sized to the input, and order
        // follows the collection's iteration order. A null element throws NullPointerException.
        List<File> files = new ArrayList<File>(items == null ? 0 : items.size());
        if (items != null) {
            for (Item item : items) {
                if (item.isFile()) {
                    // Safe only while isFile() returns true for File instances alone.
                    files.add((File) item);
                }
            }
        }
        return files;
    }

    /**
     * Gets IDs of instances of File objects among {@code items} Collection.
     * 
     * @param items the collection to get items from
     * @return IDs of instances of File objects among {@code items} Collection
     */
    public static List<String> getFileIds(Collection<Item> items) {
        // Same filtering as getFiles, but collects getId values.
        List<String> files = new ArrayList<String>(items == null ? 0 : items.size());
        if (items != null) {
            for (Item item : items) {
                if (item.isFile()) {
                    files.add(item.getId());
                }
            }
        }
        return files;
    }

    /**
     * Gets resolved IDs of instances of File objects among {@code items} Collection.
     * 
     * @param items the collection to get items from
     * @return resolved IDs of instances of File objects among {@code items} Collection
     */
    public static List<String> getFileResolvedIds(Collection<Item> items) {
        // Same filtering, but collects getResolvedId values, which may differ from getId.
        List<String> files = new ArrayList<String>(items == null ? 0 : items.size());
        if (items != null) {
            for (Item item : items) {
                if (item.isFile()) {
                    files.add(item.getResolvedId());
                }
            }
        }
        return files;
    }

    /**
     * Returns a {@code String} representing the item type.
     * 
     * @return {@code "file"}
     */
    @Override
    public String getType() {
        // Always "file", whatever the target is.
        return "file";
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCollectionFolder() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSiteFolder() {
        return false;
    }    
}
