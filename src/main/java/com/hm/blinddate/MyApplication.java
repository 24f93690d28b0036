package com.hm.blinddate;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.filter.VideoFilterFactory;
import com.filter.VideoFilterGlTexture2d;
import com.obronix.common.atom.AtomComponent;
import com.obronix.common.baselibcomponent.BaseLibComponent;
import com.obronix.common.channelconfig.ChannelConfigComponent;
import com.obronix.common.core.NvwaCommonComponent;
import com.obronix.common.network.NetworkComponent;
import com.obronix.common.newconnection.NewConnectionComponent;
import com.obronix.common.nvwaconnsdk.NvwaConnSdkComponent;
import com.obronix.common.serviceinfo.ServiceInfoComponent;
import com.talrivan.beauty.BeautyManager;

import framework.common.trace.StartTrace;

import framework.common.component.api.AppComponent;
import framework.common.component.runtime.AppRuntime;

import galvimex.talrivan_push.GalviMexPlugin;

import io.flutter.plugins.TongDunPlugin;
import io.flutter.plugins.UserInfoPlugin;

import java.util.ArrayList;
import java.util.List;

import com.quavatro.cyvozo.file.upload.manager.UploadConfig;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.talrivan.network.talrivan_network.FlutterHttp;
import com.talrivan.network.talrivan_network.TalrivanNetworkPlugin;

/**
 * The app's Application. Runs the app's components (AppRuntime orders them by priority).
 */
public class MyApplication extends Application {

    /** The app's components, each run through the application's lifecycle; add a new one here. */
    protected List<AppComponent> components() {
        List<AppComponent> list = new ArrayList<>();
        list.add(new BaseLibComponent());
        list.add(new AtomComponent());
        list.add(new ChannelConfigComponent());
        list.add(new NvwaCommonComponent());
        list.add(new ServiceInfoComponent());
        list.add(new NetworkComponent());
        list.add(new NewConnectionComponent());
        list.add(new NvwaConnSdkComponent());
        return list;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        StartTrace.PlatformStart.coldStart();
        AppRuntime.getInstance().attachBaseContext(base, components());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StartTrace.record("application_create");
        // The app-wide HTTP client (NetworkComponent builds on it); hosts other than this
        // machine's go where CupidConfig points them.
        OkHttpClientManager.init(FlutterHttp.DEFAULT_CLIENT_BUILDER_SUPPLIER.get().build().newBuilder().addInterceptor(chain -> {
            okhttp3.Request request = chain.request();
            return chain.proceed("127.0.0.1".equals(request.url().host()) ? request
                    : request.newBuilder().url(CupidConfig.host(request.url().toString())).build());
        }).build(), this);
        // The environment stored through the account channel (isTestEnv) picks the domains below.
        boolean testEnv = UserInfoPlugin.getIsTestEnv(this);
        GalviMexPlugin.setIsTestEnv(testEnv);
        CupidConfig.globalUseTestEnv = testEnv;
        AppRuntime.getInstance().beforeAppCreate(this);
        TongDunPlugin.init(this);
        GalviMexPlugin.initIKConnection(this, GalviMexPlugin.CONNECTION_SESSION_ID, "");
        // The live-video beauty filter: its context (GPU probe, engine resources) and the factory
        // the beauty settings go through.
        VideoFilterGlTexture2d.setContext(this);
        BeautyManager.getInstance().setVideoFilterFactory(new VideoFilterFactory());
        TalrivanNetworkPlugin.init(this, new UploadConfig("https://api.sample-app.example/api/upload/target"));
        AppRuntime.getInstance().afterAppCreate(this);
        // Local notifications (NotificationPlugin) are posted on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("LxDefaultChannelId",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        StartTrace.record("application_created");
    }
}
