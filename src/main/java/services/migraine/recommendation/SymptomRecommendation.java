package services.migraine.recommendation;

import java.io.Serializable;

/**
 * Holds one recommended symptom for a user, with its category, names and sync details. The class
 * is a plain bean: each setter stores its value without checks, and the primitive ids, the time
 * and the visible flag default to 0 or false until set.
 */
public class SymptomRecommendation implements Serializable {

	private static final long serialVersionUID = -1136899081806163361L;

	private String category;
	private String clientId;
	private String keyName;
	private long lastModifiedTime;
	private String name;
	private long remoteId;
	private long serverId;
	private String syncState;
	private long userId;
	/**
	 * Exposed through getVisible rather than isVisible, so any tool mapping bean properties must
	 * accept the get prefix for booleans.
	 */
	private boolean visible;

	public String getCategory() {
		return category;
	}

	public String getClientId() {
		return clientId;
	}

	public String getKeyName() {
		return keyName;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public String getName() {
		return name;
	}

	public long getRemoteId() {
		return remoteId;
	}

	public long getServerId() {
		return serverId;
	}

	public String getSyncState() {
		return syncState;
	}

	public long getUserId() {
		return userId;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	/**
	 * Stored as a raw long, so the unit is whatever the caller supplies.
	 */
	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemoteId(long remoteId) {
		this.remoteId = remoteId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public void setSyncState(String syncState) {
		this.syncState = syncState;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
