/*
 * Shows one meter's usage for a calendar month as a combined chart of daily usage bars with high
 * and low temperature lines, alongside a month calendar and an optional hourly view for a single
 * day. onCreate reads the meter id and display flags from the intent, loads the meter and account
 * rows, configures the calendar and starts a FetchListTask. That task queries the month's Usage
 * rows off the main thread and hands them to setUsageList, which draws the chart and then
 * highlights the selected day. The calendar callbacks, chart taps and queries all share
 * selectedCalendar (0-based month) and selectedYear/Month/Day (1-based month, as CalendarDay
 * uses). Hourly mode reads the day's HourlyUsage rows from the database or requests them through
 * the view model; the observer registered in onCreate routes network results to
 * onHourlyUsageLoaded, which saves them, keeps only that day's rows and redraws.
 */
package com.galnozo.myusage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.adapter.UsageMonthlyListAdapter;
import com.galnozo.myusage.base.CurrencyFormatter;
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.data.network.GetIntervalDataApi;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.HourlyUsage;
import com.galnozo.myusage.models.Login;
import com.galnozo.myusage.models.Meter;
import com.galnozo.myusage.models.Usage;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.utils.CalendarDayDisableDecorator;
import com.galnozo.myusage.utils.DisplayUtil;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import dagger.hilt.android.AndroidEntryPoint;

import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Hilt injects this activity's dependencies; it listens to chart selection so that tapping a daily
 * bar selects the matching Usage row, its details and its calendar day.
 */
@AndroidEntryPoint
public class UsageMonthlyActivity extends Hilt_UsageMonthlyActivity implements OnChartValueSelectedListener {
    /**
     * Meter id taken from the intent; it is compared as a string with each meter's PAMS id and
     * used as a filter in every usage query.
     */
    protected String pamsMeterId;
    /**
     * The Meter row of accountId whose PAMS id matches pamsMeterId, found in onCreate; it stays
     * null if no row matches.
     */
    protected Meter meter;
    protected Account account;
    /**
     * Usage rows of the displayed month, ordered newest fromDate first; it is null until a
     * FetchListTask finishes, and row i is drawn at bar position size - 1 - i.
     */
    protected List usageList;
    /**
     * Every Usage row for this account and meter, newest first; setupCalendar reads only its last
     * (oldest) row to set the calendar's earliest month.
     */
    protected List allUsageList;
    /**
     * The selected day's hourly rows after onHourlyUsageLoaded has filtered them; this list backs
     * the list adapter.
     */
    protected List hourlyUsageList;
    protected View hourlyFrame;
    protected ListView listView;
    protected UsageMonthlyListAdapter listAdapter;
    protected TextView chartDateLabel;
    protected MaterialCalendarView calendarView;
    protected CombinedChart chart;
    protected CombinedData combinedData;
    protected BarDataSet dailyUsageDataSet;
    protected LineDataSet lowTempDataSet, highTempDataSet, hourlyTempDataSet;
    protected BarDataSet hourlyUsageDataSet;
    /**
     * FetchListTask applies its result only while this is DATA_FETCH, and DATA_FETCH is the only
     * value assigned in this class.
     */
    protected FetchMode fetchMode;
    /**
     * Chart entry lists; drawChart and the hourly loaders rebuild them from scratch on every pass.
     */
    private ArrayList usageEntries, hourlyUsageEntries, hourlyTempEntries, lowTempEntries, highTempEntries;
    private TextView uomTextView, uomMtdTextView, usageTextView, lowTempTextView, highTempTextView, costTextView, fromDateTextView, toDateTextView;
    private ProgressDialog progressDialog;
    private Highlight highlight;
    /**
     * Position of the bar data inside combinedData, so that a Highlight built in
     * highlightSelectedDay targets the usage bars rather than the temperature lines.
     */
    private int barDataIndex;

    private boolean hourlyMode = false;
    /**
     * Left-axis temperature bounds, which drawChart recomputes from each month's low and high
     * temperatures before setupAxes reads them.
     */
    private float minTemperature = Float.MAX_VALUE;
    private float maxTemperature = Float.MIN_VALUE;
    /**
     * drawChart never resets these usage extremes, so they hold the largest and smallest usage
     * seen across every month drawn since the activity was created.
     */
    private float maxUsage = Float.MIN_VALUE;
    private float minUsage = Float.MAX_VALUE;
    private String fromDateText;
    private String toDateText;
    private LinearLayout currentMonthUsageLayout;
    /**
     * Day the screen is centred on, using Calendar's 0-based month; a FetchListTask copies its
     * time when the task is constructed.
     */
    private final Calendar selectedCalendar = Calendar.getInstance();
    /**
     * Calendar selection in CalendarDay terms (1-based month); selectedMonth 0 means no day has
     * been selected yet, so there is nothing to deselect.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private AccountV3ViewModel viewModel;

    /**
     * Intent extra keys: the meter id, whether to show the hourly toggle, and whether to show the
     * cost column.
     */
    public static String EXTRA_PAMS_METER_ID = "pamsMeterId";
    public static String EXTRA_DISPLAY_HOURLY = "displayHourly";
    public static String EXTRA_DISPLAY_USAGE_HOURLY_DOLLARS = "displayUsageHourlyDollars";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later code calls equals on this value, so the extra must be present when the activity is
        // started.
        pamsMeterId = getIntent().getStringExtra(EXTRA_PAMS_METER_ID);
        boolean displayHourly = getIntent().getBooleanExtra(EXTRA_DISPLAY_HOURLY, false);
        boolean displayHourlyDollars = getIntent().getBooleanExtra(EXTRA_DISPLAY_USAGE_HOURLY_DOLLARS, false);
        setContentView(R.layout.activity_usage_monthly);

        Toolbar tb = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(tb);
        getSupportActionBar().setTitle(null);
        DisplayUtil.applyTopPaddingInsets(tb);
        // Applies the window insets that DisplayUtil handles to the toolbar and the monthly
        // calendar, so they are not drawn under system bars.
        DisplayUtil.applyWindowInsetsToViews(this.findViewById(android.R.id.content), R.id.tool_bar, R.id.calendarViewMonthly);

