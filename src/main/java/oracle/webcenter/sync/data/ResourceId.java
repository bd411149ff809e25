/*
 * Immutable identity of a resource made of a server account id and a resource id, both required
 * non-null. The hash code is computed once in the constructor, and equals checks it before
 * comparing the strings. toString joins account id and id with "-", and valueOf splits at the
 * first "-". The id may therefore contain "-", but the account id may not. sha1Hex hashes that
 * same joined string and caches the result.
 */
package oracle.webcenter.sync.data;

import java.io.Serializable;

import oracle.webcenter.sync.client.DigestUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a unique identifier for any type of {@link Resource}
 */
public final class ResourceId implements Serializable {
	private static final String SEPARATOR = "-";
	
	private static final long serialVersionUID = 1L;

	public final String id;

	public final String serverAccountId;

	private final int hashCode;

	/**
	 * Filled on the first sha1Hex call; the field is not transient, so a computed value is
	 * serialized with the object.
	 */
	private String sha1Hex;
	
	public ResourceId(String serverAccountId, String id) {
		if (id == null || serverAccountId == null) {
		    throw new NullPointerException();
		}

		this.id = id;
		this.serverAccountId = serverAccountId;
		
		// Generate the hash code considering the members as final.
		
		int prime = 31;
		int result = 1;
		// Standard 31-multiplier combination: 31*(31*1 + id hash) + account hash, with int
		// overflow wrapping.
		result = prime * result + id.hashCode();
		result = prime * result + serverAccountId.hashCode();
		this.hashCode = result;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;

		ResourceId other = (ResourceId) obj;
		// Different cached hashes prove inequality cheaply; equal hashes still need the string
		// checks.
		if (hashCode != other.hashCode) {
			return false;
		} 
		else if (!id.equals(other.id)) {
			return false;
		}
		else if (!StringUtils.equals(serverAccountId, other.serverAccountId)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return serverAccountId + SEPARATOR + id;
	}

	public static ResourceId valueOf(String string) {
		int sepIndex = string.indexOf(SEPARATOR);
		if (sepIndex < 0) {
			throw new IllegalArgumentException("Value must be of the form [account id]" + SEPARATOR + "[id]");
		}

		// Example: "acct-doc-7" gives account "acct" and id "doc-7".
		return new ResourceId(string.substring(0, sepIndex), string.substring(sepIndex + 1));
	}

	public String sha1Hex() {
		if (sha1Hex == null) {
			sha1Hex = DigestUtils.sha1Hex(serverAccountId + SEPARATOR + id);
		}
		return sha1Hex;
	}
}
