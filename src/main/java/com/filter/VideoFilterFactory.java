/*
 * Makes VideoFilterGlTexture2d filters under the ZegoVideoFilterFactory contract and relays
 * settings to the current filter. Settings given while no filter exists are kept in fields and
 * replayed by create onto each new filter. Capture, beauty, face and four-video values are stored
 * only while no filter exists. Mute, picture, room, facing and the beauty flag are always stored.
 * Sticker and parameter calls are only forwarded and are dropped without a filter. destroy drops
 * the reference, so setters go back to storing.
 */
package com.filter;

import android.util.Log;

import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;
import com.zego.zegoliveroom.ZegoLiveRoom;

public class VideoFilterFactory extends ZegoVideoFilterFactory {

    static {
        System.loadLibrary("yuv");
        System.loadLibrary("YUVTools");

        Log.e("ljc","before load EagleBase");
        System.loadLibrary("EagleBase");
        Log.e("ljc","after load EagleBase");
    }

    /**
     * Passed to each new filter, and used to turn off preview mirroring when a picture is being
     * sent.
     */
    private ZegoLiveRoom stroreZegoRoom;
    private int mode = 1;
    private VideoFilterGlTexture2d mFilter = null;
    private boolean isAudioMute = false;

    private boolean isSendPic = false;
    private String picPath = null;
    private String picPathHL = null;

    /**
     * Pending capture values; a width of 0 marks that setCaptureParams has not stored any yet.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mFormat = 0;
    private int mFacing = 1;
    private int mOrientation = 0;

    private boolean mEnBeauty = false;
    private float mSkin = 0.0f;
    private float mSmooth = 0.0f;
    private float mWhiten = 0.0f;
    private float mLargeEye = 0.0f;
    private float mShrinkFace = 0.0f;
    private float mShrinkJaw = 0.0f;
    private boolean isFourVideo = false;
    /**
     * Guards the capture parameters, the beauty flag and values, the face values and the
     * four-video flag between the setters and create.
     */
    private Object lock = new Object();

    public VideoFilterFactory() {
    }

    /**
     * Capture parameters are applied once unconditionally, even as zeros, and again under the lock
     * when a width is stored. This picks up values written between the two steps.
     */
    @Override
    public ZegoVideoFilter create() {
        mFilter = new VideoFilterGlTexture2d();
        Log.e("ljc","do zego ZegoVideoFilter creat mFilter= "+ mFilter);
        mFilter.setCaptureParams(mScreenWidth,mScreenHeight,mFormat,mFacing,mOrientation);
        if(stroreZegoRoom != null){
            mFilter.setZegoLiveRoom(stroreZegoRoom);
        }
        mFilter.setIsPublishAudioMute(isAudioMute);
        // Only when a picture is being sent does create also disable preview mirroring on the
        // stored room.
        if(isSendPic){
            mFilter.setSendPic(isSendPic,picPath,picPathHL);
            if(stroreZegoRoom != null){
                stroreZegoRoom.enablePreviewMirror(false);
            }
        }
        // 添加美颜
        synchronized (lock){
            mFilter.enableBeauty(mEnBeauty);
            mFilter.setBeautyParams(mSkin, mSmooth, mWhiten);
            mFilter.setFaceParams(mLargeEye, mShrinkFace, mShrinkJaw);
            mFilter.setFourVideo(isFourVideo);
            if(mScreenWidth != 0){
                mFilter.setCaptureParams(mScreenWidth,mScreenHeight,mFormat,mFacing,mOrientation);
            }
        }
        return mFilter;
    }

    /**
     * Ignores its argument and clears mFilter, so forwarding calls become no-ops until the next
     * create.
     */
    @Override
    public void destroy(ZegoVideoFilter filter) {
        mFilter = null;
    }

    public void setAudioMute(final boolean isMut){
        this.isAudioMute = isMut;
        if(null != mFilter){
            mFilter.setIsPublishAudioMute(isAudioMute);
        }
    }

