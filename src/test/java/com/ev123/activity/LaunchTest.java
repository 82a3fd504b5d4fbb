/*
 * Robolectric tests of WelcomeActivity, the launch screen. Each test builds it through launch,
 * which answers any runtime permission request, and then checks the policy dialog, the next
 * started activity, toasts or whether the screen is finishing. started advances the main looper in
 * 100 ms steps to measure how long the screen waits before starting another activity. That lets
 * the tests tell a delayed start apart from no start at all. The stub site server is reset after
 * every test, so state a test sets, such as the /policy.json answers, does not carry into the next
 * one.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ev123.AppTest;
import com.ev123.util.SharePreferenceUtils;
import com.melrodor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void resetSite() {
        SiteServer.reset();
    }

    /** Starts the launcher and answers its permission request, if it makes one. */
    private static WelcomeActivity launch(boolean grant) {
        String site = AppTest.SITE;
        // setup takes the activity through create, start and resume. The url extra given here is
        // the one the first test expects to be handed on to EV123Activity.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("url", site + "/use.html")).setup().get();
        // Drops any start recorded during setup, so that started() and getNextStartedActivity see
        // only what happens after the permission answer.
        shadowOf(activity).clearNextStartedActivities();
        // Permissions are answered only when the activity actually asked for them; otherwise the
        // screen is returned as built.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            // A new int array is all zeros, which is PERMISSION_GRANTED. Granting in the shadow
            // application as well keeps later permission checks in agreement with the result
            // array.
            int[] results = new int[permissions.length];
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(permissions);
            } else {
                // Only the first entry is set to PERMISSION_DENIED (-1).
                // deniedPermissionsToastAndStay shows that this is enough to take the denial path.
                results[0] = -1;
            }
            // Delivers the answer straight to the activity with its own request code, as the
            // framework would after the system dialog.
            activity.onRequestPermissionsResult(WelcomeActivity.REQUEST_CODE, permissions, results);
        }
        return activity;
    }

    /** Lets time pass until the screen starts another; how long that took, or -1 for nothing in 10 s. */
    private static long started(WelcomeActivity activity) {
        // This clock is the simulated one that idleFor moves forward, so 100 steps of 100 ms give
        // the 10 s limit.
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < 100; i++) {
            // Peeking leaves the intent in place, so callers can still read it afterwards.
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return SystemClock.uptimeMillis() - start;
            }
            // Runs every runnable due within the next 100 ms of simulated time, such as a delayed
            // start of the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(0);
            try {
                // A short real sleep gives work on other threads actual time to finish between the
                // simulated steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return -1;
    }

    @Test
    public void firstStartShowsPolicyDialogAndAgreeingOpensTheBrowser() {
        WelcomeActivity activity = launch(true);
        // The dialog is not present right after launch, so the test polls until it appears.
        AppTest.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("服务协议和隐私政策", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_right).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EV123Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppTest.SITE + "/use.html", next.getStringExtra("url"));
        // Agreeing stores "reader" = "true". withoutAUsablePolicyTheBrowserOpensAfterThreeSeconds
        // sets the same value to model a user who has already agreed.
        assertEquals("true", SharePreferenceUtils.getString("reader"));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineClosesDialogAndScreen() {
        WelcomeActivity activity = launch(true);
        AppTest.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_left).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyLinkOpensWebActivity() {
        WelcomeActivity activity = launch(true);
        AppTest.await(() -> ShadowDialog.getLatestDialog() != null);
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips);
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The second clickable span in the tips text is expected to open WebActivity for a result,
        // with the site's /policy.html in the "uri" extra.
        links[1].onClick(tips);
        Intent web = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppTest.SITE + "/policy.html", web.getStringExtra("uri"));
    }

    @Test
    public void withoutAUsablePolicyTheBrowserOpensAfterThreeSeconds() {
        // Four unusable policy answers: text that is not JSON, code 500, code 200 whose data holds
        // only "use", and (null) an HTTP 500 with an empty body. Each must bring up no dialog and
        // start the next screen only after at least 3000 ms.
        for (String answer : new String[]{"not json", "{\"code\":500}", "{\"code\":200,\"data\":{\"use\":\"u\"}}", null}) {
            if (answer == null) {
                SiteServer.answer("/policy.json", 500, "");
            } else {
                SiteServer.answer("/policy.json", 200, answer);
            }
            // Clears dialog tracking so that getLatestDialog reflects only this round.
            ShadowDialog.reset();
            WelcomeActivity activity = launch(true);
            // The answer is the assertion message, so a failure names the case that broke; it is
            // null for the HTTP 500 case.
            assertTrue(answer, started(activity) >= 3000);
            assertNull(answer, ShadowDialog.getLatestDialog());
        }
        // With the stored flag the launch shows no dialog and still waits 3 s. The server is then
        // expected to hold no records.
        SharePreferenceUtils.putString("reader", "true");
        SiteServer.answer("/policy.json", 200, "{}");
        assertTrue(started(launch(true)) >= 3000);
        assertTrue(SiteServer.records().isEmpty());
        // Destroying the activity right after setup models a user who leaves during the wait. No
        // activity may start within the 10 s that started allows.
        WelcomeActivity gone = Robolectric.buildActivity(WelcomeActivity.class).setup().destroy().get();
        shadowOf(gone).clearNextStartedActivities(); // the user left within the wait
        assertEquals(-1, started(gone));
    }

    @Test
    public void deniedPermissionsToastAndStay() {
        WelcomeActivity activity = launch(false);
        // A denied permission shows the permission string as a toast. The screen neither moves on
        // nor finishes.
        assertEquals(activity.getString(R.string.permission), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, started(activity));
        assertFalse(activity.isFinishing());
    }
}