        this.listView = (ListView)findViewById(R.id.listView);
        this.hourlyFrame = findViewById(R.id.calendarViewFrame);
        this.chartDateLabel = (TextView)findViewById(R.id.chartDateLabel);
        DisplayUtil.applyBottomPaddingInsets(listView);
        this.uomTextView = findViewById(R.id.selected_uom_text_view);
        this.uomMtdTextView = findViewById(R.id.selected_uom_text_view_mtd);
        this.usageTextView = findViewById(R.id.daily_usage_text_view);
        this.lowTempTextView = findViewById(R.id.daily_low_temp_text_view);
        this.highTempTextView = findViewById(R.id.daily_high_temp_text_view);
        this.costTextView = findViewById(R.id.daily_usage_total_text_view);
        this.fromDateTextView = findViewById(R.id.from_date_text_view);
        this.toDateTextView = findViewById(R.id.to_date_text_view);
        currentMonthUsageLayout = findViewById(R.id.linear_layout_current_month_usage);

        this.calendarView = findViewById(R.id.calendarViewMonthly);
        this.chart = findViewById(R.id.combinedChart);
        this.chart.setOnChartValueSelectedListener(this);
        viewModel = new ViewModelProvider(this).get(AccountV3ViewModel.class);
        this.setupCalendar();
        this.adjustChartHeight();
        // Without the hourly flag, the hourly toggle layout is removed from the layout entirely,
        // so hourly mode cannot be entered.
        if (!displayHourly) {
            findViewById(R.id.hourly_layout).setVisibility(View.GONE);
        }
        if (!displayHourlyDollars) {
            // With the cost column gone, the weight sum drops to 5 so that the remaining cells of
            // the daily details row fill its width.
            findViewById(R.id.daily_usage_total_layout_2).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.daily_usage_layout)).setWeightSum(5);
        }
        try {
            // If several meters match the id, the last one wins; if none matches, meter stays
            // null, and the unit lookup below reads it.
            List<Meter> meterList = databaseHelper.getMeterDao().queryForEq("accountId", accountId);
            for (Meter mt : meterList) {
                if (pamsMeterId.equals("" + mt.getPAMSMeterId())) {
                    meter = mt;
                }
            }

            // Takes the first account row for accountId; requestHourlyUsage later reads its login
            // name.
            List<Account> accountList = databaseHelper.getAccountDao().queryForEq("accountId", accountId);
            account = accountList.get(0);
        } catch (SQLException e) {
            Timber.d(e, "Error reading database");
        }

        // The unit label comes from the meter; Electric meters replace it with the kw string
        // resource in both the daily and month-to-date labels.
        if (meter.getUnits() != null && !meter.getUnits().isEmpty()) {
            uomTextView.setText(meter.getUnits());
            ((TextView) findViewById(R.id.selected_uom_text_view_mtd)).setText(meter.getUnits());
            if (meter.getService() != null && !meter.getService().isEmpty()) {
                if (meter.getService().equals("Electric")) {
                    uomTextView.setText(R.string.kw);
                    uomMtdTextView.setText(R.string.kw);
                }
            }
        }

        // The observer is registered once. Hourly requests later only call makeIntervalDataRequest and
        // depend on this observer to deliver their results to onIntervalDataResult.
        this.observeIntervalData();

        // At this point selectedCalendar still holds the current time, so the first fetch loads
        // the current month.
        new FetchListTask().execute(this);
        // This runs after execute, yet onPostExecute is posted to the main thread and cannot run
        // until onCreate returns, so the first task still sees DATA_FETCH.
        this.fetchMode = FetchMode.DATA_FETCH;

        // Tapping the month summary opens UsageDataActivity with the loaded month's rows.
        currentMonthUsageLayout.setOnClickListener(view -> UsageMonthlyActivity.this.onCurrentMonthUsageClicked(view));
    }

    /**
     * Fetch states checked by FetchListTask.onPostExecute; results are applied only in DATA_FETCH.
     */
    protected static enum FetchMode {
        DATA_FETCH,
        ARROW_CHECK_LEFT,
        ARROW_CHECK_RIGHT;
    }

    /**
     * Reads the enableTest flag from the private MyUsage_isTestMode preferences, defaulting to
     * false; the value goes with every interval data request.
     */
    public boolean isTestMode() {
        return getSharedPreferences("MyUsage_isTestMode", MODE_PRIVATE).getBoolean("enableTest", false);
    }

    public String getPamsMeterId() {
        return pamsMeterId;
    }

    /**
     * Limits calendar navigation to the span between the oldest stored month and today, then
     * styles it and wires the date and month listeners.
     */
    public void setupCalendar() {
        loadAllUsages();
        if (allUsageList != null && allUsageList.size() > 0) {
            // allUsageList is ordered newest first, so its last row is the oldest, and its toDate
            // year and month give the earliest month that can be shown, starting at day 1.
            int bYear = Integer.parseInt(DateFormatter.yearFormat.format(((Usage) allUsageList.get(allUsageList.size()-1)).getToDate()));
            int bMonth = Integer.parseInt(DateFormatter.monthNumberFormat.format(((Usage) allUsageList.get(allUsageList.size()-1)).getToDate()));

            calendarView.state()
                    .edit()
                    .setMaximumDate(CalendarDay.today())
                    .setMinimumDate(CalendarDay.from(bYear, bMonth, 1))
                    .commit();
        } else {
            // With no stored usage, the minimum is the first of the current month, which leaves
            // only the current month reachable.
            calendarView.state()
                    .edit()
                    .setMaximumDate(CalendarDay.today())
                    .setMinimumDate(CalendarDay.from(CalendarDay.today().getYear(), CalendarDay.today().getMonth(), 1))
                    .commit();
        }

        // Arrow tint follows the theme, using the active colour in dark mode and the inactive text
        // colour otherwise.
        if (DisplayUtil.isDarkMode(this)) {
            calendarView.getLeftArrow().setColorFilter(ContextCompat.getColor(this, R.color.arrow_color_active), PorterDuff.Mode.SRC_IN);
            calendarView.getRightArrow().setColorFilter(ContextCompat.getColor(this,  R.color.arrow_color_active), PorterDuff.Mode.SRC_IN);
        } else {
            calendarView.getLeftArrow().setColorFilter(ContextCompat.getColor(this,  R.color.fgf1_tablet_text_color_inactive), PorterDuff.Mode.SRC_IN);
            calendarView.getRightArrow().setColorFilter(ContextCompat.getColor(this,  R.color.fgf1_tablet_text_color_inactive), PorterDuff.Mode.SRC_IN);
        }

        calendarView.addDecorator(new CalendarDayDisableDecorator());
        calendarView.setSelectionColor(getResources().getColor(R.color.accent));
        // The calendar callbacks pass through to onDateChanged and onMonthChanged, which update
        // the shared selection fields.
        this.calendarView.setOnDateChangedListener((widget, date, selected) -> {
            UsageMonthlyActivity.this.onDateChanged(widget, date, selected);
        });

        this.calendarView.setOnMonthChangedListener((widget, date) -> UsageMonthlyActivity.this.onMonthChanged(widget, date));
    }

    /**
     * Labels the hourly chart with the selected day, then tries stored rows first and the network
     * second; the toast shows only when both fail, and requestHourlyUsage fails only on a database
     * error.
     */
    private void loadHourlyData() {
        String fdtNow = DateFormatter.longDateFormat.format(selectedCalendar.getTime());
        chartDateLabel.setText(fdtNow);
        if (!loadHourlyUsageFromDatabase() && !requestHourlyUsage()) {
            Toast.makeText(this, getString(R.string.loading_interval_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when stored hourly rows exist for the selected day, and in that case
     * passes them to onHourlyUsageLoaded, which also closes the progress dialog.
     */
    private boolean loadHourlyUsageFromDatabase() {
        try {
            QueryBuilder<HourlyUsage, Long> query = databaseHelper.getHourlyUsageDao().queryBuilder();
            Calendar beginCal = Calendar.getInstance();
            beginCal.setTime(selectedCalendar.getTime());
            // The day starts at 00:00:00.000 and ends at 23:59:59; the end keeps the current
            // millisecond because it is never cleared.
            beginCal.set(Calendar.HOUR_OF_DAY, 0);
            beginCal.set(Calendar.MINUTE, 0);
            beginCal.set(Calendar.SECOND, 0);
            beginCal.set(Calendar.MILLISECOND, 0);
            Date beginDate = beginCal.getTime();

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(selectedCalendar.getTime());
            endCal.set(Calendar.HOUR_OF_DAY, 23);
            endCal.set(Calendar.MINUTE, 59);
            endCal.set(Calendar.SECOND, 59);
            Date endDate = endCal.getTime();

            query.where().eq("accountId", accountId).and().eq("pamsMeterId", pamsMeterId).and().between("date", beginDate,
                    endDate);
            List<HourlyUsage> list = databaseHelper.getHourlyUsageDao().query(query.prepare());
            // Bar x positions count 0, 1, 2, … in row order, one per stored hour.
            float index = 0;
            hourlyUsageEntries = new ArrayList<>();
            hourlyTempEntries = new ArrayList<>();
            int lastIndex = list.size() - 1;
            for (int i = 0; i <= lastIndex; i++) {
                hourlyUsageEntries.add(new BarEntry(index, (float) list.get(i).getUsage()));
                hourlyTempEntries.add(new BarEntry(index, list.get(i).getTemperature()));
                index++;
            }

            if (list.size() > 0) {
                onHourlyUsageLoaded(list);
                return true;
            }
        } catch (SQLException e) {
            Timber.d(e, "Error reading database");
        }
        return false;
    }

    /**
     * Sends an interval data request using the account's first login token; true means the request
     * was sent, and the data arrives later through the observer.
     */
    private boolean requestHourlyUsage() {
        try {
            List<Login> loginList = databaseHelper.getLoginDao().queryForEq("accountLogin", account.getAccountLogin());
            Login login = loginList.get(0);
            Calendar beginCal = Calendar.getInstance();
            beginCal.setTime(selectedCalendar.getTime());
            // The request starts one day before the selected day, and onHourlyUsageLoaded later
            // drops any rows outside the selected day.
            beginCal.add(Calendar.DAY_OF_YEAR, -1);

            viewModel.makeIntervalDataRequest(GetIntervalDataApi.buildParams(LoginActivity.getDeviceId(this), login.getToken(), pamsMeterId, beginCal.getTime()), isTestMode(), pamsMeterId, accountId);

            return true;
        } catch (SQLException e) {
            Timber.d(e, "Error reading database");
        }
        return false;
    }

    /**
     * Tied to this activity's lifecycle, so results are delivered only while the activity is
     * started; onIntervalDataResult receives each result.
     */
    private void observeIntervalData() {
        this.viewModel.getIntervalData().observe(this, this::onIntervalDataResult);
    }

    /**
     * Closes the dialog only when one exists and is still showing, so calling it twice is
     * harmless.
     */
    private void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Calendar.add moves across month and year boundaries, so stepping back from the 1st lands on
     * the last day of the previous month.
     */
    public void onDayBackHourly(View v) {
        selectedCalendar.add(Calendar.DAY_OF_YEAR, -1);
        String prgDescription = getString(R.string.loading_hourly_data_title);
        // The dialog stays up until onHourlyUsageLoaded, onInvalidToken or onConnectionError
        // dismisses it.
        progressDialog = ProgressDialog.show(this, prgDescription, "");

        loadHourlyData();
    }

    public void onDayForwardHourly(View v) {
        selectedCalendar.add(Calendar.DAY_OF_YEAR, 1);
        String prgDescription = getString(R.string.loading_hourly_data_title);
        progressDialog = ProgressDialog.show(this, prgDescription, "");

        loadHourlyData();
    }

    public void onConnectionError() {
        Toast.makeText(this, getString(R.string.cal_service_no_connection), Toast.LENGTH_SHORT).show();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    public void onInvalidToken() {
        Toast.makeText(this, getString(R.string.token_activity_toast_expired_token), Toast.LENGTH_SHORT).show();
        this.dismissProgressDialog();
    }

    /**
     * Stores the rows, keeps only those on the selected day, then refreshes the hourly list and
     * chart; it is used for both database and network results.
     */
    public void onHourlyUsageLoaded(List<HourlyUsage> hourlyUsages) {
        try {
            Dao<HourlyUsage, Long> hDao = databaseHelper.getHourlyUsageDao();
            // All rows are written in one batch so that the next loadHourlyUsageFromDatabase finds
            // them; rows from the day before are saved as well, because filtering comes after the
            // write.
            hDao.callBatchTasks(() -> {
                for (HourlyUsage hourlyUsage : hourlyUsages) {
                    hDao.createOrUpdate(hourlyUsage);
                }
                return null;
            });
        } catch (Exception e) {
            // A failed write is only logged, and the rows are still displayed.
            Timber.d(e, "Error writing to database");
        }

        this.dismissProgressDialog();

        Calendar dCal = Calendar.getInstance();
        dCal.setTime(selectedCalendar.getTime());
        dCal.set(Calendar.HOUR_OF_DAY, 0);
        dCal.set(Calendar.MINUTE, 0);
        dCal.set(Calendar.SECOND, 0);

        // The start bound is one second before midnight because after() is strict; for example,
        // with a selected 10th, a row at 00:00:00 on the 10th is kept and a row at 23:00 on the
        // 9th is removed.
        dCal.add(Calendar.SECOND, -1);
        Date begDate = dCal.getTime();
        dCal.add(Calendar.SECOND, 1);
        // The end bound is 23:59:59 of the selected day, and because before() is strict a row at
        // exactly 23:59:59 is dropped.
        dCal.set(Calendar.HOUR_OF_DAY, 23);
        dCal.set(Calendar.MINUTE, 59);
        dCal.set(Calendar.SECOND, 59);
        Date endDate = dCal.getTime();

        List<HourlyUsage> remList = new ArrayList<>();
        for (HourlyUsage u : hourlyUsages) {
            if (u.getDate().after(begDate) && u.getDate().before(endDate)) {
                continue;
            }
            remList.add(u);
        }
        // removeAll changes the caller's list in place, and that same list object becomes
        // hourlyUsageList.
        hourlyUsages.removeAll(remList);
        hourlyUsageList = hourlyUsages;

        if (hourlyUsages.size() == 0) {
            Toast.makeText(this, getString(R.string.cal_service_no_data_fetch), Toast.LENGTH_SHORT).show();
        }

        // Rebuilds the hourly entries from the filtered rows, with x running from 0 in row order.
        float index = 0;
        hourlyUsageEntries = new ArrayList<>();
        hourlyTempEntries = new ArrayList<>();
        int lastIndex = hourlyUsageList.size() - 1;
        for (int i = 0; i <= lastIndex; i++) {
            hourlyUsageEntries.add(new BarEntry(index, (float) hourlyUsages.get(i).getUsage()));
            hourlyTempEntries.add(new BarEntry(index, hourlyUsages.get(i).getTemperature()));
            index++;
        }

        // The adapter is updated before refreshChart so that the list and chart show the same
        // filtered rows; drawChart takes its hourly branch because hourlyMode is set.
        updateHourlyList();
        refreshChart();
    }

    /**
     * Maps each network result to a handler; the types are checked in this order, the first match
     * wins, and any other result type is ignored.
     */
    private void onIntervalDataResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String data = (String) result.getData();
            // A Success carries a JSON array of HourlyUsage; requireNonNull turns a null parse
            // result into a NullPointerException instead of passing null on.
            List<HourlyUsage> list = new Gson().fromJson(data, new TypeToken<List<HourlyUsage>>(){}.getType());
            onHourlyUsageLoaded(Objects.requireNonNull(list));
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            onInvalidToken();
        } else if (result instanceof NetworkResult.ConnectionError) {
            onConnectionError();
        } else if (result instanceof NetworkResult.Error) {
            // Generic errors are handled the same way as connection errors, with a toast and the
            // dialog dismissed.
            onConnectionError();
        }
    }

    /**
     * CalendarDay months are 1-based and Calendar months 0-based, hence the minus one; picking a
     * day only re-highlights rows already loaded and runs no query.
     */
    private void onDateChanged(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        selectedCalendar.set(date.getYear(), date.getMonth() - 1, date.getDay());
        selectedYear = date.getYear();
        selectedMonth = date.getMonth();
        selectedDay = date.getDay();

        highlightSelectedDay();
    }

    /**
     * Deselects the previously selected day before the calendar moves to another month, because
     * that selection would otherwise stay set.
     */
    private void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        if (selectedMonth != 0) {
            calendarView.setDateSelected(CalendarDay.from(selectedYear, selectedMonth, selectedDay), false);
        }
        selectedYear = date.getYear();
        selectedMonth = date.getMonth();
        selectedDay = date.getDay();

        // selectedCalendar must be updated before the task below is built, because the task copies
        // its time in a field initializer when it is constructed.
        selectedCalendar.set(date.getYear(), date.getMonth() - 1, date.getDay());

        new FetchListTask().execute(UsageMonthlyActivity.this);
    }

    /**
     * Passes the month's rows and the current unit label to UsageDataActivity;
     * putParcelableArrayListExtra requires usageList to be an ArrayList whose elements are
     * Parcelable.
     */
    private void openUsageData() {
        Intent intentHourlyUsageActivity = new Intent(this, UsageDataActivity.class);
        intentHourlyUsageActivity.putParcelableArrayListExtra("dataList", (ArrayList) usageList);
        intentHourlyUsageActivity.putExtra("selectedUOM", uomTextView.getText());
        startActivity(intentHourlyUsageActivity);
    }

    private void onCurrentMonthUsageClicked(View v) {
        openUsageData();
    }

    /**
     * Sets the chart height only for screens exactly 480 or 1080 pixels wide, to 150dp or 200dp;
     * every other width keeps the layout's own height.
     */
    public void adjustChartHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        ViewGroup.LayoutParams lp = chart.getLayoutParams();
        // applyDimension converts dp to pixels; at a density of 3.0, for example, 200dp becomes
        // 600 pixels.
        int height480 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                150, getResources().getDisplayMetrics());
        int height1080 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                200, getResources().getDisplayMetrics());

        // The layout params are changed in place; this runs from onCreate, before the first layout
        // pass reads them.
        if (width == 480) {
            lp.height = height480;
        } else if (width == 1080) {
            lp.height = height1080;
        }
    }

    /**
     * The toggle's checked state decides the mode, and every later drawChart call branches on
     * hourlyMode.
     */
    public void hourlyToggleClicked(View view) {
        hourlyMode = ((ToggleButton) view).isChecked();

        if (hourlyMode) {
            // The dialog cannot be cancelled, so it stays until the hourly load or request
            // finishes.
            progressDialog = ProgressDialog.show(this, getString(R.string.loading_hourly_data_title), "");
            progressDialog.setCancelable(false);
            this.calendarView.setVisibility(View.GONE);
            findViewById(R.id.daily_usage_layout).setVisibility(View.GONE);
            this.hourlyFrame.setVisibility(View.VISIBLE);

            loadHourlyData();
        } else {
            // Redraws the daily chart, whose branch is chosen because hourlyMode is now false,
            // before the calendar and daily details are shown again.
            this.drawChart();
            this.hourlyFrame.setVisibility(View.GONE);
            findViewById(R.id.daily_usage_layout).setVisibility(View.VISIBLE);
            this.calendarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the flag is recorded on the app once the activity has
        // started finishing.
        MyUsageApp.markCameFromBackPress(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so that it is not left attached to the destroyed
        // activity's window.
        this.dismissProgressDialog();
    }

    /**
     * Loads every Usage row for this account and meter, newest fromDate first; setupCalendar
     * depends on this order.
     */
    public void queryAllUsages() throws SQLException {
        Dao<Usage, Long> d = databaseHelper.getUsageDao();
        QueryBuilder<Usage, Long> q = d.queryBuilder();
        q.where().eq("accountId", getAccountId()).and().eq("pamsMeterId", this.getPamsMeterId());
        q.orderBy("fromDate", false);
        allUsageList = d.query(q.prepare());
    }

    /**
     * If the query fails, allUsageList keeps its previous value (null the first time), and
     * setupCalendar handles that case.
     */
    public void loadAllUsages() {
        try {
            queryAllUsages();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Although it shows hourlyUsageList, the update runs only once the monthly list has loaded;
     * the adapter is created once and afterwards only gets new rows.
     */
    public void updateHourlyList() {
        if (usageList != null) {
            if (this.listAdapter == null) {
                this.listAdapter = new UsageMonthlyListAdapter(this, hourlyUsageList);
                listView.setAdapter(this.listAdapter);
                listView.setDividerHeight(0);
            } else {
                this.listAdapter.setUsages(hourlyUsageList);
                this.listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Bars are placed from oldest to newest, while usageList is newest first, so the row index is
     * size - (x + 1); with 30 rows, a tap on x = 29 selects row 0.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null) {
            return;
        }
        MPPointF pos = this.chart.getPosition(e, YAxis.AxisDependency.RIGHT);
        int index = (int) (this.usageEntries.size() - (e.getX() + 1));

        // Taps in hourly mode do not change the selected usage row.
        if (!this.hourlyMode) {
            this.selectUsage(index);
            MPPointF.recycleInstance(pos);
        }
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Rebuilds the data through drawChart, then tells the chart its data changed and redraws it.
     */
    public void refreshChart() {
        this.drawChart();
        this.chart.notifyDataSetChanged();
        this.chart.invalidate();
    }

    /**
     * The left axis shows temperatures and the right axis shows usage; it must run after drawChart
     * has computed the temperature bounds and built dailyUsageDataSet and combinedData.
     */
    public void setupAxes() {
        YAxis leftAxis = this.chart.getAxisLeft();
        leftAxis.setAxisMinimum(this.minTemperature);
        leftAxis.setAxisMaximum(this.maxTemperature);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(0.00001f);

        if (DisplayUtil.isDarkMode(this)) {
            leftAxis.setTextColor(getResources().getColor(R.color.fgf1_tablet_text_color_active));
        } else {
            leftAxis.setTextColor(getResources().getColor(R.color.fgf1_tablet_text_color_inactive));
        }

        YAxis rightAxis = this.chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        // Pads usage by half a unit at each end; usage from 3 to 12, for example, gives an axis
        // from 2.5 to 12.5.
        rightAxis.setAxisMaximum(this.dailyUsageDataSet.getYMax() +0.5f);
        rightAxis.setAxisMinimum(this.dailyUsageDataSet.getYMin()-0.5f);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setGranularity(0.00001f);

        if (DisplayUtil.isDarkMode(this)) {
            rightAxis.setTextColor(getResources().getColor(R.color.fgf1_tablet_text_color_active));
        } else {
            rightAxis.setTextColor(getResources().getColor(R.color.fgf1_tablet_text_color_inactive));
        }

        // The x axis covers positions up to 31 for a month of days, and starts half a bar width
        // below zero so that the first bar is fully visible.
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setAxisMaximum(31);
        xAxis.setAxisMinimum(-this.combinedData.getBarData().getBarWidth() / 2f);
        xAxis.setDrawGridLines(false);
    }

    /**
     * null is stored as it is and nothing is redrawn; an empty list hides the chart and summary
     * and shows a toast; any other list is drawn.
     */
    public void setUsageList(List usages) {
        this.usageList = usages;
        if (this.usageList == null) {
            return;
        }

        if (this.usageList.size() < 1) {
            this.refreshChart();
            this.clearUsageDetails();
            currentMonthUsageLayout.setVisibility(View.GONE);

            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] months = dfs.getMonths();
            // The calendar's month is 1-based and getMonths is 0-based, so March (3) reads
            // months[2] in the device locale.
            String currentMonth = months[this.calendarView.getCurrentDate().getMonth()-1];

            Toast.makeText(this, getString(R.string.cal_service_no_month_data) + currentMonth, Toast.LENGTH_SHORT).show();
        } else {
            calendarView.setVisibility(View.VISIBLE);
            // drawChart selects the newest row, which moves the calendar selection to that row's
            // day.
            drawChart();
            currentMonthUsageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries one month of Usage rows in the background and applies them on the main thread; the
     * month comes from selectedCalendar as it was when the task was constructed.
     */
    protected class FetchListTask extends AsyncTask<UsageMonthlyActivity, Void, List<Usage>> {
        protected UsageMonthlyActivity activity;
        private final Date selectedDate = selectedCalendar.getTime();

        @Override
        protected List<Usage> doInBackground(UsageMonthlyActivity... activities) {
            // On a database error, or with no activity passed, the result is null, and
            // setUsageList then clears usageList without drawing.
            if (activities.length > 0) {
                this.activity = activities[0];
                try {
                    return queryUsageForMonth(activity.databaseHelper);
                } catch (SQLException e) {
                    Timber.d(e, "Error reading database");
                }
            }
            return null;
        }

        /**
         * Covers every row whose fromDate falls within the month; for a day in a 30-day month, the
         * range runs from day 1 at 00:00:00.000 to day 30 at 23:59:59.
         */
        protected List<Usage> queryUsageForMonth(DatabaseHelper d) throws SQLException {
            // Create calendar object for month date
            Calendar monthCalendar = Calendar.getInstance();
            monthCalendar.setTime(selectedDate);

            // Get end date for month query
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(selectedDate);
            int monthMinimum = endCal.getActualMinimum(Calendar.DAY_OF_MONTH);
            endCal.set(Calendar.DAY_OF_MONTH, monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            endCal.set(Calendar.HOUR_OF_DAY, 23);
            endCal.set(Calendar.MINUTE, 59);
            endCal.set(Calendar.SECOND, 59);
            Date endDate = endCal.getTime();

            // Get begin date for month query
            monthCalendar.set(Calendar.DAY_OF_MONTH, monthMinimum);
            monthCalendar.set(Calendar.HOUR_OF_DAY, 0);
            monthCalendar.set(Calendar.MINUTE, 0);
            monthCalendar.set(Calendar.SECOND, 0);
            monthCalendar.set(Calendar.MILLISECOND, 0);
            Date monthDate = monthCalendar.getTime();

            // Perform Month Data Request
            Dao<Usage, Long> dao = d.getUsageDao();
            QueryBuilder<Usage, Long> query = dao.queryBuilder();
            query.where().eq("accountId", activity.getAccountId()).and().eq("pamsMeterId", activity.getPamsMeterId()).and()
                    .between("fromDate", monthDate, endDate);
            // Newest first, which matches the order that drawChart and highlightSelectedDay
            // expect.
            query.orderBy("fromDate", false);
            return dao.query(query.prepare());
        }

        @Override
        protected void onPostExecute(List<Usage> list) {
            // Runs on the main thread; the month's rows are applied only in DATA_FETCH mode, but
            // the selected day is highlighted either way.
            if (activity.fetchMode == FetchMode.DATA_FETCH) {
                activity.setUsageList(list);
            }
            highlightSelectedDay();
        }
    }

    /**
     * Finds the row for the calendar's selected day, or else the row matching selectedCalendar's
     * month and day, then shows its details and highlights its bar; each row that does not match
     * clears the details and the highlight.
     */
    public void highlightSelectedDay() {
        if (this.usageList == null) {
            return;
        }
        int rowsFromEnd = this.usageList.size();
        Calendar dayCalendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(selectedCalendar.getTime());

        for (int i = 0; i < this.usageList.size(); i++) {
            dayCalendar.setTime(((Usage) this.usageList.get(i)).getFromDate());
            CalendarDay calendarDay = calendarView.getSelectedDate();
            // The calendar must have a selected date, or this throws a NullPointerException.
            Objects.requireNonNull(calendarDay);
            if (calendarDay.getDay() == dayCalendar.get(Calendar.DAY_OF_MONTH)) {
                this.showUsageDetails((Usage) this.usageList.get(i));
                // rowsFromEnd starts at the list size and drops by one for every row that did not
                // match, so this value equals size - 1 - i, the bar position of row i. With 30
                // rows and a match at i = 2 the bar at position 27 is highlighted.
                int colorIndex = rowsFromEnd - 1;
                this.selectUsage(i);
                this.highlight = new Highlight(colorIndex, 0, 0);
                highlight.setDataIndex(this.barDataIndex);
                this.chart.highlightValue(this.highlight);
                break;
            } else if (todayCalendar.get(Calendar.MONTH) == dayCalendar.get(Calendar.MONTH) && todayCalendar.get(Calendar.DAY_OF_MONTH) == dayCalendar.get(Calendar.DAY_OF_MONTH)) {
                this.showUsageDetails((Usage) usageList.get(i));
                int colorIndex = rowsFromEnd - 1;
                this.selectUsage(i);
                this.highlight = new Highlight(colorIndex, 0, 0);
                highlight.setDataIndex(this.barDataIndex);
                this.chart.highlightValue(this.highlight);
                break;
            } else {
                this.clearUsageDetails();
                this.chart.highlightValue(null);
                rowsFromEnd--;
            }
        }

        if (this.usageTextView.getText() == "") {
            Toast.makeText(this, getString(R.string.calendar_no_data_for_selected_date), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * n indexes usageList, newest first; the row's details are shown and the calendar selection
     * moves to its fromDate.
     */
    public void selectUsage(int n) {
        Usage usage = (Usage) this.usageList.get(n);
        this.showUsageDetails(usage);
        this.selectCalendarDay(usage);
    }

    private void clearUsageDetails() {
        this.usageTextView.setText("");
        this.lowTempTextView.setText("");
        this.highTempTextView.setText("");
        this.costTextView.setText("");
        this.fromDateTextView.setText("");
        this.toDateTextView.setText("");
    }

    /**
     * Temperatures are cut to whole numbers by the int cast, so 71.8 shows as 71; the cost is the
     * absolute value of usageTotal × usageRate, so a total of 12.5 at rate -0.2 shows as 2.50 in
     * dollarFormat.
     */
    private void showUsageDetails(Usage usage) {
        if (usage == null) {
            return;
        }
        Date fd = usage.getFromDate();
        Date td = usage.getToDate();

        fromDateText = DateFormatter.shortDateFormat.format(fd);
        toDateText = DateFormatter.shortDateFormat.format(td);

        this.usageTextView.setText("" + usage.getUsageAmount());
        this.lowTempTextView.setText("" + (int) usage.getTemperatureLow());
        this.highTempTextView.setText("" + (int) usage.getTemperatureHigh());

        this.costTextView.setText(CurrencyFormatter.dollarFormat.format(Math.abs(usage.getUsageTotal() * usage.getUsageRate())));

        this.fromDateTextView.setText(fromDateText);
        this.toDateTextView.setText(toDateText);
    }

    /**
     * Clears the old calendar selection, then reads year, month (1-based) and day from the row's
     * fromDate through the formatters and selects that day.
     */
    private void selectCalendarDay(Usage usage) {
        if (selectedMonth != 0) {
            calendarView.setDateSelected(CalendarDay.from(selectedYear, selectedMonth, selectedDay), false);
        }

        selectedYear = Integer.parseInt(DateFormatter.yearFormat.format(usage.getFromDate()));
        selectedMonth = Integer.parseInt(DateFormatter.monthNumberFormat.format(usage.getFromDate()));
        selectedDay = Integer.parseInt(DateFormatter.dayOfMonthFormat.format(usage.getFromDate()));
        // The month is stored 0-based in selectedCalendar but 1-based in the fields and the
        // CalendarDay.
        selectedCalendar.set(selectedYear, selectedMonth - 1, selectedDay);

        calendarView.setDateSelected(CalendarDay.from(selectedYear, selectedMonth, selectedDay), true);
    }

    /**
     * Builds either the daily or the hourly chart from the loaded data, and does nothing until a
     * month's rows exist.
     */
    public void drawChart() {
        if (this.usageList == null) {
            return;
        }

        if (chart == null) {
            chart = findViewById(R.id.combinedChart);
        }
        this.setupChart();

        List<Integer> yVals = new ArrayList<>();
        List<Float> NT = new ArrayList<>();
        List<Float> HT = new ArrayList<>();
        List<Float> LT = new ArrayList<>();

        usageEntries = new ArrayList<>();
        highTempEntries = new ArrayList<>();
        lowTempEntries = new ArrayList<>();

        int row = this.usageList.size() - 1;
        minTemperature = Float.MAX_VALUE;
        maxTemperature = -Float.MAX_VALUE;

        int graphPositionCount = 0;
        // Rows are walked from oldest to newest, so x counts up from the oldest; with rows
        // [newest, middle, oldest], the oldest sits at x 0 and the newest at x 2.
        for (int j = row; j >= 0; j--) {
            yVals.add(((Usage) this.usageList.get(j)).getUsageAmount());
            NT.add(((Usage) this.usageList.get(j)).getTemperatureAvg());
            HT.add(((Usage) this.usageList.get(j)).getTemperatureHigh());
            LT.add(((Usage) this.usageList.get(j)).getTemperatureLow());
            if (((Usage) this.usageList.get(j)).getTemperatureHigh() > maxTemperature) {
                maxTemperature = ((Usage) this.usageList.get(j)).getTemperatureHigh();
            }
            if (((Usage) this.usageList.get(j)).getTemperatureLow() < minTemperature) {
                minTemperature = ((Usage) this.usageList.get(j)).getTemperatureLow();
            }
            if (((Usage) this.usageList.get(j)).getUsageAmount() > maxUsage) {
                maxUsage = ((Usage) this.usageList.get(j)).getUsageAmount();
            }
            if (((Usage) this.usageList.get(j)).getUsageAmount() < minUsage) {
                minUsage = ((Usage) this.usageList.get(j)).getUsageAmount();
            }

            float x = (float) graphPositionCount;
            usageEntries.add(new BarEntry(x, ((Usage) this.usageList.get(j)).getUsageAmount()));
            lowTempEntries.add(new Entry(x, ((Usage) this.usageList.get(j)).getTemperatureLow()));
            highTempEntries.add(new Entry(x, ((Usage) this.usageList.get(j)).getTemperatureHigh()));
            graphPositionCount++;
        }

        // When every temperature is equal, the minimum is lowered by 0.1 so that the left axis
        // still has a nonzero range; all at 50 gives 49.9 to 50.
        if (maxTemperature - minTemperature == 0) {
            minTemperature = minTemperature - 0.1f;
        }
        float redUsageLevel = maxUsage / (maxTemperature - minTemperature);

        while (row >= 0) {
            HT.set(row, (HT.get(row) - minTemperature) * redUsageLevel);
            LT.set(row, (LT.get(row) - minTemperature) * redUsageLevel);
            row--;
        }

        // Hourly data goes into its own CombinedData, leaving combinedData and barDataIndex
        // unchanged from the last daily draw.
        if (hourlyMode) {
            CombinedData cd = new CombinedData();
            this.createHourlyUsageDataSet();
            this.createHourlyTempDataSet();
            BarData bd = new BarData(hourlyUsageDataSet);
            LineData ld = new LineData(hourlyTempDataSet);
            cd.setData(bd);
            cd.setData(ld);

            YAxis leftAxis = this.chart.getAxisLeft();
            // Temperatures use the left axis and usage the right, with both bounded to their data
            // sets' minimum and maximum.
            leftAxis.setAxisMinimum(this.hourlyTempDataSet.getYMin());
            leftAxis.setAxisMaximum(this.hourlyTempDataSet.getYMax());
            leftAxis.setDrawAxisLine(true);

            YAxis rightAxis = this.chart.getAxisRight();
            rightAxis.setDrawAxisLine(false);
            rightAxis.setAxisMaximum(this.hourlyUsageDataSet.getYMax());
            rightAxis.setAxisMinimum(this.hourlyUsageDataSet.getYMin());

            XAxis xAxis = this.chart.getXAxis();
            // Twenty-four hourly positions; the x minimum reuses the daily combinedData's bar
            // width, so a daily draw must have happened first.
            xAxis.setAxisMaximum(24);
            xAxis.setAxisMinimum(-this.combinedData.getBarData().getBarWidth()/2f);
            xAxis.setDrawGridLines(false);

            this.chart.notifyDataSetChanged();
            this.chart.setData(cd);
            this.chart.animateXY(500, 500);
            this.chart.invalidate();
        } else {
            // A non-empty month selects its newest row; an empty month hides the chart while
            // keeping its space in the layout.
            if (this.usageList.size() > 0) {
                this.selectUsage(0);
                this.chart.setVisibility(View.VISIBLE);
            } else {
                this.chart.setVisibility(View.INVISIBLE);
            }
            this.combinedData = new CombinedData();

            this.createDailyUsageDataSet();
            this.createTempDataSets();
            BarData barData = new BarData(dailyUsageDataSet);
            LineData lineData = new LineData(lowTempDataSet, highTempDataSet);
            this.combinedData.setData(barData);
            this.combinedData.setData(lineData);
            // Stores where the bar data sits in combinedData so that highlightSelectedDay can
            // highlight bars.
            this.barDataIndex = this.combinedData.getDataIndex(barData);
            this.chart.notifyDataSetChanged();
            this.chart.setData(combinedData);
            // Axes are set after setData so that they read the bounds of the data sets just built.
            this.setupAxes();
            this.chart.animateXY(500, 500);
            this.chart.invalidate();
        }
    }

    /**
     * Hourly usage bars, on the right axis, with a red highlight for the selected bar.
     */
    public void createHourlyUsageDataSet() {
        hourlyUsageDataSet = new BarDataSet(hourlyUsageEntries, getResources().getString(R.string.monthly_hourly_avg_temp));
        hourlyUsageDataSet.setDrawValues(false);
        hourlyUsageDataSet.setHighlightEnabled(true);
        hourlyUsageDataSet.setColor(getResources().getColor(R.color.fill_blue));
        hourlyUsageDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        hourlyUsageDataSet.setHighLightColor(getResources().getColor(R.color.fill_red));
    }

    /**
     * Hourly temperature as a dashed line (6 on, 3 off) on the left axis; highlighting is off, so
     * taps go to the bars.
     */
    public void createHourlyTempDataSet() {
        hourlyTempDataSet = new LineDataSet(hourlyTempEntries, getResources().getString(R.string.monthly_hourly_temp));
        hourlyTempDataSet.setColor(getResources().getColor(R.color.daily_line_border_color));
        hourlyTempDataSet.setLineWidth(1.5f);
        hourlyTempDataSet.setCircleColor(getResources().getColor(R.color.daily_line_border_color));
        hourlyTempDataSet.setCircleHoleColor(getResources().getColor(R.color.daily_line_border_color));
        hourlyTempDataSet.setCircleRadius(3.5f);
        hourlyTempDataSet.setCircleHoleRadius(3f);
        hourlyTempDataSet.setHighlightEnabled(false);
        hourlyTempDataSet.setFillColor(getResources().getColor(R.color.daily_line_border_color));
        hourlyTempDataSet.setMode(LineDataSet.Mode.LINEAR);
        hourlyTempDataSet.enableDashedLine(6, 3, 0);
        hourlyTempDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        hourlyTempDataSet.setDrawValues(false);
    }

    /**
     * Daily usage bars on the right axis; a tapped bar turns red, and chart taps are handled by
     * onValueSelected.
     */
    public void createDailyUsageDataSet() {
        dailyUsageDataSet = new BarDataSet(usageEntries, getResources().getString(R.string.monthly_daily_avg_temp));
        dailyUsageDataSet.setDrawValues(false);
        dailyUsageDataSet.setHighlightEnabled(true);
        dailyUsageDataSet.setColor(getResources().getColor(R.color.fill_blue));
        dailyUsageDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        dailyUsageDataSet.setHighLightColor(getResources().getColor(R.color.fill_red));

    }

    /**
     * High and low temperature lines on the left axis, each in its own colour and both dashed;
     * highlighting is off on both, so a tap always selects a usage bar.
     */
    public void createTempDataSets() {
        lowTempDataSet = new LineDataSet(lowTempEntries, getResources().getString(R.string.monthly_daily_avg_low_temp));
        this.highTempDataSet = new LineDataSet(highTempEntries, getResources().getString(R.string.monthly_daily_avg_high_temp));

        this.highTempDataSet.setColor(getResources().getColor(R.color.daily_line_border_color));
        this.highTempDataSet.setLineWidth(1.5f);
        this.highTempDataSet.setCircleColor(getResources().getColor(R.color.daily_line_border_color));
        this.highTempDataSet.setCircleHoleColor(getResources().getColor(R.color.daily_line_border_color));
        this.highTempDataSet.setCircleRadius(3.5f);
        this.highTempDataSet.setCircleHoleRadius(3f);
        this.highTempDataSet.setHighlightEnabled(false);
        this.highTempDataSet.setFillColor(getResources().getColor(R.color.daily_line_border_color));
        this.highTempDataSet.setMode(LineDataSet.Mode.LINEAR);
        this.highTempDataSet.enableDashedLine(6, 3, 0);
        this.highTempDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        this.highTempDataSet.setDrawValues(false);

        lowTempDataSet.setColor(getResources().getColor(R.color.daily_low_temp_line_border_color));
        lowTempDataSet.setLineWidth(1.5f);
        lowTempDataSet.setCircleColor(getResources().getColor(R.color.daily_low_temp_line_border_color));
        lowTempDataSet.setCircleHoleColor(getResources().getColor(R.color.daily_low_temp_line_border_color));
        lowTempDataSet.setCircleRadius(3.5f);
        lowTempDataSet.setCircleHoleRadius(3f);
        lowTempDataSet.setHighlightEnabled(false);
        lowTempDataSet.setFillColor(getResources().getColor(R.color.daily_low_temp_line_border_color));
        lowTempDataSet.setMode(LineDataSet.Mode.LINEAR);
        lowTempDataSet.enableDashedLine(6, 3, 0);
        lowTempDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lowTempDataSet.setDrawValues(false);
    }

    /**
     * Dragging is on while scaling and zooming are off, and fitScreen resets any earlier viewport;
     * tapping highlights a value, which calls onValueSelected.
     */
    public void setupChart() {
        this.chart.setDrawValueAboveBar(false);
        this.chart.setHighlightFullBarEnabled(false);
        this.chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        this.chart.setDragEnabled(true);
        this.chart.setScaleEnabled(false);
        this.chart.fitScreen();
        this.chart.setDoubleTapToZoomEnabled(false);
        this.chart.setDrawBarShadow(false);
        this.chart.setDrawGridBackground(false);
        this.chart.getDescription().setEnabled(false);
        this.chart.setPinchZoom(false);
        this.chart.setHighlightPerTapEnabled(true);

        // The legend is drawn below the chart at the left in one horizontal row that wraps, with
        // text coloured for the current theme.
        Legend legend = this.chart.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setYEntrySpace(6f);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(9f);
        legend.setTextSize(11f);
        legend.setXEntrySpace(3f);

        if (DisplayUtil.isDarkMode(this)) {
            legend.setTextColor(getResources().getColor(R.color.fgf1_tablet_text_color_active));
        } else {
            legend.setTextColor(getResources().getColor(R.color.fgf1_tablet_text_color_inactive));
        }
    }
}
