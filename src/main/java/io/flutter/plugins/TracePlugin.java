/*
 * Exposes startup trace data held in StartTrace to Dart: the recorded events, the platform start
 * duration and the hot-start flag. The channel is created when the engine attaches, and its
 * handler is cleared when the engine detaches.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import framework.common.trace.StartTrace;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Each handled method returns its value from StartTrace unchanged. Any other name gets
 * notImplemented.
 */
public class TracePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL_NAME = "com.talrivan.cupid/trace_plugin";
    /**
     * Null until onAttachedToEngine runs.
     */
    public MethodChannel channel;


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, MethodChannel.Result result) {
        // Method names are matched exactly and case-sensitively, each one read on demand at the
        // time of the call.
        if (call.method.equals("dumpTraceEvent")) {
            result.success(StartTrace.getEvents());
        }else if (call.method.equals("dumpPlatformDuration")) {
            result.success(StartTrace.PlatformStart.getDuration());
        }else if (call.method.equals("dumpHotStartStatus")) {
            result.success(StartTrace.PlatformStart.isHotStart());
        }else {
            result.notImplemented();
        }
    }
}
