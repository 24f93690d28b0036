/*
 * Plays a video through VideoGiftRender on a background thread. startPlay spawns at most one
 * thread. That thread creates the renderer on the surface, starts the video, reports the outcome
 * through the listener, then renders one frame each time the frame listener notifies the shared
 * lock. It stops when mExit is set, by stopPlay or by the renderer's end state, then tears the
 * renderer down and reports completion. The path, surface and size are read when the thread
 * begins, so setVideoPath and setDisplaySurface must come before startPlay.
 */
package com.talrivan.videogift.player;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

public class VideoGiftPlayer {
    /**
     * Called on the player thread. param1 carries the render duration for playSuccess and 0
     * otherwise.
     */
    public interface EventListener {
        /**
         * 回调播放事件
         *
         * @param eventCode 播放事件状态码.
         */
        void onVideoEvent(int eventCode, int param1);
    }

    public static final int GiftPlayerEventCode_playSuccess = 0;    //播放成功
    public static final int GiftPlayerEventCode_fileNotExist = 1;   //文件不存在
    public static final int GiftPlayerEventCode_formatError = 2;    //格式错误
    public static final int GiftPlayerEventCode_playComplete = 3;    //播放完成

    /**
     * The loop wakes at least this often even without a notify, then checks mExit and renders a
     * frame.
     */
    final int TIMEOUT_MS = 10000;

    private Context mContext;
    private EventListener mListener = null;
    private Surface mSurface = null;
    private int mRenderWidth = 0;
    private int mRenderHeight = 0;
    private String mVideoPath = null;

    private VideoGiftRender mRender = null;
    private Thread mThread = null;
    /**
     * Starts true; startPlay clears it, and stopPlay or end state 1 sets it.
     */
    private boolean mExit = true;
    private Object mFrameSyncObject = new Object();

    public VideoGiftPlayer(Context context) {
        mContext = context;
        mRender = new VideoGiftRender();
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    public void setDisplaySurface(Surface surface, int width, int height) {
        mSurface = surface;
        mRenderWidth = width;
        mRenderHeight = height;
    }

    public boolean startPlay() {
        // A live thread is left running and true is returned, so a second call does not restart
        // playback.
        if (mThread != null && mThread.isAlive()) {
            return true;
        }
        mThread = new Thread(playThread);
        mThread.setName("VideoGiftThread");
        // Cleared before start so the new thread does not leave its loop at once.
        mExit = false;
        mThread.start();
        return true;
    }

    public void stopPlay() {
        mExit = true;

        // notify needs the monitor held, or it throws IllegalMonitorStateException.
        synchronized (mFrameSyncObject) {
            try {
                mFrameSyncObject.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Waits until the thread has left, so a startPlay right after cannot start a second one
        // on the same renderer before this one has seen the flag.
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Cleared so the next startPlay creates a new thread.
            mThread = null;
        }
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    Runnable playThread = new Runnable() {
        @Override
        public void run() {
            Log.d("ljc", "thread start!");
            // create and setFrameListener run only when the renderer reports it is not yet
            // created.
            if (!mRender.isCreated()) {
                mRender.create(mSurface);
                mRender.setFrameListener(mFrameListener);
            }
            // 0 means started. -1 maps to fileNotExist, and any other nonzero value, such as -2,
            // maps to formatError.
            int state = mRender.start(mVideoPath, mRenderWidth, mRenderHeight);
            if (state != 0) {
                if (mListener != null) {
                    int eventCode;
                    if (state == -1) {
                        eventCode = GiftPlayerEventCode_fileNotExist;
                    } else {
                        eventCode = GiftPlayerEventCode_formatError;
                    }
                    mListener.onVideoEvent(eventCode, 0);
                }
                // On this path the renderer is torn down and no playComplete is sent.
                mRender.stop();
                mRender.destroy();
                return;
            }

            if (mListener != null) {
                mListener.onVideoEvent(GiftPlayerEventCode_playSuccess, mRender.getDuration());
            }
            // The monitor is held for the whole loop and released only inside wait, so a notify
            // from stopPlay or the frame listener wakes it between frames.
            synchronized (mFrameSyncObject) {
                while (true) {
                    try {
                        mFrameSyncObject.wait(TIMEOUT_MS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Checked after every wake, timeout included, before a frame is drawn.
                    if (mExit) {
                        break;
                    }

                    mRender.renderTexture();
                }
            }

            Log.d("ljc", "thread end!");
            mRender.clearColor();
            mRender.stop();
            mRender.destroy();

            if (mListener != null) {
                // Sent after teardown, both when stopPlay ends playback and when the renderer
                // reports state 1.
                mListener.onVideoEvent(GiftPlayerEventCode_playComplete, 0);
            }
        }
    };

    private VideoGiftRender.FrameListener mFrameListener = new VideoGiftRender.FrameListener() {
        @Override
        public void onFrameAvailable(int state) {
            synchronized (mFrameSyncObject) {
                // State 1 sets the flag, so the woken loop breaks without rendering; any other
                // state makes it render one frame.
                if (state == 1) {
                    mExit = true;
                }
                mFrameSyncObject.notify();
            }
        }
    };
}
