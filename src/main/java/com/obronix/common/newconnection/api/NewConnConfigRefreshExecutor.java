/*
 * Polls a remote endpoint for connection settings every 30 seconds while the app has a started
 * activity. Each usable response's server addresses and timeouts are handed to the connection
 * facade's refresh. refreshConfig hooks activity lifecycle callbacks: the first started activity
 * opens the isScheduling gate and posts a poll one second later, and stopping the last one closes
 * the gate and drops pending posts. All posts go to a main-looper Handler, and each poll schedules
 * the next from its network callback, tagged with the chain number mLoop so that only the newest
 * chain keeps running. setConnData supplies the URL and session a poll needs; until both are set,
 * a running chain waits 30 seconds and checks again.
 */
package com.obronix.common.newconnection.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.cyvozo.atom.AtomManager;

import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.facade.InKeConnFacade;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 *  关于连接配置动态获取
 */
public class NewConnConfigRefreshExecutor {

    public static final String TAG = "NewConnConfigRefreshExecutor";
    /**
     * Shared instance that getInstance returns.
     */
    public static NewConnConfigRefreshExecutor INSTANCE = new NewConnConfigRefreshExecutor();

    public String mRefreshConfigUrl;
    public long mApkSession;
    /**
     * Gate for polling: any poll that runs while it is false returns at once and ends its chain.
     */
    public volatile boolean isScheduling;
    /**
     * The number of the polling chain in force. Each start of a chain raises it, and a poll of an
     * older chain, pending or still in flight, returns without posting.
     */
    public volatile int mLoop;

    /**
     * Bound to the main looper, so every poll runs on the main thread, including those posted from
     * network callback threads.
     */
    public Handler mTaskScheduler = new Handler(Looper.getMainLooper());

    public static NewConnConfigRefreshExecutor getInstance() {
        return INSTANCE;
    }
    
    /**
     * 
     * @param refreshConfigUrl 动态获取配置接口
     * @param apkSession session
     */
    public void setConnData(long apkSession, String refreshConfigUrl) {
        mRefreshConfigUrl = refreshConfigUrl;
        mApkSession = apkSession;
        // The immediate poll does nothing unless isScheduling is already true; it then replaces the
        // running chain. Otherwise the new data waits for startRefreshConfig or the next activity
        // start.
        scheduleRefreshConnConfig(++mLoop);
    }

    // 根据前后台切换启停配置轮询
    public void refreshConfig(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // 前台Activity数量
            public int mForegroundActivityCount = 0;
            @Override public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override public void onActivityStarted(Activity activity) {
                // Starts a new chain when no activity was started yet or when polling was stopped.
                // For example, at count 0 the first start posts chain n+1, while a second activity
                // going from count 1 to 2 leaves the running chain alone.
                if (mForegroundActivityCount <= 0 || !isScheduling) {
                    isScheduling = true;
                    final int loop = ++mLoop;
                    // During the one-second delay a newer chain may start; this post then sees a
                    // different mLoop and returns without a request.
                    mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(loop), 1000);
                }
                ++mForegroundActivityCount;
            }

            @Override public void onActivityResumed(Activity activity) {

            }

            @Override public void onActivityPaused(Activity activity) {

            }

            @Override public void onActivityStopped(Activity activity) {
                // When the last started activity stops, pending polls are removed and the gate is
                // closed. A response still in flight will post one more poll, which then returns
                // at the isScheduling check, or at the chain number once a new chain has started.
                --mForegroundActivityCount;
                if (mForegroundActivityCount > 0) {
                    return;
                }
                // A null token removes every pending callback and message on mTaskScheduler,
                // including any poll waiting out its delay.
                mTaskScheduler.removeCallbacksAndMessages(null);
                isScheduling = false;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }

