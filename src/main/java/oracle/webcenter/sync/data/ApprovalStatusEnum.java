/*
 * Maps a free-form status string onto one approval state, ignoring case. Null, blank or
 * unrecognized input gives UNAVAILABLE, so callers always get a constant back and never null.
 */
package oracle.webcenter.sync.data;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Enum representing the actual Approval Status for assets.
 */

public enum ApprovalStatusEnum {
	Published, Approved, Rejected, Draft, Pending, UNAVAILABLE;
	
	public static ApprovalStatusEnum getApprovalStatusEnum(final String statusStringValue) {	
		ApprovalStatusEnum value = null;
		if (StringUtils.stripToNull(statusStringValue) == null){
			value = UNAVAILABLE;
		} else {
			// Lower-casing with Locale.US keeps matching independent of the default locale, e.g.
			// "APPROVED" matches "approved" and gives Approved. Surrounding spaces are not
			// stripped here, so " approved " falls to the default case.
			String statusStringValueVar = statusStringValue.toLowerCase(Locale.US);
			switch(statusStringValueVar) {
				case "pending":
					value = Pending;
					break;
				case "rejected":
					value = Rejected;
					break;
				case "draft":
					value = Draft;
					break;
				case "approved":
					value = Approved;
					break;
				case "published":
					value = Published;
					break;
				default:
					value = UNAVAILABLE;
					break;
			}

		}
		return value;
	}
}
