/*
 * Stands in for the backend's chat endpoints (logic/api/ChatService.kt): the caller's groups,
 * a group's messages (oldest first), sending, creating a group, inviting, leaving, deleting a
 * conversation and correcting a message.
 */
package com.braverix.braverix.v2.stub.server;

import com.braverix.braverix.v2.stub.server.BackendStandIn.Call;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.time.Instant;
import java.util.LinkedHashSet;
import java.util.Set;

import static com.braverix.braverix.v2.stub.server.BackendStandIn.error;
import static com.braverix.braverix.v2.stub.server.BackendStandIn.ok;
import static com.braverix.braverix.v2.stub.server.BackendStandIn.records;

final class ChatEndpoints {
    private ChatEndpoints() {}

    static void register(BackendStandIn s) {
        Store store = s.store;
        s.api("GET", "message_group/mine", true, c -> {
            ArrayNode list = Store.JSON.createArrayNode();
            for (Store.Group g : store.groups.values()) {
                if (g.users.contains(c.caller.id)) list.add(store.groupJson(g, c.caller));
            }
            return records(list);
        });
        s.api("POST", "message_group", true, c -> {
            Set<String> ids = userIds(store, c);
            ids.remove(c.caller.id);
            if (ids.isEmpty()) throw error(400, "ERR_INVALID_PARAMS");
            for (String id : ids) {
                if (store.blockedBetween(c.caller, store.users.get(id))) throw error(403, "ERR_INVALID_USER");
            }
            // A one-to-one conversation is kept once: asking again gives the same group.
            if (ids.size() == 1) {
                for (Store.Group g : store.groups.values()) {
                    if (g.users.size() == 2 && g.users.contains(c.caller.id) && g.users.containsAll(ids)) {
                        return records(store.groupJson(g, c.caller));
                    }
                }
            }
            Store.Group g = new Store.Group();
            g.id = store.newId();
            g.users.add(c.caller.id);
            g.users.addAll(ids);
            store.groups.put(g.id, g);
            return records(store.groupJson(g, c.caller));
        });
        s.api("PUT", "message_group/{groupId}/add", true, c -> {
            Store.Group g = memberGroup(store, c);
            for (String id : userIds(store, c)) if (!g.users.contains(id)) g.users.add(id);
            return records(store.groupJson(g, c.caller));
        });
        s.api("DELETE", "message_group/{groupId}", true, c -> {
            Store.Group g = memberGroup(store, c);
            if (c.json().path("leave").asBoolean(false)) {
                g.users.remove(c.caller.id);
                if (!g.users.isEmpty()) return ok();
            }
            for (Store.Message m : g.messages) store.messages.remove(m.id);
            store.groups.remove(g.id);
            return ok();
        });
        s.api("GET", "message/{groupId}/{from}", true, c -> {
            Store.Group g = memberGroup(store, c);
            int from;
            try {
                from = Integer.parseInt(c.param("from"));
            } catch (NumberFormatException e) {
                throw error(400, "ERR_INVALID_PARAMS");
            }
            // Oldest first, from the given offset; reading marks the others' messages as read.
            ArrayNode list = Store.JSON.createArrayNode();
            Instant now = Instant.now();
            for (Store.Message m : g.messages.subList(Math.min(Math.max(0, from), g.messages.size()), g.messages.size())) {
                list.add(store.messageJson(m, c.caller));
                if (!m.userId.equals(c.caller.id)) m.readBy.putIfAbsent(c.caller.id, now);
            }
            return records(list);
        });
        s.api("POST", "message/{groupId}", true, c -> {
            Store.Group g = memberGroup(store, c);
            String content = c.text("content");
            if (content == null || content.isBlank()) throw error(400, "ERR_INVALID_PARAMS");
            // In a one-to-one conversation a block either way stops new messages.
            for (String id : g.users) {
                Store.User other = store.users.get(id);
                if (g.users.size() == 2 && other != null && store.blockedBetween(c.caller, other)) throw error(403, "ERR_INVALID_USER");
            }
            Store.Message m = new Store.Message();
            m.id = store.newId();
            m.groupId = g.id;
            m.userId = c.caller.id;
            m.content = content;
            g.messages.add(m);
            store.messages.put(m.id, m);
            return records(store.messageJson(m, c.caller));
        });
        s.api("POST", "message/{messageId}/correction", true, c -> {
            Store.Message m = store.messages.get(c.param("messageId"));
            if (m == null) throw error(404, "ERR_INVALID_PARAMS");
            Store.Group g = store.groups.get(m.groupId);
            if (g == null || !g.users.contains(c.caller.id)) throw error(403, "ERR_INVALID_USER");
            String correction = c.text("correction");
            if (correction == null || correction.isBlank()) throw error(400, "ERR_INVALID_PARAMS");
            m.correction = correction;
            m.correctionAuthor = c.caller.id;
            return records(store.messageJson(m, c.caller));
        });
    }

    /** The group in the path, which the caller must belong to. */
    private static Store.Group memberGroup(Store store, Call c) {
        Store.Group g = store.groups.get(c.param("groupId"));
        if (g == null) throw error(404, "ERR_INVALID_PARAMS");
        if (!g.users.contains(c.caller.id)) throw error(403, "ERR_INVALID_USER");
        return g;
    }

    /** The "users" list of the body; each must be a known user. */
    private static Set<String> userIds(Store store, Call c) {
        JsonNode users = c.json().get("users");
        if (users == null || !users.isArray()) throw error(400, "ERR_INVALID_PARAMS");
        Set<String> ids = new LinkedHashSet<>();
        for (JsonNode n : users) {
            if (!store.users.containsKey(n.asText())) throw error(404, "ERR_INVALID_USER");
            ids.add(n.asText());
        }
        return ids;
    }
}
