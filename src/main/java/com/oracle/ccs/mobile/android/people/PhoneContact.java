/*
 * Holds one phone contact's email and thumbnail data for PhoneContactAddAdapter rows.
 */
package com.oracle.ccs.mobile.android.people;

import welvatec.core.info.XDTO;

public class PhoneContact extends XDTO {
	String email;
	String thumbData;

	public PhoneContact( String email, String thumbData ) 
	{
		this.email     = email;
		this.thumbData = thumbData;
	}
}
