package com.wellara.conn;

import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.codec.UnzipBody;
import com.wellara.conn.core.handler.uniq.UniqueInboundHandler;
import com.wellara.conn.core.handler.uniq.UniqueOutboundHandler;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.push.Push;
import com.wellara.facade.config.ConnTimeManager;

import io.netty.channel.ChannelPipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The connection's settings (installed by InKeConnFacade) and the factory of its Connection.
 */
public final class ConnectionManager {
    public static final UInt16 PROTOCOL_VERSION = UInt16.of(1);

    private static final ScheduledExecutorService sExecutor = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "conn-executor");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger sNextIp = new AtomicInteger();
    private static final List<ConnStateObserver> sObservers = new CopyOnWriteArrayList<>();
    private static volatile UInt32 sApkSession = UInt32.of(0);
    private static volatile List<ConnSocketAddress> sHosts = new ArrayList<>();
    private static volatile AtomInfoProvider sAtomInfoProvider = () -> "{}";
    private static volatile long sDeadLinkTimeInSec = Long.MAX_VALUE;

    /** The atom info sent with the login (JSON). */
    public interface AtomInfoProvider {
        String get();
    }

    private ConnectionManager() {
    }

    /**
     * A Connection for the uid: the core pipeline plus unzip and de-duplication, logged in after
     * the handshake, with the installed observers and Push attached.
     */
    public static Connection create(UInt64 uid) {
        Connection conn = new Connection(uid, PROTOCOL_VERSION) {
            {
                registerConnStateObserver(login);
            }

            @Override
            protected void assembleOutboundPipeline(ChannelPipeline p) {
                p.addLast("inke-unique-out", new UniqueOutboundHandler(getUnique()));
            }

            @Override
            protected void assembleInBondPipeline(ChannelPipeline p) {
                p.addLast("inke-unzip", new UnzipBody(this));
                p.addLast("inke-unique-in", new UniqueInboundHandler(getUnique()));
            }
        };
        for (ConnStateObserver observer : sObservers) {
            conn.registerConnStateObserver(observer);
        }
        conn.registerConnStateObserver(Push.getInstance().attachConnection(conn));
        return conn;
    }

    public static ScheduledExecutorService executorService() {
        return sExecutor;
    }

    public static void addConnStateObserver(ConnStateObserver observer) {
        sObservers.add(observer);
    }

    public static void setApkSession(UInt32 session) {
        sApkSession = session;
    }

    public static UInt32 getApkSession() {
        return sApkSession;
    }

    public static void setAtomInfoProvider(AtomInfoProvider provider) {
        sAtomInfoProvider = provider;
    }

    public static String getAtomInfo() {
        return sAtomInfoProvider.get();
    }

    /** The gateway addresses the next connects go through, in turn. */
    public static void setHosts(List<ConnSocketAddress> hosts) {
        sHosts = new ArrayList<>(hosts);
    }

    /** The next gateway address in turn, or null when none is known. */
    public static ConnSocketAddress getNextIp() {
        List<ConnSocketAddress> hosts = sHosts;
        if (hosts.isEmpty()) {
            return null;
        }
        return hosts.get(Math.floorMod(sNextIp.getAndIncrement(), hosts.size()));
    }

    public static int getConnectTimeoutInMills() {
        return ConnTimeManager.ConnectTimeout.get() * 1000;
    }

    public static long getHandshakeTimeoutInMills() {
        return ConnTimeManager.HandshakeTimeout.get() * 1000L;
    }

    public static long getLoginTimeoutInMills() {
        return ConnTimeManager.LoginTimeout.get() * 1000L;
    }

    /**
     * The period of the next heartbeat: the config's, but no longer than a third of the dead-link
     * time the current channel was built with, so a longer period waits for the next connect.
     */
    public static int getHeartbeatPeriodInSeconds() {
        return (int) Math.min(ConnTimeManager.HeartbeatInterval.get(), sDeadLinkTimeInSec / 3);
    }

    /** A channel with nothing read for this long (three heartbeats) is closed; read at each connect. */
    public static long getDeadLinkTimeInSec() {
        return sDeadLinkTimeInSec = ConnTimeManager.HeartbeatInterval.get() * 3L;
    }

    public static long getSubscribeTimeoutInMills() {
        return ConnTimeManager.SubscribeTimeout.get() * 1000L;
    }
}
