// Stand-in for Firebase's client library (com.google.firebase), which no reachable registry serves.
// As the push service does on a phone, each intent that this service is started with (action
// com.google.firebase.MESSAGING_EVENT) is handed to onMessageReceived as a RemoteMessage of its extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                data.put(key, value == null ? null : value.toString());
            }
        }
        // Every intent, even a null one, becomes a message here; Firebase checks the action first.
        onMessageReceived(new RemoteMessage(data));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
