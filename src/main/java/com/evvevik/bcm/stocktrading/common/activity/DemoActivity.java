/*
 * Shows a demo as a row of web pages in a ViewPager fed by WebViewPagerAdapter, with previous and
 * next buttons to step through them. onCreate picks a layout by screen height, and initLayout
 * wires the buttons and the pager and registers the activity as the page change listener. onResume
 * shows a loading dialog and asks the adapter to reload its pages, and onPageSelected keeps the
 * step buttons in line with the current page.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.adapter.WebViewPagerAdapter;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;

public class DemoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    
    private Button backButton = null;
    private ImageView logoImage = null;
    private Button skipButton = null;
	private TextView titleView = null;
    
    private MainMenuHandler mainMenuBar = null;

    private Button prevButton = null;
    private Button nextButton = null;
    
    private ViewPager pager = null;
    private WebViewPagerAdapter pagerAdapter = null;
    
    @Override
    public void onPageScrollStateChanged(int page)
    {
    }

    @Override
    public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int page)
    {
        // Page 0 hides previous, page 21 hides next, and every other page shows both; for example,
        // moving to page 5 shows both buttons.
        if (page == 0)
        {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
        else if (page == 21)
        {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }
        else
        {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initLayout()
    {
        // Main Menu Bar
        mainMenuBar = new MainMenuHandler(this, (LinearLayout) findViewById(R.id.layout_main_menu_bar));
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        logoImage = (ImageView) findViewById(R.id.iv_logo);
        logoImage.setOnClickListener(this);

        prevButton = (Button) findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        
        pagerAdapter = new WebViewPagerAdapter(this);
        pager = (ViewPager)findViewById(R.id.vp_demo);
        pager.setAdapter(pagerAdapter);
        // Page selections arrive in onPageSelected, which updates the step buttons.
        pager.setOnPageChangeListener(this);
    }

    @Override
    protected void refreshData()
    {
    }

    @Override
    protected void onPauseContent()
    {
    }

    @Override
    public void onClick(View view)
    {
        if (view.equals(backButton))
        {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MoreActivity.class);
            startActivity(intent);
            finish();
        }
        else if (view.equals(logoImage))
        {
            showTradingDialog();
        }
        else if (view.equals(nextButton))
        {
            // Moves one page forward or back from the current item. ViewPager keeps the index
            // within the adapter's range, so a step past either end stays on the end page.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
        else if (view.equals(prevButton))
        {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 853 pixels or less selects the _800 demo layout; initLayout then finds the pager and
        // buttons in whichever layout was set.
        if (getResources().getDisplayMetrics().heightPixels <= 853)
        {
            setContentView(R.layout.activity_demo_800);
        }
        else
        {
            setContentView(R.layout.activity_demo);
        }
        
        initLayout();
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // If reloadPages throws LibraryNotLoadedException, the loading dialog is closed at
            // once; otherwise this method leaves it open.
            showLoadingDialog();
            pagerAdapter.reloadPages();
        }
        catch (LibraryNotLoadedException e)
        {
            dismissProgress();
        }
    }
}
