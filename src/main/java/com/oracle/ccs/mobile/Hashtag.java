package com.oracle.ccs.mobile;

import java.io.Serializable;

import welvatec.core.id.XObjectID;

/**
 * HashTag model class. 
 */
public class Hashtag implements Serializable{
	/**
	 * The version identifier for this Serializable class.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * ID 
	 */
	public XObjectID ID;

	/**
	 * Name
	 */
	public String Name;
	
	/**
	 * No argument constructor
	 */
	public Hashtag(){
	}

	/**
	 * Constructor with argument
	 */
	public Hashtag(XObjectID ID, String Name ){
		this.ID=ID;
		this.Name=Name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
		{
		  return false;
		}
		if (!(obj instanceof Hashtag)) {
			return false;
		}
		Hashtag other = (Hashtag) obj;
		// Equality uses only ID, so two tags with the same ID but different Names are equal.
		if (ID.equals(other.ID))
			  return true;
			  return false;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which compares ID alone.
		return ID.hashCode();
	}
}
