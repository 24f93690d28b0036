// Stand-in for the long-connection gateway: a small server on 127.0.0.1 speaking the InkeProtocol
// frames of com.wellara.conn.core (its Encoder/Decoder). It answers the handshake (with its gid),
// the login, heartbeats, business messages (an ack carrying the message's msgid, unless
// answer is off) and subscribe requests; it pushes messages to a logged-in uid and publishes topic
// messages to the channels subscribed to them. Every frame it receives is kept in `received`.
package stubserver;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.codec.Decoder;
import com.wellara.conn.core.codec.Encoder;
import com.wellara.conn.core.constant.Basic;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.constant.Mark;
import com.wellara.conn.core.constant.ResCode;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class Gateway {
    private static Gateway sInstance;

    public final String gid = "gw-1";
    /** Every frame received, in order. */
    public final List<InkeProtocol> received = Collections.synchronizedList(new ArrayList<>());
    /** Whether business messages (COMMON) get an answer. */
    public volatile boolean answer = true;
    /** A business message (JSON text) to send ahead of the next SUBSCRIBE reply, as one may come at any time. */
    public volatile String aheadOfSubscribeReply;

    private final NioEventLoopGroup group = new NioEventLoopGroup(1);
    private final Map<Channel, Long> logins = new ConcurrentHashMap<>();
    private final Map<Channel, Set<String>> topics = new ConcurrentHashMap<>();
    /** Topic messages published so far: id, topic, text. */
    private final List<Object[]> history = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong nextMsgId = new AtomicLong();
    private Channel server;
    private int port;

    public static synchronized Gateway get() {
        if (sInstance == null) {
            sInstance = new Gateway();
            sInstance.start();
        }
        return sInstance;
    }

    /** "127.0.0.1:port" */
    public String address() {
        return "127.0.0.1:" + port;
    }

    /** Listens (again, on the same port once it has one). */
    public synchronized void start() {
        if (server != null) {
            return;
        }
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new Encoder(), new Decoder(), new Handler());
                    }
                }).bind("127.0.0.1", port).syncUninterruptibly().channel();
        port = ((InetSocketAddress) server.localAddress()).getPort();
    }

    /** Stops listening and drops every client. */
    public synchronized void stop() {
        if (server == null) {
            return;
        }
        server.close().syncUninterruptibly();
        server = null;
        for (Channel ch : new ArrayList<>(logins.keySet())) {
            ch.close().syncUninterruptibly();
        }
        for (Channel ch : new ArrayList<>(topics.keySet())) {
            ch.close().syncUninterruptibly();
        }
    }

    /** The frames received with that cmd. */
    public List<InkeProtocol> received(UInt16 cmd) {
        List<InkeProtocol> list = new ArrayList<>();
        synchronized (received) {
            for (InkeProtocol p : received) {
                if (p.cmd.equals(cmd)) list.add(p);
            }
        }
        return list;
    }

    /** The uids logged in now. */
    public List<Long> loggedIn() {
        return new ArrayList<>(logins.values());
    }

    /** Pushes the text to the uid's channels; with needAck the client must acknowledge. */
    public void push(long uid, String text, boolean needAck) {
        for (Map.Entry<Channel, Long> e : logins.entrySet()) {
            if (e.getValue() == uid) {
                InkeProtocol p = frame(Cmd.PUSH, UInt32.of(0), ResCode.SUCCESS, "{}", text);
                p.basic = needAck ? Basic.SINGLE_PUSH_RESPONSE : Basic.NORMAL;
                e.getKey().writeAndFlush(p);
            }
        }
    }

    /** Sends a business message (JSON text) to the uid's channels. */
    public void message(long uid, String text) {
        for (Map.Entry<Channel, Long> e : logins.entrySet()) {
            if (e.getValue() == uid) {
                e.getKey().writeAndFlush(frame(Cmd.COMMON, UInt32.of(0), ResCode.SUCCESS, "{}", text));
            }
        }
    }

    /** Publishes a message (JSON text) to the channels subscribed to the topic. */
    public void publish(String topic, String text) {
        long id = nextMsgId.incrementAndGet();
        history.add(new Object[]{id, topic, text});
        for (Map.Entry<Channel, Set<String>> e : topics.entrySet()) {
            if (e.getValue().contains(topic)) {
                e.getKey().writeAndFlush(topicMessage(id, text));
            }
        }
    }

    /** The topic's messages newer than localMaxId, as frames. */
    public List<InkeProtocol> messagesAfter(String topic, long localMaxId) {
        List<InkeProtocol> list = new ArrayList<>();
        synchronized (history) {
            for (Object[] m : history) {
                if (m[1].equals(topic) && (Long) m[0] > localMaxId) {
                    list.add(topicMessage((Long) m[0], (String) m[2]));
                }
            }
        }
        return list;
    }

    private InkeProtocol topicMessage(long id, String text) {
        return frame(Cmd.COMMON, UInt32.of(0), ResCode.SUCCESS, "{\"msg-id\":" + id + "}", text);
    }

    private static InkeProtocol frame(UInt16 cmd, UInt32 seq, UInt16 rescode, String header, String text) {
        InkeProtocol p = new InkeProtocol();
        p.basic = Basic.NORMAL;
        p.version = ConnectionManager.PROTOCOL_VERSION;
        p.cmd = cmd;
        p.session = UInt32.of(0);
        p.seq = seq;
        p.uid = UInt32.of(0);
        p.rescode = rescode;
        p.mark = Mark.MARK_WITH_HEADER;
        p.headerInJson = header;
        p.text = text;
        return p;
    }

    private final class Handler extends SimpleChannelInboundHandler<InkeProtocol> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol in) throws Exception {
            in.text = new String(in.body, StandardCharsets.UTF_8);
            received.add(in);
            Channel ch = ctx.channel();
            UInt16 cmd = in.cmd;
            if (cmd.equals(Cmd.HANDSHAKE)) {
                ch.writeAndFlush(frame(cmd, in.seq, ResCode.SUCCESS, "{}", "{\"gid\":\"" + gid + "\"}"));
            } else if (cmd.equals(Cmd.LOGIN)) {
                logins.put(ch, new JSONObject(in.headerInJson).getLong("long-uid"));
                ch.writeAndFlush(frame(cmd, in.seq, ResCode.SUCCESS, "{}", ""));
            } else if (cmd.equals(Cmd.HEART_BEAT_USER_CONNECTION)) {
                ch.writeAndFlush(frame(cmd, in.seq, ResCode.SUCCESS, "{}", ""));
            } else if (cmd.equals(Cmd.COMMON) && answer) {
                JSONObject bus = new JSONObject(in.text).optJSONObject("bus_buf");
                JSONObject reply = new JSONObject().put("b", new JSONObject().put("ev", "c.ack"))
                        .put("gid", gid).put("msgid", bus == null ? "" : bus.optString("msgid")).put("echo", bus);
                ch.writeAndFlush(frame(cmd, in.seq, ResCode.SUCCESS, "{}", reply.toString()));
            } else if (cmd.equals(Cmd.SUBSCRIBE)) {
                JSONObject req = new JSONObject(in.text);
                String ahead = aheadOfSubscribeReply;
                aheadOfSubscribeReply = null;
                if (ahead != null) ch.writeAndFlush(frame(Cmd.COMMON, UInt32.of(0), ResCode.SUCCESS, "{}", ahead));
                String topic = req.getString("topic");
                Set<String> set = topics.computeIfAbsent(ch, c -> ConcurrentHashMap.newKeySet());
                boolean subscribe = req.getInt("action") != (1 << 9);
                if (subscribe) set.add(topic); else set.remove(topic);
                ch.writeAndFlush(frame(cmd, in.seq, ResCode.SUCCESS, "{}", req.toString()));
                if (subscribe) {
                    long localMaxId = new JSONObject(in.headerInJson).optLong("local-max-id");
                    for (InkeProtocol m : messagesAfter(topic, localMaxId)) ch.writeAndFlush(m);
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            logins.remove(ctx.channel());
            topics.remove(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
