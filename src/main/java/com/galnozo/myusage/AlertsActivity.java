/*
 * Shows the signed-in account's alerts from roughly the last three months as a list, with the
 * selected alert's fields in a detail area above it. onCreate binds the detail views and starts
 * FetchListTask, which queries the ORMLite alert table off the main thread and hands the rows back
 * through setAlerts and setupList. The `alerts` field is shared by the adapter and the click
 * handler, so a list position indexes the same row in both. The newest alert is shown first by
 * default, and tapping a row replaces the details.
 */
package com.galnozo.myusage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galnozo.myusage.adapter.AlertListAdapter;
import com.galnozo.myusage.base.BaseSubMenuActivity;
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.models.Alert;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.utils.DisplayUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlertsActivity extends BaseSubMenuActivity implements  AdapterView.OnItemClickListener {
    protected TextView typeView;
    protected TextView dateView;
    protected TextView statusView;
    protected TextView toView;
    protected TextView detailsView;

    protected ListView listView;
    protected AlertListAdapter adapter;
    protected List alerts;

    /**
     * Must run after setAlerts, because the adapter is built from whatever `alerts` holds at this
     * moment.
     */
    public void setupList() {
        adapter = new AlertListAdapter(this, alerts);

        listView = (ListView)findViewById(R.id.alertListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
    }

    public void setAlerts(List list) {
        alerts = list;
    }

    /**
     * A null alert returns early, so the detail views keep their layout defaults; otherwise the
     * body view is made visible along with the filled fields.
     */
    public void showAlert(Alert alert) {
        if (alert == null)
            return;

        typeView.setText(alert.getType());

        dateView.setText(DateFormatter.longDateFormat.format(alert.getComplete()));
        statusView.setText(alert.getStatus());
        detailsView.setVisibility(View.VISIBLE);
        toView.setText(alert.getTo());
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press before the app-level marker is set for this
        // activity.
        super.onBackPressed();
        MyUsageApp.markCameFromBackPress(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        setContentView(R.layout.activity_alerts);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        DisplayUtil.applyTopPaddingInsets(toolbar);

        typeView = (TextView)findViewById(R.id.alertDetailTypeText);
        dateView = (TextView)findViewById(R.id.alertDetailDateText);
        statusView = (TextView)findViewById(R.id.alertDetailsStatusText);
        toView = (TextView)findViewById(R.id.alertDetailsToText);
        detailsView = (TextView)findViewById(R.id.alertDetailsBody);

        // The activity passes itself in as the task's only argument; the task keeps it as `owner`
        // for the query and for the result callback.
        new FetchListTask().execute(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        // `pos` indexes `alerts` directly, which works because setupList built the adapter from
        // that same list.
        Alert alert = (Alert) alerts.get(pos);
        showAlert(alert);
    }

    protected class FetchListTask extends AsyncTask<AlertsActivity, Void, List<Alert>> {
        protected AlertsActivity owner;

        @Override
        protected List doInBackground(AlertsActivity... activities) {
            // With no activity passed, the task returns null and `owner` stays unset;
            // onPostExecute then does nothing because the result is null.
            if (activities.length < 1)
                return null;

            AlertsActivity activity = activities[0];
            owner = activity;
            DatabaseHelper helper = activity.databaseHelper;
            List list = null;

            try {
                list = queryAlerts(helper);
            }
            catch (SQLException e) {
                // A database error is only logged; `list` stays null, so no list is set up.
                Log.e(getClass().getSimpleName(), "Error reading database", e);
            }

            return list;
        }

        protected List queryAlerts(DatabaseHelper helper) throws SQLException {
            Calendar calendar = Calendar.getInstance();
            Date latest = calendar.getTime();

            // The window runs from three calendar months before now up to the current moment, at
            // the same time of day at both ends.
            calendar.add(Calendar.MONTH, -3);  // back up three months

            Date earliest = calendar.getTime();
            Dao dao = helper.getAlertDao();
            QueryBuilder query = dao.queryBuilder();
            String accountId = owner.getAccountId();

            // WHERE (COMPLETE BETWEEN earliestTime AND latestTime) AND ACCOUNT_ID='accountId'
            query.where().between("complete", earliest, latest)
                    .and()
                    .eq("accountId", accountId);

            // ORDER BY COMPLETE DESC
            query.orderBy("complete", false);

            // Newest first, so index 0 of the result is the most recent alert in the window.
            return dao.query(query.prepare());
        }

        @Override
        protected void onPostExecute(List result) {
            if (result != null) {
                owner.setAlerts(result);
                owner.setupList();

                // An empty result passes null to showAlert, which returns early and leaves the
                // detail area unchanged.
                if (result.size() > 0) {
                    Alert selectedAlert = (Alert) result.get(0);
                    owner.showAlert(selectedAlert);
                }
                else {
                    owner.showAlert(null);
                }
            }
        }
    }
}
