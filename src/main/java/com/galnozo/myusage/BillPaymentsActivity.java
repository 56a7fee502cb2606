/*
 * Shows the bill summary for one account and its stored bill history, and opens a bill PDF once
 * the storage permission answer arrives. onCreate reads accountId and the tokens from the intent
 * and fills the balance, due date, estimate and charge views from the stored Account row.
 * loadBills then queries the local bill table and hands the rows to BillPaymentsListAdapter. The
 * activity is its own PDFListener, so setBillDetails must record pdfUrl and billPeriod before
 * onRequestPermissionsResult builds the file name from them and either opens a saved PDF or starts
 * DownloadPdfTask.
 */
package com.galnozo.myusage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.galnozo.myusage.adapter.BillPaymentsListAdapter;
import com.galnozo.myusage.base.BaseSubMenuActivity;
import com.galnozo.myusage.base.CurrencyFormatter;
import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.FileUtils;
import com.galnozo.myusage.ws.DownloadPdfTask;
import com.galnozo.myusage.ws.listener.PDFListener;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"deprecation", "unchecked"})
public class BillPaymentsActivity extends BaseSubMenuActivity implements PDFListener {
	
	protected BillPaymentsListAdapter billsAdapter;
	private ProgressDialog progressDialog;
	private ListView billsListView;
	// Raw list of bill rows for accountId, reversed from the DAO's order before it is shown.
	private List bills;
	private String accountId;
	private String authToken;
	private String pushToken;
	private String pdfUrl;
	private String billPeriod;
	// Set to true by parseAmount when either charge string is null or empty, and never reset in
	// this class. One missing amount therefore hides the whole current-charges and past-due
	// section.
	private boolean hideCharges = false;
	private Context context;
	// Points at this activity (set in onCreate). openPdf reports a missing PDF viewer through it,
	// and DownloadPdfTask is handed it.
	public PDFListener pdfListener;
	// Expected location of a previously saved PDF under external storage, rebuilt on every
	// permission result.
	private File pdfFile;

	// Only a permission result carrying this code is acted on; results with any other code are
	// ignored.
	private int storagePermissionRequestCode = 1;

	private void dismissProgress() {
		// Checking isShowing avoids dismissing a dialog that was never shown or is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// Returns 0.0 for a null or empty string instead of throwing, and flags the charges as hidden.
	// A non-numeric string still throws NumberFormatException. Example: "" gives 0.0 and
	// hideCharges true, while "12.5" gives 12.5.
	private double parseAmount(String amount) {
		double result = 0.0;
		if (amount != null && !amount.isEmpty()) {
			result = Double.parseDouble(amount);
		} else {
			hideCharges = true;
		}
		return result;
	}

	@Override
	public void showDriveInstallDialog() {
		// Html.fromHtml turns the anchor into a link span, which the movement method set below
		// makes tappable.
		final Spanned goolgeDriveMessage = Html.fromHtml(getResources().getString(R.string.google_drive)
				+ "<a href=\"https://play.google.com/store/apps/details?id=com.google.android.apps.docs&hl=en\">Google Drive</a>");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.google_drive_title));
		builder.setMessage(goolgeDriveMessage);
		builder.setCancelable(true);
		final Dialog errorDialog = builder.create();
		// A dialog is not shown for a finishing activity; the null check below then covers a
		// message view that cannot be found.
		if(!((Activity) context).isFinishing()) {
			errorDialog.show();
		}
		// The message view exists only once the dialog has been shown.
		TextView message = (TextView) errorDialog.findViewById(android.R.id.message);
		if (message != null) message.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void setBillDetails(String pdfUrl, String billPeriod) {
		this.pdfUrl = pdfUrl;
		this.billPeriod = billPeriod;
	}

	// Reads every bill row whose accountId column matches this activity's account. When none
	// match, the list view gets no adapter and stays empty.
	protected void loadBills() throws SQLException {
		databaseHelper = DatabaseHelper.getInstance(this);
		Dao dao;

		dao = databaseHelper.getBillsDao();
		QueryBuilder qb = dao.queryBuilder();
		qb.where().eq("accountId", accountId);
		setBills(dao.query(qb.prepare()));
		if (bills.size() > 0) {
			// Reverses the DAO's result order in place before display.
			Collections.reverse(bills);
			showBillsList();
		}
	}

	public void showBillsList() {
		// To dismiss the dialog
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// A new adapter replaces any earlier one each time this runs.
		billsAdapter = new BillPaymentsListAdapter(this, this, bills, this, accountId);
		billsListView = (ListView) findViewById(R.id.billHistory);
		billsListView.setAdapter(billsAdapter);

	}

	public void setBills(List result) {
		this.bills = result;
	}

