package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import oracle.webcenter.sync.client.SyncClient;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Base class for other classes that represent some type of resource.
 */
public class Resource extends SyncDTO {
	private static final long serialVersionUID = 1L;
	
	private String id;

	private String name;

	private String serverAccountId;

	private ResourceId resourceId;
	
	public Resource() {
		super();
	}

	/**
	 * This constructor is deprecated as every resource should know the account it
	 * refers to. Use 
	 * {@link #Resource(String, String)}
	 * instead.
	 */
	@Deprecated
	public Resource(String id) {
		super();
		this.id = id;
	}

	public Resource(String serverAccountId, String resourceId) {
		super();
		this.serverAccountId = serverAccountId;
		this.id = resourceId;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 
	 * Get the unique name for the type of resource that subclasses represent. Typically,
	 * clients can use this information to switch on the type of resource being represented
	 * and perform an action based on that type.  
	 */
	public String getResourceType() {
		return getClass().getSimpleName();
	}
	
	/**
	 * Built once and cached, so later setId or setServerAccountId calls do not change it. The
	 * ResourceId constructor rejects null parts, so both ids must be set before the first call.
	 */
	public ResourceId getResourceId() {
		if (resourceId == null) {
			resourceId = new ResourceId(getServerAccountId(), getId()); 
		}

		return resourceId;
	}

	/**
	 * A null client leaves the current account id unchanged.
	 */
	public void setSource(SyncClient client) {
		if (client != null) {
			this.serverAccountId = client.getServerAccountId();
		}
	}

	public void setServerAccountId(String serverAccountId) {
		this.serverAccountId = serverAccountId;
	}

	public String getServerAccountId() {
		return serverAccountId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Any Resource subclass qualifies, so two resources of different types with the same id
		// and account id are equal.
		if ((obj == null) || ! (obj instanceof Resource)) {
			return false;
		}
		else {
			Resource targetResource = (Resource) obj;
			// The id must be non-null here or this throws NullPointerException; account ids are
			// compared null-safely.
			return getId().equals(targetResource.getId()) && StringUtils.equals(getServerAccountId(), 
					targetResource.getServerAccountId());
		}
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals so equal resources hash alike; a null id throws
		// NullPointerException.
		return (getId().hashCode() * 31) + ObjectUtils.hashCode(serverAccountId);
	}
	
	@Override
	public String toString() {
		return "resourceType=" + getResourceType() + ", id=" + id + ", name=" + name;
	}

	/** 
	 * Convenience method to get a list of resource ids from a collection of resources.
	 *  
	 */
	public static List<String> getIds(Collection<? extends Resource> resources) {
		// A null collection gives an empty list and null elements are skipped, but a null id of a
		// non-null resource is still added.
		List<String> ids = new ArrayList<String>(resources == null? 0 :resources.size());
		if (resources != null) {
			for (Resource resource : resources) {
				if (resource != null) {
					ids.add(resource.getId());
				}
			}
		}

		return ids;
	}

	/** 
	 * Convenience method to get a comma delimited string of resource ids from a collection 
	 * of resources.
	 *  
	 */
	public static String getIdsAsString(Collection<? extends Resource> resources) {
		return StringUtils.join(getIds(resources), ",");
	}

	/** 
	 * Convenience method to get a comma delimited string of resource ids from an array 
	 * of resources.
	 *  
	 */
	public static String getIdsAsString(Resource... resources) {
		return getIdsAsString(Arrays.asList(resources));
	}

	/** 
	 * Convenience method to get the account id from a collection of resources.
	 * Once an account id has been found, every following resource must have the same account id;
	 * otherwise the method will throw an {@link IllegalArgumentException}.
	 *  
	 */
	public static String getAccountId(Collection<? extends Resource> resources) {
		// An empty collection gives null and a null collection throws. While no account id has
		// been found, resources with a null account id are passed over. Any later mismatch throws
		// IllegalArgumentException.
		String accountId = null;
		for (Resource resource : resources) {
			if (accountId == null) {
				accountId = resource.getServerAccountId();
			} else {
				Validate.isTrue(StringUtils.equals(accountId, resource.getServerAccountId()));
			}
		}

		return accountId;
	}
}
