package com.galnozo.myusage.new_ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galnozo.myusage.R;
import com.galnozo.myusage.new_ui.OutageHistoryFragment;
import com.galnozo.myusage.new_ui.OutageMapFragment;
import com.galnozo.myusage.new_ui.OutageReportFragment;
import com.galnozo.myusage.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager for the outage screens. pageCount picks the tab titles and outageUrl picks the fragments. An
 * empty outageUrl gives Report and History, and any other outageUrl gives Map, Report and History.
 */
public class OutageFragmentPagerAdapter extends FragmentStatePagerAdapter {
  private final Context context;
  private String activeLogin;
  private String stackUrl;
  private boolean isTestMode;

  private Typeface selectedTypeface;
  private Typeface unselectedTypeface;
  private Integer spinnerPosition;
  private String utility;
  // Tab titles
  private String[] pageTitles;

  private int pageCount;

  private final List tabTitles = new ArrayList<String>();
  private String activationToken;
  private String language;
  private String outageUrl;
  private String titleAll,titleFirst,titleSecond;


  public OutageFragmentPagerAdapter(
      FragmentManager fm,
      Context context,
      String activeLogin,
      String stackUrl,
      boolean isTestMode,
      Integer spinnerPosition,
      String activationToken,
      String utility,
      Integer pageCount,
      String language,
      String outageUrl
      ) {
    // With this behavior only the visible page's fragment reaches RESUMED. The others stop at
    // STARTED.
    super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT );
    this.context = context;
    this.activeLogin = activeLogin;
    this.stackUrl = stackUrl;
    this.isTestMode = isTestMode;
    this.spinnerPosition = spinnerPosition;
    this.utility = utility;
    // Unboxing means a null pageCount throws NullPointerException here.
    this.pageCount = pageCount.intValue();
    this.activationToken = activationToken;
    this.language = language;
    this.outageUrl = outageUrl;
    titleAll = context.getResources().getString(R.string.outage_tab_all);
    titleFirst = context.getResources().getString(R.string.outage_tab_firstl);
    titleSecond = context.getResources().getString(R.string.outage_tab_historicall);

    // Only 3 and 2 build titles. For any other count pageTitles stays null, and getPageTitle and
    // getItem throw. Titles line up with fragments only when pageCount is 2 with an empty outageUrl
    // and 3 otherwise.
    if(pageCount == 3){
      pageTitles = new String[] {titleAll, titleFirst, titleSecond};
    }else if (pageCount == 2){
      pageTitles = new String[] { titleFirst, titleSecond};
    }

  }

  @Override
  public int getCount() {
    return pageCount;
  }


  @Override
  public CharSequence getPageTitle(int position) {
    return pageTitles[position];
  }

  @Override
  public Fragment getItem(int position) {
      // A null outageUrl throws here. An outageUrl/pageCount mismatch can index pageTitles out of range.
      if(outageUrl.isEmpty()){
        switch (position) {
          case 0: // Report
            return com.galnozo.myusage.new_ui.OutageReportFragment.newInstance(position, pageTitles[position],
                activeLogin, stackUrl,isTestMode,spinnerPosition,activationToken,utility,language,outageUrl );
          case 1: // History
            return com.galnozo.myusage.new_ui.OutageHistoryFragment.newInstance(position, pageTitles[position],
                activeLogin,spinnerPosition,language);

          // Positions beyond the known pages return null.
          default:
            return null;
        }
      }else{
        switch (position) {
          case 0: // Map
            return com.galnozo.myusage.new_ui.OutageMapFragment.newInstance(position, pageTitles[position],
                activeLogin,spinnerPosition);
          case 1: // Report
            return com.galnozo.myusage.new_ui.OutageReportFragment.newInstance(position, pageTitles[position],
                activeLogin, stackUrl,isTestMode,spinnerPosition,activationToken,utility,language,outageUrl );
          case 2: // History
            return com.galnozo.myusage.new_ui.OutageHistoryFragment.newInstance(position, pageTitles[position],
                activeLogin,spinnerPosition,language);

          default:
            return null;
        }
      }

  }

  /**
   * Selected tabs use a 14sp regular font and unselected tabs a 13sp light font. This method reads
   * tabTitles, which only createTabView fills, so createTabView must run for a position first.
   */
  public View createSelectedTabView(int position) {
    View view = LayoutInflater.from(context).inflate(
        R.layout.outage_custom_tab, null);
    TextView tab_label = (TextView) view.findViewById(R.id.title);
    tab_label.setText((CharSequence) tabTitles.get(position));

    tab_label.setTextSize(14);
    if(DisplayUtil.isDarkThemeActive(context)) {
      tab_label.setTextColor(ContextCompat.getColor(context, R.color.darkReportLabel));
    }else{
      tab_label.setTextColor(ContextCompat.getColor(context, R.color.reportLabel));
    }
    selectedTypeface = ResourcesCompat.getFont(context, R.font.lato_regular);
    tab_label.setTypeface(selectedTypeface);

    return view;
  }

  public View createTabView(int position) {
    View view = LayoutInflater.from(context).inflate(
        R.layout.outage_custom_tab, null);
    TextView tab_label = (TextView) view.findViewById(R.id.title);

    // Each call inserts its titles again at the front. Two calls with an empty outageUrl give [first,
    // second, first, second], so indices below the page count still map to the right titles while
    // the list keeps growing.
    if (outageUrl.isEmpty() && outageUrl.equals("")) {
      tabTitles.add(0, titleFirst);
      tabTitles.add(1, titleSecond);
    } else {
      tabTitles.add(0, titleAll);
      tabTitles.add(1, titleFirst);
      tabTitles.add(2, titleSecond);
    }
    tab_label.setText((CharSequence) tabTitles.get(position));
    if(DisplayUtil.isDarkThemeActive(context)) {
      tab_label.setTextColor(ContextCompat.getColor(context, R.color.light_grey));
    }else{
      tab_label.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
    }
    tab_label.setTextSize(13);
    unselectedTypeface = ResourcesCompat.getFont( context, R.font.lato_light);
    tab_label.setTypeface(unselectedTypeface);

    return view;
  }

  /**
   * Empty, with no call to super, so pages leaving the window are neither removed nor state-saved
   * by FragmentStatePagerAdapter.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
  }
}
