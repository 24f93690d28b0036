package com.wellara.conn.engine;

import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.facade.InKeConnFacade;

/**
 * The running connection's state and its observers (see ConnEngine).
 */
public final class ConnService {
    public static final ConnService INSTANCE = new ConnService();

    private ConnService() {
    }

    /** Whether a connection exists and its channel is up. */
    public boolean isAvailable() {
        Connection conn = InKeConnFacade.getInstance().getLauncher().getConn();
        return conn != null && conn.isChannelActive();
    }

    public void addConnStateObserver(ConnStateObserver observer) {
        ConnEngine.create().addConnStateObserver(observer);
    }

    public void removeConnStateObserver(ConnStateObserver observer) {
        ConnEngine.create().removeConnStateObserver(observer);
    }
}
