/*
 * Smoke test that the feeds pager activity and the Google Fit activity both build and set up under
 * Robolectric, with the pager's adapter pinned to report zero pages.
 */
package ir.sellario.cryptowake2.main.Feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.Google_Fit_Activity;

@RunWith(RobolectricTestRunner.class)
public class Feeds_Fragment_ActivityTest {

    @Test
    public void feedsPagerAndGoogleFitOpenAsTheFirstCommitHasThem() {
        Feeds_Fragment_Activity feeds = Robolectric.buildActivity(Feeds_Fragment_Activity.class).setup().get();
        ViewPager pager = feeds.findViewById(R.id.feeds_viewpager);
        // the pages are instantiated by name and handed to the adapter, which counts none
        assertEquals(0, pager.getAdapter().getCount());
        // Only creation without an exception is checked for the fitness screen.
        assertNotNull(Robolectric.buildActivity(Google_Fit_Activity.class).setup().get());
    }
}
