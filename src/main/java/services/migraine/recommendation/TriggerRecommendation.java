package services.migraine.recommendation;

import java.io.Serializable;
import java.util.Date;

import services.migraine.CatchStatus;

/**
 * Holds one recommended trigger for a user: the same category, name, id and sync fields as a
 * symptom recommendation, plus when and with what status it was caught. Each setter stores its
 * value without checks, and the primitive fields default to 0 or false.
 */
public class TriggerRecommendation implements Serializable {
	private static final long serialVersionUID = 5575774828943156331L;

	/**
	 * Date is mutable and both the getter and the setter pass the same object, so a change made by
	 * a caller also changes this recommendation.
	 */
	private Date catchDate;
	private CatchStatus catchStatus;
	private String category;
	private String clientId;
	private String keyName;
	private long lastModifiedTime;
	private String name;
	private long remoteId;
	private long serverId;
	private String syncState;
	private long userId;
	private boolean visible;

	public Date getCatchDate() {
		return catchDate;
	}

	public CatchStatus getCatchStatus() {
		return catchStatus;
	}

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

	/**
	 * Uses the get prefix rather than is for this boolean, like SymptomRecommendation.
	 */
	public boolean getVisible() {
		return visible;
	}

	public void setCatchDate(Date catchDate) {
		this.catchDate = catchDate;
	}

	public void setCatchStatus(CatchStatus catchStatus) {
		this.catchStatus = catchStatus;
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
