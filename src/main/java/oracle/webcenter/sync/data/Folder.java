/*
 * Describes a folder Item whose child counts and total size come from setters that turn negative
 * input into null, so a null value means the value is unknown. The type checks fix this class as a
 * plain folder: isFolder is true, and the file, collection, site and secure-site checks are false.
 */
package oracle.webcenter.sync.data;

public class Folder extends Item {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Integer : Returns: the number of items in the folder.
	 */

	private Integer				childItemsCount;
	private Integer				childFilesCount;
	private Integer				childFoldersCount;
	private Long				folderSize;
	/**
	 * Holds the resolved folder when this folder is a shortcut; Item.getResolvedId takes its id
	 * from here.
	 */
	private Folder				target				= null;

	public Folder() {
	}

	public Folder(String id, String name) {
		super(id, name);
	}

	public Folder getTarget() {
		return target;
	}
	
	/**
	 * The argument must be a Folder or null, because it is cast before being stored.
	 */
	public void setTarget(Item f) {
		target = (Folder) f;
	}

	public Integer getChildItemsCount() {
		return childItemsCount;
	}

	public void setChildItemsCount(Integer childItemsCount) {
		this.childItemsCount = nullIfNeg(childItemsCount);
	}

	public Integer getChildFilesCount() {
		return childFilesCount;
	}

	public void setChildFilesCount(Integer childFilesCount) {
		this.childFilesCount = nullIfNeg(childFilesCount);
	}

	public Integer getChildFoldersCount() {
		return childFoldersCount;
	}

	public void setChildFoldersCount(Integer childFoldersCount) {
		this.childFoldersCount = nullIfNeg(childFoldersCount);
	}

	public Long getFolderSize() {
		return folderSize;
	}

	/**
	 * Takes a primitive, so only the sign check can produce null: -1 is stored as null, while 0
	 * stays 0.
	 */
	public void setFolderSize(long folderSize) {
		this.folderSize = (folderSize < 0) ? null : folderSize;
	}

	/**
	 * A null or negative value is stored as null, so a null count stands for a missing or negative input.
	 */
	private static Integer nullIfNeg(Integer i) {
		return (i == null || i < 0) ? null : i;
	}

	@Override
	public String getType() {
		return ITEM_TYPE_FOLDER;
	}

	@Override
	public boolean isCollectionFolder() {
		return false;
	}

	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	public boolean isSecureSite() {
		return false;
	}

	@Override
	public boolean isSiteFolder() {
		return false;
	}


}
