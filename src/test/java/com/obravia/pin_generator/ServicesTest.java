/*
 * Exercises the app's background services under Robolectric. The Firebase messaging service must
 * turn a message body into one notification that opens SplashActivity. The token service must log
 * the refreshed token under LOG-TOKEN. The SignalR service, reached through the splash screen and
 * Login, must connect to Const.SERVER and invoke the hub methods, which the test reads back from
 * the SignalR log tag.
 */
package com.obravia.pin_generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obravia.pin_generator.services.SignalRService;
import com.obravia.pin_generator.services.firebaseInstanceIDService;
import com.obravia.pin_generator.services.firebaseMessaginService;
import com.obravia.pin_generator.utils.Const;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Jobs 15 and 16: push message, token refresh, live monitoring. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void host() {
        // SplashActivity and Login run in the second test and need the server setting that start
        // points at the local server.
        TestHost.start();
    }

    @Test
    public void pushMessagePostsNotificationAndTokenRefreshLogs() {
        Robolectric.setupService(firebaseMessaginService.class)
                .onMessageReceived(new RemoteMessage("house", Collections.singletonMap("k", "v"), "Seu bilhete ganhou"));
        // Exactly one notification is expected, with the message body as its text.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Seu bilhete ganhou", shadowOf(all.get(0)).getContentText());
        // a tap opens the app at its start
        assertEquals(SplashActivity.class.getName(), shadowOf(all.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(all.get(0).contentIntent).isActivityIntent());

        Robolectric.setupService(firebaseInstanceIDService.class).onTokenRefresh();
        // The log line must carry the same token that FirebaseInstanceId returns.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("LOG-TOKEN").get(0).msg);
    }

    @Test
    public void loginStartsMonitoringThatConnectsAndInvokesHub() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Splash starts Login, and building Login from that intent is enough for it to start
        // SignalRService. The service's intent is then taken from the shadow application.
        Robolectric.buildActivity(Login.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SignalRService.class.getName(), intent.getComponent().getClassName());

        // startCommand runs onStartCommand with flags 0 and start id 1.
        SignalRService started = Robolectric.buildService(SignalRService.class, intent).create().startCommand(0, 1).get();
        started.registerUsuario("1001", "12", "Carlos Cliente", "Banca Central");
        started.stopUsuario("1001");
        String log = ShadowLog.getLogsForTag("SignalR").toString();
        // The connection is started against Const.SERVER with a User-Name header of BNK.
        assertTrue(log, log.contains("start " + Const.SERVER + " {User-Name=BNK}"));
        assertTrue(log, log.contains("invoke monitoramento.usuario3 [1001, 12, Carlos Cliente, Banca Central]"));
        assertTrue(log, log.contains("invoke monitoramento.remover [1001]"));

        // started again, the connection before is stopped
        started.onStartCommand(intent, 0, 2);
        // Exactly one stop is logged, for the connection that the second start replaced.
        assertEquals(1, ShadowLog.getLogsForTag("SignalR").stream().filter(l -> l.msg.equals("stop " + Const.SERVER)).count());
    }
}
