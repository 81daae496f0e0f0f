// Stand-in for the ezy.boost.update library's UpdateManager (not served by any registry): only the members this app calls.
// check() fetches the check URL off the main thread; system property "lamp.update.url" (scheme://host[:port]) replaces
// the URL's origin, keeping path and query.
package ezy.boost.update;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

/**
 * check() starts a daemon thread that fetches the set URL, parses the JSON reply and compares its
 * versionName with the versionName query parameter of that URL. The stub only writes the result to
 * the log, while the ezy.boost.update library goes on to prompt the user and download the offered
 * package. Any failure, such as no URL, a non-200 status or a body that is not JSON, ends in one
 * log line, and nothing is passed back to the caller.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";
    static final String URL_PROPERTY = "lamp.update.url";
    private static final int TIMEOUT_MS = 10000;

    private static volatile boolean debuggable;
    private static volatile String checkUrl;
    private static volatile String channel;

    public static void setDebuggable(boolean isDebuggable) {
        debuggable = isDebuggable;
    }

    public static void setUrl(String url, String channelName) {
        checkUrl = url;
        channel = channelName;
    }

    public static void check(Context context) {
        final String url = checkUrl;
        if (url == null || url.isEmpty()) {
            Log.w(TAG, "check skipped: no url set");
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                runCheck(url);
            }
        }, "UpdateManager-check");
        t.setDaemon(true);
        t.start();
    }

    static void runCheck(String configuredUrl) {
        try {
            String target = effectiveUrl(configuredUrl);
            if (debuggable) {
                Log.d(TAG, "checking " + target + " (channel " + channel + ")");
            }
            String body = fetch(target);
            JSONObject json = new JSONObject(body);
            boolean hasUpdate = json.optBoolean("hasUpdate", false);
            String offered = json.optString("versionName", "");
            String current = queryParameter(target, "versionName");
            if (hasUpdate && !offered.isEmpty() && current != null && compareVersions(offered, current) > 0) {
                Log.i(TAG, "update available: " + offered + " (installed " + current + ")");
            } else if (hasUpdate && !offered.isEmpty() && current == null) {
                Log.i(TAG, "update offered: " + offered + " (installed version unknown)");
            } else {
                Log.i(TAG, "no newer version (offered " + (offered.isEmpty() ? "none" : offered)
                        + ", installed " + current + ")");
            }
        } catch (Exception e) {
            Log.w(TAG, "update check failed: " + e, e);
        }
    }

    /** The configured URL with its scheme, host and port replaced by system property lamp.update.url when set. */
    static String effectiveUrl(String configuredUrl) throws Exception {
        String override = System.getProperty(URL_PROPERTY);
        if (override == null || override.trim().isEmpty()) {
            return configuredUrl;
        }
        URI original = new URI(configuredUrl);
        String base = override.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        StringBuilder sb = new StringBuilder(base);
        String path = original.getRawPath();
        if (path != null && !path.isEmpty()) {
            if (!path.startsWith("/")) {
                sb.append('/');
            }
            sb.append(path);
        }
        if (original.getRawQuery() != null) {
            sb.append('?').append(original.getRawQuery());
        }
        return sb.toString();
    }

    private static String fetch(String target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + target);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    static String queryParameter(String url, String name) throws Exception {
        String query = new URI(url).getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (decode(key).equals(name)) {
                return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    /** Compares dotted numeric versions part by part (missing parts count as 0; non-digits end a part). */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            long va = i < pa.length ? numericPart(pa[i]) : 0;
            long vb = i < pb.length ? numericPart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long numericPart(String part) {
        long v = 0;
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            v = v * 10 + (c - '0');
            if (v > Long.MAX_VALUE / 20) {
                break;
            }
        }
        return v;
    }
}
