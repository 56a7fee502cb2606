/*
 * Shows the outages reported for one account in the last three months, newest first, and opens
 * ReportOutageActivity from a report button. The account id comes from the launching intent and is
 * used both in the query and in the report intent. loadOutages runs the query on the calling
 * thread, stores the result and rebuilds the list adapter. onCreate and onResume both call it, so
 * returning from the report screen reloads the list. FetchListTask holds a background version of
 * the same query, without ordering.
 */
package com.galnozo.myusage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.galnozo.myusage.adapter.OutageListAdapter;
import com.galnozo.myusage.base.BaseSubMenuActivity;
import com.galnozo.myusage.models.Outage;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.utils.DisplayUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OutageActivity extends BaseSubMenuActivity implements View.OnClickListener{
	
	private ListView listView;
	private OutageListAdapter adapter;
	private List outages;
	/**
	 * dismissProgress checks for null and for isShowing, so calling it from onDestroy does nothing
	 * when no dialog is up.
	 */
	private ProgressDialog progressDialog;
	private Button reportButton;
	/**
	 * Read from the "accountId" intent extra, and null when the extra is absent. Both the query
	 * and the report intent use it.
	 */
	private String accountId;
	
    private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs synchronously on the calling thread. A SQLException escapes to the caller before
	 * setOutages runs, so the current list stays as it was.
	 */
	protected void loadOutages() throws SQLException {
		Calendar calendar = Calendar.getInstance();
		Date endDate = calendar.getTime();
		calendar.add(Calendar.MONTH, -3);
		Date startDate = calendar.getTime();

		// Fills the inherited databaseHelper field, which FetchListTask also reads through its
		// activity.
		databaseHelper = DatabaseHelper.getInstance(this);
		Dao<Outage, Integer> dao = databaseHelper.getOutageDao();
		QueryBuilder<Outage, Integer> query = dao.queryBuilder();
		
		query.where()
			.between("reportDate", startDate, endDate)
			.and().eq("accountId", accountId);
		// false means descending, so the most recent reportDate comes first.
		query.orderBy("reportDate", false);

		List<Outage> outages = dao.query(query.prepare());
		this.setOutages(outages);
		// Each load builds a new adapter and replaces the previous one on the ListView.
		this.setupListView();
	}
	
	public void setupListView() {
		adapter = new OutageListAdapter(this, outages);
		listView = (ListView) findViewById(R.id.outage_list);
		listView.setAdapter(adapter);	 
		listView.setDividerHeight(0);
	}
	
	public void setOutages(List outages){
		this.outages = outages;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyUsageApp.markCameFromBackPress(this);
	}
	    
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ReportOutageActivity.class);
		// Forwards the same account id, so a new report is filed against the account whose outages
		// are listed.
		intent.putExtra("accountId", accountId);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outages);
		
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setTitle(null);
		
		ListView outagesList = (ListView) findViewById(R.id.outage_list);
		
		DisplayUtil.applyTopPaddingInsets(myToolbar);
		DisplayUtil.applyBottomPaddingInsets(outagesList);
		
		Intent intent =  getIntent();
		// Must be read before loadOutages, because the query filters on this value.
		accountId = intent.getStringExtra("accountId");
		
		reportButton = (Button) findViewById(R.id.report_button);
		reportButton.setOnClickListener(this);
		
		try {
			// onResume also runs right after onCreate, so a first launch performs this query
			// twice.
			loadOutages();
		} catch (SQLException e) {
			// The failure is only printed, so the list stays without an adapter.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgress();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reloads each time the screen returns to the foreground, so outages reported on the
			// report screen show up.
			loadOutages();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the activity's databaseHelper and its getAccountId() rather than the accountId field,
	 * and returns null on SQLException or when no parameter is given.
	 */
	protected class FetchListTask extends AsyncTask<OutageActivity, Void, List<Outage>> {
		
		protected OutageActivity activity;
		
		@Override
		protected List doInBackground(OutageActivity... params) {
			List outages = null;
			
			if(params.length > 0) {
				activity = params[0];
				
				try {
					outages = queryOutages(activity.databaseHelper);
				}
				catch(SQLException e) {
					Log.e(getClass().getSimpleName(), "Error reading database", e);
				}
			}

			return outages;
		}

		protected List queryOutages(DatabaseHelper dbHelper) throws SQLException {
			Calendar calendar = Calendar.getInstance();
			Date endDate = calendar.getTime();
			calendar.add(Calendar.MONTH, -3);
			Date startDate = calendar.getTime();
			
			Dao<Outage, Integer> dao = dbHelper.getOutageDao();
			QueryBuilder<Outage, Integer> query = dao.queryBuilder();
			
			query.where()
				.between("reportDate", startDate, endDate)
				.and().eq("accountId", activity.getAccountId());

			PreparedQuery<Outage> preparedQuery = query.prepare();
			
			List<Outage> outages = dao.query(preparedQuery);
			
			return outages;
		}
		
		@Override
		protected void onPostExecute(List outages) {
			// Passes the result on even when it is null, unlike OrdersActivity, which skips a null
			// result.
			activity.setOutages(outages);
			activity.setupListView();
		}
	}
}
