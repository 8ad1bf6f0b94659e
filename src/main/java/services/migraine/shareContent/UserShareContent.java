/*
 * Bean for one piece of shared user content: the owner's id, the content type, id and data as
 * strings, an expiry time and a string uid, on top of what it inherits from
 * AbstractTimeBaseIdentifiable. Apart from the no-arg constructor, only plain getters and setters
 * are used to fill and read it.
 */
package services.migraine.shareContent;

import services.common.AbstractTimeBaseIdentifiable;

public class UserShareContent extends AbstractTimeBaseIdentifiable<UserShareContent> {

	private String uid;
	private long userId;
	private String contentType;
	private String contentId;
	private String contentData;
	private long expiresTime;
	
	public UserShareContent() {
	}
	
	/**
	 * Sets every field except uid, which stays null until setUid is called.
	 */
	public UserShareContent(long userId,
			String contentType, String contentId, String contentData,
			long expiresTime) {
		
		this();
		this.userId = userId;
		this.contentType = contentType;
		this.contentId = contentId;
		this.contentData = contentData;
		this.expiresTime = expiresTime;
	}
	
	
	public String getContentData() {
		return contentData;
	}
	public String getContentId() {
		return contentId;
	}
	public String getContentType() {
		return contentType;
	}
	public long getExpiresTime() {
		return expiresTime;
	}
	public String getUid() {
		return uid;
	}
	public long getUserId() {
		return userId;
	}
	
	public void setContentData(String contentData) {
		this.contentData = contentData;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
}
