package com.wellara.conn.engine;

import com.wellara.conn.core.uint.UInt32;

/**
 * The connection's parameters from the app's session.
 */
public final class ConnParamsFactory {
    private ConnParamsFactory() {
    }

    public static UInt32 create(long apkSession) {
        return UInt32.of(apkSession);
    }
}
