/*
 * Processes camera frames that arrive as GL 2D textures through a live-streaming video filter,
 * applying face detection, beauty and reshape effects, and stickers before handing the result to
 * the client. Each frame is read back into an RGBA buffer and converted to NV21 for the face
 * detector. The detected landmarks and angles then go to the NeptuneEG engine and the sticker
 * effects engine, each of which returns a new texture id that feeds the next stage. Setters called
 * from other threads only store values and raise flags, and the render thread applies them on its
 * next frame. The GL object calls need a current context: allocateAndStart runs first,
 * onProcessCallback sets itself up on the first frame, and stopAndDeAllocate tears down.
 */
package com.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.YUVTools.YUVTools;
import com.eagle.FaceInfo;
import com.eagle.FaceProcessor;
import com.eagle.FaceProcessorInfo;
import com.eagle.FaceProcessorParams;
import com.eagle.Frame;
import com.talrivan.beauty.BeautyManager;
import com.talrivan.beauty.TalrivanBeautyPlugin;
import com.quavatro.inke.effects.EffectsNative;
import com.quavatro.inke.effects.FrameFaceNative;
import com.quavatro.inke.neptune.NEContext;
import com.quavatro.inke.neptune.NeptuneEG;
import com.serenegiant.glutils.EGLBase;
import com.serenegiant.glutils.GLHelper;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFilterGlTexture2d extends ZegoVideoFilter {

    /**
     * Seven resource-path slots that loadResourcePath fills. A null slot is skipped when the paths
     * are pushed to the engine.
     */
    private String[] pathFilters = new String[7];
    private ByteBuffer buffer;


    private boolean isParamNEChanged = false;
    private boolean isFileLoadChanged = false;
    private static Context sContext;
    /**
     * Renderer names with spaces already turned into underscores, matching how
     * initSupportFaceReShapeState stores mGpuString. The comparison is exact and case-sensitive.
     */
    private static String[] faceReshapeNotSupportGPUs = new String[]{"PowerVR_Rogue_GE8320","Adreno_(TM)_308",
            "Adreno_(TM)_306","Adreno_(TM)_330","Adreno_(TM)_540","Adreno_(TM)_405"};
    private static String mGpuString = null;
    /**
     * Starts false and is turned on only through setFaceReshapeEnable. The GPU check can only
     * clear it.
     */
    private static boolean  mIsFaceReshapeEnable = false;

    public static void setContext(Context context) {
        sContext = context;
    }
    public static boolean isFaceReshapeEnable() {
        return mIsFaceReshapeEnable;
    }
    public static void setFaceReshapeEnable(boolean mIsFaceReshapeEnable) {
        VideoFilterGlTexture2d.mIsFaceReshapeEnable = mIsFaceReshapeEnable;
    }

    /**
     * Runs the GPU query lazily. If setContext has not been called, mGpuString stays null and null
     * is returned.
     */
    public static String getGpuString(){
        if(mGpuString == null){
            initSupportFaceReShapeState();
        }
        return mGpuString;
    }
    /**
     * Gets the renderer string from shared preferences if cached, otherwise from a temporary GL
     * context, then turns the reshape flag off if the GPU is on the list. With no context set it
     * does no query, and the loop compares each entry against null, which never matches. The
     * returned value is the current flag, so it is true only if setFaceReshapeEnable(true) was
     * called earlier and the GPU is not listed.
     */
    public static  boolean  initSupportFaceReShapeState() {
        if(mGpuString == null){
            if(sContext != null){
                SharedPreferences sp = sContext.getSharedPreferences("InkeSdkGPUInfo",Context.MODE_PRIVATE);
                String gpu = sp.getString("InkeSdkGPUString",null);

                //有缓存,从缓存读取出来,速度稍快
                if(!TextUtils.isEmpty(gpu)) {
                    mGpuString = gpu;
                    Log.e("ljc","get gpu from cache:"+mGpuString);
                } else { //OpenGL 2.0 API ,创建OpenGL环境得到GPU型号
                    // Below API 20 an empty, non-null string is recorded without caching, so later
                    // calls skip the query and do not retry.
                    if (Build.VERSION.SDK_INT < 20) {
                        Log.e("ljc", "API Level is lower than 20");
                        mGpuString = "";
                        mIsFaceReshapeEnable = false;
                        return false;
                    }

                    // glGetString needs a current context, so a 1x1 offscreen surface is created
                    // and made current just for this query and released right after.
                    EGLBase egl = EGLBase.createFrom(2, null, false, 0 ,false);
                    egl.createOffscreen(1,1).makeCurrent();
                    gpu = GLES20.glGetString(GLES20.GL_RENDERER);
                    egl.release();

                    //如果GPU型号中有空格字符,需要进行转换下
                    gpu = gpu.replaceAll(" ", "_");
                    mGpuString = gpu;
                    // apply() writes in the background, so the next process start reads the cached
                    // name and skips creating a context.
                    sp.edit().putString("InkeSdkGPUString", gpu).apply();
                    Log.e("ljc","get gpu from GPU:"+mGpuString);
                }

            }
        }
        //是否能支持美型,需要在黑名单的都停用掉美型功能
        for(String not : faceReshapeNotSupportGPUs){
            if(not.equals(mGpuString))  mIsFaceReshapeEnable = false;
        }
        Log.e("ljc","GPU:"+mGpuString+" isFaceReshapeEnable:"+mIsFaceReshapeEnable);
        return mIsFaceReshapeEnable;

    }

	private Client mClient = null;

	private int mTextureId = 0;
	private int mFrameBufferId = 0;
    protected ZegoLiveRoom mCurZegoLiveRoom = null;
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean mIsSendPic = false;
    private int sendPicTexId = -1;
    private int sendHLPicTexId = -1;
    private String mSendPicPath;
    private String mPreSendPicPath;
    private String mSendHLPicPath;
    /**
     * A single worker thread, so the audio-level polling loop never runs in parallel with a second
     * copy on this executor.
     */
    private ExecutorService mThreadPool= Executors.newSingleThreadExecutor();
    private float	mCurAudioLevel = 0;
    private volatile boolean needRefreshAudioLevel = false;
    private  boolean isPublishAudioMute = false;
    public void setIsPublishAudioMute(boolean isMute){
        isPublishAudioMute = isMute;
    }
    public void setZegoLiveRoom(ZegoLiveRoom room) {
        mCurZegoLiveRoom = room;
    }

    /**
     * Stores the picture paths and starts the audio-level polling loop if it is not running. The
     * loop samples the capture sound level about every 300 ms until stopAndDeAllocate clears
     * needRefreshAudioLevel.
     */
    public void setSendPic(boolean isSend, String picPath, String hlPicPath) {
        Log.e("ljc","VideoFilterGlTexture2dDemo setSendPic isSend="+isSend);
        mSendPicPath = picPath;
        mIsSendPic = isSend;
        mSendHLPicPath = hlPicPath;

        if(!needRefreshAudioLevel) {
            needRefreshAudioLevel = true;
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    while (needRefreshAudioLevel) {
                        if (mCurZegoLiveRoom != null) {
                            mCurAudioLevel = mCurZegoLiveRoom.getCaptureSoundLevel();
                        }
                        try {
                           Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("ljc", "a level thread out");
                }
            });
        }
    }



	/**
	 * Holds one framebuffer used only for reading textures back. It is created in allocateAndStart
	 * and deleted in releaseGL, both under framebufferLock.
	 */
	protected int [] mFrameBuffers = null;
	private Object framebufferLock = new Object();

	/**
	 * The buffer and surface-texture input hooks are stubs. Frames reach this filter only through
	 * onProcessCallback.
	 */
	@Override
	protected ByteBuffer getInputBuffer(int index) {
		return null;
	}

	@Override
	protected int dequeueInputBuffer(int width, int height, int stride) {
		return 0;
	}

	@Override
	protected void queueInputBuffer(int index, int width, int height, int stride, long timestampNs) {
	}

	@Override
	protected SurfaceTexture getSurfaceTexture() {
		return null;
	}

	@Override
	protected int supportBufferType() {
		return 32;
	}

	/**
	 * Resets the frame size and creates the readback framebuffer once. It must run on the GL
	 * thread, because glGenFramebuffers needs a current context.
	 */
	@Override
	protected void allocateAndStart(Client client) {
        Log.e("ljc","allocateAndStart in tex2d");
		mClient = client;
        mHeight = 0;
        mWidth = 0;
        synchronized (framebufferLock) {
            if (mFrameBuffers == null) {
                mFrameBuffers = new int[1];
                GLES20.glGenFramebuffers(1, mFrameBuffers, 0);
                EGLHelper.checkGlError("glGenFramebuffers");
            }
        }
    }
    private int mScreenWidth;
    private  int mScreenHeight;
    private int mOrientation;
    private int mFormat = 842094169;
    private int mFacing = 1;

    public void setCaptureParams(int previewWidth, int previewHeight, int format, int facing, int orientation) {
        Log.e("ljc","setCaptureParams:"+"screenWidth="+previewWidth+",screenHeight="+previewHeight+",format="+format+",facing="+facing+",orientation="+orientation);

        mScreenWidth = previewWidth;
        mScreenHeight = previewHeight;
        mFacing = facing;
        mOrientation = orientation;
    }

    /**
     * Setting isFirstRender makes the next frame rerun initBeauty, initSticker and the buffer and
     * texture reset for the new camera.
     */
    public void switchFacing(int facing,int orientation) {
        Log.e("ljc", "switchFacing:" + "facing=" + facing + ",orientation=" + orientation);
        mFacing = facing;
         mOrientation = orientation;
        isFirstRender = true;
    }
    /**
     * Copies the engine's resource files, loads the detection model, and starts or creates the
     * engine. It then seeds paramBeauty and paramReshape from BeautyManager, so the local arrays
     * and the engine start with the same values. It always returns true.
     */
    private boolean initBeauty(int width,int height){
        Log.e("ljc","initBeauty:"+"width="+width+",height="+height);
        final String[] files = new String[] {
                "face_reshape.model",
                "FaceWhite.png"
        };
        mIsNEFilesLoadSuccessed = NeptuneEG.copyResources(sContext, files);
        //初始化检测引擎
        if(initEagle()) {
            // initEagle returns true only after the model loaded, so the frame, params and info
            // objects exist only when detection can run.
            if(mEagleFaceProcessor != null){
                mEagleFaceProcessorInfo = new FaceProcessorInfo();
                mEagleFrame = new Frame();
                mEagleFaceProcessorParams = new FaceProcessorParams();
            }
            if(mEagleFaceProcessorParams != null) {
                // Rotations are zero and mirroring is on. processNeptune and processSticker flip
                // the x coordinates themselves when they copy the landmarks.
                mEagleFaceProcessorParams.setFaceRotate(0);
                mEagleFaceProcessorParams.setMirrored(true);
                mEagleFaceProcessorParams.setScreenRotate(0);
                mEagleFaceProcessorParams.setStableFlag(true);
            }
        }

        // When this is called again after switchFacing, the engine already exists and is only
        // restarted, not recreated at the new size.
        if(mNeptune.isCreated()) {
            mNeptune.start();
        }else{
            mNeptune.create(width, height, NeptuneEG.pathResource(sContext));
            mNeptune.start();
        }
        if(mIsFaceReshapeEnable)  mNeptune.enable(1, true);
        for (int i = 0; i < 5; i++) {
            paramBeauty[i] = BeautyManager.getInstance().getFaceBeautyParamArray()[i];
            mNeptune.setParamBeauty(i, paramBeauty[i]);
        }
        for (int i = 0; i < 10; i++) {
            paramReshape[i] = BeautyManager.getInstance().getFaceReshapeParamArray()[i];
            mNeptune.setParamReshape(i, paramReshape[i]);
        }
        return  true;
    }
    // Called by name from the native effects library to load sticker images.
    public void loadImageForSticker(String path, int id, boolean isNeedFlip) {
        // Decodes the file and uploads it into texture id on unit 1, then restores unit 0 so later
        // draws use the expected unit. If decoding fails, the texture is bound but left unchanged,
        // and an IOException is only logged.
        try (InputStream in = new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            if (bitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ljc", "loadImageForSticker faild: " + path);
        }
    }

    /**
     * Runs once per handle, because a handle of 0 or more returns early. stopAndDeAllocate sets
     * the handle back to -1 so a later start initializes again.
     */
    private void initSticker(int w, int h) {
        if (mStickerHandle >= 0) {
            return;
        }
        // An identity matrix scaled by -1 on y flips the sticker output vertically.
        Matrix.setIdentityM(mStickerMat4, 0);
        Matrix.scaleM(mStickerMat4, 0, 1.0f, -1.0f, 1.0f);
        // The native library gets this object and the method name, and calls loadImageForSticker
        // on it to fill its textures.
        mStickerHandle = EffectsNative.init(VideoFilterGlTexture2d.this, "loadImageForSticker", w, h);
        EffectsNative.setOutput(mStickerHandle, w, h, -1);
    }


    private boolean mEnableSticker = true;
    public void enableSticker(boolean enble) {
        mEnableSticker = enble;
    }

    public boolean isEnableSticker() {
        return mEnableSticker;
    }

    private boolean mEnBeauty = false;
    public void enableBeauty(boolean ena){
        mEnBeauty = ena;
        mCurBeautyChanged = true;
        mCurFaceChanged = true;
    }
    private float	mCurSkin = 0;
   private float	mCurSmooth = 0;
   private float	mCurWhiten = 0;
    private boolean  mCurBeautyChanged = false;

    public void setBeautyParams(float skin, float smooth, float whiten){
        Log.e("ljc","setBeautyParams:"+"skin"+skin+",smooth="+smooth+",whiten="+whiten);
        mCurSkin = skin;
        mCurSmooth = smooth;
        mCurWhiten = whiten;
        mCurBeautyChanged = true;
    }

    private float mCurLargeEye = 0;
    private float mCurShrinkFace = 0;
    private float mCurShrinkJaw = 0;
    private boolean mCurFaceChanged = false;
    public void setFaceParams(float largeEye, float shrinkFace, float shrinkJaw){
        Log.e("ljc","setFaceParams:"+"largeEye"+largeEye+",ShrinkFace="+shrinkFace+",ShrinkJaw="+shrinkJaw);

        mCurLargeEye = largeEye;
        mCurShrinkFace = shrinkFace;
        mCurShrinkJaw = shrinkJaw;
        mCurFaceChanged = true;
    }

    private boolean mIsFourVideo = false;
    private NeptuneEG mNeptune = new NeptuneEG();
    public void setFourVideo(boolean is){
        Log.e("ljc", "setFourVideo isFour="+is);
       mIsFourVideo = is;
    }

    /**
     * Attaches the texture to the readback framebuffer, reads width*height RGBA bytes into data
     * from its current position, then detaches the texture and rebinds framebuffer 0. The lock
     * keeps releaseGL from deleting the framebuffer during a read. mFrameBuffers must already
     * exist from allocateAndStart.
     */
    private void readPixels(int textureID, ByteBuffer data, int width, int height) {
        synchronized (framebufferLock) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
            EGLHelper.checkGlError("glBindFramebuffer");
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,GLES20.GL_TEXTURE_2D, textureID, 0);
            EGLHelper.checkGlError("glFramebufferTexture2D");
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
            EGLHelper.checkGlError("glReadPixels");
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,GLES20.GL_TEXTURE_2D, 0, 0);
            EGLHelper.checkGlError("glFramebufferTexture2D0");
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            EGLHelper.checkGlError("glBindFramebuffer0");
        }
    }

    /**
     * After this, the next allocateAndStart generates a new readback framebuffer, because the
     * array is nulled.
     */
    public void releaseGL() {
        Log.e("ljc","releaseGL");
        synchronized (framebufferLock) {
            if(mFrameBuffers != null && mFrameBuffers.length > 0) {
                if (mFrameBuffers[0] > 0) {
                    GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
                    EGLHelper.checkGlError("glDeleteFramebuffers2");
                }
            }
            mFrameBuffers = null;
        }
	}

	@Override
	protected void stopAndDeAllocate() {
        needRefreshAudioLevel = false;
        Log.e("ljc", "stopAndDeAllocate in tex2d");

        if (mTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }

        if (mFrameBufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFrameBufferId}, 0);
            mFrameBufferId = 0;
        }

        if (sendPicTexId != -1) {
            GLHelper.deleteTex(sendPicTexId);
            sendPicTexId = -1;
        }

        if(sendHLPicTexId != -1) {
            GLHelper.deleteTex(sendHLPicTexId);
            sendHLPicTexId = -1;
        }
        // destroy runs before release. processNeptune recreates the engine on the next frame if
        // isCreated reports false.
        if(mNeptune != null) {
            mNeptune.destroy();
            mNeptune.release();
        }
        if (mStickerHandle != -1) {
            EffectsNative.uninit(mStickerHandle);
            mStickerHandle = -1;
        }
        // With this cleared, a later loadSticker with an empty path passes "" as its parameter.
        mStickerJSON = null;

        mClient.destroy();
        mClient = null;
        mPreSendPicPath = null;

        isFirstRender = true;

	}

    /**
     * Creates only the last directory level with mkdir, then writes the bitmap as JPEG at quality
     * 80. Write errors are only printed, and the File is returned whether or not it was written.
     */
    private File saveFile(Bitmap bm, String path, String fileName) {
        File folderFile = new File(path);
        if (!folderFile.exists()) {
            folderFile.mkdir();
        }
        File file = new File(path, fileName);
        try {
            BufferedOutputStream out = new BufferedOutputStream(
                    new FileOutputStream(file));
            bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }


    private String mStickerJSON = null;
    /**
     * -1 means the sticker engine is not initialized. initSticker and stopAndDeAllocate check for
     * this value.
     */
    private int mStickerHandle = -1;
    private float[] mStickerMat4 = new float[16];

    private int face_flag = 0;
    private NEContext mNEContext = new NEContext();
    private boolean  mIsNEFilesLoadSuccessed = false;
    private boolean isFirstRender = true;
	@Override
	protected void onProcessCallback(int textureID, int width, int height, long timeStamp_100n) {
        if(isFirstRender) {
            Log.e("ljc", "isFirstRender");
            isFirstRender = false;
            initBeauty(width,height);
            if(mEnableSticker) initSticker(width, height);

            if(buffer != null) {
                buffer = null;
            }
            // The buffer is sized for RGBA, so 720x1280 needs 720*1280*4 = 3,686,400 bytes. A
            // larger frame later in the stream gets a new buffer below.
            buffer = ByteBuffer.allocate(width * height * 4);
            // Deleting these makes them be recreated at the current frame size further down.
            if (mTextureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
                mTextureId = 0;
            }
            if (mFrameBufferId != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{mFrameBufferId}, 0);
                mFrameBufferId = 0;
            }
        }
        // The buffer only grows. A smaller frame reuses the larger buffer, so src below can be
        // longer than width*height*4.
        if (buffer.capacity() < width * height * 4) {
            buffer = ByteBuffer.allocate(width * height * 4);
        }
        // clear() resets the position to 0, so the readback fills from the start. The second clear
        // rewinds again so get copies from the start.
        buffer.clear();
        readPixels(textureID,buffer,width,height);
        byte[] src = new byte[buffer.capacity()];
        buffer.clear();
        buffer.get(src, 0, src.length);

        // NV21 holds a full-size Y plane plus a half-size interleaved chroma plane. For example,
        // 720x1280 gives 921,600 + 460,800 = 1,382,400 bytes.
        byte[] dst = new byte[width * height * 3 / 2];
        YUVTools.ARGBToNV21(src, dst, width, height);
        // The frame shares the dst array, and its row step equals the width, which is the length
        // of one Y row.
        if(mIsFaceReshapeEnable && mEagleFaceProcessor != null) {
            if(mEagleFrame != null && mEagleFaceProcessorParams != null) {
                mEagleFrame.setFrameData(dst);
                mEagleFrame.setFrameWidth(width);
                mEagleFrame.setFrameHeight(height);
                mEagleFrame.setFrameColorType(8);
                mEagleFrame.setFrameStep(width);
                mEagleFaceProcessorParams.setMaxFaces(EAGLE_MAX_RESULT);
            }
        }
        // Each stage returns the texture id the next stage consumes. A stage that does not run
        // passes its input id through.
        textureID = processNeptune(textureID, width, height,dst);
        if(mEnableSticker)  textureID = processSticker(textureID, width, height);

		// The texture and framebuffer made here are created once per reset at the current size,
		// and on later frames their framebuffer is bound. glClear acts on whatever framebuffer is
		// bound at that point.
		if (mTextureId == 0) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			mTextureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);

			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			GlUtil.checkGlError("glTexImage2D");

			mFrameBufferId = GlUtil.generateFrameBuffer(mTextureId);
			GlUtil.checkGlError("generateFrameBuffer");
		} else {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
			GlUtil.checkGlError("glBindFramebuffer");
		}

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The client receives the processed texture id, not mTextureId.
        mClient.onProcessCallback(textureID, width, height, timeStamp_100n);
	}

    /**
     * Local copies of the engine parameters. setParamBeauty accepts indices 0-4 and
     * setParamFaceReshape accepts indices 0-9.
     */
    private float[] paramBeauty = new float[5];
    private float[] paramReshape = new float[10];
    /**
     * The most faces requested from the detector per frame, which also sets the size of the
     * scratch arrays.
     */
    private static final int EAGLE_MAX_RESULT = 10;

    /**
     * Creates the engine here if it is missing, for example after stopAndDeAllocate destroyed it.
     * Detection runs only when reshape is allowed and the model has loaded. Queued paths and
     * parameters are then pushed, and the engine draws into a new texture.
     */
    private  int processNeptune(int textureID, int width, int height,byte[]dst) {
        if(!mNeptune.isCreated()) {
            mNeptune.create(width, height, NeptuneEG.pathResource(sContext));
            mNeptune.start();
            mNeptune.enable(3, true);
        }
        if(mIsFaceReshapeEnable  && mEagleFaceProcessor != null && mNeptune.isCreated() && mIsLoadDetectResource) {
            if(mEagleFrame != null && mEagleFaceProcessorParams != null) {
                // The detection time is reported only when at least one face is found.
                timePre = System.currentTimeMillis();
                mEagleFaceProcessor.process(mEagleFrame, mEagleFaceProcessorParams, mEagleFaceProcessorInfo);
                timeNext = System.currentTimeMillis();
                if(mEagleFaceProcessorInfo != null) {
                    FaceInfo[] faces = mEagleFaceProcessorInfo.get_multi_faces();
                    if(faces != null) {
                        int len = faces.length;
                        if(len > 0) TalrivanBeautyPlugin.trackFaceDetectDuration(timeNext - timePre);
                        mNeptune.setFaceDetectCount(len);
                    }else{
                        mNeptune.setFaceDetectCount(0);
                    }

                    // The bound comes from the engine's count, which was just set to faces.length,
                    // so faces is non-null whenever the loop runs.
                    for (int f = 0; f < mNeptune.faceDetectCount(); ++f) {
                        FaceInfo info = faces[f];
                        for (int i = 0; i < 106; i++) {
                            // x is mirrored horizontally
                            mNeptune.setFaceDetectDataPoint(i, width - info.face_pts_[f * 106 * 2 + i * 2], info.face_pts_[f * 106 * 2 + i * 2 + 1]);
                        }

                        // The angles are remapped before they reach the engine: component 2 minus
                        // 90, then component 1 negated, then component 0 unchanged.
                        mNeptune.setFaceDetectData(f, (float) (info.eulers_[2] - 90), (float) -info.eulers_[1], (float) info.eulers_[0], info.eye_distance_);
                    }

                }
            }
        }

        // Queued paths are applied here on the render thread. Empty slots are skipped. The flag is
        // cleared before the values are read, so a change made meanwhile is applied next frame.
        if(isFileLoadChanged) {
            isFileLoadChanged = false;
            for(int i = 0;i<pathFilters.length;i++){
                if(pathFilters[i] != null){
                    mNeptune.loadResourcePath(i, pathFilters[i]);
                }
            }
        }
        // The flag is cleared before the values are pushed, so a setter call made during the push
        // is applied on the next frame.
        if(isParamNEChanged){
            isParamNEChanged = false;
            for (int i = 0; i < 5; i++) {
                mNeptune.setParamBeauty(i, paramBeauty[i]);
            }
            for (int i = 0; i < 10; i++) {
                mNeptune.setParamReshape(i, paramReshape[i]);
            }
        }
        return mNeptune.updateThenDraw(textureID);
    }



    /**
     * Builds a per-frame face record from the detector's latest result. If detection did not run
     * this frame, the result from the last run is used. The record is released right after the
     * native update copies it in, and only then is the sticker drawn.
     */
    private int processSticker(int textureID, int width, int height) {
        if (mStickerHandle > 0) {
            int faceData = FrameFaceNative.newFrameFaceData(System.currentTimeMillis());
            if (mEagleFaceProcessorInfo != null) {
                FaceInfo[] faces = mEagleFaceProcessorInfo.get_multi_faces();
                if(faces != null) {
                    int len = faces.length;
                    for (int i = 0; i < len; i++) {
                        FaceInfo info = faces[i];
                        float[] pts = new float[106 * 2];
                        for (int v = 0; v < 106; v++) {
                            // Both axes are flipped. For a 720x1280 frame, point (100, 200)
                            // becomes (620, 1080).
                            pts[v * 2] =  width - info.face_pts_[i * 106 * 2 + v * 2];
                            pts[v * 2 + 1] =  height - info.face_pts_[i * 106 * 2 + v * 2 + 1];
                        }
                        float[] eulers = new float[3];
                        // The sticker engine gets different angle offsets from the Neptune path:
                        // component 2 minus 180, component 1 negated, and component 0 negated plus
                        // 6.
                        eulers[0] =  (float)(info.eulers_[2] - 180);
                        eulers[1] =  (float)-info.eulers_[1];
                        eulers[2] =  (float)-info.eulers_[0] + 6;
                        FrameFaceNative.addFace(faceData, i, pts, eulers, info.eye_distance_);
                    }
                }
            }

            EffectsNative.updateFrameData(mStickerHandle, faceData);
            FrameFaceNative.releaseFrameData(faceData);

            textureID = EffectsNative.process(mStickerHandle, textureID, mStickerMat4, System.currentTimeMillis());
        }
        return textureID;
    }


    /**
     * Only stores the path. processNeptune loads it on the render thread on the next frame. An
     * index outside 0-6 throws, and the result is always true.
     */
    public boolean loadResourcePath(int index, String resourcePath) {
        pathFilters[index] = resourcePath;
        isFileLoadChanged = true;
        return true;
    }

    /**
     * The value reaches the engine on the next processNeptune call, when isParamNEChanged is seen.
     */
    public void setParamBeauty(int index, float value) {
        Log.e("ljc", "do zego set Param Beauty type=" + index + "  value=" + value);
        paramBeauty[index] = value;
        isParamNEChanged = true;
    }

    public void setParamFaceReshape(int index, float value) {
        Log.e("ljc", "do zego set Param Reshape type=" + index + "  value=" + value);
        paramReshape[index] = value;
        isParamNEChanged = true;
    }

    private Frame mEagleFrame;
    private String mEagleModelPath = "slim-320.face_alignment.bin";
    private boolean mIsLoadDetectResource = false;
    private FaceProcessor mEagleFaceProcessor;
    private FaceProcessorInfo mEagleFaceProcessorInfo = null;
    private FaceProcessorParams mEagleFaceProcessorParams = null;
    private long timePre;
    private long timeNext;
    /**
     * Each array is sized per face for EAGLE_MAX_RESULT faces: one score, four rect values, 212
     * landmark coordinates, three angles and one eye distance.
     */
    private float[] mEagleScores = new float[EAGLE_MAX_RESULT];
    private float[] mEagleRects = new float[EAGLE_MAX_RESULT * 4];
    private float[] mEagleKeypts =  new float[EAGLE_MAX_RESULT * 106 * 2];
    private float[] mEagleFaceEulers =  new float[EAGLE_MAX_RESULT * 3];
    private float[] mEagleEyeDis =  new float[EAGLE_MAX_RESULT];
    private int mEagleFaceCount = 0;

    /**
     * Reads the model asset into a buffer sized by available() and passes it to the processor.
     * mIsLoadDetectResource is set only on success, and an IOException returns false. sContext
     * must be set before this runs.
     */
    public boolean initEagle() {
        mEagleFaceProcessor = new FaceProcessor();
        Log.e("eagle","initEagle");
        if(mEagleFaceProcessor != null) {
            try {
                InputStream is = VideoFilterGlTexture2d.sContext.getAssets()
                        .open(mEagleModelPath);
                Log.e("ljc","do zego stream="+is);
                int size = is.available();
                Log.e("ljc","do zego size="+size);
                byte[] model_buffer = new byte[size];

                is.read(model_buffer);
                is.close();
                mEagleFaceProcessor.load_model_buffer(model_buffer);
                mIsLoadDetectResource = true;
                return true;

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
    /**
     * A non-empty path enables the effect with a JSON object holding the path. An empty or null
     * path disables it, passing the last JSON or "", and forgets it.
     */
    public void loadSticker(String path) {
        if (!TextUtils.isEmpty(path)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("path", path);
                mStickerJSON = jsonObject.toString();
                EffectsNative.applyEffectParam(mStickerHandle, 0x1393, true, mStickerJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            EffectsNative.applyEffectParam(mStickerHandle, 0x1393, false, mStickerJSON != null ? mStickerJSON : "");
            mStickerJSON = null;
        }
    }




}
