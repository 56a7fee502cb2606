/*
 * Lets a user pick a stored login or type one, sends the user name and password to the activation
 * view model, and turns the observed result into a message, a chooser or a saved activation. The
 * spinner reads the ORMLite login table into a map list that it shares with its adapter, and that
 * list is reloaded after each delete. When the fingerprint preference is on, sign-in goes through
 * the fingerprint dialog first. A saved activation is written to three preference files, the Room
 * activate table and the login table before the splash starts and this screen finishes.
 */
package com.galnozo.myusage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.data.repository.DeviceRepository;
import com.galnozo.myusage.databinding.ActivityLoginNewUiBinding;
import com.galnozo.myusage.models.Login;
import com.galnozo.myusage.models.db.AppDatabaseV3;
import com.galnozo.myusage.models.entity.Activate;
import com.galnozo.myusage.new_ui.FingerprintAuthenticationDialogFragment;
import com.galnozo.myusage.new_ui.UtilitySwitchDialogFragment;
import com.galnozo.myusage.new_ui.viewmodel.ActivateViewModel;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.ui.v2hybrid.data.repository.AccountSessionRepository;
import com.galnozo.myusage.utils.RemoteConfigUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import dagger.hilt.android.AndroidEntryPoint;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.inject.Inject;

/**
 * Sign-in screen. Activates a login, stores what the splash and the other screens read, then
 * hands over to the splash, which routes the stored login.
 */
@AndroidEntryPoint
public class LoginActivity extends Hilt_LoginActivity implements UtilitySwitchDialogFragment.OnUtilityClickListener {

    /**
     * Filled by Hilt injection. saveActivation resets it just before the splash is started.
     */
    @Inject
    AccountSessionRepository sessionRepository;

    private ActivityLoginNewUiBinding binding;
    private ActivateViewModel activateViewModel;
    private Dao loginDao;
    /**
     * Backing list for the spinner. The adapter receives this same instance, so the list is
     * cleared and refilled in place rather than replaced. Each map holds the single key
     * loginAccount.
     */
    private final ArrayList<HashMap<String, String>> logins = new ArrayList<>();
    private CustomLoginSpinnerAdapter loginAdapter;
    private ProgressDialog progressDialog;
    /**
     * Last successful activation response, kept so onUtilityClick can find the entry the user
     * picked from the chooser.
     */
    private List<Activate> activations;
    /**
     * Decided in completeLogin from the user name and written to the preferences when the
     * activation is saved, so the request and the save use the same value.
     */
    private boolean isTestMode;
    private int loginMode;

    /**
     * Builds a new DeviceRepository on each call and returns its device id.
     */
    public static String getDeviceId(Context context) {
        return new DeviceRepository(context).getDeviceId();
    }

