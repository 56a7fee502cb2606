/*
 * Lists the outage history for one account of a login. onCreate reads the arguments and obtains
 * the account and outage view models. Once the view exists, loadAccount observes the account list,
 * picks the account at spinnerPosition and calls loadOutages, which observes that account's
 * outages. Each outage emission refills the shared outages list, and updateList rebuilds the
 * adapter, showing the empty view when there are none. Every observer is bound to the view
 * lifecycle owner.
 */
package com.galnozo.myusage.new_ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.R;
import com.galnozo.myusage.models.entity.AccountV3;
import com.galnozo.myusage.models.entity.OutageV3;
import com.galnozo.myusage.new_ui.adapter.ReportOutageListAdapter;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.new_ui.viewmodel.OutageV3ViewModel;
import com.galnozo.myusage.utils.StringUtils;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.List;

@AndroidEntryPoint
public class OutageHistoryFragment extends Hilt_OutageHistoryFragment{

    /**
     * Packs page, title, login, spinner position and language into arguments read back in
     * onCreate; spinnerPosition must be non-null because putInt unboxes it.
     */
    public static OutageHistoryFragment newInstance(int page, String title, String activeLogin, Integer spinnerPosition, String language) {
        OutageHistoryFragment fragmentHistoryFirst = new OutageHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        args.putString("ARG_TITLE", title);
        args.putString("activeLogin", activeLogin);
        args.putInt("spinnerPosition", spinnerPosition);
        args.putString("language", language);
        fragmentHistoryFirst.setArguments(args);
        return fragmentHistoryFirst;

    }

    protected LinearLayout emptyView;

    private ListView outageListView;
    public int page;
    public String title;
    private String activeLogin;
    private Integer spinnerPosition;
    /**
     * Raw list owned by this fragment and handed to each new adapter; it is cleared and refilled
     * on every outage emission.
     */
    private List outages;
    private ReportOutageListAdapter outageAdapter;
    protected String accountId;
    private String language;

    private Context context;

    private OutageV3ViewModel outageViewModel;
    private AccountV3ViewModel accountViewModel;
    private LiveData<List<OutageV3>> outageLiveData;

    public OutageHistoryFragment() {

    }

    /**
     * The observer is bound to this fragment's view lifecycle. Each emission replaces the whole list's
     * contents and rebuilds the adapter.
     */
    private void loadOutages(){
        // Detaches from the previous account's LiveData first, so when the account list emits
        // again only the newest account's outages reach the list.
        if (outageLiveData != null) {
            outageLiveData.removeObservers(getViewLifecycleOwner());
        }
        outageLiveData = outageViewModel.getOutageListForAccount(accountId);
        outageLiveData.observe (getViewLifecycleOwner(), new Observer<List<OutageV3>>() {
            @Override
            public void onChanged(final List<OutageV3> values) {
                outages.clear();
                outages.addAll(values);
                updateList();
            }
        });
    }
    /**
     * On each account-list emission, the list is sorted with StringUtils.sortPrimaryFirst and the
     * entry at position in the sorted list is taken, so position 1 is the second entry after
     * sorting. get throws if position is not below the list size.
     */
    private void loadAccount(Integer position){
        accountViewModel.getAccountList(activeLogin).observe(getViewLifecycleOwner(), new Observer<List<AccountV3>>() {
            @Override
            public void onChanged(List<AccountV3> accountList) {
                List<AccountV3> sortedAccounts = StringUtils.sortPrimaryFirst(accountList);
                accountId = sortedAccounts.get(position).getAccountId();
                loadOutages();

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getViewLifecycleOwner is available for the observers
        // registered here.
        loadAccount(spinnerPosition);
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
            page = getArguments().getInt("ARG_PAGE");
            title = getArguments().getString("ARG_TITLE");
            activeLogin = getArguments().getString("activeLogin");
            spinnerPosition = getArguments().getInt("spinnerPosition");
            language =  getArguments().getString("language");
        }
        // Created here, before any observer can fire, because the observers start only after the
        // view exists.
        outages = new ArrayList<OutageV3>();

        outageViewModel = new ViewModelProvider(this).get(OutageV3ViewModel.class);

        accountViewModel = new ViewModelProvider(this).get(AccountV3ViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_outage_history, container, false);
        outageListView = fragmentView.findViewById(R.id.outage_history_listview);
        emptyView = (LinearLayout)fragmentView.findViewById(R.id.outage_report_empty);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
    }



    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds a new adapter over the current outages on each call. The empty view is shown when the
     * count is 0 and hidden otherwise.
     */
    public void updateList(){
        outageAdapter = new ReportOutageListAdapter(this, outages);
        if (outageAdapter.getCount() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }
        else{
            emptyView.setVisibility(View.GONE);
        }
        outageListView.setAdapter(outageAdapter);
    }

}
