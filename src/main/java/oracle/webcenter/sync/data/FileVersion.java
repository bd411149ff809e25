/*
 * Models one stored revision of a file as a Resource, with its revision number, label, creator,
 * date, size, format and capability flags all filled through setters after construction. The
 * nested comparator orders versions by revision number. The parent id is turned into a ResourceId
 * on demand, using the same server account as this version.
 */
package oracle.webcenter.sync.data;

import java.util.Calendar;
import java.util.Comparator;
import java.util.EnumSet;

public class FileVersion extends Resource {

	/**
	 * Orders versions newest first: for revisions 3 and 5, compare(v3, v5) returns 5 - 3 = 2, so
	 * v5 sorts ahead of v3.
	 */
	public static class FileVersionComparator implements Comparator<FileVersion> {
		public FileVersionComparator() {
		}

		public int compare(FileVersion o1, FileVersion o2) {
			return o2.getRevisionNumber() - o1.getRevisionNumber();
		}
	}

	/**
	 * Stays null until setCapabilities is called, and getCapability answers false for every value
	 * while it is null.
	 */
	private EnumSet<CapabilityEnum> capabilities;
	private String parentId;
	private ResourceId parentResourceId;
	private String format;
	private boolean isCurrentVersion;
	private boolean isFavorite;
	private String revisionId;
	private String revisionLabel;
	private int revisionNumber;
	private User versionCreator = null;
	private Calendar versionDate = null;
	private long size = 0;

	public FileVersion(String sa, String guid) {
		super(sa, guid);
	}

	public String getParentId() {
		return this.parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Built lazily on the first call from the server account id and the parent id, then cached, so
	 * a later setParentId does not change the returned value; returns null while no parent id is
	 * set.
	 */
	public ResourceId getParentResourceId() {
		if ((this.parentResourceId == null) & (this.getParentId() != null))
			this.parentResourceId = new ResourceId(this.getServerAccountId(), this.getParentId());
		return this.parentResourceId;
	}

	/**
	 * A version has no shortcut target, so the resolved id is always the version's own id.
	 */
	public String getResolvedId() {
		return this.getId();
	}

	public String getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(String revisionId) {
		this.revisionId = revisionId;
	}

	public String getRevisionLabel() {
		return revisionLabel;
	}

	public void setRevisionLabel(String revisionLabel) {
		this.revisionLabel = revisionLabel;
	}

	public int getRevisionNumber() {
		return revisionNumber;
	}

	public void setRevisionNumber(int revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	public User getVersionCreator() {
		return versionCreator;
	}

	public void setVersionCreator(User versionCreator) {
		this.versionCreator = versionCreator;
	}

	public Calendar getVersionDate() {
		return versionDate;
	}

	public void setVersionDate(Calendar versionDate) {
		this.versionDate = versionDate;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String f) {
		format = f;
	}

	public void setCapabilities(EnumSet<CapabilityEnum> capSet) {
		this.capabilities = capSet;
	}

	public boolean getCapability(CapabilityEnum c) {
		return (this.capabilities != null) && (this.capabilities.contains(c));
	}



	public boolean isCurrentVersion() {
		return isCurrentVersion;
	}

	public void setIsCurrentVersion(boolean isCurrentVersion) {
		this.isCurrentVersion = isCurrentVersion;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean newIsFavorite) {
		isFavorite = newIsFavorite;
	}

	
}
