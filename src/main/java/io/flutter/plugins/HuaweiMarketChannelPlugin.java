/*
 * Returns the Huawei market channel track id to Dart over one channel, but only on Huawei devices.
 * On other devices it replies with an error whose code is "-1".
 */
package io.flutter.plugins;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.cyvozo.logger.recorder.IKLogRecorder;

import framework.common.device.HuaweiTrackId;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * ClassName: HuaweiMarketChannelPlugin
 * Description: 华为渠道获取渠道追踪id
 **/
public class HuaweiMarketChannelPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {
    public static final String TAG = "HuaweiMarketChannelPlug";
    public static final String NAME = "com.talrivan.cupid/huawei_market_channel";

    public MethodChannel channel;

    @SuppressWarnings("deprecation")
    public static void registerWith(FlutterActivity activity) {
        // Skips registration when the legacy activity already reports a plugin under this name, so
        // the channel handler is not set twice.
        if (activity.hasPlugin(NAME)) {
            return;
        }
        final MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(new HuaweiMarketChannelPlugin());
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, MethodChannel.Result result) {
        // Method names other than getMarketTrackId fall through with no result call of any kind.
        if (TextUtils.equals("getMarketTrackId", call.method)) {
            if (HuaweiTrackId.isHuaweiDevice()) {
                final String trackId = HuaweiTrackId.getTrackId();
                // The reply goes to Dart before the id is logged.
                result.success(trackId);
                IKLogRecorder.i(TAG, "getMarketTrackId : " + trackId);
            } else {
                IKLogRecorder.w(TAG, "getMarketTrackId error, current OS platform not support Huawei.");
                result.error("-1", "current OS platform not support Huawei.", null);
            }
        }
    }
}
