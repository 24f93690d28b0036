/*
 * Routes a push notification tap: it reads the JSON payload from the "data" extra, passes it to
 * NotificationHandler with code 17, then forwards its "link" value with an isInkePush flag. The
 * link goes to LauncherActivity when PushUtils reports no other activity, otherwise to
 * MainActivity. The activity finishes itself on every path, including a parse failure.
 */
package com.talrivan.cupid.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.hm.blinddate.LauncherActivity;
import com.hm.blinddate.MainActivity;
import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.utils.PushUtils;

import org.json.JSONObject;

public class HonorPushDispatcher extends Activity {

    private void launchTargetActivity() {
        Intent intent = getIntent();
        String originData = intent.getStringExtra("data");
        // With no payload, the launcher opens only if no other activity exists; otherwise the app
        // is left as it is.
        if (TextUtils.isEmpty(originData)) {
            if (PushUtils.noOtherActivity(this)) {
                startActivity(new Intent(this, LauncherActivity.class));
            }
            finish();
            return;
        }
        // This runs before parsing, so the handler sees even a payload that is not valid JSON.
        NotificationHandler.handle(this, 17, originData);
        try {
            JSONObject jsonObject = new JSONObject(originData);
            // optString returns an empty string when "link" is absent, so forwarding still
            // happens.
            String link = jsonObject.optString("link");
            if (PushUtils.noOtherActivity(this)) {
                Intent launcherIntent = new Intent(this, LauncherActivity.class);
                launcherIntent.putExtra("isInkePush", true);
                launcherIntent.putExtra("link", link);
                startActivity(launcherIntent);
            } else {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setComponent(new ComponentName(this, MainActivity.class));
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mainIntent.putExtra("isInkePush", true);
                mainIntent.putExtra("link", link);
                startActivity(mainIntent);
            }
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this precedes the
        // redirect.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        launchTargetActivity();
    }
}
