/*
 * OSS V1 signing adds sub-resource query parameters such as ?acl or ?uploads to the signed
 * resource. This stub signs only /bucket/key and leaves the query out.
 */
package stub.server;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Alibaba OSS and its STS token service. The hosts and the token URL come from the
 * app's own src/main/res/values/strings_oss.xml; the buckets from stubs/server/data/oss.json.
 * GET on the token URL issues temporary credentials. The OSS SDK sends "endpoint/bucket/key"
 * (path style: a ".example" endpoint is no OSS host), signed with OSS V1 (HMAC-SHA1 with the
 * issued secret), which is checked. Public reads on "bucket.image-host/key[!style]" need no
 * signature. Objects are kept in memory; errors answer OSS's XML {Code, Message}.
 */
public final class OssRoutes implements Routes {

    /** A stored object. */
    public static final class StoredObject {
        public final byte[] data;
        public final String contentType;
        public final String etag;
        public final Date lastModified = new Date();

        StoredObject(byte[] data, String contentType) throws Exception {
            this.data = data;
            this.contentType = contentType;
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) md5.append(String.format("%02X", b));
            this.etag = md5.toString();
        }
    }

    private static final class Credential {
        final String secret;
        final String securityToken;
        final long expires;

        Credential(String secret, String securityToken, long expires) {
            this.secret = secret;
            this.securityToken = securityToken;
            this.expires = expires;
        }
    }

    private final Map<String, String> strings = new LinkedHashMap<>();
    private List<String> buckets;
    private final Map<String, Credential> credentials = new ConcurrentHashMap<>();
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        try {
            String xml = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.oss.strings",
                    "src/main/res/values/strings_oss.xml"))), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<string name=\"(\\w+)\"[^>]*>([^<]*)</string>").matcher(xml);
            while (m.find()) strings.put(m.group(1), m.group(2).trim());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> config = StubServer.data("oss.json");
        @SuppressWarnings("unchecked") List<String> names = (List<String>) config.get("buckets");
        buckets = names;
        server.get(URI.create(strings.get("urls_get_oss_sts_token")).getPath(), r -> token());
        String endpoint = URI.create(strings.get("oss_endpoint")).getHost();
        for (String base : new String[]{endpoint, strings.get("oss_image_base_host"), strings.get("oss_file_base_host")}) {
            server.host(base, r -> object(r, r.host.equals(base) ? null : r.host.substring(0, r.host.length() - base.length() - 1)));
        }
    }

    /** The stored object, or null. */
    public StoredObject get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    private Map<String, Object> token() {
        String accessKeyId = "STS." + UUID.randomUUID().toString().replace("-", "");
        Credential c = new Credential(UUID.randomUUID().toString(), UUID.randomUUID().toString(), System.currentTimeMillis() + 3600_000L);
        credentials.put(accessKeyId, c);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("accessKeyId", accessKeyId);
        answer.put("accessKeySecret", c.secret);
        answer.put("securityToken", c.securityToken);
        answer.put("expiration", iso.format(new Date(c.expires)));
        answer.put("endpoint", strings.get("oss_endpoint"));
        return answer;
    }

    /** bucket: the host's first label on a bucket host; on the endpoint itself the path's first part. */
    private StubServer.Reply object(StubServer.Request r, String bucket) throws Exception {
        String key = r.path.substring(1);
        if (bucket == null && key.indexOf('/') > 0) {
            bucket = key.substring(0, key.indexOf('/'));
            key = key.substring(bucket.length() + 1);
        }
        String auth = r.header("Authorization");
        // Any GET without a signature is served here for every listed bucket. OSS allows anonymous
        // reads only where the bucket or object ACL is public-read.
        if (auth != null) {
            Matcher m = Pattern.compile("OSS ([^:]+):(.+)").matcher(auth);
            Credential c = m.matches() ? credentials.get(m.group(1)) : null;
            if (c == null) return error(r, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
            if (c.expires < System.currentTimeMillis()) return error(r, 403, "SecurityTokenExpired", "The security token you provided has expired.");
            if (!c.securityToken.equals(r.header("x-oss-security-token"))) return error(r, 403, "InvalidSecurityToken", "The security token you provided is invalid.");
            if (bucket == null || !sign(c.secret, r, bucket, key).equals(m.group(2))) {
                return error(r, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
            }
        } else if (bucket == null || !r.method.equals("GET")) {
            return error(r, 403, "AccessDenied", "You have no right to access this object.");
        }
        if (!buckets.contains(bucket)) return error(r, 404, "NoSuchBucket", "The specified bucket does not exist.");
        // Only PUT and GET are served here, and every other method, HEAD and DELETE included, gets
        // 405. OSS supports HEAD and DELETE on objects.
        switch (r.method) {
            case "PUT":
                String type = r.header("Content-Type");
                // The body is stored without being checked against a Content-MD5 header. OSS
                // verifies that header when it is sent and rejects a mismatch.
                StoredObject stored = new StoredObject(r.body(), type == null ? "application/octet-stream" : type);
                objects.put(bucket + "/" + key, stored);
                return new StubServer.Reply(200, null, new byte[0]).header("ETag", "\"" + stored.etag + "\"")
                        .header("x-oss-request-id", requestId());
            case "GET":
                StoredObject o = get(bucket, key);
                int bang = key.lastIndexOf('!');
                // "key!style": the image style the app asks for; the stand-in serves the original image
                if (o == null && bang > 0 && key.substring(bang + 1).equals(strings.get("oss_image_default_style"))) {
                    o = get(bucket, key.substring(0, bang));
                }
                if (o == null) return error(r, 404, "NoSuchKey", "The specified key does not exist.");
                SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
                return new StubServer.Reply(200, o.contentType, o.data).header("ETag", "\"" + o.etag + "\"")
                        .header("Last-Modified", rfc822.format(o.lastModified)).header("x-oss-request-id", requestId());
            default:
                return error(r, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    /** OSS V1: VERB, Content-MD5, Content-Type, Date, sorted x-oss- headers, then /bucket/key. */
    private static String sign(String secret, StubServer.Request r, String bucket, String key) throws Exception {
        StringBuilder sb = new StringBuilder(r.method).append('\n');
        for (String h : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            String v = r.header(h);
            sb.append(v == null ? "" : v.trim()).append('\n');
        }
        Map<String, String> ossHeaders = new TreeMap<>();
        for (String name : r.headers().keySet()) {
            if (name.toLowerCase().startsWith("x-oss-")) ossHeaders.put(name.toLowerCase(), r.header(name).trim());
        }
        for (Map.Entry<String, String> e : ossHeaders.entrySet()) sb.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        sb.append('/').append(bucket).append('/').append(key);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static String requestId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
    }

    private static StubServer.Reply error(StubServer.Request r, int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + requestId() + "</RequestId>\n  <HostId>" + r.host + "</HostId>\n</Error>\n";
        return new StubServer.Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }
}
