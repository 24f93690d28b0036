/*
 * Toggles screenshot blocking (FLAG_SECURE) on the current activity's window when Dart asks. The
 * channel can be set up through the legacy registerWith or through onAttachedToEngine; the channel
 * is kept in a static field, so the last registration wins. Only the activity lifecycle callbacks
 * set activityPluginBinding, so window changes take effect only while an activity is attached.
 * When none is attached, the calls return quietly and Dart still receives true.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DevicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    public static final String NAME = "com.talrivan.cupid/device";
    /**
     * Static, so every instance shares it and each registration overwrites it.
     */
    public static MethodChannel methodChannel;
    /**
     * Holds the activity on the registerWith path and the application context on the engine path.
     */
    public Context mContext;
    public ActivityPluginBinding activityPluginBinding;

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activityPluginBinding = binding;
    }

    @SuppressWarnings("deprecation")
    public static void registerWith(FlutterActivity activity) {
        methodChannel = new MethodChannel(activity.getFlutterView(), NAME);
        DevicePlugin plugin = new DevicePlugin();
        // This instance gets no activityPluginBinding, so guardScreen and unguardScreen return
        // without touching the window.
        plugin.mContext = activity;
        methodChannel.setMethodCallHandler(plugin);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        methodChannel.setMethodCallHandler(this);
        mContext = binding.getApplicationContext();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled the same way as a full detach, by dropping the binding
        // until reattach.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        activityPluginBinding = null;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "guardCaptureScreen":
                // 屏蔽手机截屏功能
                guardScreen(true);
                // Returns true whether or not the flag actually changed.
                result.success(true);
                break;
            case "unGuardCaptureScreen":
                unguardScreen();
                result.success(true);
                break;

            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Returns early when FLAG_SECURE is already in the requested state. Otherwise it changes the
     * flag, and if the decor view is showing, it removes the view and adds it back with the
     * updated attributes so the live window picks up the change. Exceptions are printed and
     * swallowed.
     */
    public void guardScreen(boolean guard) {
        try {
            if (activityPluginBinding == null || activityPluginBinding.getActivity() == null)
                return;
            Activity activity = activityPluginBinding.getActivity();
            Window window = activity.getWindow();
            WindowManager windowManager = activity.getWindowManager();
            WindowManager.LayoutParams attributes = window.getAttributes();
            int flags = attributes.flags;
            if (guard && (flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                return;
            }

            if (!guard && (flags & WindowManager.LayoutParams.FLAG_SECURE) == 0) {
                return;
            }

            if (guard) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            // A decor view that is not yet attached picks up the flag when it is first added, so
            // it needs no re-add.
            if (window.getDecorView().isAttachedToWindow()) {
                // 需要先把之前的view remove
                windowManager.removeViewImmediate(window.getDecorView());
                windowManager.addView(window.getDecorView(), window.getAttributes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag without removing and re-adding the decor view, unlike guardScreen(false).
     */
    public void unguardScreen() {
        try {
            if (activityPluginBinding != null && activityPluginBinding.getActivity() != null) {
                Activity activity = activityPluginBinding.getActivity();
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
