/*
 * Runs the settings page: a back button, pickers for the default portfolio and default home page,
 * two mutually exclusive style checkboxes and a language button. The SessionManager pending-update
 * flag chooses the mode. When it is false, the portfolio row is hidden and the home page picker
 * edits the pre-login landing page. When it is true, the portfolio row is shown, the picker edits
 * the post-login landing page, and the menu list offers change account instead of login. refresh
 * pulls current values from AppSettings and WatchlistManager into the views. A SpinnerDialog
 * choice comes back through onViewTextSet, which writes it to the settings.
 */
package com.evvevik.bcm.stocktrading.common.handler;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.MoreActivity;
import com.evvevik.bcm.stocktrading.common.constants.MenuRegistry;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.manager.WatchlistManager;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

import java.util.ArrayList;

public class SettingsHandler implements View.OnClickListener, OnKeyboardListener
{
	private ImageView imgLogo = null;


	private Button btnBack = null;

	private TextView labelDefaultPortfolio = null;

	private TextView tvDefaultPortfolio = null;
	private ImageButton btnDefaultPortfolio = null;

	private TextView labelDefaultHomePage = null;

	private TextView tvDefaultHomePage = null;
	private ImageButton btnDefaultHomePage = null;

	private CheckBox cbHk = null;
	private CheckBox cbCn = null;
	private Button btnLanguage = null;

	/**
	 * Found by climbing three parents from the settings layout, so the cast depends on that exact
	 * view nesting.
	 */
	private TabHost tabHost = null;

	private Activity activity = null;
	/**
	 * Labels offered by the home page picker. Both branches add 13 entries in the same order and
	 * differ only in the ninth, login or change account.
	 */
	private ArrayList<String> menuItems = null;

	public SettingsHandler(Activity activity, RelativeLayout frameLayout, LinearLayout settingLayout)
	{
		this.activity = activity;

		btnBack = (Button) frameLayout.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		tabHost = (TabHost) settingLayout.getParent().getParent().getParent();

		labelDefaultPortfolio = (TextView) settingLayout.findViewById(R.id.tv_label_default_portfolio);
		tvDefaultPortfolio = (TextView) settingLayout.findViewById(R.id.tv_default_portfolio);
		tvDefaultPortfolio.setOnClickListener(this);
		btnDefaultPortfolio = (ImageButton) settingLayout.findViewById(R.id.ibtn_default_portfolio);
		btnDefaultPortfolio.setOnClickListener(this);

		labelDefaultHomePage = (TextView) settingLayout.findViewById(R.id.tv_default_home_page_title);

		tvDefaultHomePage = (TextView) settingLayout.findViewById(R.id.tv_default_home_page);
		tvDefaultHomePage.setOnClickListener(this);
		btnDefaultHomePage = (ImageButton) settingLayout.findViewById(R.id.ibtn_default_home_page);

		btnDefaultHomePage.setOnClickListener(this);

		cbHk = (CheckBox) settingLayout.findViewById(R.id.cb_hk);
		cbHk.setOnClickListener(this);
		cbCn = (CheckBox) settingLayout.findViewById(R.id.cb_cn);
		cbCn.setOnClickListener(this);
		btnLanguage = (Button) settingLayout.findViewById(R.id.btn_language_setting);
		btnLanguage.setOnClickListener(this);

		menuItems = new ArrayList<String>();

		// The list is built once from the pending-update flag at construction; a later change to
		// that flag does not rebuild it.
		if(!SessionManager.getInstance().isUpdatePending())
		{
			menuItems.add(this.activity.getText(R.string.menu_quote).toString());
			menuItems.add(this.activity.getText(R.string.menu_watchlist).toString());
			menuItems.add(this.activity.getText(R.string.menu_trade).toString());
			menuItems.add(this.activity.getText(R.string.menu_mkt_info).toString());
			menuItems.add(this.activity.getText(R.string.menu_ipo).toString());
			menuItems.add(this.activity.getText(R.string.about_bcm).toString());
			menuItems.add(this.activity.getText(R.string.securities_services).toString());
			menuItems.add(this.activity.getText(R.string.setting).toString());
			menuItems.add(this.activity.getText(R.string.login).toString());
			menuItems.add(this.activity.getText(R.string.faq).toString());
			menuItems.add(this.activity.getText(R.string.demo).toString());
			menuItems.add(this.activity.getText(R.string.version_and_update).toString());
			menuItems.add(this.activity.getText(R.string.contact_us).toString());
		}
		else
		{
			menuItems.add(this.activity.getText(R.string.menu_quote).toString());
			menuItems.add(this.activity.getText(R.string.menu_watchlist).toString());
			menuItems.add(this.activity.getText(R.string.menu_trade).toString());
			menuItems.add(this.activity.getText(R.string.menu_mkt_info).toString());
			menuItems.add(this.activity.getText(R.string.menu_ipo).toString());
			menuItems.add(this.activity.getText(R.string.about_bcm).toString());
			menuItems.add(this.activity.getText(R.string.securities_services).toString());
			menuItems.add(this.activity.getText(R.string.setting).toString());
			menuItems.add(this.activity.getText(R.string.change_account).toString());
			menuItems.add(this.activity.getText(R.string.faq).toString());
			menuItems.add(this.activity.getText(R.string.demo).toString());
			menuItems.add(this.activity.getText(R.string.version_and_update).toString());
			menuItems.add(this.activity.getText(R.string.contact_us).toString());
		}


	}