    /**
     * Forwarded only; without a filter the value is lost and not replayed by create.
     */
    public void setParamBeauty(int type,float f){
        Log.e("ljc","do zego setParamBeauty mFilter= "+ mFilter);
        if (null != mFilter) {
            Log.e("ljc","do zego set Param Beauty");
            mFilter.setParamBeauty(type, f);
        }
    }

    public void setParamFaceReshape(int type, float f){
        Log.e("ljc","do zego setParamFaceReshape mFilter= "+ mFilter);
        if (null != mFilter) {
            Log.e("ljc","do zego set Param setParamFaceReshape");
            mFilter.setParamFaceReshape(type, f);
        }
    }

    public boolean isEnableSticker() {
        return null != mFilter ? mFilter.isEnableSticker() : false;
    }

    public void enableSticker(boolean b) {
        if (null != mFilter) {
            mFilter.enableSticker(b);
        }
    }

    public void loadSticker(String f) {
        if (null != mFilter) {
            Log.e("ljc","do zego loadSticker zip path= "+f);
            mFilter.loadSticker(f);
        }
    }

    /**
     * Stored even when a filter exists, so the next create replays the latest picture settings.
     */
    public void setSendPicture(final boolean isSend,final String path, final String pathHl) {
        this.isSendPic = isSend;
        this.picPath = path;
        this.picPathHL = pathHl;
        if(null != mFilter){
            mFilter.setSendPic(isSendPic,picPath,picPathHL);
        }
    }

    /**
     * With a filter present the values go only to it, and the fields keep older values, which the
     * next create then applies.
     */
    public void setCaptureParams(int w, int h, int format,int facing,int orientation){
        synchronized (lock) {
            if(null != mFilter){
                mFilter.setCaptureParams(w,h,format,facing,orientation);
            }else {
                mScreenWidth = w;
                mScreenHeight = h;
                mFormat = format;
                mFacing = facing;
                mOrientation = orientation;
            }
        }
    }

    /**
     * Facing and orientation are stored unconditionally, so a later create uses them with the
     * stored width, height and format.
     */
    public void switchFacing(int facing, int oritation){
        mFacing = facing;
        mOrientation = oritation;
        if(null == mFilter){
            return;
        }
        mFilter.switchFacing(facing,oritation);
    }

    public void enableBeauty(boolean b){
        synchronized (lock) {
            mEnBeauty = b;
            if (null != mFilter) {
                mFilter.enableBeauty(mEnBeauty);
            }
        }
    }

    /**
     * Follows the setCaptureParams pattern: stored only when no filter exists.
     */
    public void setBeautyParams(float skin, float smooth, float whiten) {
        synchronized (lock) {
            if (null != mFilter) {
                mFilter.setBeautyParams(skin, smooth, whiten);
            } else {
                mSkin = skin;
                mSmooth = smooth;
                mWhiten = whiten;
            }
        }
    }

    public void setFaceParams(float largeEye, float shrinkFace,float shrinkJaw) {
        synchronized (lock) {
            if (null != mFilter) {
                mFilter.setFaceParams(largeEye, shrinkFace,shrinkJaw);
            } else {
                mLargeEye = largeEye;
                mShrinkFace = shrinkFace;
                mShrinkJaw = shrinkJaw;
            }
        }
    }

    /**
     * Stored only without a filter; create then applies it.
     */
    public void setFourVideo(boolean isFourVideo){
        if(null != mFilter){
            mFilter.setFourVideo(isFourVideo);
        }else{
            this.isFourVideo = isFourVideo;
        }
    }

    public void setZegoLiveRoom(ZegoLiveRoom _zegoRoom){
        this.stroreZegoRoom = _zegoRoom;
        if(null != mFilter){
            mFilter.setZegoLiveRoom(stroreZegoRoom);
        }
    }

    /**
     * Forwards to the current filter, does nothing without one, and keeps mFilter set.
     */
    public void releaseGL(){
        if(null != mFilter){
            mFilter.releaseGL();
        }
    }

}
