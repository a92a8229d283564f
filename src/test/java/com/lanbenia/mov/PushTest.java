/*
 * Checks that a RemoteMessage for the /topics/actv topic, carrying an id data field and a
 * notification title and body, is handed by FirebaseMessagingService.deliverForTest to the service
 * the manifest registers. The object it returns must be a ServiceMC.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A push message handed over by the Firebase stand-in reaches the app's messaging service.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushMessageReachesTheServiceTheManifestDeclares() throws Exception {
        RemoteMessage message = new RemoteMessage("/topics/actv", Collections.singletonMap("id", "7"), new RemoteMessage.Notification("New", "Episode"));
        assertTrue(FirebaseMessagingService.deliverForTest(RuntimeEnvironment.getApplication(), message) instanceof ServiceMC);
    }
}
