package com.wellara.conn.core.handler.heartbeat;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.handler.login.LoginResultEvent;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sends a heartbeat every period once logged in, until the channel drops; each reply is fired as a
 * HeartbeatEvent with its round-trip time. Each beat is timed by the period in force
 * (ConnectionManager's), so a config change reaches a running connection at its next beat.
 */
public class Heartbeat implements ConnStateObserver {
    private static final String TAG = "Heartbeat";
    private final Connection conn;
    private final UInt16 cmd;
    private ScheduledFuture<?> future;
    private volatile long sendTime;

    public Heartbeat(Connection conn, int periodInSeconds, UInt16 cmd) {
        this.conn = conn;
        this.cmd = cmd;
    }

    @Override
    public void onUserEvent(Object event) {
        if (event instanceof LoginResultEvent && ((LoginResultEvent) event).success) {
            synchronized (this) {
                ConnUtils.cancelFuture(future);
                scheduleBeat();
            }
        }
    }

    private void scheduleBeat() {
        future = ConnectionManager.executorService().schedule(this::beat,
                ConnectionManager.getHeartbeatPeriodInSeconds(), TimeUnit.SECONDS);
    }

    private void beat() {
        synchronized (this) {
            // This beat's future was cancelled (cancel interrupts) while it was starting: the
            // channel dropped or a new login scheduled its own beats.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            scheduleBeat();
        }
        sendTime = ConnUtils.nowInMills();
        conn.send(conn.create(cmd), new Connection.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int reason, Throwable cause) {
                ConnLog.e(TAG, "heartbeat send fail: " + reason, cause);
            }
        });
    }

    @Override
    public void onChannelRead(InkeProtocol msg) {
        if (cmd.equals(msg.cmd)) {
            conn.fireUserEvent(new HeartbeatEvent(ConnUtils.nowInMills() - sendTime));
        }
    }

    @Override
    public synchronized void onChannelInActive() {
        ConnUtils.cancelFuture(future);
    }

    @Override
    public synchronized void onShutdown() {
        ConnUtils.cancelFuture(future);
    }
}
