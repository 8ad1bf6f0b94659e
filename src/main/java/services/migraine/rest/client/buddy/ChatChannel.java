/*
 * Keeps one chat channel WebSocket connected and exchanges JSON requests and responses over it.
 * Requests that expect a reply stay in pendingRequests, keyed by id in send order, until their
 * response arrives. On each (re)connection those requests are resent and, once any message has
 * been seen, missed messages are fetched forward from latestReceivedTimestamp. Reconnection runs
 * through connectWithRetry, which is triggered by connect(), by socket disconnects and by
 * connectivity broadcasts. close() waits for pending requests to drain, up to
 * closeConnectionTimeout, and relies on connect() having registered the receiver and started a
 * retry.
 */
package services.migraine.rest.client.buddy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.crash.report.ErrorReporter;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.garbenor.javax.ws.rs.UnprocessableEntityException;

import util.JsonUtils;
import util.Retry;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import services.migraine.buddy.chat.AbstractChatRequest;
import services.migraine.buddy.chat.AbstractChatResponse;
import services.migraine.buddy.chat.AckChatResponse;
import services.migraine.buddy.chat.ErrorChatResponse;
import services.migraine.buddy.chat.QueriedHistoryChatResponse;
import services.migraine.buddy.chat.QueryHistoryChatRequest;
import services.migraine.buddy.chat.ReceivedMessageChatResponse;
import services.migraine.buddy.chat.SendMessageChatRequest;
import services.migraine.buddy.chat.SenderDisplayNameQueryRequest;
import services.migraine.buddy.chat.SenderDisplayNameQueryResponse;

public class ChatChannel {

    private static String TAG = ChatChannel.class.getName();

    /**
     * Attempt limit and back-off passed to Retry for each reconnect.
     */
    private static final int CONNECT_RETRY_MAX_ATTEMPT = 5;
    private static final long CONNECT_RETRY_BACKOFF_MILLIS = 500;
    /**
     * Page size for the forward history queries that fill in messages missed while disconnected.
     */
    private static final int MISSED_CHAT_QUERY_SIZE = 20;

    private WebSocket webSocket;
    private Context context;
    private final long userId;

    /**
     * Newest sentTime seen in any received message or history page; 0 means nothing has been
     * received yet, so no catch-up query is made on connect.
     */
    private volatile long latestReceivedTimestamp;
    /**
     * Set by close() when pending requests delay teardown; checked after each incoming message.
     */
    private volatile boolean isClosing;
    /**
     * Current reconnect attempt; starting a new attempt cancels this one.
     */
    private Future<Void> connectBackOff;
    private final long closeConnectionTimeout;
    private ScheduledExecutorService closeConnectionScheduler;
    private ScheduledFuture<?> scheduledCloseTimeout;

    /**
     * Requests awaiting a server reply, kept in send order so that resends keep that order; the
     * map is synchronized because the socket thread, reconnect threads and callers all touch it.
     */
    private Map<String, AbstractChatRequest> pendingRequests = Collections.synchronizedMap(new LinkedHashMap<String, AbstractChatRequest>());

