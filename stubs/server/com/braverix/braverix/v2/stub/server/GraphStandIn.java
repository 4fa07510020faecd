/*
 * Stands in for the Facebook Graph API (facebook_graph_url) as the Facebook sign-in stand-in uses
 * it: GET me?fields=...&access_token=... answers the account (model/api/FbUserInfo.kt with
 * FbPictureBox/FbPicture), GET me/likes answers an FbLikesBox (FacebookInterest items, FbPaging.next
 * for the next page). A wrong token gives 401 with a Graph error.
 */
package com.braverix.braverix.v2.stub.server;

import com.braverix.braverix.v2.stub.server.BackendStandIn.Call;
import com.braverix.braverix.v2.stub.server.BackendStandIn.Reply;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

final class GraphStandIn {
    /** The one account of the Facebook stand-in. */
    static final class Account {
        final String id, name, email, token;
        final List<String[]> likes; // id, name, created_time
        Account(String id, String name, String email, String token, List<String[]> likes) {
            this.id = id; this.name = name; this.email = email; this.token = token; this.likes = likes;
        }
    }

    static final Account ACCOUNT = new Account("100000000000001", "Alex Standin", "alex.standin@example.com",
            "standin-facebook-token", Arrays.asList(
            new String[]{"200000000000001", "Learning Languages", "2018-06-01T12:00:00+0000"},
            new String[]{"200000000000002", "Travel", "2018-09-15T08:30:00+0000"},
            new String[]{"200000000000003", "Spanish Cinema", "2019-01-20T19:45:00+0000"},
            new String[]{"200000000000004", "Jazz", "2019-02-11T21:10:00+0000"}));

    static Account accountFor(String token) { return ACCOUNT.token.equals(token) ? ACCOUNT : null; }

    private final BackendStandIn server;
    private final String pictureName;

    GraphStandIn(BackendStandIn server) {
        this.server = server;
        // The account's profile picture, drawn once and served as an upload.
        pictureName = "uploads/fb-" + ACCOUNT.id + ".jpg";
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3b5998));
        g.fillRect(0, 0, 100, 100);
        g.setColor(Color.WHITE);
        g.fillOval(30, 15, 40, 40);
        g.fillOval(15, 60, 70, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Graph points picture.data.url at Facebook's own image host, while here it points at this
        // server's uploads.
        server.store.uploads.put(pictureName, new Store.Upload(out.toByteArray(), "image/jpeg", ACCOUNT.id));
    }

    Reply handle(Call c, String path) {
        Account account = accountFor(c.query.get("access_token"));
        if (account == null) return graphError(401, "Invalid OAuth access token.", "OAuthException", 190);
        if (path.equals("me")) {
            // name is always added here, while Graph returns only the requested fields plus id.
            ObjectNode o = Store.JSON.createObjectNode().put("id", account.id).put("name", account.name);
            for (String f : c.query.getOrDefault("fields", "id,name").split(",")) {
                // Modifiers such as .type(large) or {...} are dropped, so the picture is always
                // 100x100 whatever size was asked for.
                String field = f.trim().replaceFirst("[.{].*$", "");
                if (field.equals("email")) o.put("email", account.email);
                if (field.equals("picture")) {
                    o.putObject("picture").putObject("data").put("height", 100).put("width", 100)
                            .put("is_silhouette", false).put("url", server.baseUrl + pictureName);
                }
            }
            return BackendStandIn.json(200, o);
        }
        if (path.equals("me/likes")) {
            int after;
            try {
                after = Integer.parseInt(c.query.getOrDefault("after", "0"));
            } catch (NumberFormatException e) {
                return graphError(400, "Invalid cursor", "GraphMethodException", 100);
            }
            return BackendStandIn.json(200, likes(account, after));
        }
        return graphError(404, "Unknown path components: /" + path, "OAuthException", 2500);
    }

    /** One page of likes (Graph's 25) starting at the given position, with paging.next while more remain. */
    private ObjectNode likes(Account account, int from) {
        ObjectNode box = Store.JSON.createObjectNode();
        ArrayNode data = box.putArray("data");
        int end = Math.min(account.likes.size(), Math.max(0, from) + 25);
        for (int i = Math.max(0, from); i < end; i++) {
            String[] like = account.likes.get(i);
            data.addObject().put("id", like[0]).put("name", like[1]).put("created_time", like[2]);
        }
        // Graph's paging also carries cursors.before and cursors.after with opaque cursor strings,
        // while here only next is given, with a plain numeric offset as after.
        ObjectNode paging = box.putObject("paging");
        if (end < account.likes.size()) {
            paging.put("next", server.baseUrl + "graph/me/likes?access_token="
                    + URLEncoder.encode(account.token, StandardCharsets.UTF_8) + "&after=" + end);
        }
        return box;
    }

    private static Reply graphError(int status, String message, String type, int code) {
        ObjectNode o = Store.JSON.createObjectNode();
        o.putObject("error").put("message", message).put("type", type).put("code", code).put("fbtrace_id", Store.randomHex(6));
        return BackendStandIn.json(status, o);
    }
}