    /**
     * Masks out the screen size bucket and counts large and extra-large screens as tablets. For
     * example, a normal phone screen (size 2) is below SCREENLAYOUT_SIZE_LARGE (3) and fails the
     * test.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Refills the spinner's list from the stored logins. The adapter also calls this each time it
     * reloads its rows.
     */
    public void onLoginListLoad() {
        // Cleared first so that a reload cannot duplicate rows. If the query fails, the list stays
        // empty and the spinner is hidden.
        logins.clear();
        try {
            // The DAO field is a raw type, so queryForAll yields plain objects and each row is
            // cast to Login.
            for (Object login : loginDao.queryForAll()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("loginAccount", ((Login) login).getAccountLogin());
                logins.add(map);
            }
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), "Error reading database", e);
        }
        binding.loginSpinner.setVisibility(logins.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Deletes by building a Login that carries only the account login at position. ORMLite's
     * delete matches rows by the id field, so this finds the row only when the account login is
     * that field. The list is reloaded before the adapter is notified, so the adapter sees the new
     * rows.
     */
    private void onDeleteLogin(int position, ArrayList<HashMap<String, String>> loginData) {
        Login login = new Login();
        login.setAccountLogin(loginData.get(position).get("loginAccount"));
        try {
            loginDao.delete(login);
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), "Unable to delete login", e);
        }
        onLoginListLoad();
        loginAdapter.notifyDataSetChanged();
    }

    /**
     * 1 while the fingerprint dialog guards a sign-in; the dialog then calls completeLogin.
     */
    public int getLoginMode() {
        return loginMode;
    }

    /**
     * Generates an AES key named keyName in the Android keystore for CBC with PKCS7 padding, and
     * the key is usable only after user authentication. The enrollment flag is applied only on API
     * 24 and later, where the builder method exists. Any keystore failure is rethrown as an
     * unchecked exception to the caller.
     */
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded before use. AndroidKeyStore reads no stream, hence null.
            keyStore.load(null);
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (GeneralSecurityException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void onLoginClick() {
        // Reads the TouchIdAuthentication flag from TouchIdPref, which is false when absent. With
        // the flag off, the request goes out at once.
        if (getSharedPreferences("TouchIdPref", MODE_PRIVATE).getBoolean("TouchIdAuthentication", false)) {
            loginMode = 1;
            new FingerprintAuthenticationDialogFragment().show(getFragmentManager(), "fingerprint");
        } else {
            completeLogin();
        }
    }

    /**
     * A user name that matches a dev environment's e-mail suffix signs in against that
     * environment in test mode.
     */
    public void completeLogin() {
        // Only the user name is trimmed; the password is sent exactly as typed. Test mode is
        // chosen here, before the request, because both the request and the later save depend on
        // it.
        String userName = binding.userName.getText().toString().trim();
        isTestMode = RemoteConfigUtils.applyEnvForEmail(this, userName);
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("UserName", userName);
        parameters.put("Password", binding.password.getText().toString());
        // The test API URL is passed with the flag on every request.
        activateViewModel.makeActivationRequest(parameters, isTestMode, Constants.testApiUrl);
    }

    /**
     * Loading shows a progress dialog and returns; every other result dismisses that dialog first.
     * A success body is parsed as a JSON list of activations. An empty list gives a not-found
     * message, more than one entry opens the chooser that answers through onUtilityClick, and
     * exactly one entry is saved at once. Any result type not matched below is reported as a
     * connection error.
     */
    private void onActivationResult(NetworkResult result) {
        if (result instanceof NetworkResult.Loading) {
            progressDialog = ProgressDialog.show(this, getString(R.string.loading_title), "");
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result instanceof NetworkResult.Success) {
            activations = new Gson().fromJson((String) result.getData(), new TypeToken<List<Activate>>() {
            }.getType());
            if (activations.isEmpty()) {
                Toast.makeText(this, R.string.account_not_found, Toast.LENGTH_LONG).show();
            } else if (activations.size() > 1) {
                UtilitySwitchDialogFragment.newInstance(getString(R.string.please_choose), activations)
                        .show(getFragmentManager(), "utility");
            } else {
                saveActivation(activations.get(0));
            }
        } else if (result instanceof NetworkResult.ActivationResetPassword) {
            Intent intent = new Intent(this, ChangePasswordSignUpActivity.class);
            intent.putExtra("ResetPassword", true);
            // In this branch the result message carries the reset URL rather than display text.
            intent.putExtra("resetPasswordURL", result.getMessage());
            startActivity(intent);
        } else if (result instanceof NetworkResult.ActivationError) {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUtilityClick(String publicKey, String activationToken, String utility) {
        for (Activate activate : activations) {
            if (activate.getActivationToken().equals(activationToken)) {
                saveActivation(activate);
                return;
            }
        }
    }

    /**
     * The Room row is replaced on one thread, so the delete runs before the insert.
     */
    private void saveActivation(Activate activate) {
        String loginId = activate.getLoginId();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the splash started below already reads these values. The activation token is stored
        // under both activationToken and token.
        getSharedPreferences("USER_ACTIVATE_PREF", MODE_PRIVATE).edit()
                .putString("loginId", loginId)
                .putString("stackUrl", activate.getStackUrl())
                .putString("activationToken", activate.getActivationToken())
                .putString("token", activate.getActivationToken())
                .putString("utilityCode", activate.getUtility())
                .putBoolean("isTestMode", isTestMode)
                .apply();
        // The test-mode flag is mirrored into two more preference files, each under its own key.
        getSharedPreferences("MyUsage_isTestMode", MODE_PRIVATE).edit().putBoolean("enableTest", isTestMode).apply();
        getSharedPreferences("USER_ACTIVATE_TEST_PREF", MODE_PRIVATE).edit().putBoolean("isTestMode", isTestMode).apply();
        AppDatabaseV3 database = AppDatabaseV3.Companion.getDatabase(this);
        // Room queries run off the main thread here. The thread is not awaited, so the splash can
        // start before the row is replaced.
        new Thread(() -> {
            database.activateDao().deleteActivateData(loginId);
            database.activateDao().insertActivateData(Collections.singletonList(activate));
        }).start();
        Login login = new Login();
        login.setAccountLogin(loginId);
        login.setToken(activate.getActivationToken());
        try {
            // createOrUpdate inserts the login, or updates the row with the same id and stores the
            // new token there. A failure is only logged, and sign-in still continues.
            loginDao.createOrUpdate(login);
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), "Unable to save login", e);
        }
        sessionRepository.reset();
        // finish() removes this screen, so Back from the splash does not return to it.
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * flow names a boolean extra, RegisterAccount or ForgotPasswordEmail as onCreate passes it.
     * The trimmed user name is sent along with it.
     */
    private void openChangePassword(String flow) {
        Intent intent = new Intent(this, ChangePasswordSignUpActivity.class);
        intent.putExtra(flow, true);
        intent.putExtra("username", binding.userName.getText().toString().trim());
        startActivity(intent);
    }

    /**
     * Selects the login a starter names (push logout, migration, migrated account) and shows the
     * message for an error flag. The EMU codes come from DisplayUtil.startLoginWithError.
     */
    private void handleExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        // Nested defaults pick the first key that is present and non-null: pushLogin, then
        // activeMigratedLogin, then accountLogin. For example, extras that hold only accountLogin
        // resolve to that value.
        String login = extras.getString("pushLogin", extras.getString("activeMigratedLogin", extras.getString("accountLogin")));
        // Needs the list already loaded by onLoginListLoad. If several rows match, the last one
        // wins, and a null login matches none. The selection lets the item listener copy the login
        // into the user name field.
        for (int i = 0; i < logins.size(); i++) {
            if (logins.get(i).get("loginAccount").equals(login)) {
                binding.loginSpinner.setSelection(i);
            }
        }
        // Only the first of these three flags that is set shows a message.
        if (extras.getBoolean("GetAccountConnectionError")) {
            Toast.makeText(this, R.string.account_connection_error, Toast.LENGTH_LONG).show();
        } else if (extras.getBoolean("DeviceConnectionError")) {
            Toast.makeText(this, R.string.msg_network_unavailable, Toast.LENGTH_LONG).show();
        } else if (extras.getBoolean("GetAccountNoAccountError")) {
            Toast.makeText(this, R.string.account_not_found, Toast.LENGTH_LONG).show();
        }
        // A key counts here by its presence, whatever its value. Each key that is
        // GetAccountTokenError or starts with EMU- shows its own session-expired toast, so two
        // such keys show the toast twice.
        for (String key : extras.keySet()) {
            if (key.equals("GetAccountTokenError") || key.startsWith("EMU-")) {
                Toast.makeText(this, R.string.your_session_has_expired_please_login_again, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginNewUiBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        MyUsageApp.setCurrentAccount("Login");
        // Stores the current display width in pixels in DeviceScreenWidth each time this screen is
        // created.
        getSharedPreferences("DeviceScreenWidth", MODE_PRIVATE).edit()
                .putInt("ScreenWidth", getResources().getDisplayMetrics().widthPixels).apply();
        activateViewModel = new ViewModelProvider(this).get(ActivateViewModel.class);
        // Registered before any request can be made, so no result is missed. With the activity as
        // owner, delivery stops once the activity is destroyed.
        activateViewModel.getActivationResult().observe(this, this::onActivationResult);
        try {
            // The DAO must be set before onLoginListLoad below. A failure here is only logged.
            loginDao = DatabaseHelper.getInstance(this).getLoginDao();
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), "Unable to read logins from database");
        }
        // The list is filled before the adapter is built, and the adapter keeps the same list
        // instance.
        onLoginListLoad();
        loginAdapter = new CustomLoginSpinnerAdapter(this, logins, binding.userName);
        loginAdapter.setDeleteIconClickListener(this::onDeleteLogin);
        binding.loginSpinner.setAdapter(loginAdapter);
        binding.loginSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row copies its login into the user name field.
                binding.userName.setText(logins.get(position).get("loginAccount"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        binding.loginButton.setOnClickListener(v -> onLoginClick());
        binding.registerText.setOnClickListener(v -> openChangePassword("RegisterAccount"));
        binding.forgotPasswordText.setOnClickListener(v -> openChangePassword("ForgotPasswordEmail"));
        // Runs last, once the spinner has its adapter and listener, so that a login named by the
        // starter can be selected.
        handleExtras(getIntent().getExtras());
    }
}
