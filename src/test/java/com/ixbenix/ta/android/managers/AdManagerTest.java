/*
 * Checks that calling AdManager.setupAd twice on an activity whose only content is a layout with
 * id ad_space leaves exactly one PublisherAdView in that slot. After the main looper has run its
 * queued work and no ad has been delivered, the slot must end up GONE.
 */
package com.ixbenix.ta.android.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.TAConfigurations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	@Test
	public void theAdSlotHoldsOneBannerAndHidesWhenNoAdComes() {
		TAConfigurations.setBoolean("EnableFeatureAds", true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout slot = new LinearLayout(activity);
		slot.setId(R.id.ad_space);
		activity.setContentView(slot);

		AdManager.setupAd(activity);
		AdManager.setupAd(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, slot.getChildCount());
		assertEquals(PublisherAdView.class, slot.getChildAt(0).getClass());
		assertEquals(View.GONE, slot.getVisibility());
	}
}
