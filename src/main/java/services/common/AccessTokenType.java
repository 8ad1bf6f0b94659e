/*
 * Lists the three token types an AccessToken can carry.
 */
package services.common;

public enum AccessTokenType {
	GARBENOR, FACEBOOK, GOOGLE;
}
