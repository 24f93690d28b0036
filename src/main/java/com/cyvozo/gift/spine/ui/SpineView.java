package com.cyvozo.gift.spine.ui;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxView;
import org.cocos2dx.lib.SpineEventManager;
import org.cocos2dx.lib.SpineHeadEntity;

import rx.functions.Action1;

/**
 * Spine View
 */
public class SpineView extends Cocos2dxView {

    private static final String TAG = "SpineView";
    private Action1<String> completeListener;
    private final Runnable pauseTask = () -> runOnGLThread(this::pause);

    public SpineView(Context context, FrameLayout viewGroup, int defaultHeight) {
        super(context, viewGroup, defaultHeight);
    }

    /**
     * 修改一下高度
     */
    public void changeContentHeight(int height) {
        changeHeight(height);
    }

    public void prepare() {
        runOnGLThread(() -> {
            resume();
        });
    }

    /**
     * 动画
     */
    public void runAnim(String path, List<SpineHeadEntity> entities) {
        // Resumes the GL loop before posting the play event, since prepare() or the end of an
        // earlier animation may have left it paused; a pause that clearCurAnim still has pending
        // is dropped, so it can't pause this animation.
        if (mViewGroup != null) mViewGroup.removeCallbacks(pauseTask);
        runOnGLThread(() -> {
            resume();
            SpineEventManager.ins().postEvent(1, path, entities);
        });
    }

    /**
     * 直接删除当前动画
     */
    public void clearCurAnim() {
        // The clear event goes to the GL thread first; the pause below waits 200 ms so rendering
        // is still running when that event is handled.
        runOnGLThread(() -> {
            SpineEventManager.ins().postEvent(3);
        });

        if (mViewGroup == null) return;
        mViewGroup.removeCallbacks(pauseTask);
        mViewGroup.postDelayed(pauseTask, 200);
    }

    @Override
    public void animComplete(String path) {
        // Rendering pauses after each animation until runAnim resumes it. The listener is posted
        // to the UI thread through mViewGroup, so without a view group it never fires.
        pause();
        if (mViewGroup == null) return;
        mViewGroup.post(() -> {
            if (completeListener == null) return;
            completeListener.call(path);
        });
    }

    @Override
    public void log(String message) {
        if (mViewGroup == null) return;
        mViewGroup.post(() -> Log.d(TAG, "cocoslog from C++ " + message));
    }

    /**
     * 播放完成回调
     */
    public void setCompleteListener(Action1<String> listener) {
        this.completeListener = listener;
    }
}
