/*
 * Drives the launch path under Robolectric. StartActivity is created, and the intent it sent next
 * is checked and then used to build the following activity, so each step starts from what the
 * previous one actually sent. A stored welcome-guide flag picks the branch. The first test expects
 * it unset and sets it by finishing the guide. The second test stores it directly and expects the
 * guide to be skipped.
 */
package com.mitetia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.mitetia.mobile.R;
import com.mitetia.mobile.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs StartActivity through setup and asserts it started the expected class and is finishing.
     * Returns the started intent so the caller can pass it on.
     */
    private static Intent launch(Class<?> expected) {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        return next;
    }

    @Test
    public void firstLaunchShowsGuideWhoseLastPageOrSkipEntersWebView() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch(GuideActivity.class)).setup().get();
        ((ViewPager) guide.findViewById(R.id.guide_pager)).getChildAt(0).performClick();
        assertTrue(PreferencesUtils.getInstance().getBoolean("is_show_welcome_guide"));
        assertTrue(guide.isFinishing());
        Intent web = shadowOf(guide).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        // A separate guide, built without the launcher intent, checks the skip text on its own.
        GuideActivity skipped = Robolectric.setupActivity(GuideActivity.class);
        skipped.findViewById(R.id.guide_skip_text_view).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());

        // Built from the intent the guide really sent. It is expected to request
        // PrivacyPolicyActivity for a result.
        WebViewActivity webView = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        Intent privacy = shadowOf(webView).getNextStartedActivityForResult().intent;
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        System.out.println("app start: StartActivity -> GuideActivity -> WebViewActivity -> PrivacyPolicyActivity");
    }

    @Test
    public void laterLaunchGoesStraightToWebView() {
        PreferencesUtils.getInstance().putBoolean("is_show_welcome_guide", true);
        launch(WebViewActivity.class);
    }
}
