package com.wellara.conn.engine;

import com.wellara.conn.adapter.ConnAdapter;
import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.conn.extend.send.Callback;

import org.json.JSONObject;

/**
 * The long connection's messages, start and stop, subscriptions (ConnAdapter).
 */
public final class MsgCenter {
    /** Takes the outcome of a message sent without a callback. */
    private static final Callback NONE = new Callback() {
        @Override
        public void onFail(int code, Throwable cause) {
        }

        @Override
        public void onSuccess(JSONObject object) {
        }
    };

    private MsgCenter() {
    }

    /** Messages whose b.ev is "module.method" ("*" matches any). */
    public static void registerObserver(String module, String method, MsgObserver observer) {
        ConnAdapter.registerMsgObserver(module, method, observer);
    }

    public static void unregisterObserver(MsgObserver observer) {
        ConnAdapter.unRegisterMsgObserver(observer);
    }

    /** Sends the JSON as a business message, retried until the gateway answers. */
    public static void sendJson(JSONObject json, Callback callback) {
        ConnAdapter.sendMsg(json, callback == null ? NONE : callback);
    }

    public static void start(long uid) {
        ConnAdapter.start(uid);
    }

    public static void stop() {
        ConnAdapter.stop();
    }

    public static void subscribe(String topic) {
        ConnAdapter.subscribe(topic);
    }

    public static void unsubscribe(String topic) {
        ConnAdapter.unsubscribe(topic);
    }

    public static void syncHistoryMsg(String topic) {
        ConnAdapter.syncHistoryMsg(topic);
    }
}
