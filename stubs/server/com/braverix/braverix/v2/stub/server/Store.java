/*
 * Stands in for the backend's database: users, session tokens, blocks, chat groups and messages,
 * comments, uploaded files and the known cities, all held in memory. Also renders them as the JSON
 * the app reads (snake_case; User, ChatUser, ChatGroup, ChatMessage in model/api), with dates as
 * ISO instants and points as GeoJSON. Another user's message comes translated by Debian's apertium.
 */
package com.braverix.braverix.v2.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Lang {
        final String name;
        final int level;
        Lang(String name, int level) { this.name = name; this.level = level; }
    }

    static final class User {
        String id, name, screenName, email, username, passwordHash, salt, meAbout, city, country;
        String facebookId, profilePic, deviceId, deviceModel, osVersion, osType;
        final String[] photos = new String[6];
        LocalDate dateOfBirth;
        Double lat, lon;
        List<Lang> learning = new ArrayList<>(), spoken = new ArrayList<>();
        ArrayNode facebookInterests;
        boolean profileSaved, paid;
        Instant completeSignup, lastActive, created = Instant.now();
        int verified, verificationFingers;
        String verificationPicture;
        final Set<String> blocked = new LinkedHashSet<>();
        final Set<String> pushTokens = new LinkedHashSet<>();
        String resetToken;
    }

    static final class City {
        final String id, name, country, type;
        final double lat, lon;
        City(String id, String name, String country, String type, double lat, double lon) {
            this.id = id; this.name = name; this.country = country; this.type = type; this.lat = lat; this.lon = lon;
        }
    }

    static final class Message {
        String id, groupId, userId, content, correctionAuthor, correction;
        Instant createdAt = Instant.now();
        final Map<String, Instant> readBy = new HashMap<>();
    }

    static final class Group {
        String id;
        final List<String> users = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
    }

    static final class Comment {
        String id, userId, targetId, text;
        Instant date = Instant.now();
    }

    static final class Upload {
        final byte[] bytes;
        final String contentType, ownerId;
        Upload(byte[] bytes, String contentType, String ownerId) { this.bytes = bytes; this.contentType = contentType; this.ownerId = ownerId; }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Message> messages = new HashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    /** apertium's output by mode and text, since a message is read many times. */
    private final Map<String, String> translations = new HashMap<>();
    final List<String> sentResetEmails = new ArrayList<>();
    final List<City> cities = List.of(
            new City("worldwide", "Worldwide", null, "worldwide", 0, 0),
            new City("madrid", "Madrid", "Spain", "city", 40.4168, -3.7038),
            new City("barcelona", "Barcelona", "Spain", "city", 41.3874, 2.1686),
            new City("london", "London", "United Kingdom", "city", 51.5072, -0.1276),
            new City("paris", "Paris", "France", "city", 48.8566, 2.3522),
            new City("berlin", "Berlin", "Germany", "city", 52.5200, 13.4050),
            new City("rome", "Rome", "Italy", "city", 41.9028, 12.4964),
            new City("new-york", "New York", "United States", "city", 40.7128, -74.0060),
            new City("mexico-city", "Mexico City", "Mexico", "city", 19.4326, -99.1332),
            new City("buenos-aires", "Buenos Aires", "Argentina", "city", -34.6037, -58.3816),
            new City("tokyo", "Tokyo", "Japan", "city", 35.6762, 139.6503));
    private final long startSeconds = Instant.now().getEpochSecond();
    private long sequence = 0;

    /** A 24-hex-digit id: the start time in seconds, then a counter. */
    String newId() { return String.format("%08x%016x", startSeconds, ++sequence); }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static int randomInt(int bound) { return RANDOM.nextInt(bound); }

    User newUser() {
        User u = new User();
        u.id = newId();
        users.put(u.id, u);
        return u;
    }

    String newSession(User u) {
        String token = randomHex(24);
        tokens.put(token, u.id);
        return token;
    }

    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : d) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void setPassword(User u, String password) {
        u.salt = randomHex(8);
        u.passwordHash = hash(u.salt, password);
    }

    boolean checkPassword(User u, String password) {
        return u.passwordHash != null && u.passwordHash.equals(hash(u.salt, password));
    }

    User byEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    /** One of the two has blocked the other. */
    boolean blockedBetween(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    City cityById(String id) {
        for (City c : cities) if (c.id.equals(id)) return c;
        return null;
    }

    /** The nearest known city within 100 km, or null. */
    City nearestCity(double lat, double lon) {
        City best = null;
        double bestKm = 100;
        for (City c : cities) {
            if (!c.type.equals("city")) continue;
            double km = distanceKm(lat, lon, c.lat, c.lon);
            if (km <= bestKm) { best = c; bestKm = km; }
        }
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- JSON rendering ----

    static String date(Instant i) { return i == null ? null : i.truncatedTo(ChronoUnit.MILLIS).toString(); }

    static String date(LocalDate d) { return d == null ? null : d + "T00:00:00Z"; }

    static ArrayNode langs(List<Lang> list) {
        ArrayNode a = JSON.createArrayNode();
        for (Lang l : list) a.addObject().put("name", l.name).put("level", l.level);
        return a;
    }

    /** The full user; the email and the session token only go to the user themself. */
    ObjectNode userJson(User u, User viewer, String viewerToken) {
        boolean self = viewer != null && viewer.id.equals(u.id);
        ObjectNode o = JSON.createObjectNode();
        o.put("_id", u.id).put("name", u.name).put("screen_name", u.screenName);
        o.put("email", self ? u.email : null).put("username", u.username);
        o.put("date_of_birth", date(u.dateOfBirth)).put("profile_pic", u.profilePic);
        o.put("is_profile_pic_animated", false).put("is_verified", u.verified);
        for (int i = 0; i < 6; i++) o.put("photo" + (i + 1), u.photos[i]);
        o.put("city", u.city).put("country", u.country).put("me_about", u.meAbout);
        if (u.lat != null) {
            o.putObject("lastknown_location").put("type", "Point").putArray("coordinates").add(u.lon).add(u.lat);
        } else {
            o.putNull("lastknown_location");
        }
        o.set("languages_learning", langs(u.learning));
        o.set("languages_spoken", langs(u.spoken));
        o.set("facebook_interests", u.facebookInterests);
        o.put("has_setup_profile", u.profileSaved);
        o.put("complete_signup", date(u.completeSignup)).put("lastactive", date(u.lastActive));
        o.put("token", self ? viewerToken : null);
        return o;
    }

    /** The short user form kept with chats (ChatUser); both spellings of the is_ flags are sent. */
    ObjectNode chatUserJson(String userId) {
        User u = users.get(userId);
        ObjectNode o = JSON.createObjectNode().put("_id", userId);
        if (u == null) return o;
        o.put("screen_name", u.screenName).put("name", u.name).put("profile_pic", u.profilePic != null ? u.profilePic : u.photos[0]);
        o.put("is_profile_pic_animated", false).put("profile_pic_animated", false);
        o.put("is_verified", u.verified).put("verified", u.verified);
        o.put("city", u.city).put("country", u.country);
        return o;
    }

    ObjectNode messageJson(Message m, User viewer) {
        ObjectNode o = JSON.createObjectNode().put("_id", m.id);
        o.set("user", chatUserJson(m.userId));
        o.put("content", m.content);
        if (m.correction != null) {
            ObjectNode c = o.putObject("correction");
            c.set("author", chatUserJson(m.correctionAuthor));
            c.put("content", m.correction);
        } else {
            o.putNull("correction");
        }
        o.put("translated_message", m.userId.equals(viewer.id) ? null : translation(m.content, users.get(m.userId), viewer));
        o.put("_created_at", date(m.createdAt));
        o.put("read_at", date(m.readBy.get(viewer.id)));
        o.put("group", m.groupId);
        return o;
    }

    /**
     * [text] by [sender] in the reader's first spoken language, by Debian's apertium, from the first
     * language the sender speaks that the reader learns (else the sender's first). Null where the
     * two are the same or no apertium mode serves them.
     */
    private String translation(String text, User sender, User reader) {
        if (sender == null || sender.spoken.isEmpty() || reader.spoken.isEmpty()) return null;
        String from = sender.spoken.get(0).name, to = reader.spoken.get(0).name;
        for (Lang l : sender.spoken) {
            if (reader.learning.stream().anyMatch(r -> r.name.equals(l.name))) { from = l.name; break; }
        }
        if (from.equals(to)) return null;
        String mode = new Locale(from).getISO3Language() + "-" + new Locale(to).getISO3Language();
        return translations.computeIfAbsent(mode + "\n" + text, k -> {
            try {
                Process p = new ProcessBuilder("apertium", "-u", mode).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                try (var in = p.getOutputStream()) { in.write(text.getBytes(StandardCharsets.UTF_8)); }
                String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
                return p.waitFor() == 0 && !out.isEmpty() ? out : null;
            } catch (IOException | InterruptedException e) {
                return null; // no apertium here
            }
        });
    }

    ObjectNode groupJson(Group g, User viewer) {
        ObjectNode o = JSON.createObjectNode().put("_id", g.id);
        if (g.messages.isEmpty()) o.putNull("last_message");
        else o.set("last_message", messageJson(g.messages.get(g.messages.size() - 1), viewer));
        ArrayNode a = o.putArray("users");
        for (String id : g.users) a.add(chatUserJson(id));
        return o;
    }

    ObjectNode commentJson(Comment c) {
        User author = users.get(c.userId);
        ObjectNode o = JSON.createObjectNode().put("_id", c.id).put("user_id", c.userId).put("target_id", c.targetId);
        o.put("name", author == null ? null : author.name).put("screen_name", author == null ? null : author.screenName);
        o.put("profile_pic", author == null ? null : (author.profilePic != null ? author.profilePic : author.photos[0]));
        o.put("date", date(c.date)).put("comment", c.text);
        return o;
    }

    static String text(JsonNode body, String field) {
        JsonNode n = body == null ? null : body.get(field);
        return n == null || n.isNull() ? null : n.asText();
    }
}
