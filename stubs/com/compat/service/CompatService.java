// Stand-in for the maker's service-compat library (com.compat.service.CompatService): only the members this project calls.
package com.compat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** A plain started/bound service; subclasses override onCreate. */
public class CompatService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
