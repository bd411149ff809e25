/*
 * Holds a flattened view of a user or group found by search, built from an id and name pair, a
 * Person, or one of several search and info objects. Each constructor copies the source fields and
 * defaults the rest, with null ids mapped to 0. Equality and hashing rest on the id when it is
 * positive and fall back to name and email otherwise. compareTo orders by member type, then by
 * name ignoring case.
 */
package com.oracle.ccs.mobile.android.people;

import com.oracle.ccs.documents.android.users.MembershipSettings;
import com.oracle.ccs.mobile.MemberType;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StringUtil;

import java.util.logging.Logger;

import welvatec.common.modules.autocomplete.infos.XAutoCompleteUserInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.member.infos.XMemberSearchInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.info.XDTO;

public class SearchMember extends XDTO implements Comparable<SearchMember> {

    private static final long serialVersionUID = 1L;
    protected static final Logger s_logger = Logger.getLogger( LogCategory.OSN.getCategory() );

    /**
     * Only the group and member-search constructors ever set this to true, and only when the
     * source reports deletion.
     */
    public boolean Deleted = false;
    /**
     * An Id of 0 stands for no id. The id-and-name constructor is the only one that can store a
     * positive Id while leaving Registered false.
     */
    public final long Id;
    public final String Name;
    public final String LoginName;
    public final boolean Registered;
    public final MemberType Type;
    public final boolean Deprovisioned;
    public final String Email;
    public final long ScaledImageId;
    public final long ProfileImageId;
    public final boolean Outsider;
    public boolean StubUser;
    public boolean ExternalUser;
    public final long RealmId;
    public int NumOfMembers;
    public final String RecommendationReason;
    public String GroupExternalID;
    public String GroupOriginType;

    /**
     * Routes messages through MembershipSettings.log, not through s_logger.
     */
    static void log( String message ) {
        MembershipSettings.log(message);
    }

    /**
     * Builds a plain user entry in which Name doubles as LoginName. Registered stays false even
     * for a positive id, and GroupExternalID and GroupOriginType stay null.
     */
    public SearchMember( long id, String name ) {
        Id = id;
        Name = name;
        LoginName = name;
        Registered = false;
        Type = MemberType.USER;
        Deprovisioned = false;
        Email = null;
        ScaledImageId = 0;
        ProfileImageId = 0;
        Outsider = false;
        StubUser = false;
        ExternalUser = false;
        RealmId = 0;
        NumOfMembers = 0;
        RecommendationReason = null;
    }

    public SearchMember(Person person ) {

        Id = person.UserId;
        // A positive UserId marks the person as registered. For example, 42 gives true, while 0 or
        // -1 gives false.
        if ( Id > 0 ) {
            Registered = true;

        } else {
            Registered = false;

        }

        Name = person.DisplayName;
        LoginName = Name;
        Type = MemberType.USER;
        Deprovisioned = person.Deprovisioned;
        Email = person.EmailAddress;
        ScaledImageId = person.ScaledPictureId;
        ProfileImageId = person.ProfilePictureId;
        Outsider = person.Outsider;
        ExternalUser = person.ExternalUser;
        StubUser = person.StubUser;
        RealmId = 0;
        NumOfMembers = 0;
        RecommendationReason = person.RecommendationReason;
    }

    /**
     * Null id and picture ids become 0, so an entry without an ID counts as unregistered.
     */
    public SearchMember( XAutoCompleteUserInfo autoCompleteInfo ) {

        Id = ( autoCompleteInfo.ID != null ) ? autoCompleteInfo.ID.toLong() : 0;
        Registered = ( Id > 0 );
        Type = MemberType.USER;
        Name = autoCompleteInfo.DisplayName;
        LoginName = autoCompleteInfo.Name;
        Deprovisioned = false;
        Email = null;
        ScaledImageId = ( autoCompleteInfo.ScaledPictureID != null ) ? autoCompleteInfo.ScaledPictureID.toLong() : 0;
        ProfileImageId = ( autoCompleteInfo.ProfilePictureID != null ) ? autoCompleteInfo.ProfilePictureID.toLong() : 0;
        Outsider = autoCompleteInfo.IsOutsider;
        StubUser = false;
        ExternalUser = false;
        RealmId = 0;
        NumOfMembers = 0;
        RecommendationReason = null;
    }

