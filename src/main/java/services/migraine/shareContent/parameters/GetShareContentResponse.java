/*
 * Response that carries shared content as a map of named values, with its expiry timestamp.
 */
package services.migraine.shareContent.parameters;

import java.util.Map;

public class GetShareContentResponse {

	public Map<String,Object> content;

	private long expiryTimestamp;
	
	/**
	 * Leaves content null and the expiry at 0 until the setters are called.
	 */
	public GetShareContentResponse() {}
	
	public GetShareContentResponse(Map<String,Object> content, long expiryTimestamp) {
		this.content = content;
		this.expiryTimestamp = expiryTimestamp;
	}
	
	public Map<String,Object> getContent() {
		return content;
	}
	public long getExpiryTimestamp() {
		return expiryTimestamp;
	}
	public void setContent(Map<String,Object> content) {
		this.content = content;
	}
	public void setExpiryTimestamp(long expiryTimestamp) {
		this.expiryTimestamp = expiryTimestamp;
	}
	
}
