package services.sendbird;

/** The reactions a chat user can give. */
public enum ReactionType {
    LIKE, LOVE, SHARE
}
