/*
 * Stand-in for Firebase's FirebaseInstanceIdService: a messaging service is not rebuilt here. It
 * is a plain Service that the manifest can register; it binds to nothing.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
