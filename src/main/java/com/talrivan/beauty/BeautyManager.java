/*
 * Keeps one shared set of fifteen beauty and face-reshape values and forwards each change to a
 * `VideoFilterFactory`. Each setter stores its value in a field, then passes it to the factory
 * under a fixed numeric index, and returns the manager so calls can be chained. The factory must
 * be supplied through `setVideoFilterFactory` before any setter, sticker call or reset, because
 * each of those dereferences it. `resetBeautyParams` restores the field defaults and replays every
 * value to the factory. The two array getters report the stored values in the same order as those
 * indices.
 */
package com.talrivan.beauty;

import com.filter.VideoFilterFactory;

public class BeautyManager {

    //美颜参数
    float mNEBase = 0.0f;
    float mNESmooth = 0.0f;
    float mNeWhite = 0.0f;
    float mNEPink = 0.0f;//粉色
    float mNERedden = 0.0f;

    //美型参数
    float faceThin = 0.0f; //瘦脸
    float eyeEnLarge = 0.0f;//大眼
    float foreHead = 0.0f;//额头
    float noseThin = 0.0f;//瘦鼻
    /**
     * Mouth and chin start at 0.5 instead of 0; `resetBeautyParams` restores these same 0.5
     * values.
     */
    float mouth = 0.5f;
    float faceLittle = 0.0f;//小脸
    float chin = 0.5f;//下巴
    float faceNarrow = 0.0f;//脸型
    float cheek = 0.0f;//苹果肌
    float jaw = 0.0f;//下颌

    /**
     * `volatile` is what makes the double-checked locking in `getInstance` work: another thread
     * cannot see a reference to a half-constructed manager.
     */
    private static volatile BeautyManager INSTANCE = null;

    /**
     * Stays null until `setVideoFilterFactory` is called; every setter, sticker method and reset
     * calls through it without a null check.
     */
    VideoFilterFactory mVideoFilterFactory;

    private BeautyManager() {

    }

    public static BeautyManager getInstance() {

        // The unlocked check skips the lock once the instance exists; the second check under the
        // lock stops two threads that both saw null from each creating one.
        if(INSTANCE == null) {
            synchronized (BeautyManager.class) {
                if(INSTANCE == null) {
                    INSTANCE = new BeautyManager();
                }
            }
        }

        return INSTANCE;
    }

    public void setVideoFilterFactory(VideoFilterFactory videoFilterFactory) {
        this.mVideoFilterFactory = videoFilterFactory;
    }


    /**
     * Re-sends every stored value through its public setter, which writes the same value back to
     * the field and forwards it to the factory, so the filter matches the fields afterwards.
     */
    private void refreshBeautyParams(){

        setBeautyBase(mNEBase);
        setBeautySmooth(mNESmooth);
        setBeautyWhite(mNeWhite);
        setBeautyPink(mNEPink);
        setBeautyRedden(mNERedden);

        setReshapeFaceThin(faceThin);
        setReshapeEyeEnlarge(eyeEnLarge);
        setReshapeForeHead(foreHead);
        setReshapeNoseThin(noseThin);
        setReshapeMouth(mouth);
        setReshapeFaceLittle(faceLittle);
        setReshapeChin(chin);
        setReshapeFaceNarrow(faceNarrow);
        setReshapeCheek(cheek);
        setReshapeJaw(jaw);
    }

    /**
     * The field values must be written before `refreshBeautyParams` runs, because the refresh
     * reads the fields to decide what to send.
     */
    public void resetBeautyParams(){

        mNEBase = 0.0f;
        mNESmooth = 0.0f;
        mNeWhite = 0.0f;
        mNEPink = 0.0f;//粉色
        mNERedden = 0.0f;

        //美型
        faceThin = 0.0f; //瘦脸
        eyeEnLarge = 0.0f;//大眼
        foreHead = 0.0f;//额头
        noseThin = 0.0f;//瘦鼻
        mouth = 0.5f;
        faceLittle = 0.0f;//小脸
        chin = 0.5f;//下巴
        faceNarrow = 0.0f;//脸型
        cheek = 0.0f;//苹果肌
        jaw = 0.0f;//下颌

        refreshBeautyParams();
    }



