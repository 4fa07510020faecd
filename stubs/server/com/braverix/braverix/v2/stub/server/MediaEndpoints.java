/*
 * Stands in for the backend's upload and verification endpoints (logic/api/UploadApi.kt and
 * VerificationApi.kt) and for the image host behind image_base_url: POST upload (multipart part
 * "upload"), GET uploads/{name}, user/generate-verification, user/verification-picture,
 * user/check-verification-status and user/complete-apple-pay (the server side of a purchase).
 */
package com.braverix.braverix.v2.stub.server;

import com.braverix.braverix.v2.stub.server.BackendStandIn.Call;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static com.braverix.braverix.v2.stub.server.BackendStandIn.error;
import static com.braverix.braverix.v2.stub.server.BackendStandIn.fieldError;
import static com.braverix.braverix.v2.stub.server.BackendStandIn.ok;
import static com.braverix.braverix.v2.stub.server.BackendStandIn.records;

final class MediaEndpoints {
    private MediaEndpoints() {}

    static void register(BackendStandIn s) {
        Store store = s.store;
        s.api("POST", "upload", true, c -> {
            Part part = part(c, "upload");
            if (part == null || part.bytes.length == 0) throw error(400, "ERR_INVALID_PARAMS");
            String name = "uploads/" + store.newId() + extension(part.fileName, part.contentType);
            store.uploads.put(name, new Store.Upload(part.bytes, part.contentType, c.caller.id));
            return records(Store.JSON.createObjectNode().put("filename", name));
        });
        s.root("GET", "uploads/{name}", false, c -> {
            Store.Upload u = store.uploads.get("uploads/" + c.param("name"));
            if (u == null) throw error(404, "ERR_NOT_FOUND");
            return new BackendStandIn.Reply(200, u.contentType, u.bytes);
        });
        s.api("GET", "user/generate-verification", true, c -> {
            // The number of fingers the user must hold up in the verification photo.
            c.caller.verificationFingers = 1 + Store.randomInt(3);
            return records(IntNode.valueOf(c.caller.verificationFingers));
        });
        s.api("PUT", "user/verification-picture", true, c -> {
            String filename = c.required("filename").replaceFirst("^/", "");
            Store.Upload upload = store.uploads.get(filename);
            if (upload == null || !upload.ownerId.equals(c.caller.id)) {
                throw fieldError("filename", "upload", filename, "No upload named " + filename);
            }
            c.caller.verificationPicture = filename;
            return ok();
        });
        s.api("GET", "user/check-verification-status", true, c -> {
            ObjectNode o = Store.JSON.createObjectNode().put("user_id", c.caller.id).put("is_verified", c.caller.verified);
            return records(o);
        });
        s.api("PUT", "user/complete-apple-pay", true, c -> {
            if (!c.json().path("payment_hash").asBoolean(false)) throw error(400, "ERR_INVALID_PARAMS");
            if (!s.paymentsAccepted()) throw error(402, "ERR_PAYMENT_NOT_COMPLETED");
            c.caller.paid = true;
            // A paid verification picture waits for review.
            if (c.caller.verificationPicture != null) c.caller.verified = 2;
            return ok();
        });
    }

    private static String extension(String fileName, String contentType) {
        if (fileName != null && fileName.matches(".*\\.[A-Za-z0-9]{1,5}")) return fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
        if (contentType != null && contentType.startsWith("image/png")) return ".png";
        return ".jpg";
    }

    static final class Part {
        String fileName, contentType = "application/octet-stream";
        byte[] bytes;
    }

    /** The named part of a multipart/form-data body, or null. */
    static Part part(Call c, String wanted) {
        String type = c.header("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/")) throw error(400, "ERR_INVALID_PARAMS");
        int b = type.indexOf("boundary=");
        if (b < 0) throw error(400, "ERR_INVALID_PARAMS");
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] raw = c.raw;
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            int next = indexOf(raw, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(raw, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            int end = next - 2; // the CRLF before the delimiter
            part.bytes = Arrays.copyOfRange(raw, headersEnd + 4, Math.max(headersEnd + 4, end));
            if (wanted.equals(name)) return part;
            pos = next;
        }
        return null;
    }

    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
