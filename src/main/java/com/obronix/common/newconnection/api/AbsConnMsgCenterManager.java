/*
 * Receives raw JSON messages from the connection service's data center and lets the subclass
 * filter them. Each accepted message is tagged with the event name found at "b"."ev" and handed
 * out through java.util.Observable to mConnMsgObserver, which takes listeners through
 * registerMsgObserver. The constructor installs a default ConnectionInterface on ConnImplManager
 * and registers the data-center observer, so NewConnectionService must already be registered in
 * AppRuntime when a subclass is built. Until startListenerConnMsg adds mConnMsgObserver,
 * dispatched messages do not reach listeners registered here. sendTestMsg feeds a locally built
 * message into the same dispatch step.
 */
package com.obronix.common.newconnection.api;

import android.text.TextUtils;

import com.obronix.common.newconnection.api.listener.ConnMsgListener;
import com.wellara.conn.core.msgcenter.MsgObserver;

import framework.common.component.runtime.AppRuntime;

import java.util.Observable;
import java.util.Optional;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接消息管理类，在该类中实现RTM,IM等情况下的消息过滤，已经进行不同分发
 */
public abstract class AbsConnMsgCenterManager extends Observable {

    /**
     * The single observer that startListenerConnMsg adds to this Observable; register and
     * unregister calls forward to it.
     */
    public ConnMsgObserver mConnMsgObserver;

    public AbsConnMsgCenterManager() {
        // Runs before the data-center registration so that ConnImplManager's registerConnection
        // calls are routed to this manager's registerMsgObserver.
        setDefaultImpl();
        AppRuntime.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(new MsgObserver() {
            @Override public void onNewMsg(JSONObject msg) {
                String log = "111onNewMsg() msg: " + msg + " boolean = " + filterMsg(msg);
                // Messages the subclass rejects are dropped here and never reach onMessage.
                if (filterMsg(msg)) {
                    //消息分发
                    String event = getEvent(msg);
                    String log1 = "onNewMsg() event: " + event;
                    // The event name travels with the JSON in one ConnMessage, which onMessage
                    // releases after delivery.
                    ConnMessage message = ConnMessage.obtain(event, msg);
                    String log2 = "onNewMsg() msg: " + msg;
                    onMessage(message);
                }
            }
        });

        mConnMsgObserver = new ConnMsgObserver();
    }

    /**
     * 复写该方法来提供当前app级别的消息过滤
     */
    public abstract boolean filterMsg(JSONObject msg);

    /**
     * Yields msg.b.ev: an empty string when "b" is absent or not an object, and also when "ev" is
     * missing, because optString defaults to "". Traced on TEST_JSON, "b" holds "ev":"s.m", so the
     * result is "s.m".
     */
    public static String getEvent(JSONObject msg) {
        return Optional.ofNullable(msg.optJSONObject("b"))
                .map(new Function<JSONObject, String>() {
                    @Override public String apply(JSONObject jsonObject) {
                        return jsonObject.optString("ev");
                    }
                })
                .orElse("");
    }

    private void onMessage(ConnMessage message) {
        // Observable.notifyObservers does nothing unless the changed flag is set; notifyObservers
        // clears the flag again after each dispatch.
        setChanged();
        try {
            notifyObservers(message);
        } finally {
            // Released in finally even if an observer throws, so observers should not keep the
            // ConnMessage after notifyObservers returns.
            message.release();
        }
    }

    private void setDefaultImpl() {
        ConnectionInterface connectionInterface = new ConnectionInterface() {
            @Override public void registerConnection(ConnMsgListener connMsgListener) {
                // Listeners registered through ConnImplManager end up in this manager's
                // mConnMsgObserver.
                registerMsgObserver(connMsgListener);
            }
        };
        ConnImplManager.getInstance().setConnectionInterface(connectionInterface);
    }

    /**
     * 开始监听底层的聊天消息
     */
    public void startListenerConnMsg() {
        // Observable.addObserver ignores an observer already present, so repeated calls do not
        // deliver a message twice.
        addObserver(mConnMsgObserver);
    }

    /**
     * 取消监听底层的聊天消息
     */
    public void endListenerConnMsg() {
        // mConnMsgObserver is not removed from this Observable here; only clearAllListener is
        // called on it.
        mConnMsgObserver.clearAllListener();
    }

    /**
     * 注册消息监听
     */
    public void registerMsgObserver(ConnMsgListener listener) {
        mConnMsgObserver.registerListener(listener);
    }

    /**
     * 注销消息监听
     */
    public void unRegisterMsgObserver(ConnMsgListener mConnMsgListener) {
        mConnMsgObserver.unRegisterListener(mConnMsgListener);
    }

//---------------------------------------发送测试的底层返回---------------------------------------

    public static final String TEST_JSON = "{\n" +
            "    \"b\":{\n" +
            "        \"ev\":\"s.m\"\n" +
            "    },\n" +
            "    \"blacklist\":null,\n" +
            "    \"dest\":3,\n" +
            "    \"gid\":\"\",\n" +
            "    \"liveid\":\"100106\",\n" +
            "    \"messageId\":\"eos_1tsrhNCUcBW\",\n" +
            "    \"ms\":[\n" +
            "        {\n" +
            "            \"bd\":{\n" +
            "                \"at_uid\":0,\n" +
            "                \"c\":\"oii\",\n" +
            "                \"c_tp\":0,\n" +
            "                \"from\":{\n" +
            "                    \"uid\":333,\n" +
            "                    \"nick\":\"游客3333\"\n" +
            "                },\n" +
            "                \"g_ext\":null,\n" +
            "                \"glc\":\"#FFFFFF\",\n" +
            "                \"msg_id\":154,\n" +
            "                \"privilege_info\":null,\n" +
            "                \"extra\":{\n" +
            "                    \"is_buyed\":true,\n" +
            "                    \"buy_num\":18\n" +
            "                },\n" +
            "                \"to\":null\n" +
            "            },\n" +
            "            \"tp\":\"cr.pub\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"priority\":0,\n" +
            "    \"userid\":333\n" +
            "}";

    /**
     * 用来测试从底层返回的通用格式
     */
    public void sendTestMsg(String msg) {
        // Null or empty input falls back to TEST_JSON; text that is not JSON is dropped.
        if (TextUtils.isEmpty(msg)) {
            msg = TEST_JSON;
        }

        JSONObject msgJson = null;
        try {
            msgJson = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String event = getEvent(msgJson);

        // Skips filterMsg, so the test payload is dispatched even when the subclass filter would
        // reject it.
        ConnMessage message = ConnMessage.obtain(event, msgJson);
        String threadName = Thread.currentThread().getName();
        String log = "onNewMsg() msg: " + msgJson + " Thread = " + threadName;
        onMessage(message);
    }
}