    public BeautyManager enableSticker(boolean enable){
        mVideoFilterFactory.enableSticker(enable);
        return this;
    }

    public boolean isEnableSticker(){
        return mVideoFilterFactory.isEnableSticker();
    }

    public BeautyManager loadSticker(String stickerPath){
        mVideoFilterFactory.loadSticker(stickerPath);
        return this;
    }


    //美颜
    public BeautyManager setBeautyBase(float value){
        mNEBase = value;
        // Beauty indices are base 0, smooth 1, white 2, redden 3, pink 4;
        // `getFaceBeautyParamArray` uses the same order, so pink is index 4 in both places.
        mVideoFilterFactory.setParamBeauty(0, value);
        return this;
    }

    public BeautyManager setBeautySmooth(float value){
        mNESmooth = value;
        mVideoFilterFactory.setParamBeauty(1, value);
        return this;
    }

    public BeautyManager setBeautyWhite(float value){
        mNeWhite = value;
        mVideoFilterFactory.setParamBeauty(2, value);
        return this;
    }

    public BeautyManager setBeautyPink(float value){
        mNEPink = value;
        mVideoFilterFactory.setParamBeauty(4, value);
        return this;
    }

    public BeautyManager setBeautyRedden(float value){
        mNERedden = value;
        mVideoFilterFactory.setParamBeauty(3, value);
        return this;
    }

    //美型
    public BeautyManager setReshapeFaceThin(float value){
        faceThin = value;
        // Reshape indices run 0 to 9 in the same order as `getFaceReshapeParamArray`, for example
        // mouth at 4 and jaw at 9.
        mVideoFilterFactory.setParamFaceReshape(0, value);
        return this;
    }

    public BeautyManager setReshapeEyeEnlarge(float value){
        eyeEnLarge = value;
        mVideoFilterFactory.setParamFaceReshape(1, value);
        return this;
    }

    public BeautyManager setReshapeForeHead(float value){
        foreHead = value;
        mVideoFilterFactory.setParamFaceReshape(2, value);
        return this;
    }

    public BeautyManager setReshapeNoseThin(float value){
        noseThin = value;
        mVideoFilterFactory.setParamFaceReshape(3, value);
        return this;
    }

    public BeautyManager setReshapeMouth(float value){
        mouth = value;
        mVideoFilterFactory.setParamFaceReshape(4, value);
        return this;
    }

    public BeautyManager setReshapeFaceLittle(float value){
        faceLittle = value;
        mVideoFilterFactory.setParamFaceReshape(5, value);
        return this;
    }

    public BeautyManager setReshapeChin(float value){
        chin = value;
        mVideoFilterFactory.setParamFaceReshape(6, value);
        return this;
    }

    public BeautyManager setReshapeFaceNarrow(float value){
        faceNarrow = value;
        mVideoFilterFactory.setParamFaceReshape(7, value);
        return this;
    }

    public BeautyManager setReshapeCheek(float value){
        cheek = value;
        mVideoFilterFactory.setParamFaceReshape(8, value);
        return this;
    }

    public BeautyManager setReshapeJaw(float value){
        jaw = value;
        mVideoFilterFactory.setParamFaceReshape(9, value);
        return this;
    }

    public float[] getFaceBeautyParamArray(){
        // Builds a new array on each call, so changing it does not touch the manager; after a
        // reset it holds five zeros.
        return new float[]{mNEBase, mNESmooth,mNeWhite,mNERedden ,mNEPink};
    }

    public float[] getFaceReshapeParamArray(){
        // After a reset this returns 0 at every index except mouth (4) and chin (6), which hold
        // 0.5.
        return new float[]{faceThin, eyeEnLarge,foreHead ,noseThin ,mouth,faceLittle,chin,faceNarrow,cheek,jaw};
    }

}
