// Stand-in for Firebase Cloud Messaging (not served): the service that receives push messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The SDK returns a binder here.
        return null;
    }

    /**
     * Hands a message to the service the app declares for MESSAGING_EVENT, as the SDK does when
     * a message arrives; returns that service.
     */
    public static FirebaseMessagingService deliverForTest(Context context, RemoteMessage message) throws ReflectiveOperationException {
        ResolveInfo info = context.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).getConstructor().newInstance();
        service.attachBaseContext(context);
        service.onCreate();
        // Runs on the caller's thread; the SDK calls this on a background thread.
        service.onMessageReceived(message);
        service.onDestroy();
        return service;
    }
}
