/*
 * Contract of the long-lived connection service. It covers setup with a session, refresh-config
 * URL and connection-state observer; sending JSON messages with or without a callback or retry;
 * topic subscription and history sync; and registration of message and connection-state observers.
 * NewConnectionComponent binds it to a single instance before the app is created, and
 * AbsConnMsgCenterManager looks it up through AppRuntime to register its data-center observer.
 */
package com.obronix.common.newconnection.api;

import android.app.Application;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.conn.extend.send.Callback;

import org.json.JSONObject;

public interface NewConnectionService {
    void init(long apkSession, Application application, String refreshConfigUrl, ConnStateObserver connectionListener);
    void send(JSONObject msg);
    /**
     * Unlike sendWithoutRetry, this overload carries no "WithoutRetry" restriction in its name;
     * the retry behaviour itself lives in the implementation.
     */
    void send(JSONObject msg, Callback callback);
    void sendWithoutRetry(JSONObject msg, Callback callback);
    void send(String apiName, String api, BaseDataEntity entity, Callback callback);
    //注册消息的监听
    void registerMsgDataCenterObserver(MsgObserver connMsgListener);
    //注销消息的监听
    void unregisterMsgDataCenterObserver(MsgObserver connMsgListener);
    //注册连接状态的监听
    void registerConnStateObserver(ConnStateObserver connStateListener);
    //注销连接状态的监听
    void unRegisterConnStateObserver(ConnStateObserver connStateListener);
    //订阅Topic
    void subscribe(String topic);
    //取消订阅Topic
    void unsubscribe(String topic);
    //同步历史消息
    void syncHistoryMsg(String topic);
    //判断当前的连接状态
    boolean isAvailable();
    /**
     * @param apiName 消息体里的某个字段，比如rpc、rtm/room
     * @param api 消息体里的某个字段，比如all_msgs，msgs， 底层通过拼apiName + "/" + api拼接监听该topic
     * */
    //做app级别的消息分发
    void registerMsgDataCenterObserver(String apiName, String api, MsgObserver connMsgListener);

    void setConnRefreshConfigData(Application application, long apkSession, String refreshConfigUrl, ConnStateObserver connectionListener);

    void startRefreshConfig();

    void start(long uid);

    void stop();
}
