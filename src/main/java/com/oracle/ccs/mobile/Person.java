/*
 * Holds one user's display data, built from a user or contact record, with identity decided only
 * by the numeric user id. The contact overload delegates to the user overload and also stores the
 * contact in the shared location cache.
 */
package com.oracle.ccs.mobile;

import com.oracle.ccs.mobile.android.people.cache.LocationCache;

import welvatec.common.modules.contact.infos.XContactInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.info.XDTO;

public class Person extends XDTO {
	
	private static final long serialVersionUID = 1L;
	
	private static final LocationCache s_locationCache = LocationCache.instanceOf();

	public long UserId;
	public long ScaledPictureId = 0L;
	public long ProfilePictureId = 0L;
	public String DisplayName = null;
	public String EmailAddress = null;
	public String RecommendationReason;
	/** Id of the recommendation this person was suggested by; null when not suggested. */
	public String RecommendationID;
	/** Id of the person's wall conversation; 0 when unknown. */
	public long WallId = 0L;
	public boolean Deprovisioned = false;
	public boolean Outsider = false;
	public boolean ExternalUser = false;
	public boolean StubUser = false;
	
	public Person(long userId) {
		UserId = userId;
	}
	
	@Override
	public int hashCode() {
		// Uses the same folding as Long.hashCode, which keeps it consistent with equals comparing
		// UserId alone.
		return (int) (UserId ^ (UserId >>> 32));
	}
	
	@Override
	public boolean equals(Object object) {
		// Null and non-Person arguments are never equal, while two Persons with the same UserId
		// are equal whatever their names or flags.
		if ((object instanceof Person) == false) {
			return false;
		}
		
		return UserId == ((Person) object).UserId;
	}
	
	public static Person buildPerson(XUserInfo userInfo) {
		if (userInfo == null)
			return null;
		
		Person person = new Person(userInfo.ID.toLong());
		person.DisplayName = userInfo.DisplayName;
		// A deleted or disabled account counts as deprovisioned; for example, Deleted false and
		// Enabled false gives true.
		person.Deprovisioned = (userInfo.Deleted || !userInfo.Enabled);
		person.EmailAddress = userInfo.EMailAddress;
		
		// Missing ids leave the picture and wall fields at 0.
		if (userInfo.ScaledPictureID != null) {
			person.ScaledPictureId = userInfo.ScaledPictureID.toLong();
		}

		if (userInfo.ProfilePictureID != null) {
			person.ProfilePictureId = userInfo.ProfilePictureID.toLong();
		}

		if (userInfo.WallID != null) {
			person.WallId = userInfo.WallID.toLong();
		}
		
		person.Outsider = userInfo.IsOutsider;
		person.ExternalUser = userInfo.IsExternalUser;
		person.StubUser = userInfo.isStubUser();
		
		return person;
	}
	
	public static Person buildPerson(XContactInfo contactInfo) {
		if (contactInfo == null)
			return null;
		
		// A contact with no user info still reaches the cache below, but null is returned.
		Person person = buildPerson(contactInfo.ContactUserInfo);
		s_locationCache.put(contactInfo);
		
		return person;
	}

	@Override
	public String toString() {
		// Returns null when no display name was set.
		return DisplayName;
	}
	
}
