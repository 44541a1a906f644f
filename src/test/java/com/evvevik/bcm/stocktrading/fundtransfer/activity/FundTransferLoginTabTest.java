/*
 * Opens FundTransferActivity with no trading session and checks that it lands on the login tab. It
 * also checks that the bottom WebView loads the configured English loading banner. Once the top
 * ImageView has both an image and a click listener, tapping it must start PromotionActivity with
 * the FROM_FUND_TRANSFER extra and finish the screen.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.settings.TradeDateAcquirer;
import com.evvevik.bcm.stocktrading.common.activity.PromotionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StubMain;

/**
 * The fund-transfer screen without a trading session: its login tab, with the bottom banner page
 * and, once the content server reports its status, the top banner image, which opens the
 * promotion screen.
 */
@RunWith(AppTestRunner.class)
public class FundTransferLoginTabTest {
	private ActivityController<FundTransferActivity> controller;

	/** The login panel leaves the session's listeners on pause; the pause starts the trade date polling. */
	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		TradeDateAcquirer.getInstance().stop();
	}

	@Test
	public void withoutASessionTheLoginTabShowsBothBannersAndTheTopOneOpensThePromotion() throws Exception {
		// Started before the activity is built, because the top banner only appears after the
		// content server has answered.
		StubMain.startHttp();
		controller = Robolectric.buildActivity(FundTransferActivity.class).setup();
		FundTransferActivity activity = controller.get();
		assertEquals("ITEM_ID_FUND_TRANSFER_LOGIN", ((TabHost) activity.findViewById(R.id.th_fund_transfer)).getCurrentTabTag());

		View login = activity.findViewById(R.id.layout_fund_transfer_login);
		WebView bottom = (WebView) login.findViewById(R.id.wv_banner_bottom);
		// The expected URL is read from the loaded AppConfig, not written out here.
		assertEquals(((AppConfig) ConfigHolder.getInstance().getConfig()).loadingBannerEn, shadowOf(bottom).getLastLoadedUrl());
		ImageView top = (ImageView) login.findViewById(R.id.iv_banner_top);
		// The image and the listener arrive separately, so the wait requires both before clicking.
		TradingSessionFixture.await(() -> top.getDrawable() != null && top.hasOnClickListeners(), "the top banner (server status, then its image)");

		top.performClick();
		// Returns the intent the click started; it would be null if nothing had been started.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PromotionActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("com.evvevik.bcm.stocktrading.activity.FROM_FUND_TRANSFER", false));
		// Opening the promotion also finishes the fund-transfer screen.
		assertTrue(activity.isFinishing());
	}
}