    private BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the sticky broadcast delivered at registration, so registering does not by
            // itself start a second reconnect.
            if(!isInitialStickyBroadcast()) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if(activeNetwork != null && activeNetwork.isConnected()) {
                    // Reconnects on a new thread because connectWithRetry blocks until the retry
                    // ends; failures are logged and reported instead of escaping the thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                connectWithRetry();
                            } catch (RuntimeException e) {
                                Log.e(TAG, e.getMessage(), e);
                                ErrorReporter.report(e);
                            }
                        }
                    }).start();
                }
            }
        }
    };

    public ChatChannel(Context context, long userId, WebSocket webSocket, final ChatChannelListener listener, long closeConnectionTimeout) {
        this.context = context;
        this.webSocket = webSocket;
        this.closeConnectionTimeout = closeConnectionTimeout;
        this.webSocket.addListener(new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket websocket, String data) {
                ChatChannel.this.onTextMessage(data, listener);
            }

            @Override
            public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
                // Once a message has been seen, asks for up to 20 messages forward from the newest
                // known time to fill the gap.
                if (latestReceivedTimestamp != 0) {
                    queryChatHistory(MISSED_CHAT_QUERY_SIZE, latestReceivedTimestamp, true);
                }
                // Resends every request still awaiting a reply, including sent messages whose echo
                // never came back.
                if (!pendingRequests.isEmpty()) {
                    for (AbstractChatRequest request : pendingRequests.values()) {
                        websocket.sendText(JsonUtils.toJson(request));
                    }
                }
            }

            @Override
            public void onError(WebSocket websocket, WebSocketException cause) {
                Log.e(TAG, cause.getMessage(), cause);
                ErrorReporter.report(cause);
            }

            @Override
            public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
                // Every reported disconnect starts a reconnect.
                connectWithRetry();
            }
        });
        this.userId = userId;
    }

    /**
     * Stores the message under a random UUID before sending, so it is resent on reconnect until
     * the server echoes it back from this user; the id is returned so the caller can match that
     * echo.
     */
    public String sendChatMessage(String message) {
        String id = UUID.randomUUID().toString();
        SendMessageChatRequest request = new SendMessageChatRequest(id, message);
        pendingRequests.put(request.getId(), request);
        webSocket.sendText(JsonUtils.toJson(request));
        return id;
    }

    /**
     * This request is not tracked in pendingRequests, so it is neither resent on reconnect nor
     * holds up close().
     */
    public void querySenderDisplayName() {
        SenderDisplayNameQueryRequest request = new SenderDisplayNameQueryRequest();
        webSocket.sendText(JsonUtils.toJson(request));
    }

    public String queryChatHistory(int limit, long from) {
        return queryChatHistory(limit, from, false);
    }

    /**
     * from is a sent-time bound and forward picks the direction; the request stays pending until
     * its history response arrives, because that handler reads the stored limit and direction.
     */
    public String queryChatHistory(int limit, long from, boolean forward) {
        QueryHistoryChatRequest request = new QueryHistoryChatRequest(UUID.randomUUID().toString(), limit, from, forward);
        pendingRequests.put(request.getId(), request);
        webSocket.sendText(JsonUtils.toJson(request));
        return request.getId();
    }

    /**
     * Acknowledges a server message by its request id; acks are not tracked.
     */
    public void sendAck(String requestId) {
        AckChatResponse response = new AckChatResponse(requestId);
        webSocket.sendText(JsonUtils.toJson(response));
    }

    /**
     * Registers for connectivity changes before the first connect; blocks the caller until the
     * retry finishes or is cancelled.
     */
    public void connect() {
        context.registerReceiver(connectionBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        connectWithRetry();
    }

    /**
     * Blocks until the socket connects, the attempts run out, or a newer call cancels this
     * attempt, in which case it returns quietly. The lock covers only the swap to the new Retry,
     * so concurrent callers cancel each other's attempts instead of stacking them.
     */
    public void connectWithRetry() {
        Future<Void> backOff;
        synchronized (this) {
        if (connectBackOff != null) {
            connectBackOff.cancel(true);
        }
        connectBackOff = new Retry<Void>(CONNECT_RETRY_MAX_ATTEMPT, CONNECT_RETRY_BACKOFF_MILLIS, new Callable<Void>() {
            @Override
            public Void call() throws WebSocketException, IOException {
                // A socket that has been used cannot connect again, so recreate() builds a copy
                // with the same URL, headers and listeners; the old socket is disconnected and
                // stripped of its listeners so that its callbacks stop.
                if (webSocket.getState() != WebSocketState.CREATED) {
                    WebSocket temp = webSocket.recreate();
                    webSocket.disconnect();
                    webSocket.clearListeners();
                    webSocket = temp;
                }
                webSocket.connect();
                return null;
            }
        }).withHandler(new Retry.Handler() {
            @Override
            public boolean handle(Exception e, int attempt) {
                // Every failure is treated as retryable until the attempt limit is reached.
                return true;
            }
        }).setAsync(true).start();
            backOff = connectBackOff;
        }
        try {
            // Waits outside the lock so that a newer call can cancel this one; a failure to
            // connect surfaces as a RuntimeException.
            backOff.get();
        } catch (CancellationException ce) {
            // no need to do anything;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * With nothing pending, tears down at once; otherwise teardown waits for the last pending
     * reply or, if that never comes, runs after closeConnectionTimeout milliseconds with an error
     * report.
     */
    public void close() {
        if(pendingRequests.isEmpty()) {
            closeConnectionNow();
        } else {
            isClosing = true;
            closeConnectionScheduler = Executors.newSingleThreadScheduledExecutor();
            scheduledCloseTimeout = closeConnectionScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    Exception e = new RuntimeException("Timeout in closing chat channel connection");
                    Log.e(TAG, e.getMessage(), e);
                    ErrorReporter.report(e);
                    closeConnectionScheduler.shutdown();
                    closeConnectionNow();
                }
            }, closeConnectionTimeout, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Cancels any reconnect and stops connectivity broadcasts first so that nothing reopens the
     * socket, then clears the listeners so later callbacks from this socket are not delivered.
     */
    private void closeConnectionNow() {
        connectBackOff.cancel(true);
        context.unregisterReceiver(connectionBroadcastReceiver);
        webSocket.disconnect();
        webSocket.clearListeners();
        webSocket = null;
    }

    public void onTextMessage(String payload, ChatChannelListener listener) {
        // Dispatches on the concrete response type that JsonUtils produces.
        AbstractChatResponse response = JsonUtils.fromJson(payload, AbstractChatResponse.class);
        if(response instanceof ReceivedMessageChatResponse) {
            ReceivedMessageChatResponse messageChatResponse = (ReceivedMessageChatResponse) response;
            updateLatestReceivedTimestamp(messageChatResponse.getSentTime());
            // An echo of this user's own message confirms delivery and ends its pending entry;
            // messages from others are only passed on.
            if(messageChatResponse.getSenderId() == userId) {
                pendingRequests.remove(messageChatResponse.getRequestId());
            }
            listener.onChatMessageReceived(messageChatResponse);
        } else if (response instanceof QueriedHistoryChatResponse) {
            QueriedHistoryChatResponse historyChatResponse = (QueriedHistoryChatResponse) response;
            QueryHistoryChatRequest request = (QueryHistoryChatRequest) pendingRequests.get(historyChatResponse.getRequestId());
            List<ReceivedMessageChatResponse> history = historyChatResponse.getHistory();
            if (!history.isEmpty()) {
                // A full forward page means more may follow, so the next page is requested from
                // the last entry's time; for example, a limit of 20 with 20 entries queries again,
                // while 13 entries stops.
                if (request.isQueryForward() && historyChatResponse.getHistory().size() == request.getQueryLimit()) {
                    queryChatHistory(MISSED_CHAT_QUERY_SIZE, history.get(history.size() - 1).getSentTime(), true);
                }
                updateLatestReceivedTimestamp(history.get(history.size() - 1).getSentTime());
            }
            pendingRequests.remove(historyChatResponse.getRequestId());
            // The flag is true for backward queries and false for forward catch-up queries.
            listener.onChatHistoryReceived(historyChatResponse, (!request.isQueryForward()));
        } else if(response instanceof SenderDisplayNameQueryResponse) {
            listener.onSenderDisplayNameQueryResponseReceived((SenderDisplayNameQueryResponse) response);
        } else if(response instanceof AckChatResponse) {
            // no need to do anything here
        } else if(response instanceof ErrorChatResponse) {
            ErrorChatResponse errorChatResponse = (ErrorChatResponse) response;
            String errorRequestId = errorChatResponse.getRequestId();
            // The same request is resent under a fresh id; its map entry moves to the new id.
            if (errorChatResponse.getErrorCode().equals("DUPLICATE_ID")) {
                AbstractChatRequest request = pendingRequests.remove(errorRequestId);
                request.setId(UUID.randomUUID().toString());
                pendingRequests.put(request.getId(), request);
                webSocket.sendText(JsonUtils.toJson(request));
            } else {
                // Other errors end the request and are passed to the listener.
                pendingRequests.remove(response.getRequestId());
                listener.onErrorReceived((ErrorChatResponse) response);
            }
        } else {
            // Unknown types are reported but are still acknowledged below.
            Exception e = new UnprocessableEntityException("Unknown chat message received: " + response);
            Log.e(TAG, e.getMessage(), e);
            ErrorReporter.report(e);
        }
        // Every response, of any type, is acknowledged with its request id.
        sendAck(response.getRequestId());
        // Finishes a pending close() once the last pending request is answered, cancelling the
        // timeout so that teardown runs only once.
        if(isClosing && pendingRequests.isEmpty()) {
            isClosing = false;
            scheduledCloseTimeout.cancel(true);
            closeConnectionScheduler.shutdown();
            closeConnectionNow();
        }
    }

    /**
     * Keeps the maximum, so older or out-of-order history never moves the catch-up point back.
     */
    private void updateLatestReceivedTimestamp(long timestamp) {
        if(timestamp > latestReceivedTimestamp) {
            latestReceivedTimestamp = timestamp;
        }
    }

}