	@Override
	public void onBtnEditClicked(View v)
	{


	}

	/**
	 * Syncs every setting view with stored state; it must be called before the page shows correct
	 * values.
	 */
	public void refresh()
	{
		if(!SessionManager.getInstance().isUpdatePending())
		{
			labelDefaultPortfolio.setVisibility(View.INVISIBLE);
			tvDefaultPortfolio.setVisibility(View.INVISIBLE);
			btnDefaultPortfolio.setVisibility(View.INVISIBLE);
			// The constructor attached listeners to these views; removing them keeps the hidden
			// portfolio controls inert.
			tvDefaultPortfolio.setOnClickListener(null);
			btnDefaultPortfolio.setOnClickListener(null);
		}
		else
		{
			labelDefaultPortfolio.setVisibility(View.VISIBLE);
			tvDefaultPortfolio.setVisibility(View.VISIBLE);
			tvDefaultPortfolio.setOnClickListener(this);
			btnDefaultPortfolio.setVisibility(View.VISIBLE);
			btnDefaultPortfolio.setOnClickListener(this);

			String selectedId = WatchlistManager.getInstance().getCurrentItemId();
			// A null current watchlist item shows the default_portfolio placeholder in hint colour
			// instead of an ID.
			if (selectedId != null)
			{
				tvDefaultPortfolio.setText(selectedId);
				tvDefaultPortfolio.setTextColor(activity.getResources().getColor(R.color.text_default));
			}
			else
			{
				tvDefaultPortfolio.setText(R.string.default_portfolio);
				tvDefaultPortfolio.setTextColor(activity.getResources().getColor(R.color.hint_text));
			}
		}

		if(!SessionManager.getInstance().isUpdatePending())
		{
			// MenuRegistry.menuIds maps the stored landing page ID to a string resource, which
			// setText loads.
			tvDefaultHomePage.setText(MenuRegistry.menuIds.get(AppSettings.getInstance().getPreLoginLandingPage()));
			labelDefaultHomePage.setText(activity.getResources().getText(R.string.default_home_page_before_login));
		}
		else
		{
			tvDefaultHomePage.setText(MenuRegistry.menuIds.get(AppSettings.getInstance().getLandingPage()));
			labelDefaultHomePage.setText(activity.getResources().getText(R.string.default_home_page_after_login));
		}


		// Style 2 checks HK; any other stored value checks CN, so exactly one box is checked after
		// refresh.
		if (AppSettings.getInstance().getStyle() == 2)
		{
			cbCn.setChecked(false);
			cbHk.setChecked(true);
		}
		else
		{
			cbCn.setChecked(true);
			cbHk.setChecked(false);
		}
	}

