/*
 * Base activity whose onCreate reads the accountId string and the DISPLAY_RATE flag (false when
 * absent) from the launching intent and fetches the DatabaseHelper instance, so subclasses can use
 * these fields once super.onCreate has run; accountId is null if the extra is missing.
 */
package com.galnozo.myusage.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galnozo.myusage.orm.DatabaseHelper;

public abstract class BaseSubMenuActivity extends AppCompatActivity {
	protected DatabaseHelper databaseHelper;
	protected String accountId;
	protected boolean displayRate;
	
	public String getAccountId() {
		return accountId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountId = getIntent().getStringExtra("accountId");
		displayRate = getIntent().getBooleanExtra("DISPLAY_RATE", false);
		databaseHelper = DatabaseHelper.getInstance(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
