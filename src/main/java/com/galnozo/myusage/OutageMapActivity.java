/*
 * Shows an account's meters and outage data on a Google map, with a panel of outage and call
 * totals. onCreate finds the map fragment, sets up window insets and hides both the toggle button
 * and the labels panel. Once the map is ready, loadMapData places meter markers from the local
 * database, frames the camera on them, builds the outage URL from the account and starts the
 * Outages task. That task fills shared fields (polygons, summary list, trucks, bounds builder,
 * hasOutages) on a worker thread, and its onPostExecute draws them and fills the panel that
 * showLabels opens and closes.
 */
package com.galnozo.myusage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.Meter;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.ws.ServiceHandler;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OutageMapActivity extends FragmentActivity implements
		OnMapReadyCallback {

	/**
	 * Obtained in onCreate; loadMapData uses it for both the meter query and the account query.
	 */
	protected DatabaseHelper databaseHelper;

	/**
	 * Assigned only in onMapReady; loadMapData returns at once while it is still null.
	 */
	private GoogleMap map;
	/**
	 * Shared by loadMapData and Outages; doInBackground replaces it, so the framing after the
	 * fetch covers outage boundaries and trucks but not meters.
	 */
	private LatLngBounds.Builder boundsBuilder;
	private LinearLayout labelsLayout;

	private String accountId;
	/**
	 * Keys are two-string lists from fieldvalue entries 0 and 1, values are the boundary's LatLng
	 * list; an outage whose first two values match an earlier one replaces it.
	 */
	HashMap outagePolygons;

	/**
	 * Six strings in fixed order (outage count, affected, restored, out, customer calls, calls
	 * last hour); showSummary reads them by index.
	 */
	ArrayList summaryStats;
	/**
	 * Written by doInBackground and read in onPostExecute, which draws nothing unless it is true.
	 */
	protected boolean hasOutages;

	/**
	 * Built in loadMapData before the task starts and read by doInBackground.
	 */
	private String outageUrl;
	/**
	 * Vehicle name to position; a repeated name keeps only the last position.
	 */
	HashMap truckLocations = new HashMap();
	/**
	 * Holds the boundary array of the most recently parsed outage.
	 */
	JSONArray lastBoundary = null;

	// pads the labels, the buttons and the toggle clear of the system bars
	private WindowInsetsCompat applyWindowInsets(
			final RelativeLayout buttonsLayout, final Button toggleBtn,
			final View v, final WindowInsetsCompat insets) {
		final Insets statusPadding = insets
				.getInsets(WindowInsetsCompat.Type.statusBars());
		// Status-bar padding goes on the labels' left and top and the toggle's right margin; the
		// buttons' bottom takes the navigation bar's inset.
		this.labelsLayout.setPadding(statusPadding.left, statusPadding.top, this.labelsLayout.getPaddingRight(), this.labelsLayout.getPaddingBottom());
		buttonsLayout.setPadding(buttonsLayout.getPaddingLeft(), buttonsLayout.getPaddingTop(), buttonsLayout.getPaddingRight(),
				insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);

		// The cast requires the toggle's parent to be a FrameLayout, otherwise it throws
		// ClassCastException.
		final FrameLayout.LayoutParams toggleLayoutFrame = (FrameLayout.LayoutParams) toggleBtn.getLayoutParams();
		toggleLayoutFrame.rightMargin = statusPadding.right;
		toggleBtn.setLayoutParams(toggleLayoutFrame);
		return insets;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Loading waits until here because every marker, polygon and camera call in loadMapData
		// needs the map.
		this.map = map;
		map.getUiSettings().setMapToolbarEnabled(false);
		loadMapData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after the default handling, which has already started finishing the activity.
		MyUsageApp.markCameFromBackPress(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_outage);
		SupportMapFragment mapViewFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.outageMapView);
		mapViewFragment.getMapAsync(this);
		databaseHelper = DatabaseHelper.getInstance(this);
		// The toggle stays hidden until onPostExecute finds at least one outage.
		setToggleVisible(false);

		labelsLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		labelsLayout.setVisibility(View.GONE);

		final String accountId;
		Intent intent = getIntent();
		// Stored for the database queries and passed on unchanged to the report and history
		// screens.
		accountId = intent.getStringExtra("accountId");
		this.accountId = accountId;

			final FrameLayout contentLayout = (FrameLayout) this
					.findViewById(R.id.frameLayout2);
			final RelativeLayout buttonsLayout = (RelativeLayout) this
					.findViewById(R.id.btn_cards);
			final Button helpLink = (Button) this
					.findViewById(R.id.showHideServices);
			// The listener runs on each insets dispatch, so padding follows bar changes such as
			// rotation.
			ViewCompat
					.setOnApplyWindowInsetsListener(contentLayout,
							(v, insets) -> applyWindowInsets(buttonsLayout, helpLink, v, insets));

			// Asks for dark status-bar icons, suited to a light map behind them.
			WindowCompat.getInsetsController(getWindow(),
					getWindow().getDecorView()).setAppearanceLightStatusBars(true);

	}

	/**
	 * Opens the report screen for the same account.
	 */
	public void reportOutage(View view) {
		Intent intent = new Intent(this, ReportOutageActivity.class);
		intent.putExtra("accountId", accountId);
		startActivity(intent);
	}

	/**
	 * Opens the outage history screen for the same account.
	 */
	public void history(View view) {
		Intent intent = new Intent(this, OutageActivity.class);
		intent.putExtra("accountId", accountId);
		startActivity(intent);
	}

	/**
	 * Jumps straight to zoom 15 on the target, then animates; the last call sets zoom 15 over 2000
	 * ms, so the view ends at that level.
	 */
	private void moveCameraTo(final LatLng target) {
		final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(target,
				15);
		this.map.moveCamera(cu);
		CameraUpdate zoom = CameraUpdateFactory.zoomIn();
		this.map.animateCamera(zoom);
		this.map.animateCamera(CameraUpdateFactory.zoomTo(15),
				2000, null);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden button takes no layout space.
	 */
	public void setToggleVisible(boolean visible) {
		final Button toggleBtn = (Button) this
				.findViewById(R.id.showHideServices);
		if (visible) {
			toggleBtn.setVisibility(View.VISIBLE);
		} else {
			toggleBtn.setVisibility(View.GONE);
		}
	}

	private void loadMapData() {

		if (map == null) {
			return;
		}
		boundsBuilder = new LatLngBounds.Builder();

		int markerCount = 0;
		LatLng firstMarkerLatLng = null;
		try {
			final List<Meter> meters = databaseHelper
					.getMeterDao()
					.queryForEq("accountId", this.accountId);

			for (final Meter meter : meters) {
				// Services other than Electric, Water or Gas leave icon null.
				BitmapDescriptor icon = null;
				if (meter.getService().equals("Electric")) {
					icon = BitmapDescriptorFactory
							.fromResource(R.drawable.ic_marker_electric);
				} else if (meter.getService().equals("Water")) {
					icon = BitmapDescriptorFactory
							.fromResource(R.drawable.ic_marker_water);
				} else if (meter.getService().equals("Gas")) {
					icon = BitmapDescriptorFactory
							.fromResource(R.drawable.ic_marker_gas);
				}
				final String lat = meter.getLocationLat();
				final String lon = meter.getLocationLon();
				// Meters with a null or empty coordinate are skipped and not counted toward
				// markerCount.
				if (lat != null && lon != null && !lat.equals("")
						&& !lon.equals("")) {
					final MarkerOptions markerOptions = new MarkerOptions()
							.position(
									new LatLng(Double.parseDouble(lat), Double
											.parseDouble(lon)))
							.title(meter.getService())
							.snippet(meter.getPAMSMeterId().toString())
							.icon(icon);

					final GoogleMap map = this.map;
					map.addMarker(markerOptions);
					markerCount++;
					// The count is already incremented, so only the first placed marker is kept.
					if (markerCount <= 1) {
						firstMarkerLatLng = new LatLng(Double.parseDouble(lat),
								Double.parseDouble(lon));
					}
					boundsBuilder.include(new LatLng(
							Double.parseDouble(lat), Double
									.parseDouble(lon)));
				}
			}
		} catch (final SQLException e) {
			e.printStackTrace();

		}
		// Always non-null here, since it was assigned at the start of this method.
		if (this.boundsBuilder != null) {
			try {
				// Three placed meters frame all of them with 10 px padding; one meter zooms to it;
				// none falls through to the my-location layer. The catch also covers exceptions
				// thrown while building or applying the bounds.
				if (markerCount > 1) {
					final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(this.boundsBuilder.build(),
							10);
					map.moveCamera(cu);
				} else {
					if (firstMarkerLatLng != null) {
						moveCameraTo(firstMarkerLatLng);
					} else {
						// no meter location: show the user's own location if allowed
						final int permissionSetting = ContextCompat
								.checkSelfPermission(OutageMapActivity.this,
										"android.permission.ACCESS_FINE_LOCATION");
						// Fine permission is tried first and coarse second; either one enables the
						// layer, and with neither the camera is left untouched.
						if (permissionSetting != PackageManager.PERMISSION_GRANTED) {
							final int permissionSettingCoarse = ContextCompat
									.checkSelfPermission(OutageMapActivity.this,
											"android.permission.ACCESS_COARSE_LOCATION");
							if (permissionSettingCoarse == PackageManager.PERMISSION_GRANTED) {
								map.setMyLocationEnabled(true);
							}
						} else {
							map.setMyLocationEnabled(true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		try {
			final Account account = this.databaseHelper
					.getAccountDao()
					.queryForEq("accountId", this.accountId)
					.get(0);
			String outageStr = account.getOutageURL();
			if (outageStr != null && !outageStr.trim().isEmpty()) {
				// The base is concatenated directly, so it must end with a path separator; the
				// millisecond timestamp makes each request URL different.
				outageUrl = outageStr + "index.php?action=get_viewer_data&timestamp="
						+ System.currentTimeMillis();
			}
			else {
				// Without an outage URL no fetch happens and the toggle stays hidden.
				return;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}

		// A fresh task on each call, since an AsyncTask instance runs only once.
		new Outages().execute();

	}

	/**
	 * doInBackground runs on a worker thread and writes the activity fields; onPostExecute runs on
	 * the UI thread and reads them.
	 */
	private class Outages extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(Void... arg0) {
			hasOutages = false;
			ServiceHandler sh = new ServiceHandler();
			// A null response leaves the fresh, empty collections and hasOutages false.
			String jsonStr = sh.request(outageUrl, 1);
			boundsBuilder = new LatLngBounds.Builder();
			summaryStats = new ArrayList();
			outagePolygons = new HashMap();
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					JSONArray outages = jsonObj.getJSONArray("outages");
					int numberOfOutages = outages.length();
					int customersAffected = 0;
					int customersRestored = 0;
					int customersOut = 0;
					// Each outage gives a boundary of [lat, lon] pairs and a fieldvalue array:
					// entries 0 and 1 become marker title and snippet, and 2 to 4 are counts
					// parsed from strings, so outages reporting "10" and "5" affected sum to 15.
					for (int i = 0; i < outages.length(); i++) {
						JSONObject outageJson = outages.getJSONObject(i);
						lastBoundary = outageJson.getJSONArray("boundary");
						JSONArray outage = outageJson.getJSONArray("fieldvalue");
						ArrayList polygonObj = new ArrayList();
						ArrayList Polygon = new ArrayList();
						for (int i2 = 0; i2 < lastBoundary.length(); i2++) {
							JSONArray latLng = lastBoundary.getJSONArray(i2);
							LatLng latlng = new LatLng(latLng.getDouble(0),
									latLng.getDouble(1));

							Polygon.add(latlng);

							boundsBuilder.include(new LatLng(latLng
									.getDouble(0), latLng
									.getDouble(1)));
						}
						polygonObj.add(outage.getString(0));
						polygonObj.add(outage.getString(1));
						outagePolygons.put(polygonObj, Polygon);
						// Set before the counts are parsed, so a bad count afterwards leaves this
						// outage drawn but summaryStats short, and showSummary shows bare labels.
						hasOutages = true;

						customersAffected = customersAffected
								+ Integer.parseInt(outage.getString(2));
						customersRestored = customersRestored
								+ Integer.parseInt(outage.getString(3));
						customersOut = customersOut
								+ Integer.parseInt(outage.getString(4));
					}
					// The count is the array length, not the number of outages parsed without
					// error.
					summaryStats.add(Integer.toString(numberOfOutages));
					summaryStats.add(Integer.toString(customersAffected));
					summaryStats.add(Integer.toString(customersRestored));
					summaryStats.add(Integer.toString(customersOut));
					JSONObject callSummary = jsonObj
							.getJSONObject("call_summary");
					// toString accepts these values whether the JSON holds them as numbers or
					// strings.
					summaryStats
							.add(callSummary.get("customer_calls").toString());
					summaryStats
							.add(callSummary.get("calls_last_hour").toString());
					JSONArray trucks = jsonObj.getJSONArray("trucks");
					// Only replaced once a trucks array exists; without one, the previous run's
					// trucks remain.
					truckLocations = new HashMap();
					for (int i = 0; i < trucks.length(); i++) {
						// Each truck has its own try, so one malformed entry is skipped and the
						// rest are still placed.
						try {
							JSONObject js = trucks.getJSONObject(i);
							double lat = js.getDouble("Lat");
							double lon = js
									.getDouble("Lon");
							LatLng latlng = new LatLng(lat, lon);
							truckLocations.put(js.getString("VehicleName"),
									latlng);
							boundsBuilder.include(new LatLng(
									js.getDouble("Lat"), js
											.getDouble("Lon")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (OutageMapActivity.this.hasOutages) {
				setToggleVisible(true);
				if (outagePolygons != null) {
					// Raw collections are cast to typed maps; entries have the types
					// doInBackground stored.
					for (Map.Entry<ArrayList, ArrayList> entry : ((Map<ArrayList, ArrayList>) outagePolygons)
							.entrySet()) {

						final ArrayList polygonView = entry.getValue();
						final ArrayList outageView = entry.getKey();
						final PolygonOptions polygonOptions = new PolygonOptions()
								.addAll(polygonView)
								.strokeColor(0xFFFF0000)
								.strokeWidth(1);

						OutageMapActivity.this.map.addPolygon(polygonOptions);

						final BitmapDescriptor icon = BitmapDescriptorFactory
								.fromResource(R.drawable.ic_marker_outage);

						// The outage marker sits on the polygon's first boundary point.
						final MarkerOptions markerOptions = new MarkerOptions()
								.position((LatLng) polygonView
										.get(0))
								.title((String) outageView.get(0))
								.snippet((String) outageView.get(1))
								.icon(icon);

						final GoogleMap map = OutageMapActivity.this.map;
						map.addMarker(markerOptions);
					}
					// Trucks are drawn only when outages exist, because this loop sits inside the
					// hasOutages check.
					for (Map.Entry<String, LatLng> entry : ((Map<String, LatLng>) OutageMapActivity.this.truckLocations)
							.entrySet()) {

						final BitmapDescriptor icon = BitmapDescriptorFactory
								.fromResource(R.drawable.ic_marker_truck);

						final MarkerOptions markerOptions = new MarkerOptions()
								.position(entry.getValue())
								.title(entry.getKey())
								.snippet("...")
								.icon(icon);

						final GoogleMap map = OutageMapActivity.this.map;
						map.addMarker(markerOptions);
					}

					OutageMapActivity.this.showSummary(summaryStats);
					// The bounds hold outage vertices and truck positions; building from an empty
					// builder throws, which the catch absorbs.
					if (OutageMapActivity.this.boundsBuilder != null) {
						try {

							final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(OutageMapActivity.this.boundsBuilder.build(),
									10);
							OutageMapActivity.this.map.moveCamera(cu);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Each label is first reset to its bare text, so a new call replaces the old values instead of
	 * appending to them.
	 */
	public void showSummary(ArrayList summary) {
		TextView totalOutages = (TextView) this
				.findViewById(R.id.total_outage_text);
		totalOutages.setText(this.getString(R.string.title_activity_outage));
		TextView customersAffected = (TextView) findViewById(R.id.customers_affected_outage);
		customersAffected.setText(this.getString(R.string.customers_affected));
		TextView customersRestored = (TextView) findViewById(R.id.customers_restored_outage);
		customersRestored.setText(this.getString(R.string.customers_restored));
		TextView customersOut = (TextView) findViewById(R.id.customers_out_outage);
		customersOut.setText(this.getString(R.string.customers_out));
		TextView totalCalls = (TextView) findViewById(R.id.total_call_text);
		totalCalls.setText(this.getString(R.string.customer_calls));
		TextView totalCallsLastHour = (TextView) findViewById(R.id.total_call_text_last_hour);
		totalCallsLastHour.setText(this.getString(R.string.call_in_last_hour));
		// An empty or partial list after a failed fetch or parse leaves the bare labels.
		if (summary.size() >= 6) {
			// The value is appended with no separator, so "3" follows the title text directly.
			totalOutages.setText(this.getString(R.string.title_activity_outage)
					+ ((String) summary.get(0)));
			customersAffected.setText(this
					.getString(R.string.customers_affected)
					+ ((String) summary.get(1)));
			customersRestored.setText(this
					.getString(R.string.customers_restored)
					+ ((String) summary.get(2)));
			customersOut.setText(this.getString(R.string.customers_out)
					+ ((String) summary.get(3)));
			totalCalls.setText(this.getString(R.string.customer_calls)
					+ ((String) summary.get(4)));
			totalCallsLastHour.setText(this
					.getString(R.string.call_in_last_hour)
					+ ((String) summary.get(5)));
		}
	}

	/**
	 * Hides the labels panel when an animation it listens to ends.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			OutageMapActivity.this.labelsLayout.setVisibility(View.GONE);
		}

	};

	/**
	 * Toggles the panel and swaps the button's background between its open and closed images.
	 */
	public void showLabels(View view) {
		Button showHideLabels = (Button) findViewById(R.id.showHideServices);
		// This branch closes an open panel.
		if (this.labelsLayout.getVisibility() == View.VISIBLE) {

			showHideLabels.setBackgroundResource(R.drawable.host);
			this.labelsLayout.setVisibility(View.GONE);
		} else {
			// Opening the panel shows the close image on the same button.
			this.labelsLayout.setVisibility(View.VISIBLE);
			showHideLabels.setBackgroundResource(R.drawable.close_green);
		}
	}
}
