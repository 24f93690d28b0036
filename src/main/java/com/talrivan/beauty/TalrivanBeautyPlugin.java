/*
 * Answers Flutter method-channel calls by changing beauty values on the shared `BeautyManager`,
 * toggling face reshape, loading stickers and reporting GPU and CPU strings. `registerWith`
 * creates the static channel and installs a handler, and `onMethodCall` then sends each call name
 * to one branch. Each call is answered with exactly one `success` or `notImplemented`. In the
 * other direction, `trackFaceDetectDuration` collects the first ten detection durations and sends
 * their average back to Dart over the same channel. The hardware string is built once and cached
 * for later calls.
 */
package com.talrivan.beauty;

import android.os.Handler;
import android.os.Looper;

import com.filter.CpuInfo;
import com.filter.VideoFilterGlTexture2d;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalrivanBeautyPlugin implements MethodChannel.MethodCallHandler {

  /**
   * The handler and `trackFaceDetectDuration` share this field; it is null until `registerWith`
   * runs, and each registration replaces it.
   */
  static MethodChannel channel;
  public static final String NAME = "com.talrivan.cupid/beauty";
  private PluginRegistry.Registrar mRegistrar;
  public TalrivanBeautyPlugin(PluginRegistry.Registrar registrar) {
    mRegistrar = registrar;
  }

  /**
   * Plugin registration.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // The channel must be created before the handler can be installed on it; `NAME` has to match
    // the channel name used on the Dart side.
    channel = new MethodChannel(registrar.messenger(), NAME);
    TalrivanBeautyPlugin beautyPlugin = new TalrivanBeautyPlugin(registrar);
    channel.setMethodCallHandler(beautyPlugin);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {

    if (call.method.equals("setBeautyBase")) {
      // The Dart number arrives as a boxed `Double`. A missing argument throws
      // `NullPointerException` when it is unboxed, and an integer sent from Dart throws
      // `ClassCastException`. For example, 0.35 becomes 0.35f.
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setBeautyBase(value);
    } else if(call.method.equals("setBeautySmooth")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setBeautySmooth(value);
    }  else if(call.method.equals("setBeautyWhite")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setBeautyWhite(value);
    }  else if(call.method.equals("setBeautyPink")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setBeautyPink(value);
    }  else if(call.method.equals("setBeautyRedden")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setBeautyRedden(value);
    }  else if(call.method.equals("setReshapeFaceThin")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setReshapeFaceThin(value);
    }  else if(call.method.equals("setReshapeEyeEnlarge")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setReshapeEyeEnlarge(value);
    }  else if(call.method.equals("setReshapeForeHead")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setReshapeForeHead(value);
    }  else if(call.method.equals("setReshapeNoseThin")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setReshapeNoseThin(value);
    }  else if(call.method.equals("setReshapeMouth")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setReshapeMouth(value);
    }  else if(call.method.equals("setReshapeFaceLittle")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setReshapeFaceLittle(value);
    }  else if(call.method.equals("setReshapeChin")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setReshapeChin(value);
    }  else if(call.method.equals("setReshapeFaceNarrow")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setReshapeFaceNarrow(value);
    }  else if(call.method.equals("setReshapeCheek")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setReshapeCheek(value);
    }  else if(call.method.equals("setReshapeJaw")) {
      float value = (float) ((double)call.argument("value"));
      BeautyManager.getInstance().setReshapeJaw(value);
    }  else if(call.method.equals("setFullBeautyParams")) {
      // All fifteen values are read before any setter runs. If any key is missing, its unboxing
      // throws before the manager is changed, so the values are never applied halfway.
      Map<String, Double> beautyParams = (HashMap<String, Double>)call.argument("beautyParams");
      double base = beautyParams.get("base");
      double smooth = beautyParams.get("smooth");
      double white = beautyParams.get("white");
      double pink = beautyParams.get("pink");
      double redden = beautyParams.get("redden");
      double faceThin = beautyParams.get("faceThin");
      double eyeEnlarge = beautyParams.get("eyeEnlarge");
      double foreHead = beautyParams.get("foreHead");
      double noseThin = beautyParams.get("noseThin");
      double mouth = beautyParams.get("mouth");
      double faceLittle = beautyParams.get("faceLittle");
      double chin = beautyParams.get("chin");
      double faceNarrow = beautyParams.get("faceNarrow");
      double cheek = beautyParams.get("cheek");
      double jaw = beautyParams.get("jaw");

      BeautyManager.getInstance()
              .setBeautyBase((float)base)
              .setBeautySmooth((float)smooth)
              .setBeautyWhite((float)white)
              .setBeautyPink((float)pink)
              .setBeautyRedden((float)redden)
              .setReshapeFaceThin((float)faceThin)
              .setReshapeEyeEnlarge((float)eyeEnlarge)
              .setReshapeForeHead((float)foreHead)
              .setReshapeNoseThin((float)noseThin)
              .setReshapeMouth((float)mouth)
              .setReshapeFaceLittle((float)faceLittle)
              .setReshapeChin((float)chin)
              .setReshapeFaceNarrow((float)faceNarrow)
              .setReshapeCheek((float)cheek)
              .setReshapeJaw((float)jaw);
    }  else if(call.method.equals("resetBeautyParams")) {
      BeautyManager.getInstance().resetBeautyParams();
    }  else if(call.method.equals("getHardwareString")) {
      // Returning here keeps the shared `success(null)` at the end from answering the same call a
      // second time.
      result.success(getHardwareString());
      return;
    }  else if(call.method.equals("setFaceReshapeEnable")) {
      // `enable` must be a non-null Dart bool; a null argument throws when it is unboxed to
      // `boolean`.
      boolean enable = call.argument("enable");
      VideoFilterGlTexture2d.setFaceReshapeEnable(enable);
    }  else if(call.method.equals("getGpuString")) {
      result.success(VideoFilterGlTexture2d.getGpuString());
      return;
    }  else if(call.method.equals("isBeautySupport")) {
      // Reports the current face-reshape enable flag.
      result.success(VideoFilterGlTexture2d.isFaceReshapeEnable());
      return;
    }  else if(call.method.equals("loadSticker")) {
      String stickerZipPath = call.argument("stickerZipPath");
      BeautyManager.getInstance().loadSticker(stickerZipPath);
      // Sends the path back as given, as soon as `loadSticker` returns.
      result.success(stickerZipPath);
      return;
    }  else {
      result.notImplemented();
      return;
    }
    // Reached only by the value setters, reset and setFaceReshapeEnable.
    result.success(null);
  }

  /**
   * Collects samples across all callers; it is never cleared.
   */
  static private List<Double> list = new ArrayList<>();
  public static void trackFaceDetectDuration(double duration) {

    // Samples are added while the list holds at most ten. The tenth sample triggers the one
    // report. The eleventh call adds a sample without reporting, and later calls do nothing
    // because the size is then 11.
    if(list != null && list.size()<=10) {
      list.add(duration);
      if(list.size() == 10) {
        double average = getAverage(list);
        if (channel != null) {
          final Map data = new HashMap();
          data.put("duration_ms", average);
          // `invokeMethod` has to run on the platform (main) thread, and this method may be called
          // from a detection thread, so the send is posted to the main looper.
          final Handler handler = new Handler(Looper.getMainLooper());
          handler.post(new Runnable() {
            @Override
            public void run() {
              channel.invokeMethod("uploadFaceDetectDuration", data);
            }
          });
        }
      }
    }
  }

  private static double getAverage(List<Double> list) {
    double sum = 0;
    // An empty or null list returns 0; for example, [2.0, 4.0, 6.0] sums to 12 and divides to 4.0.
    if(list!=null && !list.isEmpty()) {
      for (int i = 0; i < list.size(); i++) {
        sum += list.get(i);
      }
      sum /= list.size();
    }

    return sum;
  }

  private static String mHardwareString;
  /**
   * `synchronized` ensures only one caller builds and stores the string while others wait for it.
   */
  public static synchronized String getHardwareString() {
    try {
      if (mHardwareString == null) {
        // The result has the form "[gpu][cpu]": each part is wrapped in its own brackets.
        mHardwareString = "[" + VideoFilterGlTexture2d.getGpuString()
                + "]["
                + CpuInfo.getInstance().getInfomation()
                + "]";
      }
    } catch (Exception e) {
      // An empty string is cached instead of null, so a failed first lookup is never tried again.
      mHardwareString = "";

    }
    return mHardwareString;
  }
}
