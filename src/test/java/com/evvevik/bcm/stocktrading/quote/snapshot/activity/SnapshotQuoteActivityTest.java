package com.evvevik.bcm.stocktrading.quote.snapshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.StubMain;

/**
 * The anonymous snapshot quote: a code keyed in is quoted from the feed stand-in, with the chart
 * thumbnail from the chart stand-in; an unknown code shows the invalid-stock text.
 */
@RunWith(AppTestRunner.class)
public class SnapshotQuoteActivityTest {

	@BeforeClass
	public static void stubs() throws Exception {
		StubMain.startHttp();
	}

	@Test
	public void quotesTheCodeKeyedIn() throws Exception {
		SnapshotQuoteActivity activity = Robolectric.buildActivity(SnapshotQuoteActivity.class).setup().get();
		TextView name = activity.findViewById(R.id.tv_name);
		TextView nominal = activity.findViewById(R.id.tv_nominal);
		ImageView chart = activity.findViewById(R.id.iv_chart);
		TradingSessionFixture.await(() -> name.getText().length() > 0, "the first quote");

		((EditText) activity.findViewById(R.id.et_code)).setText("00700");
		activity.findViewById(R.id.btn_quote).performClick();
		TradingSessionFixture.await(() -> "Dragon Tech".equals(name.getText().toString()), "the quote of 00700");
		assertTrue(Float.parseFloat(nominal.getText().toString()) > 300);
		TradingSessionFixture.await(() -> chart.getBackground() instanceof BitmapDrawable, "the chart thumbnail");

		((EditText) activity.findViewById(R.id.et_code)).setText("999999");
		activity.findViewById(R.id.btn_quote).performClick();
		TradingSessionFixture.await(() -> name.getText().length() > 0, "the reply for 999999");
		assertEquals(activity.getString(R.string.invalid_stock_code), name.getText().toString());
	}
}
