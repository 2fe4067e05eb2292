package com.lordador.app;

import android.app.Application;

import com.lordador.app.core.SmbCreds;
import com.lordador.app.util.AppContextHolderKt;

/** The application: holds the context for the engine and registers the saved SMB shares. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolderKt.initAppContext(this);
        SmbCreds.INSTANCE.registerAll();
    }
}
