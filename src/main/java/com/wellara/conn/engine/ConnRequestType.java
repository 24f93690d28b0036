package com.wellara.conn.engine;

/**
 * How a ConnRequest is sent.
 */
public enum ConnRequestType {
    /** Sent once: a failure is final. */
    SEND_WITHOUT_RETRY
}
