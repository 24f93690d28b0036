/*
 * Queues spine animations and plays them one at a time on a SpineView it creates after its first
 * layout. The SpineView is built with the container's measured height and warmed up for 2 s. Only
 * then does the queue start draining, so requests that arrive earlier wait in the queue. Each
 * completion clears isPlaying, reports the path outward and starts the next entry, and an empty
 * queue hides the container through its alpha. Release or window detach sets isReleased, which
 * stops further queuing and playback.
 */
package com.cyvozo.gift.spine.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import org.cocos2dx.lib.SpineHeadEntity;

import rx.functions.Action1;

public class SpineViewContainer extends FrameLayout {
    private static final String TAG = "Spine";
    private SpineView mSpineView;
    /**
     * Starts true so that runAnim only queues until the delayed step in prepareSpine clears it.
     */
    private boolean isSpinePreparing = true;
    private final Queue<AnimModel> mAnimQueue = new ArrayDeque<>();
    private boolean isTimeOut;
    private boolean isReleased;
    private Action1<String> mOutOnAnimListener;
    /**
     * True from the moment an entry is handed to the SpineView until its completion callback;
     * outQueue relies on it to keep playback to one animation at a time.
     */
    private boolean isPlaying;

    public SpineViewContainer(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so the SpineView is created only once, on the first layout, when
                // getHeight already holds the real height.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutSpineAnim();
            }
        });
    }

    public void release() {
        Log.i(TAG, "JAVA Spine release called.");
        isReleased = true;
        if (mSpineView != null) {
            mSpineView.setCompleteListener(null);
            mSpineView.doExitView();
            mSpineView = null;
        }
        this.removeAllViews();
        setVisibility(GONE);
    }

    private void layoutSpineAnim() {
        int viewHeight = getHeight();
        mSpineView = new SpineView(getContext(), this, viewHeight);
        // Runs on the main thread, where SpineView.animComplete posts it.
        mSpineView.setCompleteListener(path -> {
            Log.i(TAG, "onPlayComplete. isReleased:" + isReleased);
            isPlaying = false;
            if (isReleased) return;
            if (mOutOnAnimListener != null) {
                mOutOnAnimListener.call(path);
            }
            // Chains the next queued animation; with an empty queue outQueue ends in stopAim,
            // which hides the container.
            outQueue();
        });
        setVisibility(VISIBLE);
        setKeepScreenOn(true);
        prepareSpine();
    }

    private void prepareSpine() {
        Log.i(TAG, "runAnim start prepare spineView ");
        // Stays transparent during warm-up; outQueue sets the alpha to 1 once something plays.
        setAlpha(0);
        if (mSpineView != null) {
            mSpineView.prepare();
        }
        // A fixed 2 s warm-up before the queue is drained for the first time.
        postDelayed(() -> {
            isSpinePreparing = false;
            if (mSpineView == null) return;
            outQueue();
        }, 2000);
    }

    public void setOnAnimListener(Action1<String> listener) {
        this.mOutOnAnimListener = listener;
    }

    public void runAnim(String path, List<SpineHeadEntity> entities) {
        Log.i(TAG, "runAnim called. path:" + path);

        if (isReleased) {
            Log.i(TAG, "runAnim isReleased, return ");
            return;
        }
        final AnimModel model = new AnimModel(path, entities);
        mAnimQueue.add(model);

        // Once preparation is over, playback starts at once if nothing is playing; otherwise the
        // entry waits for the current completion to chain it.
        if (!isSpinePreparing) {
            outQueue();
        }
    }

    public void stopAim() {
        Log.i(TAG, "stopAim size :" + mAnimQueue.size());
        setAlpha(0);
        mAnimQueue.clear();
        // Only a playing animation needs the clear event on the GL side; isPlaying is reset either
        // way so that the next runAnim can start.
        if (isPlaying && mSpineView != null) {
            mSpineView.clearCurAnim();
        }
        isPlaying = false;
    }

    private void outQueue() {
        Log.i(TAG, "outQueue called. ");
        if (isReleased) return;
        if (isPlaying) {
            Log.i(TAG, "outQueue isPlaying. return ");
            return;
        }
        Log.i(TAG, "outQueue size :" + mAnimQueue.size());
        final AnimModel outModel = mAnimQueue.poll();
        if (outModel != null) {
            Log.i(TAG, "outQueue startPlay path=" + outModel.bundlePath);
            isPlaying = true;
            setAlpha(1);
            mSpineView.runAnim(outModel.bundlePath, outModel.entities);
        } else {
            // The queue is empty here and isPlaying is already false, so stopAim only hides the
            // container and clears the queue.
            stopAim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final Handler handler = getHandler();
        if (handler != null) {
            // Drops every pending posted callback, including the 2 s prepare step if it has not
            // run yet (onAttachedToWindow starts it again).
            handler.removeCallbacksAndMessages(null);
        }
        isReleased = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isReleased = false;
        // A detach while preparing dropped the 2 s prepare step, so it starts again.
        if (isSpinePreparing && mSpineView != null) {
            prepareSpine();
        }
    }

    private static class AnimModel {
        public String bundlePath;
        public List<SpineHeadEntity> entities;

        public AnimModel(String path, List<SpineHeadEntity> entities) {
            this.bundlePath = path;
            this.entities = entities;
        }
    }

}
