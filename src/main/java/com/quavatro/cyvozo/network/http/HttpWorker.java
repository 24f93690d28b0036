package com.quavatro.cyvozo.network.http;

import android.content.Context;

import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.responser.BaseInkeResponser;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Runs requests described by parameter classes: the class's {@link URLBuilder.Path} names the
 * url key and the builder, its fields are the parameters. Requests run on the io scheduler.
 */
public class HttpWorker {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static volatile HttpWorker sInstance;

    private HttpWorker() {
    }

    public static HttpWorker getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HttpWorker.class) {
                if (sInstance == null) {
                    sInstance = new HttpWorker();
                }
            }
        }
        return sInstance;
    }

    /**
     * Posts the parameters and emits the responser once it has read the answer; a request that
     * fails leaves it unsuccessful (code -1 when no answer came, the HTTP code for a refusal).
     * The callback, when given, is told the same. No cache is kept, whatever cacheType says.
     */
    public <T extends BaseInkeResponser> Observable<T> post(final IParamEntity param, final T responser,
                                                              final NetworkCallback<T> callback, byte cacheType) {
        URLBuilder.Path path = param.getClass().getAnnotation(URLBuilder.Path.class);
        final URLBuilder builder;
        try {
            builder = path.builder().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return Observable.error(e);
        }
        final String url = builder.getUrl(path);
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                execute(url, builder, param, responser);
                if (callback != null) {
                    if (responser.isSuccess()) {
                        callback.onSuccess(responser);
                    } else {
                        callback.onFailure(responser.errorCode, responser.getErrorMessage());
                    }
                }
                return responser;
            }
        }).subscribeOn(Schedulers.io());
    }

    private void execute(String url, URLBuilder builder, IParamEntity param, BaseInkeResponser responser) {
        Map<String, Object> params = builder.getParams(param);
        RequestBody body;
        if (builder.getRequestType() == 0) {
            body = RequestBody.create(Jsons.toJson(params), JSON);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            body = form.build();
        }
        Request.Builder request = new Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> header : builder.getHeaderMap().entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        try (Response response = OkHttpClientManager.getClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                responser.fail(response.code(), response.message());
                return;
            }
            responser.parse(response.body().string());
        } catch (IOException e) {
            responser.fail(-1, e.getMessage());
        }
    }
}
