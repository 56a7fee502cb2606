/*
 * Lets the user report an outage on one of the account's meters, with an optional description and
 * photo. onCreate registers the camera and gallery launchers, observes the view model's outage
 * result and calls loadMeters. loadMeters builds parallel lists of meter labels and ids from the
 * local database, moves an electric meter to the front, and records for each meter whether the
 * photo and description section is shown. reportOutage shows a non-cancellable progress dialog,
 * reads the login token and sends the selected PAMS meter id, the description and a Base64 JPEG of
 * the photo. A Success result saves a local outage row and closes the screen, and invalid-token or
 * connection errors close the dialog and show a toast.
 */
package com.galnozo.myusage;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.adapter.MeterListAdapter;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.data.network.OutageApi;
import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.Login;
import com.galnozo.myusage.models.Meter;
import com.galnozo.myusage.models.Outage;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.utils.DisplayUtil;

import dagger.hilt.android.AndroidEntryPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@AndroidEntryPoint
public class ReportOutageActivity extends Hilt_ReportOutageActivity
    implements View.OnTouchListener {

  /**
   * Holds the PAMS meter id looked up from the chosen meter's display id, not the display id
   * itself; it stays null until loadMeters or a list click finds one.
   */
  protected Long selectedMeterId;
  protected TextView photoNote;
  protected TextView photoLabel;
  protected ImageView outageImageView;
  protected Button submitButton;
  /**
   * meterDescriptions and meterIds are parallel: entry i in one belongs to entry i in the other.
   * The swap in loadMeters moves both lists together so a list position still picks the right id.
   */
  protected ArrayList meterDescriptions;
  String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
  ArrayList meterIds;
  Bitmap bitmap = null;
  /**
   * Keyed by the PAMS meter id as a string, with "true" or "false" as text; the value decides
   * whether the photo section is shown for that meter.
   */
  Map meterPowerStatusMap;
  private AccountV3ViewModel accountViewModel;
  private LinearLayout rootLayout;
  private EditText descriptionEditText;
  private Context ctx;
  private ActivityResultLauncher cameraLauncher;
  private ActivityResultLauncher galleryLauncher;
  private ProgressDialog progressDialog;

  /**
   * Called from onDestroy so a dialog still showing does not outlive its activity window.
   */
  private void dismissProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  private void launchGalleryPicker() {
    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    // Adds the read grant so the picking app's content URI can be opened through the content
    // resolver in onGalleryResult.
    photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    galleryLauncher.launch(photoPickerIntent);
  }

  private void launchCamera() {
    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Launches only when an app can handle the capture intent; otherwise the tap does nothing.
    if (cameraIntent.resolveActivity(ctx.getPackageManager()) != null) {
      cameraLauncher.launch(cameraIntent);
    }
  }

  /**
   * Returns true when every listed permission is granted, and also when the context or the array
   * is null or the array is empty.
   */
  public static boolean hasPermissions(Context context, String... permissions) {
    if (context != null && permissions != null) {
      for (String permission : permissions) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ctx = this;
    setContentView(R.layout.outage_report_activity);

    outageImageView = findViewById(R.id.iv_img);
    submitButton = findViewById(R.id.btn_submit);
    photoLabel = findViewById(R.id.label_photo);
    photoNote = findViewById(R.id.note_photo);
    outageImageView.setClickable(true);
    meterPowerStatusMap = new HashMap<String, String>();
    descriptionEditText = findViewById(R.id.et_outage_description);

    ListView metersListView = findViewById(R.id.list_meters);
    metersListView.setVisibility(View.GONE);

    rootLayout = findViewById(R.id.main_layout);
    rootLayout.setOnTouchListener(this);

    accountViewModel =
        new ViewModelProvider(this).get(AccountV3ViewModel.class);

    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle(null);

    // Launchers must be registered while onCreate runs, before the activity is started, which is
    // why this happens here and not on first use.
    observeAccount();
    registerActivityLaunchers();
    DisplayUtil.applyTopPaddingInsets(toolbar);

    setupImagePicker();
    // Runs last because it writes to the meter button and the photo views found above.
    loadMeters();
  }

  private void registerActivityLaunchers() {
    galleryLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> onGalleryResult(result));

    cameraLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> onCameraResult(result));
  }

  /**
   * Any other NetworkResult subtype is ignored here and leaves the progress dialog as it is.
   */
  private void handleNetworkResult(NetworkResult result) {
    if (result instanceof NetworkResult.Success) {
      saveOutage();
    } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
      showInvalidTokenError();
    } else if (result instanceof NetworkResult.ConnectionError
        || result instanceof NetworkResult.Error) {
      showConnectionError();
    }
  }

  private void onGalleryResult(ActivityResult result) {
    // A cancelled pick leaves the current bitmap and image unchanged.
    if (result.getResultCode() == RESULT_OK) {
      Intent data = result.getData();
      Objects.requireNonNull(data);
      // If getBitmap throws, the error is logged and the previous bitmap and image stay in place.
      final Uri imageUri = data.getData();

      try {
        bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), imageUri);
        outageImageView.setImageBitmap(bitmap);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private void onCameraResult(ActivityResult result) {
    if (result.getResultCode() == RESULT_OK) {
      Intent data = result.getData();
      Objects.requireNonNull(data);
      Bundle extras = data.getExtras();
      Objects.requireNonNull(extras);
      // Without an output URI, the capture app returns only a small thumbnail Bitmap under "data".
      Bitmap imageBitmap = (Bitmap) extras.get("data");

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // PNG is lossless, so the quality of 50 is ignored; the compress and decode round trip
      // yields a separate copy of the thumbnail.
      imageBitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
      byte[] byteArray = baos.toByteArray();
      bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
      outageImageView.setImageBitmap(bitmap);
    }
  }

  /**
   * Scans all meters of the account and keeps the last one whose display id matches; it returns
   * null when none match or the query throws.
   */
  private Long findPamsMeterId(String meterId) {
    Long pamsMeterId = null;

    try {
      List<Meter> accountMeters = databaseHelper.getMeterDao()
          .queryForEq("accountId", accountId);
      for (Meter meter : accountMeters) {
        if (meter.getMeterId().equals(meterId)) {
          pamsMeterId = meter.getPAMSMeterId();
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return pamsMeterId;
  }

  public String encodeBitmap(Bitmap bitmap) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Quality 50 JPEG; Base64.DEFAULT wraps its output with line breaks, and that text is what the
    // request carries.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
    byte[] b = baos.toByteArray();
    String encImage = Base64.encodeToString(b, Base64.DEFAULT);

    return encImage;
  }

  /**
   * This and showInvalidTokenError both dismiss the progress dialog first so the screen is usable
   * again after the toast.
   */
  public void showConnectionError() {
    if (this.progressDialog != null && this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }

    Toast.makeText(this, getString(R.string.m_connection_error), Toast.LENGTH_SHORT).show();
  }

  public void showInvalidTokenError() {
    if (this.progressDialog != null && this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }

    Toast.makeText(this, getString(R.string.m_invalid_token_try_again), Toast.LENGTH_SHORT).show();
  }

  /**
   * The local outage row records only the report time and account. If the insert throws, the
   * error is logged and the report is still confirmed, since the server has accepted it.
   */
  public void saveOutage() {
    if (this.progressDialog != null && this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
    }

    Outage outage = new Outage();
    outage.setReportDate(Calendar.getInstance().getTime());
    outage.setAccountId(accountId);

    try {
      databaseHelper.getOutageDao().create(outage);
    } catch (SQLException e) {
      e.printStackTrace();
    }

    Toast.makeText(this, getString(R.string.m_successfully_submitted_outage), Toast.LENGTH_SHORT)
        .show();

    finish();
  }

  public void loadMeters() {
    meterDescriptions = new ArrayList<String>();

    Account account = null;
    try {
      // The account stays null when no row matches or the query throws, and then all three service
      // flags below stay false.
      if (databaseHelper.getAccountDao().queryForEq("accountId", this.accountId).size() > 0) {
        account =
            databaseHelper.getAccountDao().queryForEq("accountId", this.accountId)
                .get(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    boolean showElectricMeters = false;
    boolean showWaterMeters = false;
    boolean showGasMeters = false;

    // Each service has its own account flag: electric uses getOutageElectricExtraInfo, water uses
    // getOutageWaterSelect and gas uses getOutageGasSelect.
    if (account != null && account.getOutageElectricExtraInfo()) {
      showElectricMeters = true;
    }

    if (account != null && account.getOutageWaterSelect()) {
      showWaterMeters = true;
    }

    if (account != null && account.getOutageGasSelect()) {
      showGasMeters = true;
    }

    try {
      this.meterIds = new ArrayList<String>();

      List<Meter> accountMeters = databaseHelper.getMeterDao()
          .queryForEq("accountId", accountId);
      // Electric and Water meters are always listed and their flag only sets the photo flag, while
      // Gas meters are listed only when the gas flag is set; other services are skipped. For
      // example, Electric E1 and Gas G1 with the gas flag off list only E1.
      for (Meter meter : accountMeters) {
        if (meter.getService().equals("Electric")) {
          meterDescriptions.add(meter.getService() + " Meter Id: " + meter.getMeterId());
          meterIds.add(meter.getMeterId());

          if (showElectricMeters) {
            meterPowerStatusMap.put(meter.getPAMSMeterId().toString(), "true");
          } else {
            meterPowerStatusMap.put(meter.getPAMSMeterId().toString(), "false");
          }

        } else if (meter.getService().equals("Water")) {
          meterDescriptions.add(meter.getService() + " Meter Id: " + meter.getMeterId());
          meterIds.add(meter.getMeterId());
          if (showWaterMeters) {
            meterPowerStatusMap.put(meter.getPAMSMeterId().toString(), "true");
          } else {
            meterPowerStatusMap.put(meter.getPAMSMeterId().toString(), "false");
          }
        } else if (meter.getService().equals("Gas")) {
          if (showGasMeters) {
            meterDescriptions.add(meter.getService() + " Meter Id: " + meter.getMeterId());
            meterIds.add(meter.getMeterId());

            if (showGasMeters) {
              meterPowerStatusMap.put(meter.getPAMSMeterId().toString(), "true");
            } else {
              meterPowerStatusMap.put(meter.getPAMSMeterId().toString(), "false");
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // TODO: is this safe to error out here? If the above catches an exception then
      // you wont have any meter ids or descriptions to show.
    }
    // set electric meters to first position of array
    int idx = 0;
    // Only the first electric entry moves to index 0, swapping places with the entry that was
    // there. For example, [Water W1, Gas G1, Electric E1] stops at index 2 and becomes [Electric
    // E1, Gas G1, Water W1].
    for (String meterDesc : (ArrayList<String>) meterDescriptions) {
      if (meterDesc.contains("Electric")) {
        Collections.swap(meterDescriptions, idx, 0);
        Collections.swap(meterIds, idx, 0);
        break;
      } else {
        idx++;
      }
    }

    // With an empty list, selectedMeterId keeps its current value and the meter button text is not
    // set.
    if (this.meterIds.size() > 0) {
      selectedMeterId = findPamsMeterId((String) this.meterIds.get(0));
      setMeterButtonText((String) this.meterDescriptions.get(0));
    }

    // Boolean.valueOf turns a missing map entry into false, so a meter without a stored flag hides
    // the photo section.
    setPhotoSectionVisible(selectedMeterId != null
        && Boolean.valueOf((String) this.meterPowerStatusMap.get(selectedMeterId.toString())));
  }

  public void observeAccount() {
    accountViewModel.getOutageV2Data()
        .observe(this, result -> handleNetworkResult(result));
  }

  protected void setupImagePicker() {
    outageImageView.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        if (v == outageImageView) {
          // The order of the items fixes the indexes checked below: 0 is gallery and 1 is camera.
          final CharSequence[] items = {getString(R.string.b_gallery),
              getString(R.string.b_camera)};

          AlertDialog.Builder builder = new AlertDialog.Builder(ReportOutageActivity.this);
          builder.setTitle(getString(R.string.m_choose_from));
          builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (which == 0) {
                launchGalleryPicker();
              } else if (which == 1) {
                if (!hasPermissions(ctx.getApplicationContext(), cameraPermissions)) {
                  // Request code 2 is the one onRequestPermissionsResult matches; the camera
                  // launches from there once the user grants access.
                  ActivityCompat.requestPermissions(ReportOutageActivity.this, cameraPermissions, 2);
                } else {
                  launchCamera();
                }
              }
            }
          });

          AlertDialog alertDialog = builder.create();
          alertDialog.show();
        }
      }});
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    dismissProgressDialog();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      case 2: {
        // Only the first result is checked because exactly one permission is requested with this
        // code.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          launchCamera();
        } else {
          Toast.makeText(this, R.string.m_permissions_for_camera_required, Toast.LENGTH_SHORT)
              .show();
        }
        return;
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Touches on the root layout hide the keyboard; returning true consumes them.
    InputMethodManager imm =
        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (getCurrentFocus() != null) {
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
    return true;
  }

  public void setMeterButtonText(String text) {
    Button meterButton = findViewById(R.id.cb_account);
    meterButton.setText(text);

    ListView lv = findViewById(R.id.list_meters);
    // Choosing a meter also collapses the meter list.
    lv.setVisibility(View.GONE);
  }

  public void setPhotoSectionVisible(boolean visible) {
    if (visible) {
      outageImageView.setVisibility(View.VISIBLE);
      descriptionEditText.setVisibility(View.VISIBLE);
      photoLabel.setVisibility(View.VISIBLE);
      photoNote.setVisibility(View.VISIBLE);
    } else {
      outageImageView.setVisibility(View.GONE);
      descriptionEditText.setVisibility(View.GONE);
      photoLabel.setVisibility(View.GONE);
      photoNote.setVisibility(View.GONE);
    }
  }

  public void reportOutage(View view) {
    String dialogTitle = getString(R.string.m_reporting_outage);
    // The dialog cannot be cancelled, so it stays until a handled network result or onDestroy
    // dismisses it.
    progressDialog = ProgressDialog.show(this, dialogTitle, "");
    progressDialog.setCancelable(false);

    Account account;
    try {
      // Only SQLException is caught here, and it is rethrown; get(0) on an empty query result
      // throws IndexOutOfBoundsException instead.
      account = databaseHelper.getAccountDao()
          .queryForEq("accountId", this.accountId).get(0);
      Login login = databaseHelper.getLoginDao()
          .queryForEq("accountLogin", account.getAccountLogin()).get(0);

      // With no photo chosen, an empty string is sent in place of the encoded image.
      accountViewModel.makeOutageV2Request(OutageApi.createParams(
          LoginActivity.getDeviceId(this),
          login.getToken(),
          String.valueOf(selectedMeterId),
          descriptionEditText.getText().toString(),
          this.bitmap != null ? encodeBitmap(this.bitmap) : ""), isTestMode());
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }

    return;
  }

  public boolean isTestMode() {
    // Test mode is off unless "enableTest" was stored as true.
    SharedPreferences settings = getSharedPreferences("MyUsage_isTestMode", MODE_PRIVATE);
    boolean isTestMode = settings.getBoolean("enableTest", false);

    return isTestMode;
  }

  public void showMetersList(View v) {
    ListView lv = findViewById(R.id.list_meters);

    // Each tap toggles the list with a slide animation and rebuilds its adapter from the current
    // meterDescriptions.
    if (lv.getVisibility() == View.GONE) {
      Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
          R.anim.slide_bottom_up);
      lv.startAnimation(bottomUp);
      lv.setVisibility(View.VISIBLE);
    } else {
      Animation topDown = AnimationUtils.loadAnimation(getApplicationContext(),
          R.anim.slide_top_down);
      lv.startAnimation(topDown);
      lv.setVisibility(View.GONE);
    }
    MeterListAdapter adapter = new MeterListAdapter(this, meterDescriptions);
    lv.setAdapter(adapter);

    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View linearLayout, int position, long id) {
        TextView meterName = linearLayout.findViewById(R.id.balance_amount);
        String meterNameText = meterName.getText().toString();
        setMeterButtonText(meterNameText);

        // The adapter is built from meterDescriptions, which runs parallel to meterIds, so the
        // clicked position selects the matching meter id.
        selectedMeterId = findPamsMeterId((String) meterIds.get(position));
        Boolean electricMeterType =
            Boolean.valueOf((String) meterPowerStatusMap.get(selectedMeterId.toString()));
        setPhotoSectionVisible(electricMeterType);
      }
    });
  }
}
