package com.evvevik.bcm.stocktrading.quote.common.index;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.snapshot.activity.SnapshotQuoteActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.StubMain;

/** The index bar of the quote screen before login: HSI, HSCEI and the futures row, quoted. */
@RunWith(AppTestRunner.class)
public class IndexBarPanelTest {

	@BeforeClass
	public static void stubs() throws Exception {
		StubMain.startHttp();
	}

	@Test
	public void threeRowsQuotedFromTheFeed() throws Exception {
		SnapshotQuoteActivity activity = Robolectric.buildActivity(SnapshotQuoteActivity.class).setup().get();
		ViewGroup bar = activity.findViewById(R.id.vf_index);
		assertEquals(3, bar.getChildCount());
		// Each poll rereads all three rows, so the rows may fill in any order; the wait ends once
		// none is empty.
		TradingSessionFixture.await(() -> text(bar, 0).length() > 0 && text(bar, 1).length() > 0 && text(bar, 2).length() > 0,
				"the HSI, HSCEI and HSIF1 quotes");
		assertEquals(activity.getString(R.string.hsif_short), ((TextView) bar.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
	}

	private static String text(ViewGroup bar, int row) {
		// Reads the price text of the given child of the bar.
		return ((TextView) bar.getChildAt(row).findViewById(R.id.tv_nominal)).getText().toString();
	}
}
