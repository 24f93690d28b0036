/*
 * Connects Flutter to a network analyzer over a method channel and an event channel.
 * "startAnalyze" turns the Dart config map into a NetworkDiagnoseConfig and starts the analyzer
 * with a listener bound to that call's result. Each text chunk is pushed to Dart over the event
 * channel as it arrives, and is also collected so the call can be answered once with the full text
 * plus elapsed seconds. "release" drops the analyzer so the next start builds a new one. The event
 * sink is static, so every plugin instance shares the one most recently set.
 */
package com.talrivan.networkdiagnose;

import androidx.annotation.NonNull;

import com.quavatro.cyvozo.network.diagnose.api.AnalyzeProgressListener;
import com.quavatro.cyvozo.network.diagnose.api.NetworkAnalyzer;
import com.quavatro.cyvozo.network.diagnose.api.NetworkDiagnoseConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetworkDiagnosePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Both channel names must match the names the Dart side opens.
     */
    public static final String PLUGIN_NAME = "com.talrivan.cupid/network_diagnose";
    public static final String EVENT_NAME = "com.talrivan.cupid/network_diagnose_event";

    /**
     * Set by the progress listener of this instance, so all analyses started through it share
     * these two values.
     */
    long beginTime;
    long endTime;

    NetworkDiagnoseConfig networkDiagnoseConfig;
    NetworkAnalyzer analyzer;

    /**
     * Static so the handler instance created below can reach the sink set on the registering side;
     * each registration replaces the channel.
     */
    static EventChannel sEventChannel;
    static EventChannel.EventSink sEvents;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The handler is a fresh instance rather than this one, so analyzer and config state live
        // in that instance.
        final MethodChannel channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), PLUGIN_NAME);
        channel.setMethodCallHandler(new NetworkDiagnosePlugin());
        setUpEventChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor());
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), PLUGIN_NAME);
        channel.setMethodCallHandler(new NetworkDiagnosePlugin());

        setUpEventChannel(registrar.messenger());
    }

    /** Dart listens here for the analysis text as it is made. */
    private static void setUpEventChannel(BinaryMessenger messenger) {
        sEventChannel = new EventChannel(messenger, EVENT_NAME);
        sEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink eventSink) {
                // Kept until the next listen replaces it; onCancel leaves it in place.
                sEvents = eventSink;
            }

            @Override
            public void onCancel(Object arguments) {
            }
        });
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("startAnalyze")) {
            String uid = call.argument("uid");
            Map<String, Object> configMap = call.argument("config");
            // Casting the Object to int means a missing key, or a null configMap, throws
            // NullPointerException. A Dart int too large for 32 bits arrives as Long under the
            // standard codec, and it then throws ClassCastException.
            int cpu_freq = (int) configMap.get("cpu_freq");
            int nic_speed_interval = (int) configMap.get("nic_speed_interval");
            int ping_times = (int) configMap.get("ping_times");
            int ping_interval = (int) configMap.get("ping_interval");
            // Unchecked cast: the element types are not checked here.
            List<String> ping_list = (List<String>) configMap.get("ping_list");
            List<String> trace_route_list = (List<String>) configMap.get("trace_route_list");
            List<String> iperf_list = (List<String>) configMap.get("iperf_list");
            List<Map<String, Object>> httpDownloadListMap = (List<Map<String, Object>>) configMap.get("http_download_list");
            // Stays null when the key is absent or the list is empty, so the config then gets null
            // rather than an empty list.
            List<NetworkDiagnoseConfig.HttpList> http_download_list = null;
            if (httpDownloadListMap != null && !httpDownloadListMap.isEmpty()) {
                http_download_list = new ArrayList<>();
                for (int i = 0; i < httpDownloadListMap.size(); i++) {
                    NetworkDiagnoseConfig.HttpList httpDownload = new NetworkDiagnoseConfig.HttpList();
                    Map<String, Object> httpDownloadMap = httpDownloadListMap.get(i);
                    httpDownload.url = (String) httpDownloadMap.get("url");
                    httpDownload.max_data_size = (Integer) httpDownloadMap.get("max_data_size");
                    httpDownload.max_duration = (Integer) httpDownloadMap.get("max_duration");
                    httpDownload.max_speed = (Integer) httpDownloadMap.get("max_speed");
                    http_download_list.add(httpDownload);
                }
            }
            // Built the same way as the download list above.
            List<Map<String, Object>> httpUploadListMap = (List<Map<String, Object>>) configMap.get("http_upload_list");
            List<NetworkDiagnoseConfig.HttpList> http_upload_list = null;
            if (httpUploadListMap != null && !httpUploadListMap.isEmpty()) {
                http_upload_list = new ArrayList<>();
                for (int i = 0; i < httpUploadListMap.size(); i++) {
                    NetworkDiagnoseConfig.HttpList httpUpload = new NetworkDiagnoseConfig.HttpList();
                    Map<String, Object> httpUploadMap = httpUploadListMap.get(i);
                    httpUpload.url = (String) httpUploadMap.get("url");
                    httpUpload.max_data_size = (Integer) httpUploadMap.get("max_data_size");
                    httpUpload.max_duration = (Integer) httpUploadMap.get("max_duration");
                    httpUpload.max_speed = (Integer) httpUploadMap.get("max_speed");
                    http_upload_list.add(httpUpload);
                }
            }
            // Created on the first call and reused afterwards; later calls overwrite its fields in
            // place.
            if (networkDiagnoseConfig == null) {
                networkDiagnoseConfig = new NetworkDiagnoseConfig();
            }
            networkDiagnoseConfig.cpu_freq = cpu_freq;
            networkDiagnoseConfig.nic_speed_interval = nic_speed_interval;
            networkDiagnoseConfig.ping_times = ping_times;
            networkDiagnoseConfig.ping_interval = ping_interval;
            networkDiagnoseConfig.ping_list = ping_list;
            networkDiagnoseConfig.trace_route_list = trace_route_list;
            networkDiagnoseConfig.iperf_list = iperf_list;
            networkDiagnoseConfig.http_download_list = http_download_list;
            networkDiagnoseConfig.http_upload_list = http_upload_list;

            // Built only once, so the uid of later calls is ignored until "release" clears the
            // analyzer.
            if (analyzer == null) {
                analyzer = new NetworkAnalyzer(uid, networkDiagnoseConfig);
            }
            // The result is not answered here; the listener answers it once, on finish or on
            // failure.
            analyzer.startAnalyze(new AnalyzeProgressListenerImpl(result));
        } else if (call.method.equals("release")) {
            // The config object is kept, so the next start refills it and pairs it with a new
            // analyzer.
            if (analyzer != null) {
                analyzer.release();
                analyzer = null;
            }
            // Answered with success whether or not an analyzer existed.
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {

    }

    /**
     * Inner class, so it writes the outer beginTime and endTime; each start gets its own builder.
     */
    class AnalyzeProgressListenerImpl implements AnalyzeProgressListener {
        MethodChannel.Result result;
        StringBuilder builder = new StringBuilder();

        AnalyzeProgressListenerImpl(MethodChannel.Result result) {
            this.result = result;
        }

        @Override
        public void onAnalyzeStart() {
            beginTime = System.currentTimeMillis();
        }

        @Override
        public void onAnalyzeResult(String info) {
            // Chunks are joined with no separator.
            builder.append(info);
            // With no Dart listener, the chunk is only kept in the builder.
            if (sEvents != null) {
                sEvents.success(info);
            }
        }

        @Override
        public void onAnalyzeFinish() {
            endTime = System.currentTimeMillis();
            // Integer division truncates, so 2999 ms gives 1 second and 999 ms gives 0.
            long seconds = (endTime - beginTime) / 1000;
            builder.append("历时：" + seconds + "秒");
            this.result.success(builder.toString());
        }

        @Override
        public void onAnalyzeFailed(String error) {
            // The text collected so far is dropped, and Dart gets error code "-1".
            this.result.error("-1", error, null);
        }
    }
}
