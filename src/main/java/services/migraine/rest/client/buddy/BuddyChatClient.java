/*
 * Opens a chat channel WebSocket for a user, by numeric or text channel id.
 */
package services.migraine.rest.client.buddy;

import com.neovisionaries.ws.client.WebSocket;

public interface BuddyChatClient {

    WebSocket createChannelSocket(long userId, long channelId);

    WebSocket createChannelSocket(long userId, String channelId);

}
