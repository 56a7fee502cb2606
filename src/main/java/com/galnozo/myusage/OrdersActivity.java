/*
 * Shows the account's orders created in the last three months and the details of one selected
 * order. onCreate binds the detail views and starts FetchListTask with this activity. The task
 * queries the order DAO in the background. Its onPostExecute stores the list, builds the ListView
 * and shows the first order's details. Tapping a row looks up the order by position in the same
 * list and fills the detail fields.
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

import com.galnozo.myusage.adapter.OrdersListAdapter;
import com.galnozo.myusage.base.BaseSubMenuActivity;
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.models.Order;
import com.galnozo.myusage.utils.DisplayUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrdersActivity extends BaseSubMenuActivity
	implements AdapterView.OnItemClickListener
{
	protected ListView listView;
	protected OrdersListAdapter adapter;
	/**
	 * Holds the list shared by the adapter and onItemClick. It stays null until FetchListTask
	 * delivers results through setOrders.
	 */
	protected List orders;
	
	protected TextView timeText;
	protected TextView dateText;
	protected TextView typeText;
	protected TextView statusText;
	/**
	 * Stays in its layout state until showOrderDetails receives a non-null order and makes it
	 * visible.
	 */
	protected TextView detailsGroup;
	
	/**
	 * Must run after setOrders, because the adapter takes the list when it is constructed;
	 * onPostExecute calls them in that order.
	 */
	public void setupListView() {
		adapter = new OrdersListAdapter(this, orders);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * A null order returns early and leaves every field and the group's visibility untouched.
	 * onPostExecute passes null when the query found no orders.
	 */
	public void showOrderDetails(Order order){
		if(order == null) {
			return;
		}
		
		String time = "";
		String date = "";
		
		Date complete = order.getComplete();
		
		// An order with no completion date shows empty time and date. The time field uses the
		// time-of-day format.
		if(complete != null){
			time = DateFormatter.timeOfDayFormat.format(complete);
			date = DateFormatter.longDateFormat.format(complete);
		}

		this.dateText.setText(date);
		this.timeText.setText(time);
		this.typeText.setText(order.getType());
		this.statusText.setText(order.getStatus());
		
		this.detailsGroup.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called from the task's onPostExecute on the UI thread before setupListView.
	 */
	public void setOrders(List orders){
		this.orders = orders;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyUsageApp.markCameFromBackPress(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setTitle(null);
		
		DisplayUtil.applyTopPaddingInsets(myToolbar);
		
		timeText = (TextView) findViewById(R.id.order_time);
		dateText = (TextView) findViewById(R.id.order_date);
		typeText = (TextView) findViewById(R.id.order_type);
		statusText = (TextView) findViewById(R.id.order_status);
		detailsGroup = (TextView) findViewById(R.id.details_group);
		
		// The activity is passed as the task parameter, and doInBackground keeps it to reach the
		// account id and to deliver results.
		new FetchListTask().execute(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The row position indexes the list the adapter was built from, so position 0 is the first
		// queried order.
		Order order = (Order) orders.get(position);
		showOrderDetails(order);
	}
	
	/**
	 * Queries off the UI thread and hands the list back to the activity in onPostExecute, which
	 * runs on the UI thread.
	 */
	protected class FetchListTask extends AsyncTask<OrdersActivity, Void, List<Order>> {
		
		protected OrdersActivity activity;
		
		@Override
		protected List doInBackground(OrdersActivity... params) {
			List orders = null;
			
			// With no parameter, or when the query throws SQLException (which is logged), null is
			// returned and onPostExecute changes nothing.
			if(params.length > 0) {
				activity = params[0];
				
				try {
					orders = queryOrders();
				}
				catch(SQLException e) {
					Log.e(getClass().getSimpleName(), "Error reading database", e);
				}
			}
			
			return orders;
		}
		
		protected List queryOrders() throws SQLException {
			Calendar calendar = Calendar.getInstance();
			Date endDate = calendar.getTime();
			// The window starts three months before now. Calendar clamps the day to the shorter
			// month when needed.
			calendar.add(Calendar.MONTH, -3);
			Date startDate = calendar.getTime();
			
			Dao<Order, Long> dao = databaseHelper.getOrderDao();
			QueryBuilder<Order, Long> query = dao.queryBuilder();
			
			// BETWEEN is inclusive at both ends, and the same where clause also restricts rows to
			// the activity's account id.
			query.where()
				.between("create", startDate, endDate)
				.and().eq("accountId", activity.getAccountId());
			
			PreparedQuery<Order> preparedQuery = query.prepare();
			
			List<Order> orders = dao.query(preparedQuery);
			
			return orders;
		}

		@Override
		protected void onPostExecute(List orders) {
			// A null result leaves the screen untouched. An empty list still builds an empty
			// ListView and passes null to showOrderDetails.
			if(orders != null) {
				activity.setOrders(orders);
				activity.setupListView();
				if(orders.size() >0) {
					Order order = (Order) orders.get(0);
					activity.showOrderDetails(order);
				}
				else {
					activity.showOrderDetails(null);
				}
			}
		}
	}
}
