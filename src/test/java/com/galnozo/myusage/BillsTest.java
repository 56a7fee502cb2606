/*
 * Exercises the bill screens end to end under Robolectric against the stub server, which AppRun
 * starts once per class, while each test registers a new MediaStoreStandIn under the "media"
 * authority, so the app's saved downloads land in an in-memory SQLite table plus files named
 * media-ID in the app's cache folder. Tests reach the bills screen through PaymentsTest's menu
 * helpers, drive clicks, and use AppRun.waitUntil to wait for a dialog, a toast or a loaded field.
 * The download test reads back the provider's row and file to check the name, folder and PDF
 * bytes. The settings tests check what the server returns after a save, and the toasts for refused
 * emails.
 */
package com.galnozo.myusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.galnozo.myusage.base.DateFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Bills with their PDFs, and e-bill settings, from the account menu. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    /**
     * Stand-in for the device's media store (MediaProvider, authority "media"), which Robolectric lacks: the rows
     * the app inserts and queries, kept in memory, and their files in the app's cache folder.
     */
    public static final class MediaStoreStandIn extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) makes a database with no file, so it lasts only as long
            // as this provider instance; the setup before each test makes a new instance, so each
            // test starts with no rows.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, mime_type TEXT, relative_path TEXT, is_pending INTEGER)");
            return true;
        }

        /** The row a content://media/external/file/ID address names, else null. */
        private static String id(Uri uri) {
            String last = uri.getLastPathSegment();
            return last != null && last.matches("\\d+") ? last : null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // An id address wins. Otherwise any address with a "downloads" segment lists the rows
            // whose relative_path starts with "Download" (so "Download/MyUsageBill" matches) and
            // ignores the caller's selection. Anything else passes the caller's selection and args
            // straight to SQLite.
            if (id(uri) != null) {
                return db.query("files", projection, "_id = ?", new String[] {id(uri)}, null, null, sort);
            }
            if (uri.getPathSegments().contains("downloads")) {
                return db.query("files", projection, "relative_path LIKE ?", new String[] {"Download%"}, null, null, sort);
            }
            return db.query("files", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), db.insert("files", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return id(uri) == null ? db.update("files", values, selection, args) : db.update("files", values, "_id = ?", new String[] {id(uri)});
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return id(uri) == null ? db.delete("files", selection, args) : db.delete("files", "_id = ?", new String[] {id(uri)});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The row must exist before its file opens: a non-id address or a missing row gives
            // FileNotFoundException, and the cursor closes either way. parseMode turns "w" into
            // write, create and truncate, so the first write creates media-ID.
            try (Cursor c = query(uri, null, null, null, null)) {
                if (id(uri) == null || !c.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
            }
            return ParcelFileDescriptor.open(file(getContext().getCacheDir(), id(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * openFile and the test share this path rule, so the test can read the bytes the app
         * wrote: id "5" gives cache/media-5.
         */
        static File file(File cache, String id) {
            return new File(cache, "media-" + id);
        }
    }

    private MediaStoreStandIn media;

    @BeforeClass
    public static void server() {
        // startServer returns at once when the server is already listening, so later classes reuse
        // the same process.
        AppRun.startServer();
    }

    @Before
    public void device() {
        // Registering under "media" sends the app's MediaStore calls to this provider.
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    private int savedFiles() {
        // The external files address ends in "file", which is not digits and has no downloads
        // segment, so the null selection counts every row.
        try (Cursor c = media.query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void billsListedAndOpeningOneDownloadsItsPdfOnce() throws Exception {
        // Row 9 of the account menu is expected to open the bills screen.
        Activity bills = PaymentsTest.openRow(PaymentsTest.menu(), 9);
        assertEquals(BillPaymentsActivity.class, bills.getClass());
        ListView list = bills.findViewById(R.id.billHistory);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String billDate = ((TextView) row.findViewById(R.id.bill_date)).getText().toString();
        assertTrue(((TextView) row.findViewById(R.id.bill_total)).getText().toString().matches("\\$\\d+\\.\\d\\d"));
        // The expected file name takes the row's date as shown in long form, reformats it
        // compactly, and appends the account number and ".pdf".
        String name = DateFormatter.monthYearCompactFormat.format(DateFormatter.longDateFormat.parse(billDate)) + "_1000101.pdf";

        row.findViewById(R.id.pdf_button).performClick();
        // The app shows this titled dialog only after the download is saved, so rows are checked
        // only after it appears.
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && bills.getString(R.string.dialog_title_download_complete).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        Uri saved;
        try (Cursor c = media.query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(name, c.getString(c.getColumnIndexOrThrow("_display_name")));
            assertEquals("Download/MyUsageBill", c.getString(c.getColumnIndexOrThrow("relative_path")));
            // Rebuilds from the row id the same address that insert gave the app, so it can be
            // compared with the viewer intent.
            saved = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), c.getLong(c.getColumnIndexOrThrow("_id")));
        }
        // ISO_8859_1 maps each byte to one char, so binary PDF bytes read without decoding errors.
        String pdf = new String(Files.readAllBytes(MediaStoreStandIn.file(bills.getCacheDir(), saved.getLastPathSegment()).toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Account 1000101"));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button opens the saved file; waitUntil(() -> true) idles the main looper
        // once so the start is recorded.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.waitUntil(() -> true);
        Intent open = shadowOf(bills).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(saved, open.getData());
        assertEquals("application/pdf", open.getType());

        // Already downloaded: it opens again without a new download.
        row.findViewById(R.id.pdf_button).performClick();
        // A second click must reuse the saved row: a VIEW intent for the same address, still one
        // row, and no new dialog.
        AppRun.waitUntil(() -> true);
        Intent again = shadowOf(bills).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, again.getAction());
        assertEquals(saved, again.getData());
        assertEquals(1, savedFiles());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == done);
    }

    private static Activity eBillSettings() {
        Activity bills = PaymentsTest.openRow(PaymentsTest.menu(), 9);
        bills.findViewById(R.id.eBillSettings).performClick();
        Activity settings = AppRun.next(bills);
        assertEquals(EBillSettingsActivity.class, settings.getClass());
        return settings;
    }

    @Test
    public void eBillSettingsShowTheServersAndSaveAChange() {
        Activity settings = eBillSettings();
        EditText email = settings.findViewById(R.id.textEmail);
        RadioButton eBill = settings.findViewById(R.id.ebill_option);
        SwitchCompat push = settings.findViewById(R.id.switch11);
        // The fields fill only once the server answers, so assertions wait until the email is
        // non-empty.
        AppRun.waitUntil(() -> email.getText().length() > 0);
        assertEquals("alex@example.com", email.getText().toString());
        assertTrue(eBill.isChecked());
        assertFalse(push.isChecked());

        // nanoTime gives a value unique to this run, so the reopened screen can show it only if
        // this save reached the server.
        String changed = "alex." + System.nanoTime() + "@example.com";
        email.setText(changed);
        push.performClick();
        settings.findViewById(R.id.saveButton).performClick();
        AppRun.waitUntil(() -> settings.getString(R.string.ebill_updated).equals(ShadowToast.getTextOfLatestToast()));
        // the screen opened again shows what the server now holds
        Activity again = AppRun.start(settings.getIntent());
        EditText emailAgain = again.findViewById(R.id.textEmail);
        AppRun.waitUntil(() -> emailAgain.getText().length() > 0);
        assertEquals(changed, emailAgain.getText().toString());
        // The switch was toggled before saving, so it now reads on, while e-bill stays selected.
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch11)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.ebill_option)).isChecked());
    }

    @Test
    public void eBillEmailEmptyOrMalformedIsRefused() {
        Activity settings = eBillSettings();
        EditText email = settings.findViewById(R.id.textEmail);
        AppRun.waitUntil(() -> email.getText().length() > 0);
        for (String bad : new String[] {"", "alex", "alex@", "alex example.com"}) {
            // Clearing toasts first stops the previous value's toast from satisfying this check;
            // the bad value labels any failure.
            ShadowToast.reset();
            email.setText(bad);
            settings.findViewById(R.id.saveButton).performClick();
            AppRun.waitUntil(() -> true);
            assertEquals(bad, "Enter Valid Email", ShadowToast.getTextOfLatestToast());
        }
        // print only needs no email: the field goes away
        ((RadioButton) settings.findViewById(R.id.print_only)).performClick();
        // The email field hides at once on the click, with no wait for the looper.
        assertEquals(View.GONE, settings.findViewById(R.id.emailView).getVisibility());
    }
}
