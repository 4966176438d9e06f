/*
 * Bare started service. onBind returns null, so clients cannot bind to it.
 */
package com.ralvoza.babyhey.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class CheckVersionService extends Service {


    public CheckVersionService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
