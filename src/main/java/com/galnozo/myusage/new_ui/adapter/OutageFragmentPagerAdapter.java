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
 * Pager for the outage screens. pageCount picks the tab titles and status picks the fragments. An
 * empty status gives Report and History, and any other status gives Map, Report and History.
 */
public class OutageFragmentPagerAdapter extends FragmentStatePagerAdapter {
  private final Context context;
  private String accountNumber;
  private String secondaryId;
  private boolean flag;

  private Typeface selectedTypeface;
  private Typeface unselectedTypeface;
  private Integer outageType;
  private String tertiaryId;
  // Tab titles
  private String[] pageTitles;

  private int pageCount;

  private final List tabTitles = new ArrayList<String>();
  private String utilityType;
  private String filter;
  private String status;
  private String titleAll,titleFirst,titleSecond;


  public OutageFragmentPagerAdapter(
      FragmentManager fm,
      Context context,
      String account,
      String meterId,
      boolean hingedBillClient,
      Integer waterServiceType,
      String utilityType,
      String serviceProvider,
      Integer pageCount,
      String filter,
      String status
      ) {
    // With this behavior only the visible page's fragment reaches RESUMED. The others stop at
    // STARTED.
    super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT );
    this.context = context;
    this.accountNumber = account;
    this.secondaryId = meterId;
    this.flag = hingedBillClient;
    this.outageType = waterServiceType;
    this.tertiaryId = serviceProvider;
    // Unboxing means a null pageCount throws NullPointerException here.
    this.pageCount = pageCount.intValue();
    this.utilityType = utilityType;
    this.filter = filter;
    this.status = status;
    titleAll = context.getResources().getString(R.string.outage_tab_all);
    titleFirst = context.getResources().getString(R.string.outage_tab_firstl);
    titleSecond = context.getResources().getString(R.string.outage_tab_historicall);

    // Only 3 and 2 build titles. For any other count pageTitles stays null, and getPageTitle and
    // getItem throw. Titles line up with fragments only when pageCount is 2 with an empty status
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
      // A null status throws here. A status/pageCount mismatch can index pageTitles out of range.
      if(status.isEmpty()){
        switch (position) {
          case 0: // Report
            return com.galnozo.myusage.new_ui.OutageReportFragment.newInstance(position, pageTitles[position],
                accountNumber, secondaryId,flag,outageType,utilityType,tertiaryId,filter,status );
          case 1: // History
            return com.galnozo.myusage.new_ui.OutageHistoryFragment.newInstance(position, pageTitles[position],
                accountNumber,outageType,filter);

          // Positions beyond the known pages return null.
          default:
            return null;
        }
      }else{
        switch (position) {
          case 0: // Map
            return com.galnozo.myusage.new_ui.OutageMapFragment.newInstance(position, pageTitles[position],
                accountNumber,outageType);
          case 1: // Report
            return com.galnozo.myusage.new_ui.OutageReportFragment.newInstance(position, pageTitles[position],
                accountNumber, secondaryId,flag,outageType,utilityType,tertiaryId,filter,status );
          case 2: // History
            return com.galnozo.myusage.new_ui.OutageHistoryFragment.newInstance(position, pageTitles[position],
                accountNumber,outageType,filter);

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

    // Each call inserts its titles again at the front. Two calls with an empty status give [first,
    // second, first, second], so indices below the page count still map to the right titles while
    // the list keeps growing.
    if (status.isEmpty() && status.equals("")) {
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