	@Override
	public void openPdf(Context context, File file, String fileName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// From Android Q the PDF is looked up by file name through FileUtils rather than by
			// path. Older versions share the file through FileProvider, whose authority (package
			// name plus ".fileprovider") must match the provider declared for the app.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				intent.setDataAndType(FileUtils.findFileUri(fileName, context), "application/pdf");
			} else {
				intent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file), "application/pdf");
			}
			// setFlags replaces all flags, so the read grant has to be added after it. The grant
			// lets the external viewer open the content URI.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Thrown when no installed app handles application/pdf; the user is then offered the
			// install dialog.
			pdfListener.showDriveInstallDialog();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Marks the app as returned by a back press after the default back handling has run.
		MyUsageApp.markCameFromBackPress(BillPaymentsActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_payments);
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(null);
		DisplayUtil.applyTopPaddingInsets(toolbar);
		DisplayUtil.applyBottomPaddingInsets((ListView) findViewById(R.id.billHistory));

		// Dialog checks and openPdf calls later rely on context and pdfListener being set here.
		context = this;
		pdfListener = this;
		TextView billDueDate = (TextView) findViewById(R.id.billDue);
		TextView estimatedToDate = (TextView) findViewById(R.id.estimatedToDate);
		TextView estimatedRange = (TextView) findViewById(R.id.estimatedRange);
		TextView balance = (TextView) findViewById(R.id.balanceDue);
		Button eBillSettingsButton = (Button) findViewById(R.id.eBillSettings);
		RelativeLayout billsDues = (RelativeLayout) findViewById(R.id.billDues);
		TextView currentCharges = (TextView) findViewById(R.id.current_charges);
		TextView pastDue = (TextView) findViewById(R.id.pastDue);

		// These three extras are forwarded unchanged to EBillSettingsActivity.
		accountId = getIntent().getStringExtra("accountId");
		authToken = getIntent().getStringExtra("token");
		pushToken = getIntent().getStringExtra("pushToken");

		try {
			// Requires a stored Account for accountId. An empty result makes get(0) throw
			// IndexOutOfBoundsException, which the SQLException handler below does not catch.
			Account account = databaseHelper.getAccountDao().queryForEq("accountId", accountId).get(0);
			// Set on the in-memory Account just before the eBill check further down, so the
			// settings button is shown whenever the getter returns the value set here.
			account.seteBillScreenEnabled(true);
			Double cisBalance = Double.parseDouble(account.getCisBalance());
			Double dEstBillToDate = Double.parseDouble(account.getEstBillToDate());
			balance.setText(CurrencyFormatter.dollarFormat.format(cisBalance));
			// A missing value in either of these sets hideCharges, which decides below whether the
			// dues section is visible.
			Double cisCurrentCharges = parseAmount(account.getCisCurrentCharges());
			Double cisPastDue = parseAmount(account.getCisPastDue());
			String formattedDate = null;
			DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");
			try {
				// A due date that fails to parse is only logged. formattedDate then stays null and
				// the due-date text is left as laid out.
				formattedDate = targetFormat.format(originalFormat.parse(account.getBillDueDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if(formattedDate != null) {
				billDueDate.setText(getResources().getString(R.string.bill_due) + formattedDate);
			}

			if(account.getEstBillToDate() != null) {
				estimatedToDate.setText(CurrencyFormatter.dollarFormat.format(dEstBillToDate));
			}

			// Only the low bound is null-checked, and both bounds are rounded to whole dollars.
			// Example: low "84.4" and high "120.5" show "$ 84 - $ 121".
			if(account.getEstBillLow() != null) {
				float dEstBillLow = Float.parseFloat(account.getEstBillLow());
				float dEstBillHigh = Float.parseFloat(account.getEstBillHigh());
				estimatedRange.setText("$ " + Math.round(dEstBillLow) + " - $ " + Math.round(dEstBillHigh));
			}

			if(account.geteBillScreenEnabled()) {
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

				eBillSettingsButton.setVisibility(View.VISIBLE);
				eBillSettingsButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getApplicationContext(), EBillSettingsActivity.class);
						intent.putExtra("accountId", accountId);
						intent.putExtra("token", authToken);
						intent.putExtra("pushToken",pushToken);
						startActivity(intent);
					}
				});
			}
			
			// hide no estimation section when there is no currentCharges & past Due
			if (!hideCharges) {
				// show estimation section
				billsDues.setVisibility(View.VISIBLE);
				currentCharges.setText(CurrencyFormatter.dollarFormat.format(cisCurrentCharges));
				pastDue.setText(CurrencyFormatter.dollarFormat.format(cisPastDue));
			} else {
				billsDues.setVisibility(View.GONE);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Bills are loaded even when the summary above failed with SQLException, because this is a
		// separate try.
		try {
			loadBills();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// To dismiss the dialog
		dismissProgress();
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The path and file name both follow billPeriod_accountId.pdf, so setBillDetails must
		// already have run for the name to match the bill.
		pdfFile = new File(Environment.getExternalStorageDirectory() + "/MyUsageBill/" + billPeriod + "_" + accountId + ".pdf");
		File pdfFolder = new File(Environment.getExternalStorageDirectory() + "/MyUsageBill");
		String fileName = billPeriod + "_" + accountId + ".pdf";
        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// On Q or later, a file at the legacy path causes the whole MyUsageBill folder to
				// be deleted. The bill is then opened by name through FileUtils if possible, or
				// downloaded again. Before Q the existing file is opened directly.
				if(pdfFile.exists()){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
						FileUtils.deleteRecursive(pdfFolder);
						if(FileUtils.canOpenFile(fileName, context)){
							openPdf(context, pdfFile, fileName);
						} else {
							new DownloadPdfTask(context, pdfUrl, billPeriod, accountId, pdfListener);
						}
					} else {
						openPdf(context, pdfFile, fileName);
					}
				} else if(FileUtils.canOpenFile(fileName, context)){
					openPdf(context, pdfFile, fileName);
				} else {
					new DownloadPdfTask(this, pdfUrl, billPeriod, accountId, pdfListener);
				}
            } else {
				// A denial, or an empty result from an interrupted request, only shows a short
				// toast.
				Toast.makeText(this, context.getResources().getString(R.string.perms_error), Toast.LENGTH_SHORT).show();
			}
        }
    }
}
