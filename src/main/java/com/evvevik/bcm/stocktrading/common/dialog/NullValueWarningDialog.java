/*
 * Warning dialog with no dimming and a transparent frame that lists the given field names, one per
 * line, in its content text. Any click closes it.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;

import java.util.ArrayList;
import java.util.Iterator;

public class NullValueWarningDialog extends BaseDialog implements OnClickListener {

	private Button okButton = null;

	public NullValueWarningDialog(Context context, ArrayList<String> invalidFields) {
		super(context);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setContentView(R.layout.dialog_null_value_warning);

		this.okButton = (Button) this.findViewById(R.id.btn_ok);
		this.okButton.setOnClickListener(this);

		TextView contentText = (TextView) this.findViewById(R.id.tv_content);

		// invalidFields must not be null. The names are joined with a newline between each pair
		// and none at the end, so Price and Qty become two lines with a single newline between
		// them.
		Iterator<String> iter = invalidFields.iterator();
		StringBuffer sb = new StringBuffer();
			while(iter.hasNext()) {
				sb.append(iter.next());
				if(iter.hasNext()){
					sb.append("\n");
				}
			}
		// An empty list leaves the layout's default content text in place.
		if(sb.length() > 0){
			contentText.setText(sb.toString());
		}
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}

}
