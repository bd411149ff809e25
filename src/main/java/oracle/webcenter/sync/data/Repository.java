/*
 * Repository data item that adds lists of channels and content types and an optional set of
 * capabilities to the base item fields. The two shorter constructors leave the capabilities null,
 * and getCapability treats null as having none. Both lists start empty, but their setters store
 * whatever is passed, including null. The getters return the held list or set itself, so changing
 * it changes this repository.
 */
package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

public class Repository extends AbstractBaseItem {
	private static final long serialVersionUID = 1L;

	private List<Channel> channels = new ArrayList<Channel>();

	private List<ContentType> contentTypes = new ArrayList<ContentType>();

	/**
	 * Stays null unless set; getCapabilities then returns null rather than an empty set.
	 */
	private EnumSet<CapabilityEnum> capabilities;
	
	public Repository() {
	}

	public Repository(String id, String name) {
		super(id, name);
	}
	
	public Repository(String id, String name, String description, String summary, User createdBy, Calendar createdDate, User modifiedBy, Calendar modifiedDate, EnumSet<CapabilityEnum> capabilities) {
		super(id, name, description, summary, createdBy, createdDate, modifiedBy, modifiedDate);
		this.capabilities = capabilities;
	}

	/**
	 * Returns whether this repository has the given capability.
	 * 
	 * @param capability
	 *            the capability to check
	 * @return true if the capability is present, false otherwise or if no capabilities are set
	 */
	public boolean getCapability(CapabilityEnum capability) {
		return capabilities != null && capabilities.contains(capability);
	}

	public void setCapabilities(EnumSet<CapabilityEnum> capabilities) {
		this.capabilities = capabilities;
	}
	
	public EnumSet<CapabilityEnum> getCapabilities() {
		return capabilities;
	}

	public List<Channel> getChannels() {
		return channels;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}

	public List<ContentType> getContentTypes() {
		return contentTypes;
	}

	public void setContentTypes(List<ContentType> contentTypes) {
		this.contentTypes = contentTypes;
	}
	
}
