/*
 * Stand-in for the statistics upload server (https://log.sdk.stats.example/pd), which cannot be had
 * here. It keeps each accepted upload (the JSON the agent sent) for a run to read back, and can be
 * set to refuse uploads (HTTP 503), as a server that is failing would.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class StatisticsRoutes {

    private static final List<JsonObject> uploads = new ArrayList<>();
    private static volatile boolean refusing;

    static void register(StandInServer s) {
        s.route("https://log.sdk.stats.example/pd", call -> {
            if (refusing) {
                return StandInServer.Reply.status(503, "refused");
            }
            JsonObject upload = call.json();
            synchronized (uploads) {
                uploads.add(upload);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("received", upload.getAsJsonArray("events").size());
            return StandInServer.Reply.json(reply);
        });
    }

    /** The uploads accepted so far, oldest first. */
    public static List<JsonObject> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    public static void setRefusing(boolean refuse) {
        refusing = refuse;
    }
}
