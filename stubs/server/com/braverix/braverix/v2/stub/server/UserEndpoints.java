/*
 * Stands in for the backend's user endpoints (logic/api/MyUserService.kt and UsersService.kt):
 * get and delete a user, push token, profile, languages, location, photos,
 * active locations, searches near a point and by location, blocked users.
 */
package com.braverix.braverix.v2.stub.server;

import com.braverix.braverix.v2.stub.server.BackendStandIn.Call;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.braverix.braverix.v2.stub.server.BackendStandIn.error;
import static com.braverix.braverix.v2.stub.server.BackendStandIn.fieldError;
import static com.braverix.braverix.v2.stub.server.BackendStandIn.ok;
import static com.braverix.braverix.v2.stub.server.BackendStandIn.records;

final class UserEndpoints {
    static final int PAGE_SIZE = 20;

    private UserEndpoints() {}

    static void register(BackendStandIn s) {
        Store store = s.store;
        s.api("GET", "user/blocked-users", true, c -> {
            ArrayNode list = Store.JSON.createArrayNode();
            for (String id : c.caller.blocked) {
                Store.User u = store.users.get(id);
                if (u != null) list.addObject().set("user", store.userJson(u, c.caller, c.token));
            }
            return records(list);
        });
        s.api("POST", "user/blocked-users/{userId}", true, c -> {
            Store.User other = existing(store, c.param("userId"));
            if (other == c.caller) throw error(400, "ERR_INVALID_PARAMS");
            c.caller.blocked.add(other.id);
            return ok();
        });
        s.api("DELETE", "user/blocked-users/{userId}", true, c -> {
            c.caller.blocked.remove(c.param("userId"));
            ObjectNode o = Store.JSON.createObjectNode();
            ArrayNode ids = o.putArray("blocked_users");
            for (String id : c.caller.blocked) ids.addObject().put("user", id);
            return records(o);
        });
        s.api("PUT", "user/registertoken", true, c -> {
            c.caller.pushTokens.add(c.required("deviceToken"));
            return ok();
        });
        s.api("POST", "user/save-profile", true, c -> {
            Store.User u = c.caller;
            String name = c.text("name"), screenName = c.text("screen_name"), about = c.text("me_about");
            if (name == null || screenName == null || about == null) throw error(400, "ERR_INVALID_PARAMS");
            u.name = name;
            u.screenName = screenName;
            u.meAbout = about;
            u.dateOfBirth = parseDate(c.text("date_of_birth"));
            u.profileSaved = true;
            ObjectNode o = Store.JSON.createObjectNode().put("name", u.name).put("screen_name", u.screenName);
            o.put("date_of_birth", Store.date(u.dateOfBirth)).put("me_about", u.meAbout);
            return records(o);
        });
        s.api("POST", "user/save-languages", true, c -> {
            List<Store.Lang> spoken = langs(c.json().get("languages_spoken"));
            List<Store.Lang> learning = langs(c.json().get("languages_learning"));
            c.caller.spoken = spoken;
            c.caller.learning = learning;
            ObjectNode o = Store.JSON.createObjectNode();
            o.set("languages_spoken", Store.langs(spoken));
            o.set("languages_learning", Store.langs(learning));
            o.put("has_set_languages", !spoken.isEmpty() && !learning.isEmpty());
            return records(o);
        });
        s.api("POST", "user/save-location", true, c -> {
            double lat, lon;
            try {
                lat = Double.parseDouble(c.required("lat"));
                lon = Double.parseDouble(c.required("lng"));
            } catch (NumberFormatException e) {
                throw error(400, "ERR_INVALID_PARAMS");
            }
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw error(400, "ERR_INVALID_PARAMS");
            placeUser(store, c.caller, lat, lon);
            return records(store.userJson(c.caller, c.caller, c.token));
        });
        s.api("POST", "user/save-photos", true, c -> {
            Store.User u = c.caller;
            Iterator<Map.Entry<String, JsonNode>> fields = c.json().fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> f = fields.next();
                String value = f.getValue().isNull() || f.getValue().asText().isBlank() ? null : f.getValue().asText();
                if (value != null && !value.startsWith("http") && !store.uploads.containsKey(value.replaceFirst("^/", ""))) {
                    throw fieldError(f.getKey(), "upload", value, "No upload named " + value);
                }
                if (f.getKey().equals("profile_pic")) {
                    u.profilePic = value;
                } else if (f.getKey().matches("photo[1-6]")) {
                    int i = f.getKey().charAt(5) - '1';
                    // The first photo is the profile picture unless one was set apart.
                    if (i == 0 && (u.profilePic == null || u.profilePic.equals(u.photos[0]))) u.profilePic = value;
                    u.photos[i] = value;
                } else {
                    throw error(400, "ERR_INVALID_PARAMS");
                }
            }
            ObjectNode o = Store.JSON.createObjectNode().put("profile_pic", u.profilePic);
            for (int i = 0; i < 6; i++) o.put("photo" + (i + 1), u.photos[i]);
            return records(o);
        });
        s.api("GET", "location/location_active", true, c -> {
            ArrayNode list = Store.JSON.createArrayNode();
            for (Store.City city : store.cities) {
                int count = 0;
                for (Store.User u : store.users.values()) {
                    if (u.completeSignup != null && (city.type.equals("worldwide") || city.name.equals(u.city))) count++;
                }
                if (count == 0 && !city.type.equals("worldwide")) continue;
                ObjectNode o = list.addObject().put("_id", city.id).put("user_count", count).putNull("picture");
                o.put("type", city.type).put("name", city.name);
                o.put("description", city.country == null ? "People from all over the world" : city.name + ", " + city.country);
            }
            return records(list);
        });
        s.api("GET", "user/search/{lat}/{lon}", true, c -> {
            double lat, lon;
            try {
                lat = Double.parseDouble(c.param("lat"));
                lon = Double.parseDouble(c.param("lon"));
            } catch (NumberFormatException e) {
                throw error(400, "ERR_INVALID_PARAMS");
            }
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : visibleTo(store, c.caller)) if (u.lat != null) found.add(u);
            found.sort(Comparator.comparingDouble(u -> Store.distanceKm(lat, lon, u.lat, u.lon)));
            return page(store, c, found);
        });
        s.api("GET", "user/search_location/{locationId}", true, c -> {
            Store.City city = store.cityById(c.param("locationId"));
            if (city == null) throw error(404, "ERR_INVALID_PARAMS");
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : visibleTo(store, c.caller)) {
                if (city.type.equals("worldwide") || city.name.equals(u.city)) found.add(u);
            }
            found.sort(Comparator.comparing((Store.User u) -> u.lastActive == null ? Instant.EPOCH : u.lastActive).reversed());
            return page(store, c, found);
        });
        s.api("GET", "user/{userId}", true, c -> {
            Store.User u = existing(store, c.param("userId"));
            if (u != c.caller && u.blocked.contains(c.caller.id)) throw error(404, "ERR_INVALID_USER");
            return records(store.userJson(u, c.caller, c.token));
        });
        s.api("DELETE", "user/{userId}", true, c -> {
            Store.User u = existing(store, c.param("userId"));
            if (u != c.caller) throw error(403, "ERR_INVALID_USER");
            deleteUser(store, u);
            return ok();
        });
    }

    static Store.User existing(Store store, String id) {
        Store.User u = store.users.get(id);
        if (u == null) throw error(404, "ERR_INVALID_USER");
        return u;
    }

    /** Sets the user's last known point and, from the nearest known city, their city and country. */
    static void placeUser(Store store, Store.User u, double lat, double lon) {
        u.lat = lat;
        u.lon = lon;
        Store.City city = store.nearestCity(lat, lon);
        u.city = city == null ? null : city.name;
        u.country = city == null ? null : city.country;
    }

    /** Signed-up users other than the caller, with no block either way. */
    private static List<Store.User> visibleTo(Store store, Store.User caller) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            if (u != caller && u.completeSignup != null && !store.blockedBetween(u, caller)) list.add(u);
        }
        return list;
    }

    private static BackendStandIn.Reply page(Store store, Call c, List<Store.User> users) {
        int page;
        try {
            page = Integer.parseInt(c.query.getOrDefault("page", "0"));
        } catch (NumberFormatException e) {
            throw error(400, "ERR_INVALID_PARAMS");
        }
        List<ObjectNode> all = new ArrayList<>();
        for (Store.User u : users) all.add(store.userJson(u, c.caller, c.token));
        return BackendStandIn.paged(all, page, PAGE_SIZE);
    }

    private static List<Store.Lang> langs(JsonNode node) {
        if (node == null || !node.isArray()) throw error(400, "ERR_INVALID_PARAMS");
        List<Store.Lang> list = new ArrayList<>();
        for (JsonNode l : node) {
            String name = Store.text(l, "name");
            int level = l.path("level").asInt(0);
            if (name == null || name.isBlank() || level < 1 || level > 4) throw error(400, "ERR_INVALID_PARAMS");
            list.add(new Store.Lang(name, level));
        }
        return list;
    }

    /** A date of birth as a zoned date-time, a local date or empty (none). */
    static LocalDate parseDate(String text) {
        if (text == null || text.isBlank()) return null;
        try {
            return OffsetDateTime.parse(text).toLocalDate();
        } catch (RuntimeException e) {
            try {
                return LocalDate.parse(text.length() >= 10 ? text.substring(0, 10) : text);
            } catch (RuntimeException e2) {
                throw error(400, "ERR_INVALID_PARAMS");
            }
        }
    }

    private static void deleteUser(Store store, Store.User u) {
        store.users.remove(u.id);
        store.tokens.values().removeIf(id -> id.equals(u.id));
        for (Store.User other : store.users.values()) other.blocked.remove(u.id);
        store.comments.values().removeIf(cm -> cm.userId.equals(u.id) || cm.targetId.equals(u.id));
        Iterator<Store.Group> groups = store.groups.values().iterator();
        while (groups.hasNext()) {
            Store.Group g = groups.next();
            if (g.users.remove(u.id) && g.users.size() < 2) {
                for (Store.Message m : g.messages) store.messages.remove(m.id);
                groups.remove();
            }
        }
    }
}
