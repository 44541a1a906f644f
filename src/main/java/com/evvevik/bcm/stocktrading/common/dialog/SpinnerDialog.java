/*
 * Lets the user pick one string from a list and returns it to the caller. The list runs in
 * single-choice mode, and an entry can be preselected. Done sends the checked entry back through
 * ErrorCallback.onError, tagged with the request ID, while Cancel just closes. An optional pixel
 * size is applied to both the layout and the window.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.adapter.AccountListAdapter;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.ErrorCallback;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView;

import java.util.ArrayList;

public class SpinnerDialog extends BaseDialog implements View.OnClickListener
{
    private AccountListAdapter adapter = null;
    private ErrorCallback listener = null;
    private DragSortListView listView = null;
    private TextView titleView = null;
    private Button doneButton = null;
    private Button cancelButton = null;
    private ImageButton editButton = null;
    /**
     * Returned with the chosen item to identify which request the answer belongs to.
     */
    private int requestId = -1;
    /**
     * Width and height in pixels. They are used only when both are above 0; otherwise the layout's
     * own size applies.
     */
    private int width = -1;
    private int height = -1;

    public SpinnerDialog(BaseActivity activity, int id, int title, ErrorCallback listener, ArrayList<String> displayItem, String selectedId, int width, int height)
    {
        super(activity);
        this.requestId = id;
        this.height = height;
        this.width = width;
        this.listener = listener;
        // Back does not close the dialog, so Done or Cancel must be pressed.
        this.setCancelable(false);
        // Requested before setContentView, which the window requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setContentView(R.layout.dialog_spinner);

        if(height > 0 && width > 0)
        {
            final LinearLayout layout = (LinearLayout) this.findViewById(R.id.layout_spinner);
            layout.getLayoutParams().height = height;
            layout.getLayoutParams().width = width;
        }

        // Item list view
        this.listView = (DragSortListView) this.findViewById(R.id.lv_spinner);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.listView.setClickable(true);

        this.adapter = new AccountListAdapter(activity, displayItem);
        listView.setAdapter(adapter);

        this.titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText(title);

        this.doneButton = (Button) this.findViewById(R.id.btn_done);
        this.doneButton.setOnClickListener(this);

        this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);

        this.editButton = (ImageButton) this.findViewById(R.id.ibtn_edit);
        // The edit button in the shared layout is always hidden here.
        this.editButton.setVisibility(View.GONE);

        // In single-choice mode performItemClick marks the row as checked, so Done reports
        // selectedId even if the user taps nothing. selectedId must appear in displayItem, since
        // indexOf returns -1 otherwise.
        if(selectedId != null)
        {
            listView.performItemClick(listView.getChildAt(displayItem.indexOf(selectedId)), displayItem.indexOf(selectedId), listView.getItemIdAtPosition(displayItem.indexOf(selectedId)));
            listView.setSelection(displayItem.indexOf(selectedId));
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v.equals(this.doneButton))
        {
            // -1 is ListView.INVALID_POSITION, meaning no row is checked; Done then closes without
            // calling the listener.
            if(-1 != listView.getCheckedItemPosition())
            {
                this.listener.onError(this.requestId, this.adapter.getItem(listView.getCheckedItemPosition()).toString());
            }
        }

        this.dismiss();
    }

    @Override
    public void show()
    {
        super.show();

        // The window size is set once the dialog is showing, and only when both dimensions are
        // positive.
        if(width > 0 && height > 0)
        {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = width;
            lp.height = height;
            this.getWindow().setAttributes(lp);
        }
    }
}
