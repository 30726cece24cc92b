// Local stand-in for the S3 file store the send flow uploads card media to (path-style: /files/{bucket}/{key});
// not the real service. Single PUTs (plain or aws-chunked bodies) and multipart uploads are kept in memory.
package galvetro.cardsnacks.stubserver;

import galvetro.cardsnacks.stubserver.StubServer.Fail;
import galvetro.cardsnacks.stubserver.StubServer.Reply;
import galvetro.cardsnacks.stubserver.StubServer.Request;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class FileStore {
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> multipart = new ConcurrentHashMap<>();

    /** The stored "{bucket}/{key}" for a full path or for a key alone; null if none. */
    private String stored(String key) {
        if (objects.containsKey(key)) return key;
        for (String k : objects.keySet()) if (k.endsWith("/" + key)) return k;
        return null;
    }

    byte[] get(String key) {
        String k = stored(key);
        return k == null ? null : objects.get(k);
    }

    Set<String> keys() { return new TreeSet<>(objects.keySet()); }

    /** path = "{bucket}/{key}". */
    Reply handle(Request r, String path) {
        path = path.replaceAll("^/+", "");
        if (path.indexOf('/') <= 0) throw s3Error(404, "NoSuchKey", "Give a bucket and a key");
        String uploadId = r.query.get("uploadId");
        switch (r.method) {
            case "PUT": {
                byte[] body = isAwsChunked(r) ? unchunk(r.body) : r.body;
                if (uploadId != null) {
                    TreeMap<Integer, byte[]> parts = multipart.get(uploadId);
                    if (parts == null) throw s3Error(404, "NoSuchUpload", uploadId);
                    parts.put(Integer.parseInt(r.query.get("partNumber")), body);
                } else {
                    objects.put(path, body);
                    String type = r.headers.getFirst("Content-Type");
                    types.put(path, type != null ? type : StubServer.contentType(path));
                }
                return Reply.bytes(200, null, null).header("ETag", "\"" + md5(body) + "\"");
            }
            case "POST": {
                String bucket = path.substring(0, path.indexOf('/')), key = path.substring(path.indexOf('/') + 1);
                if (r.query.containsKey("uploads")) {
                    String id = UUID.randomUUID().toString();
                    multipart.put(id, new TreeMap<Integer, byte[]>());
                    return xml("<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + key + "</Key><UploadId>" + id
                            + "</UploadId></InitiateMultipartUploadResult>");
                }
                TreeMap<Integer, byte[]> parts = uploadId == null ? null : multipart.remove(uploadId);
                if (parts == null) throw s3Error(404, "NoSuchUpload", String.valueOf(uploadId));
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] part : parts.values()) all.write(part, 0, part.length);
                objects.put(path, all.toByteArray());
                types.put(path, StubServer.contentType(path));
                return xml("<CompleteMultipartUploadResult><Location>" + StubServer.FILES + path + "</Location><Bucket>" + bucket
                        + "</Bucket><Key>" + key + "</Key><ETag>\"" + md5(all.toByteArray()) + "-" + parts.size()
                        + "\"</ETag></CompleteMultipartUploadResult>");
            }
            case "DELETE":
                if (uploadId != null) multipart.remove(uploadId);
                else objects.remove(path);
                return Reply.bytes(204, null, null);
            case "GET":
            case "HEAD": {
                String k = stored(path);   // also when the link left the bucket out
                if (k == null) throw s3Error(404, "NoSuchKey", "The specified key does not exist.");
                return Reply.bytes(200, types.get(k), objects.get(k)).header("ETag", "\"" + md5(objects.get(k)) + "\"");
            }
            default:
                throw s3Error(405, "MethodNotAllowed", r.method);
        }
    }

    private static boolean isAwsChunked(Request r) {
        String sha = r.headers.getFirst("x-amz-content-sha256"), enc = r.headers.getFirst("Content-Encoding");
        return sha != null && sha.startsWith("STREAMING-") || enc != null && enc.contains("aws-chunked");
    }

    /** Decodes "hex-size;chunk-signature=...\r\n data \r\n" chunks up to the empty last one. */
    static byte[] unchunk(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < b.length) {
            int eol = i;
            while (eol + 1 < b.length && !(b[eol] == '\r' && b[eol + 1] == '\n')) eol++;
            String head = new String(b, i, eol - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            i = eol + 2;
            if (size == 0) break;
            out.write(b, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply xml(String body) {
        return Reply.bytes(200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static Fail s3Error(int status, String code, String message) {
        return new S3Fail(status, code, message);
    }

    /** S3 answers errors in XML; StubServer turns this into that body. */
    static final class S3Fail extends Fail {
        final String code;
        S3Fail(int status, String code, String message) { super(status, message); this.code = code; }
        @Override Reply reply() {
            Reply x = xml("<Error><Code>" + code + "</Code><Message>" + getMessage() + "</Message></Error>");
            return Reply.bytes(status, x.type, x.bytes);
        }
    }
}
