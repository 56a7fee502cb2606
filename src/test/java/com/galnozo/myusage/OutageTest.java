/*
 * Drives the outage screens reached from the account menu against the stub server: how the map
 * draws the server's feed, the history list of locally stored reports, and the report form with
 * its photo, permission and lost-connection paths. The Maps SDK is replaced by dynamic proxies
 * built by recorder, which log each call in mapCalls in order. sent then collects the first
 * argument of every call with a given name, so tests can compare what the app drew with the feed
 * that feed reads directly from the server. Map tests must call initMaps, then onMapReady with a
 * proxy-backed GoogleMap, and then wait for the services toggle before reading the calls.
 */
package com.galnozo.myusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.Meter;
import com.galnozo.myusage.models.Outage;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.ws.ServiceHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Outage map, history and report, opened from the account menu's outage row. */
@RunWith(RobolectricTestRunner.class)
public class OutageTest {
    @BeforeClass
    public static void server() {
        // The app reaches this server in every test, so it is started once before any of them.
        AppRun.startServer();
    }

    /** The calls the app makes on the map, which Google Maps would draw. */
    private final List<Object[]> mapCalls = new ArrayList<>();

    /** Plays the Maps SDK's side: every interface answers with a recording stand-in. */
    public Object recorder(Class<?> type) {
        // java.lang.reflect.Proxy implements any interface at run time, so an SDK interface can be
        // faked without listing its methods.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Object's own methods are answered here and are not recorded: equals is identity,
            // hashCode is the identity hash, and toString is the interface name, so proxies behave
            // in collections and messages.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            // The method name and the raw argument array are kept; the array is null for methods
            // that take no parameters.
            mapCalls.add(new Object[] {method.getName(), args});
            Class<?> r = method.getReturnType();
            // A primitive return needs a boxed false or zero, because a proxy handler that returns
            // null for a primitive return type throws.
            if (r == boolean.class) {
                return false;
            } else if (r == int.class) {
                return 0;
            } else if (r == float.class) {
                return 0f;
            } else if (r == double.class) {
                return 0d;
            } else if (r == long.class) {
                return 0L;
            }
            // An interface return gets a fresh recorder, so calls on returned delegates are logged
            // too; any other reference type gets null.
            return r.isInterface() ? recorder(r) : null;
        });
    }

    /** The Maps SDK's factories, initialised as Google Play services would. */
    public void initMaps() throws Exception {
        // Each factory is handed a recorder for its delegate interface, so the bitmap and
        // camera-update calls the app makes are logged as well, which is how newLatLngBounds is
        // read later.
        for (Class<?> factory : new Class<?>[] {BitmapDescriptorFactory.class, CameraUpdateFactory.class}) {
            for (Method m : factory.getMethods()) {
                // The initialising method is chosen by its shape: named zza with a single
                // interface parameter. It is invoked with a null target, so it must be static.
                if (m.getName().equals("zza") && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInterface()) {
                    m.invoke(null, recorder(m.getParameterTypes()[0]));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> sent(String call) {
        List<T> out = new ArrayList<>();
        // The loop walks a copy, so a call recorded while it runs cannot cause a
        // ConcurrentModificationException.
        for (Object[] c : new ArrayList<>(mapCalls)) {
            if (c[0].equals(call)) {
                // Only the first argument of each matching call is kept, cast unchecked to T; for
                // example, the PolygonOptions of each addPolygon.
                out.add((T) ((Object[]) c[1])[0]);
            }
        }
        return out;
    }

    public static JSONObject feed(String outageUrl) throws Exception {
        // Reads the same viewer-data action the app requests, without the timestamp parameter, so
        // the test has the server's own feed to check the drawing against.
        try (InputStream in = new URL(outageUrl + "index.php?action=get_viewer_data").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static Account account(Activity activity) throws Exception {
        // get(0) throws when no stored account has id 1000101.
        return DatabaseHelper.getInstance(activity).getAccountDao().queryForEq("accountId", "1000101").get(0);
    }

    static OutageMapActivity outageMap() {
        // Opens the menu row with code "6" and checks that it leads to the outage map, so callers
        // receive a typed activity.
        Activity map = UsageTest.openRow(UsageTest.menu(), "6", "");
        assertEquals(OutageMapActivity.class, map.getClass());
        return (OutageMapActivity) map;
    }

    static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        // The result keeps the current time of day. History shows only long-format dates, so
        // separate calls for the same day format alike.
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c.getTime();
    }

    static void noneStored(Activity activity) throws Exception {
        // Deletes the stored outages of every account, so a test's history shows only the reports
        // that the test stores or submits.
        DatabaseHelper.getInstance(activity).getOutageDao().delete(DatabaseHelper.getInstance(activity).getOutageDao().queryForAll());
    }

    static void stored(Activity activity, String accountId, Date date) throws Exception {
        Outage outage = new Outage();
        outage.setAccountId(accountId);
        outage.setReportDate(date);
        DatabaseHelper.getInstance(activity).getOutageDao().create(outage);
    }

    static List<String> historyDates(Activity history) {
        ListView list = history.findViewById(R.id.outage_list);
        List<String> dates = new ArrayList<>();
        // Each row is built through getView with no view to reuse, and is checked for the report
        // title, so the list that is returned holds only the date texts, in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(history.getString(R.string.outage_report_title),
                    ((TextView) row.findViewById(R.id.outage_title_view)).getText().toString());
            dates.add(((TextView) row.findViewById(R.id.outage_date_view)).getText().toString());
        }
        return dates;
    }

    @Test
    public void historyListsTheAccountsRecentReportsNewestFirst() throws Exception {
        OutageMapActivity map = outageMap();
        noneStored(map);
        // Five reports: three recent ones for 1000101, one for another account, and one from 120
        // days ago. The expected list below requires that only 1000101's recent reports appear.
        stored(map, "1000101", daysAgo(10));
        stored(map, "1000101", daysAgo(2));
        stored(map, "1000101", daysAgo(5));
        stored(map, "1000102", daysAgo(1));
        stored(map, "1000101", daysAgo(120));
        map.findViewById(R.id.history_button).performClick();
        Activity history = AppRun.next(map);
        assertEquals(OutageActivity.class, history.getClass());
        List<String> expected = new ArrayList<>();
        // The expected order is newest first: 2, then 5, then 10 days ago; the 120-day report and
        // account 1000102's report must be absent.
        for (int d : new int[] {2, 5, 10}) {
            expected.add(DateFormatter.longDateFormat.format(daysAgo(d)));
        }
        assertEquals(expected, historyDates(history));
    }

    @Test
    public void mapGetsTheOutagesOfTheAccountsOutageUrl() throws Exception {
        OutageMapActivity map = outageMap();
        initMaps();
        // onMapReady is called directly with a GoogleMap over a recording delegate, after initMaps
        // so that the factories are ready while drawing.
        map.onMapReady(new GoogleMap((IGoogleMapDelegate) recorder(IGoogleMapDelegate.class)));
        Button toggle = map.findViewById(R.id.showHideServices);
        // The test takes the toggle becoming visible as the sign that the feed has been fetched
        // and drawn.
        AppRun.waitUntil(() -> toggle.getVisibility() == View.VISIBLE);

        String outageUrl = account(map).getOutageURL();
        // The app's request adds a timestamp query to the account's outage URL, so only the prefix
        // is fixed.
        assertTrue(((String) UsageTest.field(map, "outageUrl")).startsWith(outageUrl + "index.php?action=get_viewer_data&timestamp="));
        JSONObject feed = feed(outageUrl);
        JSONArray outages = feed.getJSONArray("outages"), trucks = feed.getJSONArray("trucks");
        List<PolygonOptions> polygons = sent("addPolygon");
        List<MarkerOptions> markers = sent("addMarker");
        List<LatLngBounds> fits = sent("newLatLngBounds");
        // The last newLatLngBounds call is the camera's final fit; every boundary point and every
        // truck position must lie inside it.
        LatLngBounds fit = fits.get(fits.size() - 1);
        assertTrue(outages.length() > 0 && trucks.length() > 0);
        for (int i = 0; i < outages.length(); i++) {
            JSONArray boundary = outages.getJSONObject(i).getJSONArray("boundary"), fields = outages.getJSONObject(i).getJSONArray("fieldvalue");
            List<LatLng> points = new ArrayList<>();
            for (int j = 0; j < boundary.length(); j++) {
                points.add(new LatLng(boundary.getJSONArray(j).getDouble(0), boundary.getJSONArray(j).getDouble(1)));
                assertTrue(fit.contains(points.get(j)));
            }
            // Each outage in the feed must match a drawn polygon with exactly its boundary points,
            // in the same order; orElseThrow fails the test when none matches.
            PolygonOptions polygon = polygons.stream().filter(p -> p.getPoints().equals(points)).findFirst().orElseThrow();
            assertEquals(0xFFFF0000, polygon.getStrokeColor());
            // The outage's marker sits on its first boundary point, with fieldvalue[0] as title
            // and fieldvalue[1] as snippet; the title also serves as the failure message.
            assertTrue(fields.getString(0), hasMarker(markers, fields.getString(0), fields.getString(1), points.get(0)));
        }
        for (int i = 0; i < trucks.length(); i++) {
            JSONObject truck = trucks.getJSONObject(i);
            LatLng at = new LatLng(truck.getDouble("Lat"), truck.getDouble("Lon"));
            // Truck markers carry the vehicle name, the fixed snippet "...", and the truck's
            // Lat/Lon.
            assertTrue(hasMarker(markers, truck.getString("VehicleName"), "...", at) && fit.contains(at));
        }
        // A further marker must show the account's electric meter, 300101, at its stored position.
        assertTrue(hasMarker(markers, "Electric", "300101", new LatLng(30.3310, -81.6540)));

        JSONObject calls = feed.getJSONObject("call_summary");
        // Each summary text is its label string followed directly by the number; for example, the
        // outage title followed by outages.length().
        assertEquals(map.getString(R.string.title_activity_outage) + outages.length(),
                ((TextView) map.findViewById(R.id.total_outage_text)).getText().toString());
        assertEquals(map.getString(R.string.customer_calls) + calls.get("customer_calls"),
                ((TextView) map.findViewById(R.id.total_call_text)).getText().toString());
        assertEquals(map.getString(R.string.call_in_last_hour) + calls.get("calls_last_hour"),
                ((TextView) map.findViewById(R.id.total_call_text_last_hour)).getText().toString());
        // Clicking the toggle must show the services panel.
        toggle.performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.linearLayout1).getVisibility());

        // a later fetch that fails (nothing answers) gives no feed, instead of the outages above drawn again
        assertNull(new ServiceHandler().request("http://127.0.0.1:9/index.php?action=get_viewer_data", 1));
    }

    /** Without a meter position or location permission the map still draws the outages, instead of staying empty. */
    @Test
    public void mapWithoutMeterPositionsStillGetsTheOutages() throws Exception {
        OutageMapActivity map = outageMap();
        UpdateBuilder<Meter, Long> noPosition = DatabaseHelper.getInstance(map).getMeterDao().updateBuilder();
        // Blanking locationLat on every meter of 1000101 leaves the map without a meter position.
        noPosition.updateColumnValue("locationLat", "").where().eq("accountId", "1000101");
        noPosition.update();
        initMaps();
        map.onMapReady(new GoogleMap((IGoogleMapDelegate) recorder(IGoogleMapDelegate.class)));
        AppRun.waitUntil(() -> map.findViewById(R.id.showHideServices).getVisibility() == View.VISIBLE);
        // Polygons still reach the map, which shows the feed was fetched and drawn without that
        // position.
        assertFalse(sent("addPolygon").isEmpty());
    }

    /** Each outage of the feed reached the map as a red polygon of its boundary and a marker, within the camera's fit; returns
     * the sums of the outages' affected, restored and out-now counts. */
    public int[] outagesDrawn(JSONArray outages, LatLngBounds fit) throws Exception {
        // Unlike the map test, this check needs only matching points and the stroke colour for a
        // polygon, and checks only the first boundary point against the fit.
        List<PolygonOptions> polygons = sent("addPolygon");
        List<MarkerOptions> markers = sent("addMarker");
        int[] sums = new int[3];
        for (int i = 0; i < outages.length(); i++) {
            JSONArray boundary = outages.getJSONObject(i).getJSONArray("boundary"), fields = outages.getJSONObject(i).getJSONArray("fieldvalue");
            List<LatLng> points = new ArrayList<>();
            for (int j = 0; j < boundary.length(); j++) {
                points.add(new LatLng(boundary.getJSONArray(j).getDouble(0), boundary.getJSONArray(j).getDouble(1)));
            }
            assertTrue(polygons.stream().anyMatch(p -> p.getPoints().equals(points) && p.getStrokeColor() == 0xFFFF0000));
            assertTrue(hasMarker(markers, fields.getString(0), fields.getString(1), points.get(0)) && fit.contains(points.get(0)));
            // fieldvalue holds the title, the snippet, and then three counts at indexes 2 to 4,
            // which are summed index by index. For example, outages with counts 5,1,4 and 3,0,3
            // give 8,1,7.
            for (int k = 0; k < 3; k++) {
                sums[k] += fields.getInt(2 + k);
            }
        }
        return sums;
    }

    public static boolean hasMarker(List<MarkerOptions> markers, String title, String snippet, LatLng at) {
        for (MarkerOptions m : markers) {
            // A marker counts only when its title, snippet and position are all equal to the ones
            // given.
            if (title.equals(m.getTitle()) && snippet.equals(m.getSnippet()) && at.equals(m.getPosition())) {
                return true;
            }
        }
        return false;
    }

    static ReportOutageActivity reportScreen(OutageMapActivity map) {
        // The report button starts the report form, which AppRun.next returns as the activity that
        // the map started.
        map.findViewById(R.id.report_button).performClick();
        return (ReportOutageActivity) AppRun.next(map);
    }

    @Test
    public void reportWithPhotoReachesTheServerAndTheHistory() throws Exception {
        OutageMapActivity map = outageMap();
        noneStored(map);
        ReportOutageActivity report = reportScreen(map);
        // The meter button names the account's electric meter by its id.
        assertEquals("Electric Meter Id: E-55010", ((Button) report.findViewById(R.id.cb_account)).getText().toString());
        // nanoTime makes the comment unique, so the search of the server's feed below finds this
        // run's report and not an earlier one.
        String comment = "Sparks at the pole " + System.nanoTime();
        ((EditText) report.findViewById(R.id.et_outage_description)).setText(comment);

        // a photo from the camera
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A resolver registered for ACTION_IMAGE_CAPTURE makes the capture intent resolvable, so
        // the form can start it; the package and class names are arbitrary.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(report.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        report.findViewById(R.id.iv_img).performClick();
        // With CAMERA granted, choosing item 1 of the chooser leads to the capture request checked
        // below.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult capture = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // A small bitmap in the "data" extra is returned as the capture result, and the form keeps
        // it in its bitmap field.
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF336699);
        shadowOf(report).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertNotNull(report.bitmap);

        report.findViewById(R.id.btn_submit).performClick();
        // Submitting runs in the background; the form finishes once it is done, and the success
        // toast is then checked.
        AppRun.waitUntil(report::isFinishing);
        assertEquals(report.getString(R.string.m_successfully_submitted_outage), ShadowToast.getTextOfLatestToast());

        JSONArray outages = feed(account(map).getOutageURL()).getJSONArray("outages");
        boolean kept = false;
        for (int i = 0; i < outages.length(); i++) {
            JSONArray fields = outages.getJSONObject(i).getJSONArray("fieldvalue");
            // The server must list the report as an outage titled "Reported outage E-55010" with
            // the comment as its second field; |= keeps a match once one is found.
            kept |= fields.getString(0).equals("Reported outage E-55010") && fields.getString(1).equals(comment);
        }
        assertTrue("the server keeps the report", kept);

        map.findViewById(R.id.history_button).performClick();
        Activity history = AppRun.next(map);
        List<String> dates = historyDates(history);
        // noneStored ran earlier, so exactly one report must be stored, dated today.
        assertEquals(1, dates.size());
        assertEquals(DateFormatter.longDateFormat.format(new Date()), dates.get(0));
    }

    /** An account with no meter to list opens the report screen, without the photo section, instead of crashing it. */
    @Test
    public void anAccountWithoutMetersOpensTheReportScreen() throws Exception {
        OutageMapActivity map = outageMap();
        DatabaseHelper db = DatabaseHelper.getInstance(map);
        // Removes every meter of 1000101, so the report screen has no meter to list.
        db.getMeterDao().delete(db.getMeterDao().queryForEq("accountId", "1000101"));
        ReportOutageActivity report = reportScreen(map);
        assertFalse(report.isFinishing());
        // The form stays open, with the photo label hidden.
        assertEquals(View.GONE, report.findViewById(R.id.label_photo).getVisibility());
    }

    @Test
    public void withoutCameraPermissionItAsksAndALostConnectionIsSaid() throws Exception {
        OutageMapActivity map = outageMap();
        noneStored(map);
        ReportOutageActivity report = reportScreen(map);
        report.findViewById(R.id.iv_img).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.PermissionsRequest asked = shadowOf(report).getLastRequestedPermission();
        // The camera permission is requested with code 2; replying to it with a denial must
        // produce the camera-required toast.
        assertEquals(2, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        report.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(report.getString(R.string.m_permissions_for_camera_required), ShadowToast.getTextOfLatestToast());

        // the connection is lost: nothing answers on the way to the server
        System.setProperty("https.proxyHost", "127.0.0.1");
        // HTTPS traffic is sent through a local proxy port where nothing answers, so the submit
        // cannot connect.
        System.setProperty("https.proxyPort", "9");
        try {
            ((EditText) report.findViewById(R.id.et_outage_description)).setText("No power");
            report.findViewById(R.id.btn_submit).performClick();
            AppRun.waitUntil(() -> report.getString(R.string.m_connection_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The properties are cleared in finally, so later tests reach the server even when the
            // wait fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // A failed submit keeps the form open and stores no outage for the account.
        assertFalse(report.isFinishing());
        assertEquals(0, DatabaseHelper.getInstance(report).getOutageDao().queryForEq("accountId", "1000101").size());
    }
}
