/*
 * Holds one shared bridge object that answers Dart calls on a single channel and pushes the OAID
 * back to Dart. Dart can fetch the OAID, store a Bugly switch string, and add or remove event ids
 * in the Trackers filterMap. onAttachedToEngine must run before any push, because onGetOaidUm and
 * noticeNativeReady both send through the channel field it sets. The activity callbacks do
 * nothing, so the bridge depends only on the engine attachment.
 */
package io.flutter.plugins;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.tracker.Trackers;

import framework.common.device.OaidProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Description: 通用的 flutter 与 native 通信插件
 **/
public class CommonBridgePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Single instance for the "com.talrivan.cupid/commonBridge" channel. Other native code reaches
     * it through getInstance() to push values to Dart.
     */
    public static final String NAME = "com.talrivan.cupid/commonBridge";
    /**
     * Starts as "0" and is replaced by the raw bugly_enable argument, which is null when Dart
     * omits that key.
     */
    public String enableBuglySwitch = "0";
    /**
     * Bound to the main looper so posted work runs on the platform main thread, where Flutter
     * expects invokeMethod to be called.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onAttachedToEngine runs, and replaced on each later attach.
     */
    public MethodChannel channel;

    /**
     * The private constructor means instances come only from inside this class, through
     * SingleHolder.
     */
    private CommonBridgePlugin() {

    }

    /**
     * SingleHolder is initialized on its first use, so the JVM creates the shared instance once
     * and class initialization keeps that thread-safe.
     */
    public static CommonBridgePlugin getInstance() {
        return CommonBridgePlugin.SingleHolder.cBridgePlugin;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Only the handler is removed; the channel field stays set, so onGetOaidUm can still send
        // on it after detach.
        channel.setMethodCallHandler(null);
    }

    /**
     * Posts the push to the main thread and returns at once; an exception during the post,
     * including a null channel before attach, is caught and only logged.
     */
    public void onGetOaidUm(String oaidUm){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    IKLog.i("oaid_um_流程", "CommonBridgePlugin onGetOaidUm 开始回传 oaidUm=" + oaidUm);
                    // No callback is passed, so any reply from Dart is ignored.
                    channel.invokeMethod("onGetOaidUm", oaidUm);
                } catch (Exception e){
                    IKLog.i("❌❌wu CommonBridgePlugin", "e=" + e);
                }
            }
        });
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        IKLog.i("oaid_um_流程", "CommonBridgePlugin onMethodCall method=" + call.method);
        switch (call.method) {
            case "getOaidUm":
                handleGetOaid(result);
                break;
            case "setBuglySwitchEnable":
                enableBuglySwitch = call.argument("bugly_enable");
                IKLog.i("bugly设置", "setBuglySwitchEnable enableBuglySwitch=" + enableBuglySwitch);
                // Replies with an empty string rather than null.
                result.success("");
                break;
            case "setZTSomeTrackEnable":
                setZTSomeTrackEnable(call, result);
                break;
            case "setZTFilterTrack":
                setZTFilterTrack(call, result);
                break;
            case "noticeNativeReady":
                // Dart signals that it is ready, and native answers by pushing the current OAID;
                // result.success runs before the posted push reaches Dart.
                onGetOaidUm(OaidProvider.getInstance().getOaid());
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Returns the OAID exactly as the provider gives it, including an empty or null value.
     */
    private void handleGetOaid(MethodChannel.Result result){
        String oaid = OaidProvider.getInstance().getOaid();
        IKLog.i("oaid_um_流程", "CommonBridgePlugin getOaidUm 开始获取 oaid=" + oaid);
        if(!TextUtils.isEmpty(oaid)) {
        }

        result.success(oaid);
    }

    /**
     * Always adds the four fixed ids first; an argument of "0" then clears the entire map, which
     * removes those ids and any added by setZTFilterTrack. For example, "1" or null leaves the
     * four ids in place, while "0" leaves the map empty.
     */
    private void setZTSomeTrackEnable(@NonNull MethodCall call, @NonNull MethodChannel.Result result){
        try {
            String enable = call.argument("setZTSomeTrackEnable");
            IKLog.i("原生log", "CommonBridgePlugin setZTSomeTrackEnable enable=" + enable);
            getInstance().setZTSomeTraceFilter();
            if(!TextUtils.isEmpty(enable) && TextUtils.equals("0", enable)){
                Trackers.getInstance().filterMap.clear();
            }

        } catch (Exception e){
            IKLog.i("❌❌wu setZTSomeTrackEnable", "e=" + e);
        }

        // Dart always gets null, even when the try block failed.
        result.success(null);
    }

    /**
     * An empty or null track_eid changes nothing. With eid "x", track_enable "0" removes "x", and
     * any other value, null included, stores "x" under the key "x".
     */
    private void setZTFilterTrack(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        try {
            String eid = call.argument("track_eid");
            String trackEnable = call.argument("track_enable");
            IKLog.i("原生log", "CommonBridgePlugin setZTFilterTrack eid=" + eid + " ;track_enable=" + trackEnable);

            if(!TextUtils.isEmpty(eid)){
                if(TextUtils.equals(trackEnable, "0")){
                    Trackers.getInstance().filterMap.remove(eid);
                } else {
                    Trackers.getInstance().filterMap.put(eid, eid);
                }
            }

        } catch (Exception e){
            IKLog.i("❌❌wu setZTFilterTrack", "e=" + e);
        }

        result.success(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    /**
     * Stores each fixed event id as both key and value, the same form that setZTFilterTrack uses.
     */
    public void setZTSomeTraceFilter(){
        Trackers.getInstance().filterMap.put("link_ca_backup", "link_ca_backup");
        Trackers.getInstance().filterMap.put("link_ca_connect", "link_ca_connect");
        Trackers.getInstance().filterMap.put("link_ca_unsubscribe", "link_ca_unsubscribe");
        Trackers.getInstance().filterMap.put("moni_network", "moni_network");
    }

    public static class SingleHolder {
        public static final CommonBridgePlugin cBridgePlugin = new CommonBridgePlugin();
    }
}
