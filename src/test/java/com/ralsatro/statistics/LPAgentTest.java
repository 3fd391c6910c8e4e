/*
 * Tests the statistics agent against StandInServer, whose StatisticsRoutes record each upload. An
 * event is written to the local database, sent, and removed once the server takes it. Each test
 * makes its user name unique with System.nanoTime(), and the helpers find that user's event in the
 * recorded uploads and its rows in the database. As a result, leftovers from other tests never
 * match. Tests poll with waitFor because storing and sending finish after onEvent returns.
 */
package com.ralsatro.statistics;

import static com.le.legamesdk.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.StandInServer;
import standin.StatisticsRoutes;

@RunWith(RobolectricTestRunner.class)
public class LPAgentTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Every test launches the agent first with the same arguments; the permission test
        // launches it again after changing the device.
        LPAgent.launchApp(app, "227", "2.2.7");
    }

    /** The uploaded event with this user in its params, or null. */
    private static JsonObject uploaded(String user) {
        for (JsonObject upload : StatisticsRoutes.uploads()) {
            for (JsonElement e : upload.getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject();
                // Events whose params are not an object are skipped, so only a param map can
                // match.
                if (event.get("params").isJsonObject()
                        && user.equals(event.getAsJsonObject("params").get("sdk_user").getAsString())) {
                    return event;
                }
            }
        }
        return null;
    }

    /** The client part of the upload that holds this user. */
    private static JsonObject client(String user) {
        for (JsonObject upload : StatisticsRoutes.uploads()) {
            // Matches on the whole upload's text, so any field holding the user counts.
            if (upload.toString().contains(user)) {
                return upload.getAsJsonObject("client");
            }
        }
        return null;
    }

    /** Rows of statistics.db that hold this user, read through the agent's own DBManager. */
    private int rows(String user) {
        int n = 0;
        // Reads up to 1000 stored events and counts those whose params text contains the user.
        for (Event event : new DBManager(app).query(1000)) {
            n += event.getParams() != null && event.getParams().contains(user) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void eventIsStoredUploadedAndDeleted() throws Exception {
        String user = "u" + System.nanoTime();
        LPAgent.onEvent(app, "sdk_start", Collections.singletonMap("sdk_user", user));
        // Both must hold: the upload shows the server got the event, zero rows shows the agent
        // deleted it afterwards.
        waitFor(() -> uploaded(user) != null && rows(user) == 0);

        JsonObject event = uploaded(user);
        assertEquals("define", event.get("currevent").getAsString());
        assertEquals("sdk_start", event.get("defineid").getAsString());
        // eventtime is in seconds, matching the millisecond clock divided by 1000; the event must
        // be under a minute old.
        long age = System.currentTimeMillis() / 1000 - Long.parseLong(event.get("eventtime").getAsString());
        assertTrue(age >= 0 && age < 60);
        JsonObject client = client(user);
        assertEquals("100001", client.get("appid").getAsString());
        assertEquals("101", client.get("channel").getAsString());
    }

    @Test
    public void refusedEventStaysAndALaterSendDeliversIt() throws Exception {
        String user = "r" + System.nanoTime();
        int before = server.calls("/pd").size();
        StatisticsRoutes.setRefusing(true);
        try {
            LPAgent.onEvent(app, "sdk_end", Collections.singletonMap("sdk_user", user));
            waitFor(() -> server.calls("/pd").size() > before);
            // Gives the agent time to handle the refused reply before the row count is read; the
            // event must still be stored, exactly once.
            Thread.sleep(200);
            assertEquals(1, rows(user));
        } finally {
            StatisticsRoutes.setRefusing(false);
        }
        // the next launch of the game starts a new session, which sends what is stored
        LPAgent.SESSION_ID = null;
        LPAgent.onResume(app);
        // The stored event now arrives and its row is removed.
        waitFor(() -> uploaded(user) != null && rows(user) == 0);
    }

    @Test
    public void recordIsBuiltWithoutPhoneStatePermissionOrMetaData() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // Removes the manifest meta-data too, then launches again so the record is built under
        // these conditions.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        LPAgent.launchApp(app, "227", "2.2.7");
        String user = "p" + System.nanoTime();
        LPAgent.onEvent(app, "sdk_start", Collections.singletonMap("sdk_user", user));
        waitFor(() -> uploaded(user) != null && rows(user) == 0);

        JsonObject client = client(user);
        for (String field : new String[]{"appid", "guid", "imei", "sim", "nettype"}) {
            // Each field must be an empty string, not missing; the field name is the failure
            // message.
            assertEquals(field, "", client.get(field).getAsString());
        }
    }
}