	@Override
	public void onClick(View view) {
		// Back starts MoreActivity from the application context and finishes this page.
		if (view.equals(this.btnBack))
		{
			Intent intent = new Intent();
			intent.setClass(this.activity.getApplicationContext(), MoreActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
		else if (view.equals(this.btnLanguage))
		{
			tabHost.setCurrentTabByTag("LANG_SETTING");
		}
		else if(view.equals(this.cbHk))
		{
			// Tapping the already-checked box unchecks it, and the code re-checks it, so one box
			// always stays on. The style is written only when a box becomes checked: HK stores 2
			// and CN stores 3.
			if(this.cbHk.isChecked())
			{
				cbCn.setChecked(false);
				AppSettings.getInstance().setStyle(2);
			}
			else
			{
				cbHk.setChecked(true);
			}
		}
		else if(view.equals(this.cbCn))
		{
			if(this.cbCn.isChecked())
			{
				cbHk.setChecked(false);
				AppSettings.getInstance().setStyle(3);
			}
			else
			{
				cbCn.setChecked(true);
			}
		}
		else if (view.equals(this.btnDefaultPortfolio) || view.equals(this.tvDefaultPortfolio))
		{
			// The portfolio picker opens only when the watchlist has at least one item, with the
			// current item preselected.
			if (WatchlistManager.getInstance().getItemIds().size() > 0)
			{
				new SpinnerDialog(this.activity, this.tvDefaultPortfolio, R.string.please_select, this, WatchlistManager.getInstance().getItemIds(), false, WatchlistManager.getInstance().getCurrentItemId()).show();
			}
		}
		else if (view.equals(this.btnDefaultHomePage) || view.equals(this.tvDefaultHomePage))
		{
			String homePageName = null;
			// The current landing page's label is passed to the dialog as its preselection; which
			// landing page is used follows the same flag as refresh.
			if(!SessionManager.getInstance().isUpdatePending())
			{
				homePageName = activity.getText(MenuRegistry.menuIds.get(AppSettings.getInstance().getPreLoginLandingPage())).toString();
			}
			else
			{
				homePageName = activity.getText(MenuRegistry.menuIds.get(AppSettings.getInstance().getLandingPage())).toString();
			}

			new SpinnerDialog(this.activity, this.tvDefaultHomePage, R.string.please_select, this, menuItems, false, homePageName).show();
		}
	}

	@Override
	public void onIndexSelected(int index) {

	}

	@Override
	public void onIndexAndTextSelected(int index, String text) {

	}

	/**
	 * For the home page, findMenuId maps the chosen label back to a menu ID, and a negative result
	 * leaves the label shown but the setting unchanged. A non-negative ID goes to the pre-login or
	 * post-login landing page, depending on the pending-update flag.
	 */
	@Override
	public void onViewTextSet(View view, String text)
	{
			if(view.equals(this.tvDefaultHomePage))
			{
				this.tvDefaultHomePage.setText(text);
				byte menuId = MenuRegistry.findMenuId(text, activity);
				if (menuId >= 0)
				{
					if(!SessionManager.getInstance().isUpdatePending()){
						AppSettings.getInstance().setPreLoginLandingPage(menuId);
					}
					else{
						AppSettings.getInstance().setLandingPage(menuId);
					}
				}
			}
			else if (view.equals(this.tvDefaultPortfolio))
			{
				// The chosen text is a watchlist item ID; selectItemById makes it the current item
				// that refresh will show.
				this.tvDefaultPortfolio.setText(text);
				WatchlistManager.getInstance().selectItemById(text);
			}
	}

}
