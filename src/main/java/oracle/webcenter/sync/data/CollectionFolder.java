/*
 * A Folder that reports itself as a collection. It carries approval and publish policy strings
 * plus the list of publish targets linked to it, and containsAnyOfThePublishTargets checks that
 * list against given target ids.
 */
package oracle.webcenter.sync.data;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CollectionFolder extends Folder{
	private String approvalPolicy=null;
	private String publishPolicy=null;
	
	/**
	 * Null until setCollectionPublishTargets is called.
	 */
	private List<CollectionPublishTarget> collectionPublishTargets;

	public CollectionFolder(final String id, final String guid) {
		super(id, guid);
	}

	public void setApprovalPolicy(String policy){
		this.approvalPolicy=policy;
	}

	public String getApprovalPolicy(){
		return this.approvalPolicy;
	}
	
	public void setPublishPolicy(String policy){
		this.publishPolicy=policy;
	}

	public String getPublishPolicy(){
		return this.publishPolicy;
	}

	public void setCollectionPublishTargets(final List<CollectionPublishTarget> collectionPublishTargets)
    {
        this.collectionPublishTargets = collectionPublishTargets;
    }

	public List<CollectionPublishTarget> getCollectionPublishTargets()
    {
        return this.collectionPublishTargets;
    }

	public boolean containsAnyOfThePublishTargets(String[] publishTargetIds) {

		// A null or empty target list returns false before publishTargetIds is read.
		if(collectionPublishTargets == null || collectionPublishTargets.size() == 0) return false;
		
        for (CollectionPublishTarget cpt:collectionPublishTargets)
        {
        	for(String publishTargetId:publishTargetIds){
        		// Compares associated target ids with StringUtils.equals, so a null entry in the
        		// array matches a target whose id is also null. The first match returns true.
        		if(StringUtils.equals(cpt.getAssociatedPublishTargetID(), publishTargetId)){
        			return true;
        		}
        	}
        }
        return false;
	}
	
    @Override
	public boolean isCollectionFolder() {
		return true;
	}

}
