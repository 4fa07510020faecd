/*
 * Stands in for the backend's profile comments: comment/user/{userId} and comment/{commentId}
 * (logic/api/CommentsService.kt), and the post of a new comment that
 * viewController/people/WriteCommentActivity.kt posts through NetworkService to the API's
 * "/v1/comment" with the JSON body {"from","to","message"}.
 */
package com.braverix.braverix.v2.stub.server;

import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.List;

import static com.braverix.braverix.v2.stub.server.BackendStandIn.error;
import static com.braverix.braverix.v2.stub.server.BackendStandIn.ok;
import static com.braverix.braverix.v2.stub.server.BackendStandIn.records;

final class CommentEndpoints {
    private CommentEndpoints() {}

    static void register(BackendStandIn s) {
        Store store = s.store;
        s.api("GET", "comment/user/{userId}", true, c -> {
            Store.User target = UserEndpoints.existing(store, c.param("userId"));
            // The comments written on this user's profile, newest first, without blocked authors.
            List<Store.Comment> list = new ArrayList<>();
            for (Store.Comment cm : store.comments.values()) {
                Store.User author = store.users.get(cm.userId);
                if (cm.targetId.equals(target.id) && author != null && !store.blockedBetween(author, c.caller)) list.add(0, cm);
            }
            ArrayNode records = Store.JSON.createArrayNode();
            for (Store.Comment cm : list) records.add(store.commentJson(cm));
            return records(records);
        });
        s.api("DELETE", "comment/{commentId}", true, c -> {
            Store.Comment cm = store.comments.get(c.param("commentId"));
            if (cm == null) throw error(404, "ERR_INVALID_PARAMS");
            // The author, or the user whose profile it is on, may remove it.
            if (!cm.userId.equals(c.caller.id) && !cm.targetId.equals(c.caller.id)) throw error(403, "ERR_INVALID_USER");
            store.comments.remove(cm.id);
            return ok();
        });
        s.api("POST", "v1/comment", true, c -> {
            String from = c.text("from"), to = c.text("to"), message = c.text("message");
            if (from != null && !from.equals(c.caller.id)) throw error(403, "ERR_INVALID_USER");
            if (to == null || message == null || message.isBlank()) throw error(400, "ERR_INVALID_PARAMS");
            Store.User target = UserEndpoints.existing(store, to);
            if (store.blockedBetween(c.caller, target)) throw error(403, "ERR_INVALID_USER");
            Store.Comment cm = new Store.Comment();
            cm.id = store.newId();
            cm.userId = c.caller.id;
            cm.targetId = target.id;
            cm.text = message;
            store.comments.put(cm.id, cm);
            return records(store.commentJson(cm));
        });
    }
}