    /**
     * Groups built here are always typed GROUP_PUBLIC, never GROUP_PRIVATE.
     */
    public SearchMember( XGroupInfo groupInfo ) {
        log( "SearchMember groupInfo!" );
        Id = ( groupInfo.ID != null ) ? groupInfo.ID.toLong() : 0;
        Registered = ( Id > 0 );
        if (groupInfo.Deleted) Deleted=true;
        Name = groupInfo.DisplayName;
        Type = MemberType.GROUP_PUBLIC;
        Deprovisioned = false;
        Email = null;
        // The external id serves as both the login name and GroupExternalID.
        LoginName = GroupExternalID = groupInfo.GroupExternalID;

        ScaledImageId = MemberFacade.getScaledImageId(groupInfo).toLong();
        ProfileImageId = MemberFacade.getProfileImageId(groupInfo).toLong();

        Outsider = false;
        ExternalUser = false;
        StubUser = false;
        RealmId = ( groupInfo.RealmID != null ) ? groupInfo.RealmID.toLong() : 0;
        // Only this constructor carries a member count, and the others leave NumOfMembers at 0.
        NumOfMembers = groupInfo.GroupNUsers;
        RecommendationReason = null;
        GroupOriginType = groupInfo.GroupOriginType;
    }

    public SearchMember( XMemberSearchInfo autoCompleteInfo ) {

        Id = ( autoCompleteInfo.ID != null ) ? autoCompleteInfo.ID.toLong() : 0;
        Registered = ( Id > 0 );
        if (autoCompleteInfo.Deleted) Deleted=true;
        // Any object type other than GROUP makes the entry a USER.
        ObjectType type = ObjectType.findTypeById(autoCompleteInfo.ObjectType);
        boolean isgroup = ObjectType.GROUP == type;
        Type = isgroup ? MemberType.GROUP_PUBLIC : MemberType.USER;
        NumOfMembers = 0;
        GroupExternalID = null;
        if (isgroup) {
            GroupExternalID = autoCompleteInfo.GroupExternalID;
        }
        // fall back to the name when there is no display name
        Name = StringUtil.isBlank(autoCompleteInfo.DisplayName) ? autoCompleteInfo.Name : autoCompleteInfo.DisplayName;
        LoginName = autoCompleteInfo.Name;
        // A deleted or disabled account counts as deprovisioned. For example, Deleted false with
        // Enabled false gives true.
        Deprovisioned = autoCompleteInfo.Deleted || !autoCompleteInfo.Enabled;
        Email = autoCompleteInfo.EMailAddress;
        ScaledImageId = ( autoCompleteInfo.ScaledPictureID != null ) ? autoCompleteInfo.ScaledPictureID.toLong() : 0;
        ProfileImageId = ( autoCompleteInfo.ProfilePictureID != null ) ? autoCompleteInfo.ProfilePictureID.toLong() : 0;
        Outsider = autoCompleteInfo.IsOutsider;
        ExternalUser = autoCompleteInfo.IsExternalUser;
        StubUser = autoCompleteInfo.isStubUser();
        RealmId = ( autoCompleteInfo.RealmID != null ) ? autoCompleteInfo.RealmID.toLong() : 0;

        RecommendationReason = null;
        GroupOriginType = autoCompleteInfo.GroupOriginType;
    }
    
