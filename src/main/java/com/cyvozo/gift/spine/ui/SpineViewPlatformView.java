/*
 * Bridges a per-view Flutter method channel to a SpineViewContainer. A "start" call picks one
 * source (a download URL, a local bundle directory or a Flutter asset) and turns it into a local
 * bundle directory. It then loads the head model and the two avatar bitmaps and queues the
 * animation on the container, while "stop" clears the queue. Completions, and failures reported
 * with path "error", go back to Dart as "animationDidComplete". Downloads are cached under
 * files/spine and unpacked on an IO thread, and dispose cancels pending loads before releasing the
 * container.
 */
package com.cyvozo.gift.spine.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.cyvozo.gift.spine.utils.GiftFileUtils;
import com.cyvozo.gift.spine.utils.MD5UtilsCompat;
import com.cyvozo.gift.spine.utils.SpineResourceLoader;
import com.quavatro.cyvozo.base.utils.io.DownloadManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.view.FlutterMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SpineViewPlatformView implements PlatformView {

    private static final String TAG = "Spine";

    private MethodChannel mChannel;
    private SpineViewContainer mView;

    /**
     * Holds every playPath load so that dispose can cancel them together.
     */
    private final CompositeSubscription subscription = new CompositeSubscription();

    @SuppressWarnings("unchecked")
    public SpineViewPlatformView(Context context, BinaryMessenger messenger, Object args, int id) {
        // The channel name carries the view id, so each platform view instance gets its own
        // channel.
        this.mChannel = new MethodChannel(messenger, "SpineAnimationView_" + id);
        this.mChannel.setMethodCallHandler((methodCall, result) -> {
            if ("start".equals(methodCall.method)) {
                start(methodCall, result);
            } else if ("stop".equals(methodCall.method)) {
                stop(methodCall, result);
            } else {
                result.notImplemented();
            }
        });

        mView = new SpineViewContainer(context);
        // Forwards each completed path to Dart as a map with a single "path" key.
        mView.setOnAnimListener(path -> {
            if (this.mChannel != null) {
                final Map<String, String> data = new HashMap<>();
                data.put("path", path);
                this.mChannel.invokeMethod("animationDidComplete", data);
            }
        });
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void dispose() {
        Log.i(TAG, "JAVA Spine SpineViewPlatformView dispose.");

        // Pending loads are cancelled before mView is nulled below, and loads added later (a
        // download or unzip ending after dispose) are cancelled as they are added, so none of them
        // can queue an animation on the released view.
        subscription.unsubscribe();
        // stopAim runs before release so that a playing animation is cleared on the GL side while
        // the SpineView still exists.
        if (mView != null) {
            mView.stopAim();
            mView.release();
        }
        if (mChannel != null) {
            // Detaching the handler stops further start and stop calls, and the nulled fields make
            // later callbacks (the completion listener and the delayed error post) skip the
            // channel.
            mChannel.setMethodCallHandler(null);
        }
        mChannel = null;
        mView = null;
    }

    @SuppressWarnings("unchecked")
    private void start(MethodCall methodCall, MethodChannel.Result result) {
        Log.i(TAG, "spine start.");
        if (mView != null) {
            final String path = methodCall.argument("path");
            final String asset = methodCall.argument("asset");
            final String playUrl = methodCall.argument("url");
            final String senderAvatar = methodCall.argument("sender_avatar");
            final String receiverAvatar = methodCall.argument("receive_avatar");
            // Only one source is used, checked in the order url, path, asset; a call with none of
            // them plays nothing.
            if (!TextUtils.isEmpty(playUrl)) {
                playNetUrl(playUrl, senderAvatar, receiverAvatar);
            } else if (!TextUtils.isEmpty(path)) {
                playPath(path, senderAvatar, receiverAvatar);
            } else if (!TextUtils.isEmpty(asset)) {
                playAssets(asset, senderAvatar, receiverAvatar);
            }
        }
        // Answers success at once, whatever happened and even with mView null; loading and
        // playback finish later and report through animationDidComplete.
        result.success("");
    }

    private void stop(MethodCall methodCall, MethodChannel.Result result) {
        Log.i(TAG, "JAVA Spine stop .");
        if (mView != null) {
            mView.stopAim();
        }
        result.success("");
    }

    // 处理网络资源
    private void playNetUrl(String url, String senderAvatar, String receiverAvatar) {
        // The callback receives the unpacked directory path, either on the main thread after
        // unzipping or synchronously when the directory is already cached.
        downLoadFile(url, path -> {
            Log.i(TAG, "JAVA start play. url=" + path);
            boolean hasRes = false;
            if (!TextUtils.isEmpty(path)) {
                final File dirFile = new File(path);
                if (dirFile.exists() && dirFile.isDirectory()) {
                    final File[] files = dirFile.listFiles();
                    // Every subdirectory whose name ends in "bundle" is queued, so a zip holding
                    // two bundles plays both in turn.
                    for (File f : files) {
                        if (f.isDirectory() && f.getName().endsWith("bundle")) {
                            playPath(f.getPath(), senderAvatar, receiverAvatar);
                            hasRes = true;
                        }
                    }
                }
            }
            Log.i(TAG, "JAVA start play res. " + hasRes);
            // When no bundle is found, a completion with path "error" is sent after 2 s, so Dart
            // still gets an end event.
            if (!hasRes && mView != null) {
                final Map<String, String> map = new HashMap<>();
                map.put("path", "error");
                mView.postDelayed(() -> {
                    if (mChannel != null) {
                        mChannel.invokeMethod("animationDidComplete", map);
                    }
                }, 2000);
            }
        });
    }

    // 播放指定资源
    private void playPath(String path, String senderAvatar, String receiverAvatar) {
        // When GiftFileUtils.isGiftExist rejects the path, this returns without sending any
        // completion event to Dart.
        if (!GiftFileUtils.isGiftExist(path)) {
            Log.i(TAG, "Spine playPath not exist! " + path);
            return;
        }
        // Waits for the head model and both avatar bitmaps, then queues the result on the main
        // thread; if one fails, the animation completes as "error". It is kept in the composite so
        // dispose cancels loads still in flight.
        final Subscription subscription = Observable.zip(
                SpineResourceLoader.getSpineHeadModel(path),
                SpineResourceLoader.getSpineHeadBitmap(senderAvatar),
                SpineResourceLoader.getSpineHeadBitmap(receiverAvatar),
                SpineResourceLoader::getSpineHeadCocoList)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(spineHeadEntities -> mView.runAnim(path, spineHeadEntities))
                .subscribe(Actions.empty(), e -> {
                    if (mChannel != null) {
                        mChannel.invokeMethod("animationDidComplete", Collections.singletonMap("path", "error"));
                    }
                });
        this.subscription.add(subscription);
    }

    // 播放assets资源(先复制到files)
    private void playAssets(String asset, String senderAvatar, String receiverAvatar) {
        // 文件路径
        final String assetPath = FlutterMain.getLookupKeyForAsset(asset);
        // The asset is mirrored under the app's files directory at its lookup-key path, so it is
        // copied once and reused by later calls.
        final String dirPath = mView.getContext().getFilesDir().getAbsolutePath();
        final String path = dirPath + File.separator + assetPath;
        Log.i(TAG, "bundle path=" + asset + " assetPath=" + assetPath + " absPath=" + path + " viewW=" + mView.getMeasuredWidth() + " viewH=" + mView.getMeasuredHeight());

        //复制文件到files
        final File file = new File(path);
        // Only checks that the top-level path exists, so an existing directory is not copied
        // again.
        if (!file.exists()) {
            copyAssetDirToFiles(mView.getContext(), assetPath);
        }
        playPath(path, senderAvatar, receiverAvatar);
    }

    private void downLoadFile(String url, Action1<String> action) {
        // Example: url "a/b/gift.zip" is cached as
        // files/spine/<MD5UtilsCompat.encode(url)>/gift.zip and unpacked into that same directory.
        final File finalZipDir = new File(getSpineRootDir(), getDirName(url));
        final File finalZipFile = new File(finalZipDir, getZipFileName(url));
        Log.i(TAG, "JAVA downLoadFile. zip:" + finalZipFile.getAbsolutePath() + " dir:" + finalZipDir.getAbsolutePath());
        // The directory counts as already unpacked when the first name returned by list() does not
        // end in ".zip"; a directory holding only the zip falls through to unzipping it.
        if (finalZipDir.exists() && finalZipDir.list() != null && finalZipDir.list().length > 0 && !finalZipDir.list()[0].endsWith(".zip")) {
            Log.i(TAG, "Java finalZipDir exist.");
            action.call(finalZipDir.getAbsolutePath());
        } else if (finalZipFile.exists() && (finalZipFile.length() > 0)) {
            Log.i(TAG, "Java finalZipFile exist. unzip..");
            unzipResource(finalZipFile, finalZipDir, action);
        } else {
            Log.i(TAG, "Java download zip..");
            // Runs the download setup on the IO scheduler; its subscription is not added to the
            // composite, so dispose does not cancel it.
            Observable.just(finalZipDir)
                    .observeOn(Schedulers.io())
                    .doOnNext(file -> {
                        if (!finalZipDir.exists()) {
                            finalZipDir.mkdirs();
                        }
                        DownloadManager.download(url, finalZipFile, new DownloadManager.DownloadFileCallBack() {
                            @Override
                            public void onFailure(String errorMsg) {
                                Log.i(TAG, "Java download zip onFailure.. error: " + errorMsg);
                                // A failure also goes through unzipResource, which still passes
                                // the directory path on; playNetUrl then plays whatever bundles
                                // are already there, or reports "error" if there are none.
                                unzipResource(finalZipFile, finalZipDir, action);
                            }

                            @Override
                            public void onSuccess(String response) {
                                Log.i(TAG, "Java download zip onSuccess..");
                                unzipResource(finalZipFile, finalZipDir, action);
                            }
                        });
                    }).subscribe();

        }
    }

    private String getSpineRootDir() {
        return new File(mView.getContext().getFilesDir(), "spine").getAbsolutePath();
    }

    private String getDirName(String url) {
        // An empty url yields "", which makes the cache directory files/spine itself.
        if (TextUtils.isEmpty(url)) return "";
        return MD5UtilsCompat.encode(url);
    }

    private String getZipFileName(String url) {
        if (TextUtils.isEmpty(url)) return "";
        // split drops trailing empty parts, so "a/b/" gives "b"; "/" alone yields no parts, and
        // the url itself is returned.
        final String[] split = url.split("/");
        final int size = split.length - 1;
        return size >= 0 ? split[size] : url;
    }

    /**
     * Extracts on the IO scheduler, then calls action on the main thread with the directory path
     * even if the zip was absent or extraction threw, so callers judge by what the directory
     * holds.
     */
    static void unzipResource(File finalZipFile, File finalZipDir, Action1<String> action) {
        Log.i(TAG, "Java unzipResource downLoadFinish.");
        Observable.just("")
                .observeOn(Schedulers.io())
                .map(s -> {
                    Log.i(TAG, "Java unzipResource file " + finalZipFile.exists() + " " + finalZipFile.getAbsolutePath());
                    if (finalZipFile.exists()) {
                        try {
                            GiftFileUtils.zipToFile(finalZipFile.getAbsolutePath(), finalZipDir.getAbsolutePath());
                        } catch (IOException e) {
                            Log.i(TAG, "Java unzipResource error: " + e.getMessage());
                        }
                    }
                    return finalZipDir.getAbsolutePath();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(s -> {
                    Log.i(TAG, "Java unzipResource callBack .");
                    if (action != null) {
                        action.call(s);
                    }
                })
                .timeout(5000, TimeUnit.MILLISECONDS)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Java unzipResource subscribe onCompleted.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "Java unzipResource subscribe onError.", e);
                    }

                    @Override
                    public void onNext(String s) {
                        Log.i(TAG, "Java unzipResource subscribe onNext.");
                    }
                });
    }

    //复制assets文件夹下的文件(目录)
    private void copyAssetDirToFiles(Context context, String dirname) {
        try {
            // Copies only the direct children of the asset directory, each opened as a single file
            // and written to the same relative path under the files directory.
            final String[] children = context.getAssets().list(dirname);
            if (children != null) {
                for (String child : children) {
                    copyAssetToFiles(context, new File(context.getFilesDir(), dirname), dirname, child);
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    //复制assets文件夹下的文件
    private void copyAssetToFiles(Context context, File dirPath, String dirname, String filename) {
        // Creates the target directory and any missing parents before the file is written.
        dirPath.mkdirs();//创建文件夹
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(dirname + File.separator + filename);
            File file = new File(dirPath, filename);
            os = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int res;
            // Copies in 1 KiB chunks until read returns -1 at the end of the stream.
            while ((res = is.read(bytes)) > 0) {
                os.write(bytes, 0, res);
            }
            os.flush();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether or not the copy failed; copy errors are only
            // printed, which can leave a partial file behind.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
