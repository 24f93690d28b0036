// Stand-in for the long connection's HTTP side: the connection config poll (/time/getconfig),
// which hands out the gateway stand-in's address, the HTTP backup urls and timeouts, and the
// HTTP backup itself (/conn/backup): it takes a posted SUBSCRIBE frame and answers with the
// topic's messages newer than the frame's local-max-id, as frames.
package stubserver;

import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.codec.Decoder;
import com.wellara.conn.core.codec.Encoder;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConnApi {
    /** The heartbeat the config hands out, in seconds (-Dconn.heartbeat=N; tests may change it). */
    public static volatile int heartbeatInterval = Integer.getInteger("conn.heartbeat", 30);
    /** How long the config poll holds its answer, in ms (tests may set it). */
    public static volatile long configDelay;

    private ConnApi() {
    }

    static void install(LocalServer s) {
        s.route("/time/getconfig", request -> {
            try {
                Thread.sleep(configDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return LocalServer.Response.json(200, config(s));
        });
        s.route("/conn/backup", ConnApi::backup);
    }

    private static String config(LocalServer s) {
        try {
            return new JSONObject()
                .put("dm_error", 0)
                .put("single_ips", new JSONArray().put(Gateway.get().address()))
                .put("single_backup_uri", new JSONArray().put(s.address() + "/conn/backup"))
                .put("connect_timeout", 5)
                .put("handshake_timeout", 10)
                .put("login_timeout", 10)
                .put("heartbeat_interval", heartbeatInterval)
                .put("subscribe_timeout", 10)
                .put("backup_connect_timeout", 5)
                .put("backup_read_timeout", 5)
                .toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static LocalServer.Response backup(LocalServer.Request request) {
        try {
            InkeProtocol subscribe = new Decoder().decode(null, Unpooled.wrappedBuffer(request.body));
            JSONObject body = new JSONObject(new String(subscribe.body, StandardCharsets.UTF_8));
            long localMaxId = new JSONObject(subscribe.headerInJson).optLong("local-max-id");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (InkeProtocol m : Gateway.get().messagesAfter(body.getString("topic"), localMaxId)) {
                out.write(new Encoder().encode(m).array());
            }
            return new LocalServer.Response(200, "application/octet-stream", out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
