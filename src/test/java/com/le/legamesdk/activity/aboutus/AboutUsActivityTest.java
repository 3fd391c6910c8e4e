/*
 * Starts the about-us screen for user 10001 and checks the shown version and hotline number.
 * Clicking online service must open LeWebViewActivity with the user id in its URL and both bars
 * hidden, and tapping the hotline must open the dialer.
 */
package com.le.legamesdk.activity.aboutus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.le.accountoauth.activity.LeWebViewActivity;
import com.le.legamesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsVersionAndHotlineAndOnlineServiceOpensTheServicePage() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class).putExtra("USER_ID", "10001");
        Activity activity = Robolectric.buildActivity(AboutUsActivity.class, start).setup().get();
        assertEquals("版本号：2.2.7", ((TextView) activity.findViewById(R.id.le_about_us_sdk_version)).getText().toString());
        TextView hotline = activity.findViewById(R.id.hotline_service_value);
        assertEquals("5550100", hotline.getText().toString());

        // Robolectric only records the started intent, so its extras are checked directly.
        activity.findViewById(R.id.online_service).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(LeWebViewActivity.URL).contains("queue=6&userid=10001&"));
        assertTrue(web.getBooleanExtra(LeWebViewActivity.IS_HIDDEN_TOOL_BAR, false));
        assertTrue(web.getBooleanExtra(LeWebViewActivity.IS_HIDDEN_TITLE_BAR, false));
        // The OAuth flag is read with a default of true, so a missing extra fails the check just
        // as a true one would.
        assertEquals(false, web.getBooleanExtra(LeWebViewActivity.IS_OAUTH_LOGIN, true));

        hotline.performClick();
        // The dialer intent carries the shown hotline digits as a tel: URI.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
    }
}
