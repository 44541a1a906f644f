package com.evvevik.bcm.stocktrading.quote.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.common.manager.SettingsHolder;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingQuoteActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubMain;

/**
 * Market news before login: the news sources come from the vendor stand-in, the page lists all of
 * them, and the filter dialog narrows the selected-news page to the ticked source.
 */
@RunWith(AppTestRunner.class)
// the console's phone, with text measured as on screen
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketNewsActivityTest {

	@BeforeClass
	public static void stubs() throws Exception {
		StubMain.startHttp();
	}

	@Test
	public void allNewsThenTheFilteredSource() throws Exception {
		// The lifecycle steps are called one by one with visible() before resume(), so the window
		// is attached before any reply arrives.
		MarketNewsActivity activity = Robolectric.buildActivity(MarketNewsActivity.class).create().start().postCreate(null).visible().resume().get();
		WebView news = activity.findViewById(R.id.wv_market_news);
		// The page loads asynchronously, so await polls until the shadow WebView records a loaded
		// URL.
		TradingSessionFixture.await(() -> shadowOf(news).getLastLoadedUrl() != null, "the news page");
		String all = shadowOf(news).getLastLoadedUrl();
		// The trailing "&" pins the whole list: "source=1,2,3&" would fail this check.
		assertTrue(all, all.contains("News/List") && all.contains("source=1,2&"));
		StreamingQuoteActivityTest.assertScrollButtonsBeside(activity.findViewById(R.id.layout_market_news_sub_menu_bar));
		StreamingQuoteActivityTest.assertInWindow(activity.findViewById(R.id.ibtn_filer), activity.findViewById(R.id.layout_index_bar));

		// tick the second source only and show the selected news
		activity.findViewById(R.id.ibtn_filer).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		ListView sources = filter.findViewById(R.id.lv_filter);
		// The dialog fills its rows after it opens, so all three children must exist before their
		// boxes are read.
		TradingSessionFixture.await(() -> sources.getChildCount() == 3, "the source rows");
		for (int i = 0; i < 3; i++) {
			CheckBox box = sources.getChildAt(i).findViewById(R.id.cb_src);
			// performClick toggles a box, so it is clicked only when its state differs from the
			// target. For example, three ticked rows get clicks on rows 0 and 1 only.
			if (box.isChecked() != (i == 2))
				box.performClick();
		}
		filter.findViewById(R.id.btn_save).performClick();
		// Saving stores the ticked sources in SettingsHolder; with one source ticked, the stored
		// name is "2".
		assertEquals("2", SettingsHolder.getInstance().getName());
		activity.onTextResult("ITEM_ID_MARKET_NEWS_SELECTED_NEWS");
		String selected = shadowOf(news).getLastLoadedUrl();
		assertTrue(selected, selected.contains("News/List") && selected.contains("source=2&"));
	}
}
