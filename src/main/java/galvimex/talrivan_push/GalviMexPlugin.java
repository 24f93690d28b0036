/*
 * Connects a Flutter method channel to a push-notification facade and a long-connection adapter.
 * Calls from Dart arrive in onMethodCall, which dispatches on the method name to static helpers.
 * Those helpers configure the facade, install a listener that turns vendor push taps into a VIEW
 * intent, bind or unbind the user id, and start or stop the connection adapter. The channel, the
 * application and the test-environment flag are static fields shared by every handler instance, so
 * "init" works only after onAttachedToEngine or registerWith has stored the application.
 */
package galvimex.talrivan_push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.hm.blinddate.CupidConfig;
import com.wellara.conn.adapter.ConnAdapter;
import com.talrivan.cupid.push.PushLinkExtractor;
import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.platform.huawei.HuaWeiPushLoader;
import com.quavatro.ikpush.platform.mi.MiPushLoader;
import com.quavatro.ikpush.platform.oppo.OPPOPushLoader;
import com.quavatro.ikpush.platform.vivo.VIVOPushLoader;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

import org.json.JSONObject;

public class GalviMexPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String PLUGIN_NAME = "com.talrivan.cupid/talrivan_push";
    public static final String TAG = "GalviMexPlugin";

    private static final String SHARED_PREFERENCES_NAME = "FlutterSharedPreferences";

    public static final String RELEASE_DOMAIN = "https://api.sample-app.example";
    public static final String DEV_DOMAIN = "https://devapi.sample-app.example";

    public static final String REGISTER_PATH = "/api/push/register";

    public static final String DEV_DOMAIN_CONNECTION_CONFIG = "http://serviceinfo.test.sample-conn.example";

    public static final String RELEASE_DOMAIN_CONNECTION_CONFIG = "https://api.sample-app.example";

    public static int CONNECTION_SESSION_ID = 160000;

    /**
     * Appended to the connection config domain in initIKConnection, followed by the session and
     * uid query parameters.
     */
    public static String CONNECTION_REFRESH_CONFIG_PATH = "/time/getconfig";

    private static MethodChannel channel;

    // 测试环境
    private static boolean isTest;

    /**
     * Set in onAttachedToEngine and registerWith.
     */
    private static Application sApplication;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Each attach replaces the static channel and application, including any earlier registration.
        sApplication = (Application) flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), PLUGIN_NAME);
        // A fresh handler instance is enough because every field it reads is static.
        channel.setMethodCallHandler(new GalviMexPlugin());
    }

    // Registration for the pre-1.12 embedding; also keeps the application for later use.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        sApplication = registrar.activity().getApplication();
        channel = new MethodChannel(registrar.messenger(), PLUGIN_NAME);
        channel.setMethodCallHandler(new GalviMexPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Unknown method names get notImplemented. The int arguments are unboxed by cast, so a
        // missing or non-integer "userId" or "appSessionId" throws instead of replying.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            // Uses the application stored at attach time and passes an empty string as the smid.
            initPush(sApplication, "");
            result.success(null);
        } else if (call.method.equals("registerPushListener")) {
            registerPushListener();
            result.success(null);
        } else if (call.method.equals("bindUserId")) {
            int uid = (int) call.argument("userId");
            registerWhenLogin(uid);
            // Replies 0 as soon as the call is forwarded, whatever the facade does with it.
            result.success(0);
        } else if (call.method.equals("unBindUserId")) {
            int uid = (int) call.argument("userId");
            unRegisterWhenLogout(uid);
            result.success(0);
        } else if (call.method.equals("connectLongConnection")) {
            int appSessionId = (int) call.argument("appSessionId");
            String connectionConfigUrl = call.argument("connectionConfigUrl");
            int userId = (int) call.argument("userId");
            connectLongConnection(sApplication, userId, appSessionId, connectionConfigUrl);
            result.success(null);
        } else if (call.method.equals("closeLongConnection")) {
            closeLongConnection();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    public static void initPush(Application application, final String smid) {
        // The config is an anonymous object whose getters run each time the facade calls them, not
        // once at init.
        PushFacade.getInstance().init(application, new PushFacade.PushConfig() {
            @Override
            public String getSmid() {
                return smid;
            }

            @Override
            public String getRegisterUrl() {
                // Reads the test flag on every call, so setIsTestEnv changes later results. With
                // the flag false, the release domain is passed through CupidConfig.host and then
                // REGISTER_PATH is appended.
                String domain = CupidConfig.host(GalviMexPlugin.getIsTestEnv() ? GalviMexPlugin.DEV_DOMAIN : GalviMexPlugin.RELEASE_DOMAIN);
                return domain + REGISTER_PATH;
            }

            @Override
            public void createNotificationChannel(NotificationManager manager) {

            }

            @Override
            public String getAppName() {
                return "talrivan";
            }

            @Override
            public Map<String, String> getAtomMap() {
                return null;
            }
        });
    }

    public static void registerPushListener() {
        PushFacade.getInstance()
                .registerPushListener(new PushListener() {
                    @Override
                    public void onReceive(Context context, int type, JSONObject message) {
                        // Data messages are only logged here and are not forwarded to Dart.
                        Log.i(TAG, type + ":" + "msg=" + message.toString());
                    }

                    @Override
                    public void onNotification(Context context, int type, String pushLink) {
                        Log.i(TAG, type + ":" + "link=" + pushLink);
                        // Only the four vendor push types listed open a screen; any other type is
                        // just logged.
                        switch (type) {
                            case MiPushLoader.PUSH_TYPE_MI_PUSH:
                            case HuaWeiPushLoader.PUSH_TYPE_HMS:
                            case OPPOPushLoader.PUSH_TYPE_OPPO:
                            case VIVOPushLoader.PUSH_TYPE_VIVO:
                                // The link is handed to the extractor before the activity is
                                // started.
                                PushLinkExtractor.getInstance().sendPushLinkIfNotNull(pushLink);
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW); //打开的action
                                intent.addCategory(Intent.CATEGORY_DEFAULT); //指定Category
                                intent.setData(Uri.parse(String.format("rong://%s/push_message/%s"
                                        , "com.hm.blinddate", pushLink))); // 解析的路径 规则：应用包名://域名/路径（#会被当做fragment）
                                // The context passed to the listener need not be an Activity, and
                                // Android requires NEW_TASK to start an activity from a
                                // non-Activity context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    public static void registerWhenLogin(int uid) {
        PushFacade.getInstance().registerWhenLogin(uid);
    }

    public static void unRegisterWhenLogout(int uid) {
        PushFacade.getInstance().unRegisterWhenLogout(uid);
    }

    public static void initIKConnection(Application application, long appSessionId, String uid) {
        // The query is built by plain concatenation. For example, session 5 and uid "7" give the
        // chosen domain plus /time/getconfig?session=5&uid=7, and that whole string is passed
        // through CupidConfig.host.
        ConnAdapter.init(application, appSessionId, CupidConfig.host(getIsTestEnv() ? DEV_DOMAIN_CONNECTION_CONFIG + CONNECTION_REFRESH_CONFIG_PATH + "?session=" + appSessionId + "&uid=" + uid :
                RELEASE_DOMAIN_CONNECTION_CONFIG + CONNECTION_REFRESH_CONFIG_PATH + "?session=" + appSessionId + "&uid=" + uid));
    }

    private void connectLongConnection(Application application, int uid, long appSessionId, String connectionConfigUrl) {
        ConnAdapter.start(uid);
    }

    private void closeLongConnection() {
        ConnAdapter.stop();
    }

    /**
     * Defaults to false until setIsTestEnv is called. Both getRegisterUrl and initIKConnection
     * read it at call time.
     */
    public static boolean getIsTestEnv() {
        return isTest;
    }

    public static void setIsTestEnv(boolean isTest) {
        GalviMexPlugin.isTest = isTest;
    }

    /**
     * Nothing is cleared, so the static channel and application stay set after detach.
     */
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    }
}
