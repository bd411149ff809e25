/*
 * An ImageKey identified by an external string (a group external ID or a user name for the
 * downloaders) instead of an object ID. Its numeric IDs start at 0, and it hashes by ExternalID
 * alone.
 */
package com.oracle.ccs.mobile.android.image;

public class ExImageKey extends ImageKey
{
	public String ExternalID;


	/*********************************************/
	/* Methods								     */
	/*********************************************/
	public ExImageKey( String extId, ImageType imageType)
	{
		super(0,0,0,imageType);
		this.ExternalID = extId;
	}

	@Override
	public int hashCode()
	{
		return ExternalID == null ? 0 : ExternalID.hashCode();
	}

	@Override
	public String toString()
	{
		return "ExImageKey: ID="+this.ExternalID+":"+super.toString();
	}

}
