/*
 * Receives Firebase Cloud Messaging messages that reach the app and logs each message's sender
 * under the tag "tag_or".
 */
package com.lanbenia.mov;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ServiceMC extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        TagLogger.log("tag_or", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
        }

        if (remoteMessage.getNotification() != null)
        {
        }


    }


}