    /**
     * 启动定时器查询配置
     */
    public void startRefreshConfig() {
        // Does nothing while the gate is already open, so repeated calls do not stack chains.
        if (!isScheduling) {
            isScheduling = true;
            final int loop = ++mLoop;
            mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(loop), 1000);
        }
    }

    // 每30s轮询一次连接配置
    private void scheduleRefreshConnConfig(final int loop) {
        // A poll from a stopped or superseded chain returns without posting, which ends that
        // chain.
        if (!isScheduling || loop != mLoop) {
            return;
        }
        // A missing session or URL keeps the chain waiting rather than ending it. When setConnData
        // later arrives, it raises mLoop, so this waiting chain turns stale and the immediate call
        // polls under the new number.
        if (mApkSession == 0 || TextUtils.isEmpty(mRefreshConfigUrl)) {
            ConnLog.i(TAG, "null scheduleRefreshConnConfig");
            mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(loop), 30 * 1000);
            return;
        }
        ConnLog.i(TAG, "start scheduleRefreshConnConfig mRefreshConfigUrl = " + mRefreshConfigUrl + " mApkSession = " + mApkSession);

        BaseRequest request = new BaseRequest();
        // The base URL plus atom-model query parameters and the session, built by buildUrl.
        request.reqUrl = buildUrl(mRefreshConfigUrl, mApkSession);
        request.reqType = NewIkNetworkManager.REQ_TYPE.GET;
        NewIkNetworkManager.getInstance().getAsyncHttp(request, new BaseResponse<>(NewConnConfigResponse.class),
                new NewIkNetworkManager.NetworkCallback<NewConnConfigResponse>() {

                    @Override
                    public void onSuccess(NewConnConfigResponse resultEntity) {
                        ConnLog.i(TAG, "scheduleRefreshConnConfig onSuccess = " + (resultEntity == null ? "resultEntity null" : resultEntity.toString()));
                        if (resultEntity != null) {
                            ArrayList<String> ips = resultEntity.single_ips;
                            // An absent or empty single_ips list leaves the current connection
                            // config untouched; only the next poll is scheduled.
                            if (ips != null && ips.size() > 0) {
                                // 开始配置新的连接配置数据 再次起连接的时候有新的进行连接
                                InKeConnFacade.ConnConfig config = new InKeConnFacade.ConnConfig();
                                config.connect_timeout = resultEntity.connect_timeout;
                                config.handshake_timeout = resultEntity.handshake_timeout;
                                config.login_timeout = resultEntity.login_timeout;
                                config.heartbeat_interval = resultEntity.heartbeat_interval;
                                config.subscribe_timeout = resultEntity.subscribe_timeout;

                                config.backup_connect_timeout = resultEntity.backup_connect_timeout;
                                config.backup_read_timeout = resultEntity.backup_read_timeout;
                                config.single_backup_uri = resultEntity.single_backup_uri;
                                // 创建连接选项IP的桶
                                config.host = new ArrayList<>();

                                // Each entry must be "host:port" with exactly one colon; for
                                // example "a:80" adds host "a" with port 80, while an entry with
                                // no colon or with more colons is skipped.
                                for (String ip : resultEntity.single_ips) {
                                    if (!TextUtils.isEmpty(ip)) {
                                        // IP:port
                                        String[] ipContent = ip.split(":");
                                        // config组装参数等待连接中心  开始连接
                                        if (ipContent.length == 2) {
                                            config.host.add(new ConnSocketAddress(ipContent[0], Integer.parseInt(ipContent[1])));
                                        }
                                    }
                                }

                                // Called even when every entry was skipped, in which case
                                // config.host is an empty list.
                                InKeConnFacade.getInstance().refresh(config);
                            }
                        }

                        // 成功了的改变，轮询30s
                        // 间隔30秒请求
                        mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(loop), 30 * 1000);
                    }

                    @Override
                    public void onFailure(int errorCode) {
						// 网络请求失败 轮询
                        ConnLog.i(TAG, "scheduleRefreshConnConfig onFailure = " + errorCode);
                        // 间隔30秒请求
                        mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(loop), 30 * 1000);
                    }
                });
    }

    /**
     * Builds url?k1=v1&k2=v2 with values URL-encoded and keys left as they are; a "session" key
     * from the atom map is overwritten by apkSess. Since "session" is always put, at least one
     * pair is appended, and deleteCharAt always strips a trailing "&": for example "u?session=5&"
     * becomes "u?session=5".
     */
    private String buildUrl(String url, long apkSess) {

        Map<String, String> queryParams = AtomManager.getInstance().getAtomModel().toNewMap();
        queryParams.put("session", String.valueOf(apkSess));

        StringBuilder reqUrl = new StringBuilder(url);
        reqUrl.append("?");
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            reqUrl.append(entry.getKey());
            reqUrl.append("=");
            reqUrl.append(paramEncoder(entry.getValue()));
            reqUrl.append("&");
        }
        return reqUrl.deleteCharAt(reqUrl.length()-1).toString();
    }

    private String paramEncoder(String str) {
        try {
            // On any exception the raw value is logged and returned unencoded.
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            ConnLog.e(TAG, "paramEncoder Error: " + str, null);
        }
        return str;
    }
}
