/*
 * Robolectric test of three drawer items in Main. Share starts a chooser whose wrapped intent text
 * begins with the join_to_us string. Send starts a chooser whose wrapped intent has the attainment
 * subject and a text opening with the default speed of 60 words a minute. The policy item opens a
 * view intent for the terms page.
 */
package com.misabex.speedreaderpro;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.misabex.speedreaderpro.TestSupport.clickDrawer;
import static com.misabex.speedreaderpro.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void drawerSharesSendsTheSpeedAndOpensThePolicy() {
        Main main = startMain();

        clickDrawer(main, R.id.nav_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.join_to_us)));

        clickDrawer(main, R.id.nav_send);
        // Send also goes through a chooser, so the real intent is read from its EXTRA_INTENT.
        Intent sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.attainment), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                main.getString(R.string.hello) + "60" + main.getString(R.string.word_per_minnute)));

        clickDrawer(main, R.id.pp);
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().endsWith("terms/speedreader.html"));
    }
}