    public SearchMember( XUserInfo userInforInfo ) {

        Id = ( userInforInfo.ID != null ) ? userInforInfo.ID.toLong() : 0;
        Registered = ( Id > 0 );

        Type = MemberType.USER;
        // This path takes Name, not a display name, for both Name and LoginName.
        Name = userInforInfo.Name;
        LoginName = Name;
        Deprovisioned = userInforInfo.Deleted || !userInforInfo.Enabled;
        Email = userInforInfo.EMailAddress;
        ScaledImageId = ( userInforInfo.ScaledPictureID != null ) ? userInforInfo.ScaledPictureID.toLong() : 0;
        ProfileImageId = ( userInforInfo.ProfilePictureID != null ) ? userInforInfo.ProfilePictureID.toLong() : 0;
        Outsider = userInforInfo.IsOutsider;
        ExternalUser = userInforInfo.IsExternalUser;
        StubUser = userInforInfo.isStubUser();
        RealmId = ( userInforInfo.RealmID != null ) ? userInforInfo.RealmID.toLong() : 0;

        NumOfMembers = 0;
        RecommendationReason = null;
        GroupExternalID = null;
    }

    /**
     * Only the two group types count, so USER and any other member type return false.
     */
    public boolean isGroup() {
        return Type == MemberType.GROUP_PUBLIC || Type == MemberType.GROUP_PRIVATE;
    }

    @Override
    public int compareTo( SearchMember rhs ) {

        // Members that equals() matches compare as 0 straight away, so for them compareTo agrees
        // with equals.
        boolean equal = equals( rhs );
        if ( equal ) {
            return 0;
        }

        MemberType rhsType = rhs.Type;
        // Type decides first, and only members of the same type go on to the name comparison.
        int compare = Type.compareTo(rhsType);
        if (0 == compare) {

            // A null name sorts before any non-null name, and two null names tie. Otherwise names
            // compare ignoring case, so "abc" and "ABC" give 0 even when the ids differ.
            compare = ( Name == null ) ? ( rhs.Name == null ? 0 : -1 )
                    : ( rhs.Name == null ? 1 : Name.compareToIgnoreCase(rhs.Name) );
        }

        return compare;
    }

    @Override
    public boolean equals(Object obj) {

        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }

        SearchMember other = (SearchMember) obj;
        //prefer comparing id if it's available
        if ( Id <= 0 && other.Id <= 0 ) {

            // Without ids, name and email must both match exactly, and null equals only null.
            if ( Name == null ) {
                if ( other.Name != null ) {
                    return false;
                }

            } else if ( !Name.equals(other.Name) ) {
                return false;
            }

            if ( Email == null ) {
                if ( other.Email != null ) {
                    return false;
                }

            } else if ( !Email.equals(other.Email) ) {
                return false;
            }

            return true;
        }

        return ( Id == other.Id );
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;

        // Hashes the same fields equals uses: the id when positive, else name and email. For
        // example, Id 5 gives 31 * 1 + (5 ^ 0) = 36.
        if ( Id > 0 ) {
            result = prime * result + (int) ( Id ^ ( Id >>> 32 ) );

        } else {

            if ( null != Name ) {
                result = prime * result + Name.hashCode();
            }
            if ( null == Email ) {
                // A null email leaves the hash at the name part alone, and if the name is also
                // null the hash is 1.
                return result;
            }

            result = prime * result + Email.hashCode();
        }

        return result;
    }

    @Override
    public String toString() {

        // Builds colon-separated key pairs, for example
        // {name}=x:{loginname}=x:{email}=null:{id}=0:{realm}=0:{registered}=false.
        StringBuilder sb = new StringBuilder();
        sb.append( "{name}=" ).append( Name ).append( ":" );
        sb.append( "{loginname}=" ).append( LoginName ).append( ":" );
        sb.append( "{email}=" ).append( Email ).append( ":" );
        sb.append( "{id}=" ).append( Id ).append( ":" );
        sb.append( "{realm}=" ).append( RealmId ).append( ":" );
        sb.append( "{registered}=" ).append( Registered );

        return sb.toString();
    }
}
