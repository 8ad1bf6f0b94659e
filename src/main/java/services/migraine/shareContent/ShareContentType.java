/*
 * Lists the kinds of content that can be shared; getSupportedTypes returns every constant as an
 * EnumSet.
 */
package services.migraine.shareContent;

import java.util.EnumSet;

public enum ShareContentType {
	MIGRAINE;
	
	public static EnumSet<ShareContentType>  getSupportedTypes() {
		return EnumSet.allOf(ShareContentType.class);
	}
	
}
