/*
 * Drives the usage screens under Robolectric against the stub backend. menu() signs the legacy
 * user in and builds MenuActivity's intent from AccountSelectActivity's private fields, which it
 * reads through field(). openRow() clicks a menu row to reach UsageMonthlyActivity. The tests then
 * compare what the screen shows with the daily rows stored in the device database, which
 * monthRows() reads back. Because field() reads private state by name, renaming any field it names
 * breaks these tests when they run, not when they compile.
 */
package com.galnozo.myusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnozo.myusage.base.CurrencyFormatter;
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.HourlyUsage;
import com.galnozo.myusage.models.Usage;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The usage screens, opened from the account menu's usage row. */
@RunWith(RobolectricTestRunner.class)
public class UsageTest {
    @BeforeClass
    public static void server() {
        // Started once before any test, because every test signs in against it through AppRun.
        AppRun.startServer();
    }

    /**
     * Signs in as the legacy user, then opens the menu of account 1000101 with the extras AccountSelectActivity's
     * openMenu("", "", "") puts (choosing the account on that screen waits on Firebase messaging, absent here).
     */
    static MenuActivity menu() {
        // The assertion below stops the test if sign-in landed on any other screen, because the
        // field reads that follow assume AccountSelectActivity.
        Activity select = AppRun.signIn("legacy@example.com", "Legacy#123");
        assertEquals(AccountSelectActivity.class, select.getClass());
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(select);
            // get(0) throws if sign-in did not store account 1000101, which fails the test before
            // the menu opens.
            Account account = db.getAccountDao().queryForEq("accountId", "1000101").get(0);
            Intent intent = new Intent(select, MenuActivity.class);
            intent.putExtra("accountId", "1000101");
            // Each extra comes from the select screen's private state. Every cast must match the
            // field's type, or a ClassCastException fails the test.
            intent.putExtra("accountLogin", (String) field(select, "accountLogin"));
            intent.putExtra("token", (String) field(select, "authToken"));
            intent.putExtra("utilityCode", (String) field(select, "utilityCode"));
            intent.putExtra("alertToken", account.getAlertToken());
            intent.putExtra("pushToken", (String) field(select, "pushToken"));
            intent.putExtra("isTestMode", (boolean) field(select, "isTestMode"));
            intent.putExtra("isMultipleAccount", (boolean) field(select, "isMultipleAccount"));
            // The extra key and the field name differ here: the menu's isMultipleLoginExists is
            // fed from the select screen's hasOtherLogins.
            intent.putExtra("isMultipleLoginExists", (boolean) field(select, "hasOtherLogins"));
            intent.putExtra("activeMigratedLogin", (String) field(select, "activeMigratedLogin"));
            intent.putExtra("migratedLoginStackUrl", (String) field(select, "migratedLoginStackUrl"));
            // An empty tag, as openMenu with empty arguments puts it.
            intent.putExtra("pushScreenTag", "");
            return (MenuActivity) AppRun.start(intent);
        } catch (java.sql.SQLException e) {
            // SQLException is checked, so it is rethrown as an AssertionError that fails the test
            // with the cause attached.
            throw new AssertionError(e);
        }
    }

    /** Clicks the menu row with the given "select" code whose title holds the given text. */
    static Activity openRow(MenuActivity menu, String select, String title) {
        // A row must match both its select code and a substring of its title, so two rows sharing
        // a code, such as Electric and Water under code 2, are told apart. The first match wins.
        for (int i = 0; i < menu.menuItems.size(); i++) {
            HashMap<?, ?> row = (HashMap<?, ?>) menu.menuItems.get(i);
            if (select.equals(row.get("select")) && ((String) row.get("title")).contains(title)) {
                ((ListView) menu.findViewById(R.id.list)).performItemClick(null, i, i);
                return AppRun.next(menu);
            }
        }
        // Reached only when no row matches, so a renamed title or a changed code fails the test
        // with this message.
        throw new AssertionError("no menu row " + title);
    }

    /**
     * Walks from the runtime class up to Object, so a field declared in a superclass is found too.
     * The first class that declares the name wins, so a subclass field hides a parent field of the
     * same name.
     */
    public static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // Fails the test instead of returning null.
                throw new AssertionError(e);
            }
        }
        // Every class in the hierarchy was searched, so a misspelt or renamed field ends here.
        throw new AssertionError("no field " + name);
    }

    static UsageMonthlyActivity electricUsage() {
        UsageMonthlyActivity usage = (UsageMonthlyActivity) openRow(menu(), "2", "Electric");
        // The chart data is built only after the usage fetch finishes. Waiting for combinedData
        // keeps the assertions from reading an empty chart.
        AppRun.waitUntil(() -> usage.combinedData != null);
        return usage;
    }

    /** The stored daily rows of this month for the screen's meter, oldest first, as the server sent them. */
    static List<Usage> monthRows(UsageMonthlyActivity usage) throws Exception {
        // Midnight on the first of the current month, in the JVM's default time zone, used as the
        // lower bound for fromDate. For example, a run on the 17th reads this month's rows from
        // the 1st at 00:00:00.000 onward.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        // The rows are sorted by ascending fromDate, so index 0 is the earliest day, the same
        // order the tests expect the chart entries to have.
        return DatabaseHelper.getInstance(usage).getUsageDao().queryBuilder().orderBy("fromDate", true).where()
                .eq("accountId", "1000101").and().eq("pamsMeterId", Long.valueOf(usage.getPamsMeterId())).and().ge("fromDate", first.getTime()).query();
    }

    @SuppressWarnings("unchecked")
    static List<Entry> entries(Object dataSet) {
        // Reads the chart library's private entry list of a data set. The unchecked cast is why
        // the method carries the suppression.
        return (List<Entry>) field(dataSet, "mEntries");
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // activity has no view with that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void usageForAPeriodShowsEachDayOfTheServersData() throws Exception {
        UsageMonthlyActivity usage = electricUsage();
        List<Usage> rows = monthRows(usage);
        assertFalse(rows.isEmpty());
        // There is one chart entry per stored day, in the same order, so index i in the rows and
        // in each data set refers to the same day.
        assertEquals(rows.size(), entries(usage.dailyUsageDataSet).size());
        for (int i = 0; i < rows.size(); i++) {
            // The delta is 0: the chart must carry the stored float values unchanged.
            assertEquals(rows.get(i).getUsageAmount(), entries(usage.dailyUsageDataSet).get(i).getY(), 0);
            assertEquals(rows.get(i).getTemperatureHigh(), entries(usage.highTempDataSet).get(i).getY(), 0);
            assertEquals(rows.get(i).getTemperatureLow(), entries(usage.lowTempDataSet).get(i).getY(), 0);
        }
        assertEquals(View.VISIBLE, usage.chart.getVisibility());

        // a person picks the month's first day on the calendar
        Usage day = rows.get(0);
        // The picked day uses the first row's year and month with day 1. The checks below
        // therefore hold only when the server's first row is the first of the month.
        CalendarDay picked = CalendarDay.from(Integer.parseInt(DateFormatter.yearFormat.format(day.getFromDate())),
                Integer.parseInt(DateFormatter.monthNumberFormat.format(day.getFromDate())), 1);
        // Marking the day does not stand in for the tap's callback here: the listener read from
        // the calendar view is called directly, just as a tap would reach it.
        usage.calendarView.setDateSelected(picked, true);
        ((OnDateSelectedListener) field(usage.calendarView, "dateListener")).onDateSelected(usage.calendarView, picked, true);

        assertEquals(String.valueOf(day.getUsageAmount()), text(usage, R.id.daily_usage_text_view));
        assertEquals(String.valueOf((int) day.getTemperatureHigh()), text(usage, R.id.daily_high_temp_text_view));
        assertEquals(String.valueOf((int) day.getTemperatureLow()), text(usage, R.id.daily_low_temp_text_view));
        assertEquals(DateFormatter.shortDateFormat.format(day.getFromDate()), text(usage, R.id.from_date_text_view));
        // the day's cost: its usage at the meter's rate
        double cost = CurrencyFormatter.dollarFormat.parse(text(usage, R.id.daily_usage_total_text_view)).doubleValue();
        assertEquals(day.getUsageAmount() * day.getUsageRate(), cost, 0.07);
        assertTrue(cost > 0);
        // The chart's highlight must sit at x = 0, the first day's bar, so picking on the calendar
        // also moves the chart's selection.
        Highlight highlighted = (Highlight) field(usage.chart, "highlight");
        assertEquals(0f, (float) field(highlighted, "mX"), 0);

        // last month without data (its rows gone): a person pages back to it and is told its name
        DeleteBuilder<Usage, Long> older = DatabaseHelper.getInstance(usage).getUsageDao().deleteBuilder();
        // Every stored row before this month's first day is deleted, so last month has no local
        // data when the left arrow loads it.
        older.where().lt("fromDate", day.getFromDate());
        older.delete();
        usage.calendarView.getLeftArrow().performClick();
        // The list empties once the previous month's load finds nothing.
        AppRun.waitUntil(() -> usage.usageList.isEmpty());
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // The toast ends with the month's full name in the JVM's locale. Calendar.add crosses the
        // year correctly, so in January lastMonth is December, index 11.
        assertTrue(ShadowToast.showedToast(usage.getString(R.string.cal_service_no_month_data)
                + new DateFormatSymbols().getMonths()[lastMonth.get(Calendar.MONTH)]));
    }

    /** In a month whose highs are all below zero, the temperature axis tops out at the highest high, not at 0. */
    @Test
    public void aFreezingMonthsTemperatureAxisEndsAtItsHighestHigh() throws Exception {
        UsageMonthlyActivity usage = electricUsage();
        List<Usage> rows = monthRows(usage);
        for (Usage row : rows) {
            // Every high is set to -5 and every low to -12, then one high to -3, so the left axis
            // maximum must be -3 and not 0.
            row.setTemperatureHigh(-5);
            row.setTemperatureLow(-12);
        }
        rows.get(0).setTemperatureHigh(-3);
        // setUsageList redraws from the edited in-memory rows. The setters above write nothing
        // back to the database.
        usage.setUsageList(rows);
        assertEquals(-3f, (float) field(usage.chart.getAxisLeft(), "mAxisMaximum"), 0.01f);
    }

    @Test
    public void tappingADaysBarShowsItsHours() throws Exception {
        MenuActivity menu = menu();
        // the electric meter's hours of a day, then the water meter's
        for (String meter : new String[] {"Electric", "Water"}) {
            UsageMonthlyActivity usage = (UsageMonthlyActivity) openRow(menu, "2", meter);
            AppRun.waitUntil(() -> usage.combinedData != null);
            List<Usage> rows = monthRows(usage);
            Usage day = rows.get(0);
            // the chart highlights the tapped bar and tells its listener, as the library does on a tap
            Entry bar = entries(usage.dailyUsageDataSet).get(0);
            // A highlight at the first bar's x on data set 0. Passing it and the bar's entry to
            // the listener follows the path the library takes on a tap.
            Highlight tap = new Highlight(bar.getX(), 0, 0);
            usage.chart.highlightValue(tap);
            ((OnChartValueSelectedListener) field(usage.chart, "listener")).onValueSelected(bar, tap);
            assertEquals(String.valueOf(day.getUsageAmount()), text(usage, R.id.daily_usage_text_view));

            // Both layouts must already be visible after the bar tap, before the hourly toggle is
            // used.
            assertEquals(View.VISIBLE, usage.findViewById(R.id.hourly_layout).getVisibility());
            assertEquals(View.VISIBLE, usage.findViewById(R.id.daily_usage_total_layout_2).getVisibility());
            usage.findViewById(R.id.usage_hourly_toggle).performClick();
            // The hourly list fills in after a load, so the test waits for a non-empty adapter
            // before stepping days.
            AppRun.waitUntil(() -> usage.listAdapter != null && usage.listAdapter.getCount() > 0);
            // the day again from the device's database: back a day and forward (the screen's clock, at a non-zero millisecond)
            ((Calendar) field(usage, "selectedCalendar")).set(Calendar.MILLISECOND, 500);
            usage.findViewById(R.id.usage_day_back_button).performClick();
            usage.findViewById(R.id.usage_day_forward_button).performClick();

            assertEquals(DateFormatter.longDateFormat.format(day.getFromDate()), text(usage, R.id.chartDateLabel));
            List<HourlyUsage> hours = new ArrayList<>(usage.hourlyUsageList);
            // Exactly 24 hourly rows, each dated the tapped day in the long date format.
            assertEquals(24, hours.size());
            for (HourlyUsage hour : hours) {
                assertEquals(DateFormatter.longDateFormat.format(day.getFromDate()), DateFormatter.longDateFormat.format(hour.getDate()));
            }
            double sum = 0;
            for (int i = 0; i < 24; i++) {
                sum += hours.get(i).getUsage();
                // Each hour's chart value must equal its row's usage, in the same order, within
                // 0.001.
                assertEquals(hours.get(i).getUsage(), entries(usage.hourlyUsageDataSet).get(i).getY(), 0.001);
            }
            // the hours add up to the day the server reported
            assertEquals(day.getUsageAmount(), sum, 0.51);
            // The first row's view is built straight from the adapter. Its total is compared with
            // String.format("%.2f"), which uses the JVM's default locale.
            View first = usage.listAdapter.getView(0, null, usage.listView);
            assertEquals("0:00", ((TextView) first.findViewById(R.id.monthly_list_item_start_time)).getText().toString());
            assertEquals(String.format("%.2f", hours.get(0).getUsage()),
                    ((TextView) first.findViewById(R.id.monthly_list_item_daily_total)).getText().toString());
        }
    }

    @Test
    public void usageTableShowsTheRowsHandedToIt() throws Exception {
        UsageMonthlyActivity usage = electricUsage();
        List<Usage> rows = monthRows(usage);
        // Tapping the current month's usage starts UsageDataActivity. The intent is peeked before
        // AppRun.next so its extras can still be checked afterwards.
        usage.findViewById(R.id.linear_layout_current_month_usage).performClick();
        Intent started = shadowOf(usage).peekNextStartedActivity();
        Activity table = AppRun.next(usage);
        assertEquals(UsageDataActivity.class, table.getClass());
        assertEquals(rows.size(), started.getParcelableArrayListExtra("dataList").size());

        RecyclerView list = table.findViewById(R.id.dataRecyclerView);
        // The list is measured and laid out by hand on an area 20000 pixels tall, so every row is
        // bound at once and getChildCount equals the number of rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        assertEquals(rows.size(), list.getChildCount());
        assertEquals(text(usage, R.id.selected_uom_text_view), text(table, R.id.titleView));
        // newest day first, as the usage screen holds them
        Usage newest = rows.get(rows.size() - 1);
        // Child 0 is the newest day, which is the last element of monthRows' oldest-first list.
        View row = list.getChildAt(0);
        // US full month name and an unpadded day, so the 3rd of March reads "March 3".
        assertEquals(new java.text.SimpleDateFormat("MMMM d", java.util.Locale.US).format(newest.getFromDate()),
                ((TextView) row.findViewById(R.id.dateText)).getText().toString());
        assertEquals(String.valueOf((int) newest.getTemperatureHigh()), ((TextView) row.findViewById(R.id.highText)).getText().toString());
        assertEquals(String.valueOf((int) newest.getTemperatureLow()), ((TextView) row.findViewById(R.id.lowText)).getText().toString());
        assertEquals(String.valueOf(newest.getUsageAmount()), ((TextView) row.findViewById(R.id.amountText)).getText().toString());
    }

    @Test
    public void aDayWithoutDataShowsTheMessageAndNoHours() {
        UsageMonthlyActivity usage = electricUsage();
        // Today's hours must load first, so the empty result below comes from stepping to
        // tomorrow.
        usage.findViewById(R.id.usage_hourly_toggle).performClick();
        AppRun.waitUntil(() -> usage.listAdapter != null && usage.listAdapter.getCount() > 0);

        // the day after today has no data yet
        usage.findViewById(R.id.usage_day_forward_button).performClick();
        // Tomorrow has no hours, so the adapter empties, the no-data toast shows and the hourly
        // data set is cleared.
        AppRun.waitUntil(() -> usage.listAdapter.getCount() == 0);
        assertEquals(usage.getString(R.string.cal_service_no_data_fetch), ShadowToast.getTextOfLatestToast());
        assertEquals(0, entries(usage.hourlyUsageDataSet).size());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The label still moves to tomorrow even without data, and the screen stays open.
        assertEquals(DateFormatter.longDateFormat.format(tomorrow.getTime()), text(usage, R.id.chartDateLabel));
        assertFalse(usage.isFinishing());
    }
}
