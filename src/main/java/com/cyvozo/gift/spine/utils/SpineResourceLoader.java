package com.cyvozo.gift.spine.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.hm.blinddate.CupidConfig;

import org.cocos2dx.lib.SpineHeadEntity;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Loads what an animation needs besides its folder: the head model (which slots of the skeleton
 * show the sender's and the receiver's avatar) and the avatar images.
 */
public class SpineResourceLoader {

    private static final String TAG = "Spine";

    /** The file of an animation folder naming its head slots: {"sender": slot, "receiver": slot}. */
    public static final String HEAD_MODEL_FILE = "head.json";

    /** The side of an avatar as the engine gets it, in pixels. */
    public static final int HEAD_SIZE = 120;

    /**
     * The head slots of an animation; a null slot shows no avatar.
     */
    public static class SpineHeadModel {
        public String senderSlot;
        public String receiverSlot;
    }

    /**
     * Emits the folder's head model once, read on an io thread; a folder without a readable head
     * model has no head slots.
     */
    public static Observable<SpineHeadModel> getSpineHeadModel(String path) {
        return Observable.fromCallable(() -> {
            final SpineHeadModel model = new SpineHeadModel();
            final File file = new File(path, HEAD_MODEL_FILE);
            if (file.exists()) {
                try {
                    final JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    model.senderSlot = json.optString("sender", null);
                    model.receiverSlot = json.optString("receiver", null);
                } catch (Exception e) {
                    Log.i(TAG, "head model unreadable: " + file, e);
                }
            }
            return model;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits the avatar at the url scaled to 120x120, or null when there is no url or it can't be
     * loaded, so that a zip with it still fires.
     */
    public static Observable<Bitmap> getSpineHeadBitmap(String url) {
        return Observable.fromCallable(() -> {
            if (TextUtils.isEmpty(url)) return null;
            final Bitmap bitmap = BitmapUtil.getBitmapFromNetAndCompress(CupidConfig.host(url), true,
                    new Pair<>(HEAD_SIZE, HEAD_SIZE));
            return bitmap == null ? null : BitmapUtil.getResizedBitmap(bitmap, HEAD_SIZE, HEAD_SIZE);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The avatars for the engine: one entity for each head slot that has an avatar.
     */
    public static List<SpineHeadEntity> getSpineHeadCocoList(SpineHeadModel model, Bitmap sender, Bitmap receiver) {
        final List<SpineHeadEntity> list = new ArrayList<>();
        if (!TextUtils.isEmpty(model.senderSlot) && sender != null) {
            list.add(new SpineHeadEntity(model.senderSlot, sender));
        }
        if (!TextUtils.isEmpty(model.receiverSlot) && receiver != null) {
            list.add(new SpineHeadEntity(model.receiverSlot, receiver));
        }
        return list;
    }
}
