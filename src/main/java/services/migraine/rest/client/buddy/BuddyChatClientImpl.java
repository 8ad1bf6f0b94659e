/*
 * Builds URLs of the form endPoint/v20/buddies/{userId}/channels/{channelId}/ws and creates a
 * socket for each through the shared factory, with the provider's current token as the
 * X-AUTH-TOKEN header. The two overloads differ only in how the channel id becomes a path segment.
 * The returned socket is created but not connected, so the caller must connect it.
 */
package services.migraine.rest.client.buddy;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.IOException;
import java.net.URLEncoder;

import services.migraine.rest.client.AuthTokenProvider;

public class BuddyChatClientImpl implements BuddyChatClient {

    private final String endPoint;

    private final WebSocketFactory webSocketFactory;

    private final AuthTokenProvider authTokenProvider;
    private static final String VERSION = "v20";
    private static final String BUDDIES = "buddies";
    private static final String CHANNELS = "channels";
    private static final String WS = "ws";
    /**
     * Connection timeout in milliseconds, passed to createSocket.
     */
    private static final int CREATE_SOCKET_TIMEOUT_IN_MS = 10000;

    public BuddyChatClientImpl(String endPoint, WebSocketFactory webSocketFactory, AuthTokenProvider authTokenProvider) {
        this.endPoint = endPoint;
        this.webSocketFactory = webSocketFactory;
        this.authTokenProvider = authTokenProvider;
    }

    @Override
    public WebSocket createChannelSocket(long userId, String channelId) {
        try {
            // The text id is URL-encoded as UTF-8 so that characters such as '/' or spaces stay
            // inside one path segment; an IOException from encoding or from socket creation is
            // rethrown unchecked.
            return webSocketFactory.createSocket(request(BUDDIES, Long.toString(userId), CHANNELS, URLEncoder.encode(channelId, "UTF-8"), WS),
                            CREATE_SOCKET_TIMEOUT_IN_MS).
                            addHeader("X-AUTH-TOKEN", authTokenProvider.getAuthToken());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public WebSocket createChannelSocket(long userId, long channelId) {
        try {
            return webSocketFactory.createSocket(request(BUDDIES, Long.toString(userId), CHANNELS, Long.toString(channelId), WS),
                    CREATE_SOCKET_TIMEOUT_IN_MS).
                    addHeader("X-AUTH-TOKEN", authTokenProvider.getAuthToken());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins the segments after endPoint/v20 with '/'; for example,
     * ("buddies","7","channels","3","ws") gives endPoint/v20/buddies/7/channels/3/ws. Segments are
     * not encoded here.
     */
    private String request(String... paths){
        StringBuilder url = new StringBuilder(endPoint + "/" + VERSION);
        for(String path : paths){
            url.append('/');
            url.append(path);
        }
        return url.toString();
    }

}
