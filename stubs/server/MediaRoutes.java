// Stand-in API server (see ApiServer): upload tokens (taketoken), uploads in place of Qiniu's cloud
// (POST qiniu/upload?key=K&token=T, raw bytes; reply {"key":K}) and the files served at GET media/{key}.
package server;

import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import server.ApiServer.HttpError;
import server.ApiServer.Raw;

public class MediaRoutes implements ApiServer.Routes {
    public final Set<String> tokens = new HashSet<>();
    public final Map<String, byte[]> files = new HashMap<>();

    @Override
    public void register(ApiServer s) {
        s.route("GET", "api/v3/taketoken", r -> {
            r.requireUser();
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            return o;
        });
        s.route("POST", "qiniu/upload", r -> {
            String key = r.str("key");
            // Unlike Qiniu, where a missing key lets the server name the file by its hash, a
            // missing key is refused here, and tokens are random strings checked only for
            // membership, never expiring.
            if (key == null || !tokens.contains(r.str("token"))) {
                throw new HttpError(401, qiniuError(key == null ? "key missing" : "bad token"));
            }
            files.put(key, r.body);
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            return o;
        });
        s.route("GET", "media/{key+}", r -> {
            byte[] bytes = files.get(r.var("key"));
            if (bytes == null) throw new HttpError(404, qiniuError("no such file"));
            String type = URLConnection.guessContentTypeFromName(r.var("key"));
            return new Raw(type != null ? type : "application/octet-stream", bytes);
        });
    }

    private static JsonObject qiniuError(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        return o;
    }
}
