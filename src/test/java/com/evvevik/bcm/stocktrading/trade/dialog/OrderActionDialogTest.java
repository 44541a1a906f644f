/*
 * Builds tab-separated "Load Order" lines that set only the fields the order-status action dialog
 * reads. Each line opens a real dialog on the Robolectric application and is reported as the
 * cancel and modify buttons left visible. The test then varies one field at a time (outstanding
 * quantity, status, confirmed flag, order type, stop price) to show which field hides which
 * button.
 */
package com.evvevik.bcm.stocktrading.trade.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.trade.callback.OrderCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Which actions the order-status action dialog offers for an order. */
@RunWith(AppTestRunner.class)
public class OrderActionDialogTest {

	/** A "Load Order" line: fields 3-36, here only those the dialog reads. */
	private static OrderDetailExtended order(String type, String outstanding, String status, String confirmed, String stop) {
		// Indexes 0-36 are filled with empty strings so String.join writes empty fields, not
		// "null", for every field left unset.
		String[] f = new String[37];
		java.util.Arrays.fill(f, "");
		f[0] = "1000";
		f[1] = "10001";
		f[2] = "Load Order";
		f[7] = "HK;H;5";
		f[12] = outstanding;
		f[13] = status;
		f[17] = type;
		f[25] = confirmed;
		f[34] = stop;
		return new OrderDetailExtended(String.join("\t", f));
	}

	/** "cancel modify" for the buttons shown. */
	private static String actions(OrderDetailExtended order) {
		// The callback does nothing, because the test only inspects button visibility and never
		// presses a button.
		OrderActionDialog dialog = new OrderActionDialog(RuntimeEnvironment.getApplication(), new OrderCallback() {
			public void onRefresh() {
			}

			public void onOrderRejected(OrderDetailExtended response, String stockName) {
			}

			public void onOrderPlaced(OrderDetailExtended response, String stockName) {
			}

			public void onOrderUpdated(OrderDetailExtended response, String stockName) {
			}
		}, order, "5");
		// The buttons are read only after show(), so any set-up the dialog runs on showing has
		// already applied.
		dialog.show();
		// Yields "cancel modify", "cancel ", "modify" or "", and the trim below turns "cancel "
		// into the expected "cancel".
		String shown = (dialog.findViewById(R.id.btn_cancel_order).getVisibility() == View.VISIBLE ? "cancel " : "")
				+ (dialog.findViewById(R.id.btn_modify_order).getVisibility() == View.VISIBLE ? "modify" : "");
		dialog.dismiss();
		return shown.trim();
	}

	@Test
	public void actionsFollowTheOrdersState() {
		// The first case is the baseline (L, 1000 outstanding, Queuing, N, no stop). Each later
		// case changes one field: confirmed, zero outstanding and Approving hide both buttons,
		// while D and a stop price keep only cancel.
		assertEquals("cancel modify", actions(order("L", "1000", "Queuing", "N", "")));
		assertEquals("confirmed", "", actions(order("L", "1000", "Queuing", "Y", "")));
		assertEquals("nothing outstanding", "", actions(order("L", "0", "Fully Executed", "N", "")));
		assertEquals("in approval", "", actions(order("L", "1000", "Approving", "N", "")));
		assertEquals("odd lot", "cancel", actions(order("D", "100", "Queuing", "N", "")));
		assertEquals("stop-loss", "cancel", actions(order("L", "1000", "Queuing", "N", "61.00")));
	}
}
