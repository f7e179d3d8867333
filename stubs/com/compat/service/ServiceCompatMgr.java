// Stand-in for the maker's service-compat library (com.compat.service.ServiceCompatMgr): only the members this project calls.
package com.compat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/** Starts a service with a plain explicit intent. */
public final class ServiceCompatMgr {
    private static final ServiceCompatMgr INSTANCE = new ServiceCompatMgr();

    private ServiceCompatMgr() {}

    public static ServiceCompatMgr getInstance() {
        return INSTANCE;
    }

    public void startCompatService(Context context, Class<? extends Service> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }
}
