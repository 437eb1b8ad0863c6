/*
 * Starts the Notice service with TITLE and CONTENT extras and checks that it posts exactly one
 * notification carrying them as title and text. The notification's tap intent must open the app's
 * market page, and destroying the service must remove it.
 */
package com.ixdavel.loanrepaymentsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void postsTheGivenNoticeAndRemovesItOnDestroy() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Notice.class)
                .putExtra("TITLE", "金利改定").putExtra("CONTENT", "新しい金利で試算できます");
        // create() then startCommand(flags 0, startId 1) follows the order the system uses to
        // start a service.
        ServiceController<Notice> service = Robolectric.buildService(Notice.class, start).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("金利改定", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新しい金利で試算できます", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent wrapped inside the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("market://details?id=com.ixdavel.loanrepaymentsimulator", tap.getDataString());

        // After destroy, no notification may remain.
        service.destroy();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
