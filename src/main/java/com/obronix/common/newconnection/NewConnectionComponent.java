package com.obronix.common.newconnection;

import android.app.Application;
import android.content.Context;

import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.impl.NewConnServiceImpl;

import else_.assert_.if_.do_.if_;
import framework.common.component.provider.ServiceProvider;
import framework.common.component.runtime.AppRuntime;

public class NewConnectionComponent implements if_ {
    @Override public void beforeAppCreate(Application application) {
        // This single NewConnServiceImpl is created once and captured by the getter below, so
        // every lookup of NewConnectionService returns this same instance.
        NewConnectionService connectionService = new NewConnServiceImpl();
        // Registered during beforeAppCreate, so the service can already be resolved when
        // afterAppCreate and later callbacks run.
        AppRuntime.getInstance().register(NewConnectionService.class, new ServiceProvider<NewConnectionService>() {
            @Override
            public NewConnectionService getImpl() {
                return connectionService;
            }
        });
    }
    public short getPriority() { return 1700; }
    public void onEvent(String event, Object... extraMsgs) {
        else_.assert_.if_.do_.do_.$default$onEvent(this, event, extraMsgs);
    }
    public void attachBaseContext(Context base){}

    @Override public void afterAppCreate(Application application) {
        else_.assert_.if_.do_.do_.do__4(this, application);
    }
    @Override public void onFirstActivityCreate() {
        else_.assert_.if_.do_.do_.case__4(this);
    }
    @Override public void onAppBackground() {
        else_.assert_.if_.do_.do_.new__4(this);
    }
    @Override public void onAppForeground() {
        else_.assert_.if_.do_.do_.try__4(this);
    }
}
