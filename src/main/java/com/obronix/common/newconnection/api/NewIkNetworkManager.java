/*
 * Singleton OkHttp wrapper used by the config poller. It lazily builds one client with a disk
 * cache, fixed timeouts and the SSLFactory socket factory, then runs asynchronous GET or POST
 * calls built from a BaseRequest and PUT uploads of a file described by an UploadRequest. Response
 * text is parsed into the supplied BaseResponse, and its result entity goes to a NetworkCallback;
 * transport failures report code 1001. Each public call first runs initIfNeed, which finds the
 * current Application by reflection when nobody called init. Callbacks run on OkHttp's dispatcher
 * threads, not on the caller's thread.
 */
package com.obronix.common.newconnection.api;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.RequestBodyConvert;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.NetworkLogger;
import com.wellara.core.network.utils.SSLFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class NewIkNetworkManager {
    /**
     * 请求模式
     */
    public static enum REQ_TYPE {
        GET, POST, PUT
    }

    /**
     * POST请求时的构建方式
     */
    public static enum BUILD_TYPE {
        /**
         * 用于一般的Form表单格式
         */
        FORM_DATA,

        /**
         * 用于文件上传时使用
         */
        BYTE,

        /**
         * Json格式
         */
        JSON,

        /**
         * 文本其他格式
         */
        TEXT
    }

    /**
     * Single Instance
     */
    public static final NewIkNetworkManager sInstance = new NewIkNetworkManager();

    public static NewIkNetworkManager getInstance() {
        return sInstance;
    }

    /**
     * Null until an init succeeds; while it is null, getAsyncHttp, postAsyncHttp and putAsyncHttp
     * log and return without sending anything.
     */
    public OkHttpClient mOkHttpClient;

    /**
     * Obtains a Context without one being passed in by reading ActivityThread.currentApplication()
     * through reflection; any failure is printed and leaves the client null. init(Context) is
     * synchronized and rechecks mOkHttpClient, so two threads passing this null check together
     * still build only one client.
     */
    private void initIfNeed() {
        if (mOkHttpClient == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getMethod("currentApplication");
                Application application = (Application) method.invoke(null);
                if (application != null) {
                    init(application);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void init(Context context) {
        if (context == null) {
            NetworkLogger.e("please init Tracker first! context is NULL.");
            return;
        }

        // The first successful init(Context) wins and later calls are ignored. init(OkHttpClient)
        // below, however, replaces the client unconditionally.
        if (mOkHttpClient != null) {
            // The first successful init(Context) wins and later calls are ignored, whereas
            // init(OkHttpClient) below replaces the client unconditionally.
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }

        NetworkLogger.i("NewIkNetworkManager init");

        File cacheDir = null;

        // SD card is existed!
        String state = Environment.getExternalStorageState();
        // The external cache is used only when shared storage is mounted; getExternalCacheDir can
        // still return null, which the next check handles.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }

        // cacheDir also can not used, use Internal Storage
        if (cacheDir == null) {
            cacheDir = context.getFilesDir();
        }

        // 缓存大小为10M
        int cacheSize = 10 * 1024 * 1024;

        // 创建OkHttpClient对象
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        // 缓存目录
        builder.cache(new Cache(cacheDir.getAbsoluteFile(), cacheSize));


        // Every TLS connection made by this client uses SSLFactory's context and trust manager.
        builder.sslSocketFactory(SSLFactory.sslContext.getSocketFactory(), SSLFactory.trustManager);

        init(builder.build());
    }

    public void init(OkHttpClient client) {
        mOkHttpClient = client;
    }

    public <T extends BaseResponse> void getAsyncHttp(BaseRequest reqEntity, final T respEntity, final NetworkCallback callback) {
        initIfNeed();
        // When initIfNeed finds no Application the request is dropped with a log, and the callback
        // is never invoked.
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init NewIkNetworkManager first!");
            return;
        }
        Request req = null;
        try {
           req =  buildRequest(reqEntity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(req);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // Each transport IOException maps to code 1001; the exception itself is not
                    // passed on.
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources on an existing variable closes the response and its body when
                // the block ends.
                try (response) {
                    // Decoded with the Content-Type charset by getResponseBody, whereas
                    // postAsyncHttp uses body().string().
                    String backData = getResponseBody(response);
                    if (callback != null) {
                        try {
                            // A body that is not JSON only prints the error, and onSuccess still
                            // runs with whatever getResultEntity returns. The HTTP status is not
                            // examined, so callbacks must cope with a null or unparsed entity.
                            respEntity.parserBody(backData, new JSONObject(backData));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(respEntity.getResultEntity());
                    }
                }
            }
        });

    }

    public <T extends BaseResponse> void postAsyncHttp(BaseRequest reqEntity, final T respEntity, final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }
        Request req = null;
        try {
            req =  buildRequest(reqEntity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        Call call = mOkHttpClient.newCall(req);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (response) {
                    String backData = response.body().string();
                    NetworkLogger.i(backData);
                    if (callback != null) {
                        try {
                            respEntity.parserBody(backData, new JSONObject(backData));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(respEntity.getResultEntity());
                    }
                }
            }
        });
    }

    /**
     * Sends the file at reqEntity.filePath as a PUT body and reports to the ProgressListener:
     * onStart, then onFinished, or onFailure with 1001 for transport errors and 1002 for a
     * non-successful response.
     */
    public <T extends BaseResponse> void putAsyncHttp(UploadRequest reqEntity, LinkedHashMap<String, String> headers, final ProgressListener listener) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }
        Request req =  buildPutRequest(reqEntity, headers, listener);
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        Call call = mOkHttpClient.newCall(req);
        if (listener != null) {
            // onStart fires before the call is enqueued, so the listener sees it even if the
            // request then fails.
            listener.onStart();
        }

        call.enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(1001, "Network Error");
                }
            }

            // 1001 means transport failure, and 1002 means the response came back but
            // isSuccessful() was false.
            @Override public void onResponse(Call call, Response response) throws IOException {
                try (response) {
                    if (response.isSuccessful()) {
                        if (listener != null) {
                            listener.onFinished();
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(1002, "Result Error");
                        }
                    }
                }

            }
        });
    }

    private Request buildPutRequest(UploadRequest reqEntity, LinkedHashMap<String, String>headers, final ProgressListener listener) {
        File f = new File(reqEntity.filePath);
        // A missing file yields null, which putAsyncHttp logs and drops without calling any
        // listener method.
        if (!f.exists()) {
            return null;
        }

        ProgressRequestBody body = new ProgressRequestBody(System.identityHashCode(f), RequestBodyConvert.TEXT_ONLY,f,listener);
        Request.Builder builder = new Request.Builder();
        builder.url(reqEntity.reqUrl);
        builder.put(body);
        builder.headers(Headers.of(headers));
        return builder.build();
    }

    private Request buildRequest(BaseRequest reqEntity) {
        if (reqEntity == null) {
            return null;
        }

        RequestBody body = null;
        Request request = null;

        // Only GET and POST produce a request; PUT or any other type falls to default and returns
        // null, which the callers log and drop. Uploads go through buildPutRequest instead.
        switch (reqEntity.reqType) {
            case GET:
                Request.Builder builder = new Request.Builder();
                builder.url(reqEntity.reqUrl);
                // method("GET", null) builds the same request as builder.get(): a GET with no
                // body.
                builder.method("GET", null);
                request = builder.build();
                break;
            case POST:
                // buildType picks the body encoder: form fields, raw bytes from extInfo, JSON, or
                // a body built from reqBody.
                switch (reqEntity.buildType) { // 表单提交
                    case FORM_DATA:
                        body = RequestBodyConvert.convertForForm(reqEntity);
                        break;
                    case BYTE: // byte[]提交， 用于二进制文件上传
                        body = RequestBodyConvert.convertForByte(reqEntity.extInfo);
                        break;
                    case JSON:
                        body = RequestBodyConvert.convertForJSON(reqEntity);
                        break;
                    case TEXT:
                        body = RequestBodyConvert.mapForBody(reqEntity.reqBody);
                        break;
                    default:
                        break;
                }

                builder = new Request.Builder();
                builder.url(reqEntity.reqUrl);
                builder.post(body);
                request = builder.build();
                break;
            default:
                break;
        }

        return request;
    }

    /**
     * onSuccess receives BaseResponse.getResultEntity(), which may be null; onFailure receives
     * 1001 from the GET and POST calls for transport errors.
     */
    public interface NetworkCallback<T> {
        void onSuccess(T resultEntity);
        void onFailure(int errorCode);
    }




    /**
     * Buffers the whole body and decodes a clone of the buffer, so the buffered bytes stay in
     * place. The charset comes from Content-Type and defaults to UTF-8: "text/plain;
     * charset=ISO-8859-1" decodes as Latin-1, while "application/json" with no charset parameter
     * decodes as UTF-8.
     */
    private String getResponseBody(Response response) {

        Charset UTF8 = Charset.forName("UTF-8");
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        try {
            // Reads to end of stream; an IOException partway is printed, and whatever was already
            // buffered is still decoded.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            e.printStackTrace();
        }

        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                // An unsupported charset name is printed and UTF-8 is kept.
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        return buffer.clone().readString(charset);
    }


}
