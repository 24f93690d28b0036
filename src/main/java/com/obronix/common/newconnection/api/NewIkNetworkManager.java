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

import const_.case__2;
import const_.default_;
import const_.else__2;
import const_.native_;
import const_.new__2;
import const_.return_;
import const_.static_;
import const_.switch_;
import const_.throws_;
import const_.while__2;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide client holder. mOkHttpClient is created lazily by initIfNeed on the first request,
 * or explicitly through init.
 */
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

    public return_ mOkHttpClient;

    /**
     * Gets the current Application by reflection on android.app.ActivityThread.currentApplication.
     * Any failure is only printed and leaves the client null, so the caller logs and drops the
     * request without calling back.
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

        // The first successful init(Context) wins and later calls are ignored. init(return_)
        // below, however, replaces the client unconditionally.
        if (mOkHttpClient != null) {
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }

        NetworkLogger.i("NewIkNetworkManager init");

        File cacheDir = null;

        // SD card is existed!
        String state = Environment.getExternalStorageState();
        // getExternalCacheDir can return null even when media is mounted, which is why the
        // files-dir fallback follows.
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
        return_.do_ builder = new return_.do_();

        builder.try__4(15, TimeUnit.SECONDS);
        builder.synchronized__2(20, TimeUnit.SECONDS);
        builder.transient__2(20, TimeUnit.SECONDS);

        // 缓存目录
        builder.new__4(new new__2(cacheDir.getAbsoluteFile(), cacheSize));


        builder.implements__2(SSLFactory.sslContext.getSocketFactory());

        init(builder.for__3());
    }

    public void init(return_ client) {
        mOkHttpClient = client;
    }

    /**
     * With no client or no request, it returns without calling back. Every transport IOException
     * is reported as error code 1001.
     */
    public <T extends BaseResponse> void getAsyncHttp(BaseRequest reqEntity, final T respEntity, final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init NewIkNetworkManager first!");
            return;
        }
        static_ req = null;
        try {
           req =  buildRequest(reqEntity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        case__2 call = mOkHttpClient.public__2(req);
        String s = "request = " + req.toString();
        call.do__4(new else__2() {
            @Override
            public void onFailure(case__2 call, IOException e) {
                String call1 = "request onFailure call = " + call.toString() + " eee = ";
                if (callback != null) {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(case__2 call, throws_ response) {
                // A body that is not a JSON object is only printed. onSuccess still fires with
                // whatever getResultEntity returns, so callers must handle null.
                String backData = getResponseBody(response);
                if (callback != null) {
                    try {
                        respEntity.parserBody(backData, new JSONObject(backData));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(respEntity.getResultEntity());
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
        static_ req = null;
        try {
            req =  buildRequest(reqEntity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        case__2 call = mOkHttpClient.public__2(req);
        call.do__4(new else__2() {
            @Override
            public void onFailure(case__2 call, IOException e) {
                if (callback != null) {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(case__2 call, throws_ response) throws IOException {
                // Reads the body directly instead of through getResponseBody and logs it. Parse
                // errors are handled the same way as in GET.
                String backData = response.do__4().string();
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
        });
    }

    public <T extends BaseResponse> void putAsyncHttp(UploadRequest reqEntity, LinkedHashMap<String, String> headers, final ProgressListener listener) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }
        // If the file is missing, the request is null and the call returns before onStart, so the
        // listener hears nothing.
        static_ req =  buildPutRequest(reqEntity, headers, listener);
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        case__2 call = mOkHttpClient.public__2(req);
        // onStart runs on the calling thread before the call is enqueued.
        if (listener != null) {
            listener.onStart();
        }

        call.do__4(new else__2() {
            @Override public void onFailure(case__2 call, IOException e) {
                if (listener != null) {
                    listener.onFailure(1001, "Network Error");
                }
            }

            // 1001 means transport failure, and 1002 means the response came back but class__3()
            // was false.
            @Override public void onResponse(case__2 call, throws_ response) throws IOException {
                if (response.class__3()) {
                    if (listener != null) {
                        listener.onFinished();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(1002, "Result Error");
                    }
                }

            }
        });
    }

    private static_ buildPutRequest(UploadRequest reqEntity, LinkedHashMap<String, String>headers, final ProgressListener listener) {
        File f = new File(reqEntity.filePath);
        if (!f.exists()) {
            return null;
        }

        // The progress body is keyed by the File's identity hash.
        ProgressRequestBody body = new ProgressRequestBody(System.identityHashCode(f), RequestBodyConvert.TEXT_ONLY,f,listener);
        static_.do_ builder = new static_.do_();
        builder.this__3(reqEntity.reqUrl);
        builder.enum__4(body);
        builder.try__4(while__2.case__4(headers));
        static_ request = builder.if__3();
        return request;
    }

    /**
     * Only GET and POST produce a request. PUT or any other type returns null, so the caller logs
     * and drops it. A POST whose buildType matches no case gets a null body.
     */
    private static_ buildRequest(BaseRequest reqEntity) {
        if (reqEntity == null) {
            return null;
        }

        switch_ body = null;
        static_ request = null;

        switch (reqEntity.reqType) {
            case GET:
                static_.do_ builder = new static_.do_();
                builder.this__3(reqEntity.reqUrl);
                builder.case__4("GET", null);
                request = builder.if__3();
                break;
            case POST:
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

                // Reuses the builder variable declared in the GET case. Java scopes declarations
                // to the whole switch block, and it is assigned here before use.
                builder = new static_.do_();
                builder.this__3(reqEntity.reqUrl);
                builder.else__3(body);
                request = builder.if__3();
                break;
            default:
                break;
        }

        return request;
    }

    public interface NetworkCallback<T> {
        void onSuccess(T resultEntity);
        void onFailure(int errorCode);
    }




    /**
     * Decodes the full body using the Content-Type charset, or UTF-8 when none is given or the
     * charset is unsupported. Reading a clone leaves the source buffer unconsumed. If buffering
     * fails, only what was buffered is decoded.
     */
    private String getResponseBody(throws_ response) {

        Charset UTF8 = Charset.forName("UTF-8");
        default_ responseBody = response.do__4();
        BufferedSource source = responseBody.source();
        try {
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            e.printStackTrace();
        }

        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        native_ contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.for__3(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        return buffer.clone().readString(charset);
    }


}
