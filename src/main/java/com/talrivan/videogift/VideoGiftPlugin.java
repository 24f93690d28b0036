/*
 * Plays a video file on top of the Flutter UI. On the first "start", a full-screen, non-opaque
 * TextureView is added to the activity. Playback begins when its surface becomes available, or at
 * once if the surface is already ready. Player events are turned into one reply map for the
 * pending call, posted to the UI thread. "stop" halts the player. The activity reference is
 * static: activity callbacks arrive on the attached instance while calls go to a separate handler
 * instance, so both must see the same field.
 */
package com.talrivan.videogift;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.talrivan.videogift.player.VideoGiftPlayer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class VideoGiftPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    public static final String PLUGIN_NAME = "com.talrivan.cupid/videogift";

    /**
     * The switch below compares player codes against these, so they must keep the same values as
     * the constants in VideoGiftPlayer.
     */
    public static final int GiftPlayerEventCode_playSuccess = 0;    //播放成功
    public static final int GiftPlayerEventCode_fileNotExist = 1;   //文件不存在
    public static final int GiftPlayerEventCode_formatError = 2;    //格式错误
    public static final int GiftPlayerEventCode_playComplete = 3;    //播放完成

    /**
     * The activity is captured in registerWith, or in onAttachedToActivity when attached to an
     * engine. "start" uses it to create the view and to post replies to the UI thread.
     */
    private static SoftReference<Activity> mActivityRef;

    private VideoGiftPlayer videoGiftPlayer;
    /**
     * Set true when the texture becomes available and false when it is destroyed. It decides
     * whether "start" plays at once or leaves that to the texture callback.
     */
    private boolean isSurfaceReady = false;
    private TextureView mTextureView;
    /**
     * Wraps the SurfaceTexture and is released in onSurfaceTextureDestroyed.
     */
    private Surface mSurface;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        final MethodChannel channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), PLUGIN_NAME);
        // The handler is a new instance, so it sees the activity only through the static field.
        channel.setMethodCallHandler(new VideoGiftPlugin());
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        // SoftReference lets the activity be collected under memory pressure.
        mActivityRef = new SoftReference<>(registrar.activity());
        final MethodChannel channel = new MethodChannel(registrar.messenger(), PLUGIN_NAME);
        channel.setMethodCallHandler(new VideoGiftPlugin());
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("start")) {
            final Activity activity = mActivityRef.get();
            // A view is built only on the first start, or after the destroy callback has cleared
            // it.
            if (mTextureView == null) {
                mTextureView = new TextureView(activity);
                activity.addContentView(mTextureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Non-opaque, so the content beneath shows through where the video is transparent.
                mTextureView.setOpaque(false);
                mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                        // The callback fires after this call has returned, so videoGiftPlayer has
                        // already been created at the check below.
                        mSurface = new Surface(surfaceTexture);
                        videoGiftPlayer.setDisplaySurface(mSurface, width, height);
                        isSurfaceReady = true;

                        // Reads the path from the call that created the view; later calls play
                        // through the isSurfaceReady branch instead.
                        String filePath = call.argument("filePath");
                        videoGiftPlayer.setVideoPath(filePath);
                        videoGiftPlayer.startPlay();
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        // On destroy, the player is stopped, detached and dropped, the surface is
                        // released and the view reference is cleared. The next "start" then builds
                        // a fresh view and player. Returning true lets TextureView release the
                        // SurfaceTexture.
                        isSurfaceReady = false;
                        videoGiftPlayer.stopPlay();
                        videoGiftPlayer.setDisplaySurface(null, 0, 0);
                        mSurface.release();
                        videoGiftPlayer.setEventListener(null);
                        videoGiftPlayer = null;
                        mTextureView = null;
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                    }
                });
            }

            // The same player is reused until the destroy callback drops it.
            if (videoGiftPlayer == null) {
                videoGiftPlayer = new VideoGiftPlayer(activity);
            }
            // Each start installs a listener bound to its own result, replacing the earlier one.
            videoGiftPlayer.setEventListener(new VideoGiftPlayer.EventListener() {
                @Override
                public void onVideoEvent(final int eventCode, int param1) {
                    final Map<String, Object> data = new HashMap<>();
                    data.put("code", eventCode);

                    // playSuccess sends no reply, so the call is answered only on a missing file,
                    // a format error or completion. The reply is posted to the UI thread because
                    // the player fires these events from its own thread.
                    switch (eventCode) {
                        case GiftPlayerEventCode_playSuccess:
                            break;
                        case GiftPlayerEventCode_fileNotExist:
                            data.put("message", "文件不存在");
                            mActivityRef.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    result.success(data);
                                }
                            });
                            break;
                        case GiftPlayerEventCode_formatError:
                            data.put("message", "播放失败");
                            mActivityRef.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    result.success(data);
                                }
                            });
                            break;
                        case GiftPlayerEventCode_playComplete:
                            data.put("message", "播放完成");
                            mActivityRef.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    result.success(data);
                                }
                            });
                            break;
                    }
                }
            });
            // When the view already has a surface, playback starts now; otherwise
            // onSurfaceTextureAvailable starts it.
            if (isSurfaceReady) {
                String filePath = call.argument("filePath");
                videoGiftPlayer.setVideoPath(filePath);
                videoGiftPlayer.startPlay();
            }
        } else if (call.method.equals("stop")) {
            // stopPlay waits for the player thread to end, and that thread then reports
            // playComplete, which answers the pending "start".
            if (videoGiftPlayer != null) {
                videoGiftPlayer.stopPlay();
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {

    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Overwrites the shared reference used by "start".
        mActivityRef = new SoftReference<>(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // A reattached activity replaces the old one.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {

    }
}
