/*
 * A serializable record linking a collection to one publish target. It holds the collection id, an
 * identifier, the target's name and id, the absolute assigned meta collection and a metadata
 * inherit level. Values are fixed by the constructor; there are no setters and nothing is
 * validated.
 */
package oracle.webcenter.sync.data;

import java.io.Serializable;

public class CollectionPublishTarget implements Serializable{
    /**
     * Serialized forms stay compatible only while this value is left unchanged.
     */
    private static final long serialVersionUID = 1L;

	private String collectionId;
	private String identifier;
	private String associatedPublishTargetName;
	private String absoluteAssignedMetaCollection;
	private String associatedPublishTargetID;
	/**
	 * Holds the int given to the constructor; no range is enforced.
	 */
	private int metadataInheritLevel;

    public CollectionPublishTarget(final String collectionId, final String identifier, final String associatedPublishTargetName,
    		final String absoluteAssignedMetaCollection, final String associatedPublishTargetID, final int metadataInheritLevel){
        this.collectionId= collectionId;
        this.identifier= identifier;
        this.associatedPublishTargetName = associatedPublishTargetName;
        this.absoluteAssignedMetaCollection = absoluteAssignedMetaCollection;
        this.associatedPublishTargetID = associatedPublishTargetID;
        this.metadataInheritLevel = metadataInheritLevel;
    }
	
	public String getCollectionId() {
		return collectionId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getAssociatedPublishTargetName() {
		return associatedPublishTargetName;
	}

	public String getAbsoluteAssignedMetaCollection() {
		return absoluteAssignedMetaCollection;
	}

	public String getAssociatedPublishTargetID() {
		return associatedPublishTargetID;
	}

	public int getMetadataInheritLevel() {
		return metadataInheritLevel;
	}
    
}
