/*
 * Stand-in for the chat server (Sendbird) that the chat SDK stand-in in stubs/com/sendbird/android
 * calls, and for the backend's buddy and chat endpoints (BuddyServiceRestAPI, MigraineBuddyService),
 * which describe the same chat state: both are served by BackendStandIn's HTTP server on
 * 127.0.0.1 and share this one store. It keeps users and their access tokens, group, direct and
 * open channels with their members (joined or invited), messages (text and files, whose bytes it
 * stores and serves under /chat/files/{id}), reaction counts, blocks, read and typing state, push
 * settings and tokens, bots and reports, and answers from what it keeps. Each change is queued as
 * an event for the users it concerns; the SDK stand-in long-polls /chat/events and hands them to
 * the app's handlers.
 *
 * SDK calls: /chat/... with an Access-Token header (except /chat/connect); replies are plain JSON,
 * errors {"error": {"message", "errorId": chat error code}}.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ChatStandIn {

    /** A channel: its fields, members by id with their state, and what happens in it. */
    private static final class Channel {
        final ObjectNode info;
        final Map<String, String> members = new LinkedHashMap<>();
        final Set<String> participants = new HashSet<>();
        final Map<String, Long> read = new HashMap<>();
        final Set<String> typing = new HashSet<>();
        final Map<String, String> push = new HashMap<>();
        final List<ObjectNode> messages = new ArrayList<>();

        Channel(ObjectNode info) {
            this.info = info;
        }

        boolean open() {
            return info.path("channel_type").asText().equals("open");
        }
    }

    private final JsonNodeFactory nodes = JsonNodeFactory.instance;
    private final BackendStandIn backend;
    private final Map<String, ObjectNode> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Set<String>> blocks = new HashMap<>();
    private final Map<String, String> pushOptions = new HashMap<>();
    private final Map<String, Set<String>> pushTokens = new HashMap<>();
    private final Map<String, Map<String, Integer>> reactionCounts = new HashMap<>();
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final Map<Long, ObjectNode> bots = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> friendBots = new HashMap<>();
    private final Map<Long, ObjectNode> buddyRequests = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonNode> reports = new ArrayList<>();
    private final List<Object[]> events = new ArrayList<>();
    private long seq;
    private long messageIds = 1;

    ChatStandIn(BackendStandIn backend) {
        this.backend = backend;
    }

    // ---------------------------------------------------------------- seeding and reading (tests)

    /** The chat user of a patient, made with its nickname when new; returns its access token. */
    public synchronized String user(String userId, String nickname) {
        ObjectNode u = users.computeIfAbsent(userId, id -> {
            ObjectNode n = nodes.objectNode();
            n.put("user_id", id);
            n.put("profile_url", "");
            return n;
        });
        if (nickname != null) {
            u.put("nickname", nickname);
        }
        return tokens.computeIfAbsent(userId, id -> UUID.randomUUID().toString());
    }

    /** A group channel ("group") or open channel ("open") with these joined members; returns its url. */
    public synchronized String createChannel(String type, String name, String customType, List<String> memberIds) {
        ObjectNode info = nodes.objectNode();
        String url = "sendbird_" + type + "_channel_" + UUID.randomUUID().toString().replace("-", "");
        info.put("channel_url", url);
        info.put("channel_type", type);
        info.put("name", name);
        info.put("custom_type", customType);
        info.put("data", "");
        info.put("cover_url", "");
        info.put("created_at", System.currentTimeMillis() / 1000);
        Channel c = new Channel(info);
        for (String id : memberIds) {
            user(id, null);
            c.members.put(id, "joined");
        }
        channels.put(url, c);
        return url;
    }

    /** Invites a user to a group channel: a member in state "invited" until they join. */
    public synchronized void invite(String url, String userId) {
        user(userId, null);
        channel(url).members.putIfAbsent(userId, "invited");
    }

    /** A text message sent by a user, as the SDK sends it; returns the message. */
    public synchronized ObjectNode send(String url, String userId, String text) {
        ObjectNode m = nodes.objectNode();
        m.put("message", text);
        return addMessage(channel(url), userId, m);
    }

    /** The channel's messages, oldest first. */
    public synchronized List<ObjectNode> messages(String url) {
        return new ArrayList<>(channel(url).messages);
    }

    /** The channel as its member sees it. */
    public synchronized ObjectNode channelOf(String url, String viewer) {
        return channelJson(channel(url), viewer);
    }

    /** A block of one user by another, as the SDK's blockUser makes it. */
    public synchronized void block(String userId, String blockedId) {
        blocks.computeIfAbsent(userId, k -> new HashSet<>()).add(blockedId);
    }

    public synchronized Set<String> blocked(String userId) {
        return new HashSet<>(blocks.getOrDefault(userId, Set.of()));
    }

    public synchronized List<JsonNode> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized Map<String, Integer> reactionCounts(String userId) {
        return new HashMap<>(reactionCounts.getOrDefault(userId, Map.of()));
    }

    public synchronized Set<String> pushTokens(String userId) {
        return new HashSet<>(pushTokens.getOrDefault(userId, Set.of()));
    }

    /** A bot, as POST /v35/buddies/bots makes it; returns its id. */
    public synchronized long createBot(ObjectNode bot) {
        long id = 9_000 + bots.size() + 1;
        bot.put("serverId", id);
        bot.put("id", id);
        bots.put(id, bot);
        return id;
    }

    /** A pending buddy request from one patient to another, as a sender's request makes it; returns its id. */
    public synchronized long buddyRequest(long senderId, long receiverId) {
        long id = buddyRequests.size() + 1;
        ObjectNode request = nodes.objectNode().put("id", id).put("status", "PENDING");
        request.putObject("sender").put("id", senderId);
        request.putObject("receiver").put("id", receiverId);
        buddyRequests.put(id, request);
        return id;
    }

    public synchronized ObjectNode buddyRequestOf(long id) {
        return buddyRequests.get(id).deepCopy();
    }

    // ---------------------------------------------------------------- backend endpoints

    /** The buddy and chat endpoints of the backend, for the patient of the session; null: none here. */
    synchronized JsonNode backendCall(long patientId, String nickname, String method, String[] p, JsonNode body) {
        String me = String.valueOf(patientId);
        user(me, nickname);
        String path = String.join("/", p);
        if (path.equals("v35/buddies/bots") && method.equals("POST")) {
            ObjectNode bot = body.deepCopy();
            createBot(bot);
            ObjectNode ve = nodes.objectNode();
            ve.set("entity", bot);
            ve.put("entityType", "services.migraine.buddy.Bot");
            ve.putObject("attributeErrors");
            return ve;
        }
        if (p[0].equals("sendbird") && p.length == 3 && p[2].equals("report-message") && method.equals("POST")) {
            reports.add(body);
            return null;
        }
        if (p.length < 3 || !p[0].equals("v35")) {
            throw new BackendStandIn.Failure(404, "No endpoint " + method + " /" + path, null);
        }
        if (p[1].equals("sendBird") && p[2].equals("users")) {
            if (!p[3].equals(me)) {
                throw new BackendStandIn.Failure(403, "Not your account", null);
            }
            if (p.length == 4) {
                ObjectNode u = users.get(me).deepCopy();
                u.put("access_token", tokens.get(me));
                return u;
            }
            if (p.length == 5 && method.equals("POST")) {
                pushTokens.computeIfAbsent(me, k -> new HashSet<>()).add(body.path("token").asText());
                return nodes.objectNode().put("token", body.path("token").asText());
            }
            if (p.length == 7 && method.equals("DELETE")) {
                pushTokens.getOrDefault(me, new HashSet<>()).remove(p[6]);
                return nodes.objectNode();
            }
        }
        if (p[1].equals("sendBird") && p.length == 4 && p[3].equals("reaction") && method.equals("PUT")) {
            // the path names the user whose message got the reaction, not the one who reacts
            reactionCounts.computeIfAbsent(body.path("userId").asText(), k -> new HashMap<>())
                    .merge(body.path("reactionType").asText(), body.path("diff").asInt(), Integer::sum);
            return null;
        }
        if (!p[2].equals(me)) {
            throw new BackendStandIn.Failure(403, "Not your account", null);
        }
        if (p[1].equals("buddies") && p.length == 5 && p[3].equals("groups") && method.equals("GET")) {
            return groups(me, p[4]);
        }
        if (p[1].equals("buddies") && p.length == 5 && p[3].equals("bots")) {
            Set<Long> mine = friendBots.computeIfAbsent(patientId, k -> new HashSet<>());
            if (method.equals("POST")) {
                mine.add(Long.parseLong(p[4]));
            } else {
                mine.remove(Long.parseLong(p[4]));
            }
            return null;
        }
        if (p[1].equals("buddies") && p.length == 5 && p[3].equals("buddyRequests") && method.equals("PUT")) {
            // the receiver answers a request sent to them
            ObjectNode request = buddyRequests.get(Long.parseLong(p[4]));
            if (request == null || request.path("receiver").path("id").asLong() != patientId) {
                throw new BackendStandIn.Failure(404, "No buddy request " + p[4], null);
            }
            request.put("status", body.path("buddyRequest").path("status").asText());
            return request;
        }
        if (p[1].equals("buddies") && p.length == 7 && p[3].equals("regionChat")) {
            return regionChat(me, Double.parseDouble(p[5]), Double.parseDouble(p[6]));
        }
        if (p[1].equals("sendBird") && p.length == 5 && p[3].equals("groups") && p[4].equals("invite")) {
            Channel c = channel(body.path("channelUrl").asText());
            for (JsonNode id : body.path("userIds")) {
                user(id.asText(), null);
                // one who joins through an invitation link is in at once; others invited wait to accept
                if (c.open() || id.asText().equals(me)) {
                    c.members.put(id.asText(), "joined");
                } else {
                    c.members.putIfAbsent(id.asText(), "invited");
                }
            }
            changed(c, null);
            return nodes.objectNode().put("name", c.info.path("name").asText());
        }
        if (p[1].equals("sendBird") && p.length == 5 && p[3].equals("openChannels") && method.equals("DELETE")) {
            Channel c = channel(p[4]);
            c.members.remove(me);
            c.participants.remove(me);
            return null;
        }
        if (p[1].equals("sendBird") && p.length == 7 && p[5].equals("messages") && method.equals("PUT")) {
            Channel c = channel(p[4]);
            ObjectNode m = message(c, Long.parseLong(p[6]));
            if (body.hasNonNull("message")) {
                m.put("message", body.get("message").asText());
            }
            if (body.hasNonNull("messageData")) {
                m.put("data", body.get("messageData").asText());
            }
            if (body.hasNonNull("messageCustomType")) {
                m.put("custom_type", body.get("messageCustomType").asText());
            }
            m.put("updated_at", System.currentTimeMillis());
            for (String to : audience(c, null, m)) {
                event(to, "MEDI", c, m);
            }
            return null;
        }
        throw new BackendStandIn.Failure(404, "No endpoint " + method + " /" + path, null);
    }

    private ObjectNode groups(String me, String type) {
        ObjectNode result = nodes.objectNode();
        ArrayNode bs = result.putArray("bots");
        ArrayNode groups = result.putArray("groupChannels");
        ArrayNode direct = result.putArray("directMessageChannels");
        ArrayNode open = result.putArray("openChannels");
        boolean all = type.equals("ALL");
        if (all || type.equals("CUSTOM_BUDDIES")) {
            bots.values().forEach(bs::add);
        }
        for (Channel c : channels.values()) {
            if (!c.members.containsKey(me)) {
                continue;
            }
            if (c.open() && (all || type.equals("SB_GROUPCHANNELS") || type.equals("SB_OPENCHANNELS"))) {
                open.add(channelJson(c, me));
            } else if (!c.open() && (all || type.equals("SB_GROUPCHANNELS"))) {
                boolean dm = c.info.path("custom_type").asText().equals("DIRECT_MESSAGE");
                (dm ? direct : groups).add(channelJson(c, me));
            }
        }
        return result;
    }

    /** The open region chat of the area around the coordinates (one per whole degree), joined. */
    private ObjectNode regionChat(String me, double lat, double lon) {
        String name = "Region " + (long) Math.floor(lat) + "," + (long) Math.floor(lon);
        Channel c = channels.values().stream()
                .filter(ch -> ch.open() && ch.info.path("name").asText().equals(name)).findFirst()
                .orElseGet(() -> channel(createChannel("open", name, "REGION_CHAT", List.of())));
        c.members.put(me, "joined");
        return channelJson(c, me);
    }

    // ---------------------------------------------------------------- SDK endpoints

    /** /chat/... of the SDK stand-in. */
    synchronized JsonNode sdkCall(HttpExchange ex, String method, String[] p, Map<String, String> q, JsonNode body)
            throws InterruptedException {
        if (p.length == 2 && p[1].equals("connect")) {
            String id = body.path("user_id").asText();
            if (!users.containsKey(id)) {
                throw new BackendStandIn.Failure(400, "User not found.", "400201");
            }
            if (!tokens.get(id).equals(body.path("access_token").asText())) {
                throw new BackendStandIn.Failure(401, "Invalid access token.", "400302");
            }
            return users.get(id);
        }
        String me = null;
        String token = ex.getRequestHeaders().getFirst("Access-Token");
        for (Map.Entry<String, String> t : tokens.entrySet()) {
            if (t.getValue().equals(token)) {
                me = t.getKey();
            }
        }
        if (me == null) {
            throw new BackendStandIn.Failure(401, "Invalid access token.", "400302");
        }
        String what = p[1];
        if (what.equals("events")) {
            return events(me, Long.parseLong(q.getOrDefault("after", "-1")));
        }
        if (what.equals("blocks")) {
            Set<String> mine = blocks.computeIfAbsent(me, k -> new HashSet<>());
            if (method.equals("POST")) {
                mine.add(p[2]);
                return users.get(p[2]);
            }
            if (method.equals("DELETE")) {
                mine.remove(p[2]);
                return nodes.objectNode();
            }
            return userList(mine);
        }
        if (what.equals("unread")) {
            int count = 0;
            for (Channel c : channels.values()) {
                if (!c.open() && c.members.containsKey(me) && unread(c, me) > 0) {
                    count++;
                }
            }
            return nodes.objectNode().put("count", count);
        }
        if (what.equals("push_trigger")) {
            if (method.equals("PUT")) {
                pushOptions.put(me, body.path("option").asText());
            }
            return nodes.objectNode().put("option", pushOptions.getOrDefault(me, "ALL"));
        }
        if (what.equals("push_tokens") && method.equals("DELETE")) {
            pushTokens.getOrDefault(me, new HashSet<>()).remove(p[2]);
            return nodes.objectNode();
        }
        if (what.equals("channels") && p.length == 2 && method.equals("POST")) {
            return createGroup(me, body);
        }
        if (!what.equals("channels")) {
            throw new BackendStandIn.Failure(404, "No endpoint " + method + " /" + String.join("/", p), "400201");
        }
        Channel c = channel(p[2]);
        String action = p.length > 3 ? p[3] : "";
        switch (action) {
            case "":
                if (!c.open() && !c.members.containsKey(me)) {
                    throw new BackendStandIn.Failure(403, "Not a member of the channel.", "400108");
                }
                return channelJson(c, me);
            case "enter":
                c.participants.add(me);
                return channelJson(c, me);
            case "exit":
                c.participants.remove(me);
                return channelJson(c, me);
            case "leave": {
                c.members.remove(me);
                ObjectNode left = users.get(me);
                for (String to : c.members.keySet()) {
                    event(to, "LEAV", c, left);
                }
                return nodes.objectNode();
            }
            case "read":
                c.read.put(me, System.currentTimeMillis());
                for (String to : c.members.keySet()) {
                    if (!to.equals(me)) {
                        event(to, "READ", c, null);
                    }
                }
                return channelJson(c, me);
            case "typing":
                if (body.path("on").asBoolean()) {
                    c.typing.add(me);
                } else {
                    c.typing.remove(me);
                }
                for (String to : c.members.keySet()) {
                    if (!to.equals(me)) {
                        event(to, "TYPE", c, null);
                    }
                }
                return nodes.objectNode();
            case "push":
                c.push.put(me, body.path("option").asText());
                return channelJson(c, me);
            case "messages":
                if (method.equals("GET")) {
                    return history(c, me, q);
                }
                if (method.equals("POST")) {
                    return addMessage(c, me, (ObjectNode) body);
                }
                ObjectNode gone = message(c, Long.parseLong(p[4]));
                // Only the sender can delete a message here. Sendbird also lets a channel operator
                // delete other users' messages, but this stub keeps no operators.
                if (!gone.path("user").path("user_id").asText().equals(me)) {
                    throw new BackendStandIn.Failure(403, "Not the sender of the message.", "400108");
                }
                c.messages.remove(gone);
                for (String to : audience(c, me, gone)) {
                    event(to, "DELM", c, nodes.objectNode().put("msg_id", gone.path("message_id").asLong()));
                }
                return nodes.objectNode();
            default:
                throw new BackendStandIn.Failure(404, "No endpoint " + method + " /" + String.join("/", p), "400201");
        }
    }

    /** A group channel; a distinct one with the same members is given back instead of a new one. */
    private ObjectNode createGroup(String me, JsonNode body) {
        List<String> ids = new ArrayList<>();
        body.path("user_ids").forEach(id -> ids.add(id.asText()));
        if (!ids.contains(me)) {
            ids.add(0, me);
        }
        if (body.path("is_distinct").asBoolean()) {
            for (Channel c : channels.values()) {
                if (!c.open() && c.info.path("is_distinct").asBoolean() && c.members.keySet().equals(new HashSet<>(ids))) {
                    return channelJson(c, me);
                }
            }
        }
        Channel c = channel(createChannel("group", body.path("name").asText(""), body.path("custom_type").asText(""), ids));
        c.info.put("is_distinct", body.path("is_distinct").asBoolean());
        c.info.put("cover_url", body.path("cover_url").asText(""));
        c.info.put("data", body.path("data").asText(""));
        for (String to : ids) {
            if (!to.equals(me)) {
                event(to, "JOIN", c, users.get(to));
            }
        }
        return channelJson(c, me);
    }

    /** Messages around a time (ms): up to prev before it, up to next after it (not the one at it), oldest first. */
    private ObjectNode history(Channel c, String me, Map<String, String> q) {
        long ts = Long.parseLong(q.getOrDefault("ts", String.valueOf(Long.MAX_VALUE)));
        int prev = Integer.parseInt(q.getOrDefault("prev", "20"));
        int next = Integer.parseInt(q.getOrDefault("next", "0"));
        String sender = q.get("sender");
        List<ObjectNode> before = new ArrayList<>();
        List<ObjectNode> after = new ArrayList<>();
        Set<String> blockedByMe = blocks.getOrDefault(me, Set.of());
        for (ObjectNode m : c.messages) {
            String from = m.path("user").path("user_id").asText();
            if ((sender != null && !sender.equals(from)) || blockedByMe.contains(from) || m.path("created_at").asLong() == ts) {
                continue;
            }
            (m.path("created_at").asLong() < ts ? before : after).add(m);
        }
        ObjectNode reply = nodes.objectNode();
        ArrayNode list = reply.putArray("messages");
        before.subList(Math.max(0, before.size() - prev), before.size()).forEach(list::add);
        after.subList(0, Math.min(next, after.size())).forEach(list::add);
        return reply;
    }

    private ObjectNode addMessage(Channel c, String from, ObjectNode sent) {
        // Messages to an open channel are accepted here from any user, even one who has not
        // entered it and so is not among its participants; Sendbird accepts messages in an open
        // channel only from a user who has entered it. A group channel still needs the sender in
        // its members, and invited members count.
        if (!c.open() && !c.members.containsKey(from)) {
            throw new BackendStandIn.Failure(403, "Not a member of the channel.", "400108");
        }
        ObjectNode m = nodes.objectNode();
        m.put("message_id", messageIds++);
        m.put("channel_url", c.info.path("channel_url").asText());
        m.put("channel_type", c.info.path("channel_type").asText());
        m.put("created_at", Math.max(System.currentTimeMillis(),
                c.messages.isEmpty() ? 0 : c.messages.get(c.messages.size() - 1).path("created_at").asLong() + 1));
        m.set("user", users.get(from));
        m.put("req_id", sent.path("req_id").asText(""));
        m.put("custom_type", sent.path("custom_type").asText(""));
        m.put("data", sent.path("data").asText(""));
        if (sent.hasNonNull("file")) {
            String id = UUID.randomUUID().toString();
            files.put(id, Base64.getDecoder().decode(sent.get("file").asText()));
            m.put("type", "FILE");
            ObjectNode file = m.putObject("file");
            file.put("url", backend.getUrl() + "chat/files/" + id);
            file.put("name", sent.path("name").asText(""));
            file.put("type", sent.path("file_type").asText(""));
            file.put("size", files.get(id).length);
        } else {
            m.put("type", "MESG");
            m.put("message", sent.path("message").asText());
        }
        c.messages.add(m);
        c.read.put(from, m.path("created_at").asLong());
        for (String to : audience(c, from, m)) {
            event(to, "MESG", c, m);
        }
        return m;
    }

    /** Who hears of a message: the channel's joined members or participants but the sender and those who blocked them. */
    private List<String> audience(Channel c, String sender, ObjectNode m) {
        String from = m.path("user").path("user_id").asText();
        List<String> to = new ArrayList<>();
        for (String id : c.open() ? c.participants : c.members.keySet()) {
            if (!id.equals(sender) && (c.open() || c.members.get(id).equals("joined"))
                    && !blocks.getOrDefault(id, Set.of()).contains(from)) {
                to.add(id);
            }
        }
        return to;
    }

    private void changed(Channel c, String except) {
        for (String to : c.members.keySet()) {
            if (!to.equals(except)) {
                event(to, "CHNG", c, null);
            }
        }
    }

    private void event(String to, String type, Channel c, ObjectNode payload) {
        ObjectNode e = nodes.objectNode();
        e.put("seq", ++seq);
        e.put("cat", type);
        e.set("channel", channelJson(c, to));
        if (payload != null) {
            e.set("payload", payload);
        }
        events.add(new Object[]{to, e});
        notifyAll();
    }

    /** The user's events after a point; waits up to a second for one. With after < 0, only the latest point. */
    private ObjectNode events(String me, long after) throws InterruptedException {
        ObjectNode reply = nodes.objectNode();
        ArrayNode list = reply.putArray("events");
        if (after < 0) {
            reply.put("last", seq);
            return reply;
        }
        long end = System.currentTimeMillis() + 1000;
        while (true) {
            for (Object[] e : events) {
                ObjectNode n = (ObjectNode) e[1];
                if (e[0].equals(me) && n.path("seq").asLong() > after) {
                    list.add(n);
                }
            }
            long left = end - System.currentTimeMillis();
            if (list.size() > 0 || left <= 0) {
                break;
            }
            wait(left);
        }
        reply.put("last", seq);
        return reply;
    }

    private ObjectNode channelJson(Channel c, String viewer) {
        ObjectNode j = c.info.deepCopy();
        ArrayNode members = j.putArray("members");
        Set<String> blockedByViewer = blocks.getOrDefault(viewer, Set.of());
        for (Map.Entry<String, String> m : c.members.entrySet()) {
            ObjectNode u = users.get(m.getKey()).deepCopy();
            u.put("state", m.getValue());
            u.put("is_blocked_by_me", blockedByViewer.contains(m.getKey()));
            members.add(u);
        }
        j.put("member_count", c.members.size());
        j.put("participant_count", c.participants.size());
        if (!c.messages.isEmpty()) {
            j.set("last_message", c.messages.get(c.messages.size() - 1));
        }
        j.put("unread_message_count", unread(c, viewer));
        j.put("push_trigger_option", c.push.getOrDefault(viewer, "default"));
        ObjectNode read = j.putObject("read_receipt");
        c.read.forEach(read::put);
        ArrayNode typing = j.putArray("typing");
        c.typing.forEach(typing::add);
        return j;
    }

    private int unread(Channel c, String viewer) {
        long since = c.read.getOrDefault(viewer, 0L);
        return (int) c.messages.stream().filter(m -> m.path("created_at").asLong() > since
                && !m.path("user").path("user_id").asText().equals(viewer)).count();
    }

    private ArrayNode userList(Set<String> ids) {
        ArrayNode list = nodes.arrayNode();
        ids.stream().map(users::get).forEach(list::add);
        return list;
    }

    private Channel channel(String url) {
        Channel c = channels.get(url);
        if (c == null) {
            throw new BackendStandIn.Failure(404, "Channel not found: " + url, "400201");
        }
        return c;
    }

    private ObjectNode message(Channel c, long id) {
        return c.messages.stream().filter(m -> m.path("message_id").asLong() == id).findFirst()
                .orElseThrow(() -> new BackendStandIn.Failure(404, "Message not found: " + id, "400201"));
    }

    /** GET /chat/files/{id}: the stored bytes of a file message. */
    void serveFile(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().replaceAll(".*/", "");
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(id);
        }
        ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }
}
