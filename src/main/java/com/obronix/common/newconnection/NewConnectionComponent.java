/*
 * Plugs the connection service into the app component lifecycle. Before the application is
 * created, it builds one NewConnServiceImpl and registers a provider with AppRuntime, so each
 * getService(NewConnectionService.class) returns that same instance. The other lifecycle and event
 * callbacks forward to AppComponentDefaults, and attachBaseContext does nothing.
 */
package com.obronix.common.newconnection;

import android.app.Application;
import android.content.Context;

import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.impl.NewConnServiceImpl;

import framework.common.component.api.AppComponent;
import framework.common.component.api.AppComponentDefaults;
import framework.common.component.provider.ServiceProvider;
import framework.common.component.runtime.AppRuntime;

public class NewConnectionComponent implements AppComponent {
    @Override public void beforeAppCreate(Application application) {
        // Built once per beforeAppCreate call and captured by the provider below, so lookups share
        // this instance rather than each building a new one.
        NewConnectionService connectionService = new NewConnServiceImpl();
        AppRuntime.getInstance().register(NewConnectionService.class, new ServiceProvider<NewConnectionService>() {
            @Override
            public NewConnectionService getImpl() {
                // Returns the captured instance, never a fresh object.
                return connectionService;
            }
        });
    }
    public short getPriority() { return 1700; }
    public void onEvent(String event, Object... extraMsgs) {
        AppComponentDefaults.onEvent(this, event, extraMsgs);
    }
    public void attachBaseContext(Context base){}

    @Override public void afterAppCreate(Application application) {
        AppComponentDefaults.afterAppCreate(this, application);
    }
    @Override public void onFirstActivityCreate() {
        AppComponentDefaults.onFirstActivityCreate(this);
    }
    @Override public void onAppBackground() {
        AppComponentDefaults.onAppBackground(this);
    }
    @Override public void onAppForeground() {
        AppComponentDefaults.onAppForeground(this);
    }
}
