/*
 * Lists the accounts stored for the login passed in the intent and offers a button that leaves for
 * the login screen. onCreate reads the "accountLogin", "accountId" and "isTest_Mode" extras, takes
 * an AccountV3ViewModel scoped to this activity and observes getAccountList for that login. Each
 * emission replaces the RecyclerView's adapter with a new ManageAccountListAdapter built from the
 * latest list. The button calls navigateToLogin, which finishes the activities of this task and
 * starts LoginActivity, carrying the test-mode flag along.
 */
package com.galnozo.myusage.new_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnozo.myusage.LoginActivity;
import com.galnozo.myusage.R;
import com.galnozo.myusage.new_ui.adapter.ManageAccountListAdapter;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.utils.DisplayUtil;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class ManageAccountActivity extends Hilt_ManageAccountActivity {

    private Context context;
    private String accountLogin;
    private String accountId;
    private AccountV3ViewModel accountViewModel;
    private boolean isTestMode;
    RecyclerView recyclerView;
    private Button actionButton;

    public ManageAccountActivity() {
    }

    /**
     * finishAffinity closes this activity and the ones below it in the task, so LoginActivity
     * becomes the only screen, and passing "isTest_Mode" keeps the same mode there.
     */
    public void navigateToLogin(){
        //clearing the activity stack and
        //open the LoginActivity
        finishAffinity();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isTest_Mode", isTestMode);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_account);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DisplayUtil.applyTopPaddingInsets(toolbar);

        // Kept so that the observer lambda can hand the activity to each new adapter.
        context = this;
        Intent intent = getIntent();
        accountLogin = intent.getStringExtra("accountLogin");
        accountId = intent.getStringExtra("accountId");
        isTestMode = intent.getBooleanExtra("isTest_Mode", false);

        accountViewModel = new ViewModelProvider(this).get(AccountV3ViewModel.class);

        recyclerView = findViewById(R.id.account_recycler_view);
        actionButton = findViewById(R.id.action_button);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Every emission builds a fresh adapter instead of updating the existing one.
        accountViewModel.getAccountList(accountLogin).observe(this, accounts ->
                recyclerView.setAdapter(new ManageAccountListAdapter(context, accounts)));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToLogin();
            }
        });
    }
}
