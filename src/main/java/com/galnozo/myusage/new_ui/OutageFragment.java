/*
 * Hosts the outage screen as a tabbed pager. newInstance packs the utility, stack URL, login, test
 * flag, spinner position, token, language and outage URL into arguments. onCreate unpacks them and
 * sets the page count. onViewCreated builds an OutageFragmentPagerAdapter on the child fragment
 * manager and binds it to a TabLayout. Tab looks come from selectTab, which swaps in the adapter's
 * custom views for the first tab and on every page change, and onResume reports the screen to
 * Firebase Analytics.
 */
package com.galnozo.myusage.new_ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.galnozo.myusage.R;
import com.galnozo.myusage.new_ui.adapter.OutageFragmentPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

public class OutageFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Fragment childFragment;
    private FragmentManager fragmentManager;
    private OutageFragmentPagerAdapter pagerAdapter;
    private Context context;
    private String currentUtility;
    private String currentStackUrl;
    /**
     * Number of pager pages: 2 when the outage URL is empty, otherwise 3.
     */
    private int pageCount;
    private String activationToken;

    private String activeLogin;
    private boolean isTestMode;

    private Integer spinnerPosition;
    private String language;
    private String outageUrl;


    public OutageFragment() {
        }

    /**
     * Gives every tab the adapter's normal view, then replaces the one at position with the
     * selected view, so exactly one tab looks selected. The tabs must already exist, which
     * setupWithViewPager ensures.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(null);
            tab.setCustomView(pagerAdapter.createTabView(i));
        }
        TabLayout.Tab selectedTab = tabLayout.getTabAt(position);
        selectedTab.setCustomView(null);
        selectedTab.setCustomView(pagerAdapter.createSelectedTabView(position));
    }
    /**
     * spinnerPosition is unboxed by putInt, so it must not be null. The keys must match the ones
     * read back in onCreate.
     */
    public static OutageFragment newInstance(String currentUtility, String currentStackUrl, String activeLogin, boolean isTestMode, Integer spinnerPosition, String activationToken, String language, String outageUrl) {
        OutageFragment fragment = new OutageFragment();
        Bundle args = new Bundle();
        args.putString("currentUtility", currentUtility);
        args.putString("currentStackUrl", currentStackUrl);
        args.putString("activeLogin", activeLogin);
        args.putBoolean("isTest_Mode", isTestMode);
        args.putString("activationToken", activationToken);
        args.putInt("spinnerPosition", spinnerPosition);
        args.putString("language", language);
        args.putString("outageURL", outageUrl);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            activeLogin = getArguments().getString("activeLogin");
            currentStackUrl = getArguments().getString("currentStackUrl");
            currentUtility = getArguments().getString("currentUtility");
            isTestMode = getArguments().getBoolean("isTest_Mode");
            activationToken = getArguments().getString("activationToken");
            spinnerPosition = getArguments().getInt("spinnerPosition");
            language =  getArguments().getString("language");
            outageUrl = getArguments().getString("outageURL");
        }
            // An empty outage URL gives 2 pages and any other value gives 3; onViewCreated passes
            // the count to the pager adapter.
            if (outageUrl.isEmpty() && outageUrl.equals("")){
                pageCount = 2;
            }
        else {
                pageCount = 3;
            }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_outage, container, false);
        // Kept for the pager adapter created in onViewCreated. The child manager ties the page
        // fragments to this fragment.
        fragmentManager = getChildFragmentManager();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is BottomNavigationActivity; the null check covers a fragment that is
        // no longer attached. The host's class name is reported with the screen name.
        BottomNavigationActivity activity = (BottomNavigationActivity)getActivity();
        if (activity != null) {
            FirebaseAnalytics anal = FirebaseAnalytics.getInstance(activity);
            anal.setCurrentScreen(activity, "Outage Fragment",
                    activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View fragmentView = getView();
        viewPager = (ViewPager) fragmentView.findViewById(R.id.outage_tab_viewPager);
        // A limit of 2 keeps two pages alive on each side of the current one, so with at most 3
        // pages none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);

        // Uses the child fragment manager from onCreateView and the argument values from onCreate,
        // including pageCount.
        pagerAdapter = new OutageFragmentPagerAdapter(fragmentManager,
                context, activeLogin, currentStackUrl, isTestMode, spinnerPosition, activationToken, currentUtility, pageCount, language, outageUrl);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) fragmentView.findViewById(R.id.bill_outage_tab_layout);
        // Creates one tab per adapter page and links tab and page selection both ways. It must run
        // before selectTab, which reads those tabs.
        tabLayout.setupWithViewPager(viewPager);

        // create custom selected tab at position 0 since this position is selected by default
        selectTab(0);

        // access child fragment manager
        childFragment = getChildFragmentManager().findFragmentById(R.id.outage_fragment_container);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixel) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restyles the tabs whenever a page becomes current, whether by a swipe or a tab
                // tap.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

}
