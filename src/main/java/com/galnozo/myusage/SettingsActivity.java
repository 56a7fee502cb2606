/*
 * Shows a settings screen where tapping the theme row opens a single-choice dialog. Picking an
 * option sets AppCompat's default night mode and records the choice through DisplayUtil.
 * updateThemeLabel then reads the night mode back to refresh the row's subtitle and the index the
 * dialog preselects. The option array built in onCreate must exist before updateThemeLabel runs,
 * because the label and the dialog index into it by position. The device-name field is filled with
 * a manufacturer-and-model string, and touching the main layout hides the soft keyboard.
 */
package com.galnozo.myusage;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.galnozo.myusage.utils.DisplayUtil;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class SettingsActivity extends AppCompatActivity implements View.OnTouchListener {

    LinearLayout themeRow;
    TextView currentThemeText;
    /**
     * Position 0 is system, 1 is light and 2 is dark; these positions must match the switch cases
     * in onThemeSelected and the checks in updateThemeLabel.
     */
    String[] themeOptions;
    /**
     * Only updateThemeLabel writes this; if the night mode is none of the three handled modes, it
     * keeps its previous value (0 on first use).
     */
    int selectedThemeIndex;

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character unchanged, e.g. "acme x1" becomes "Acme X1"; null or empty input is returned as
     * given.
     */
    private static String capitalizeWords(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        final char[] chars = value.toCharArray();
        StringBuilder result = new StringBuilder();
        boolean startOfWord = true;
        for (char currentChar : chars) {
            // The flag stays set across leading non-letters, so the first letter after them is
            // still capitalised: "2nd" becomes "2Nd".
            if (startOfWord && Character.isLetter(currentChar)) {
                result.append(Character.toUpperCase(currentChar));
                startOfWord = false;
            } else {
                if (Character.isWhitespace(currentChar)) {
                    startOfWord = true;
                }
                result.append(currentChar);
            }
        }
        return result.toString();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive; when the model already starts with the manufacturer, only
        // the model is shown, otherwise e.g. "acme" and "X1" give "Acme X1" with the model left
        // uncapitalised.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    private void onThemeRowClicked(View view) {
        showThemeDialog();
    }

    /**
     * which is the tapped item's index; 0 clears the stored display mode so the system decides,
     * while 1 and 2 store an explicit dark flag that SplashActivity.applyNightMode later
     * reapplies; an index outside 0..2 throws before the label refresh.
     */
    private void onThemeSelected(DialogInterface dialog, int which) {
        switch (which) {
            case 0 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                DisplayUtil.clearDisplayMode(SettingsActivity.this);
                dialog.dismiss();
            }
            case 1 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                DisplayUtil.setDarkMode(SettingsActivity.this, false);
                dialog.dismiss();
            }
            case 2 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                DisplayUtil.setDarkMode(SettingsActivity.this, true);
                dialog.dismiss();
            }
            default -> throw new IllegalStateException("Unexpected value: " + which);
        }
        // Re-reads the mode just set so the label and the next dialog's preselected item match the
        // choice.
        updateThemeLabel();
    }

    private static void onThemeDialogCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showThemeDialog() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        dialog.setTitle(getString(R.string.label_theme));
        // A tap applies the theme immediately; the dialog has no confirm button, only cancel.
        dialog.setSingleChoiceItems(themeOptions, selectedThemeIndex, this::onThemeSelected);
        dialog.setNegativeButton(getString(R.string.label_cancel), SettingsActivity::onThemeDialogCancelled);
        dialog.show();
    }

    public void updateThemeLabel() {
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            currentThemeText.setText(themeOptions[0]);
            selectedThemeIndex = 0;
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            currentThemeText.setText(themeOptions[1]);
            selectedThemeIndex = 1;
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            currentThemeText.setText(themeOptions[2]);
            selectedThemeIndex = 2;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MyUsageApp.markCameFromBackPress(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Clears the action bar title so the toolbar shows no title text.
        actionBar.setTitle(null);
        DisplayUtil.applyTopPaddingInsets(toolbar);
        themeOptions = new String[]{getResources().getString(R.string.label_use_system_settings), getResources().getString(R.string.label_use_light_theme), getResources().getString(R.string.label_use_dark_theme)};
        LinearLayout mainDiv = findViewById(R.id.settings_div);
        themeRow = findViewById(R.id.row_theme);
        currentThemeText = findViewById(R.id.settings_row_theme_sub_text);
        mainDiv.setOnTouchListener(this);
        // Must run after themeOptions and currentThemeText are assigned, since it indexes the
        // array and writes to the view.
        updateThemeLabel();
        EditText t = findViewById(R.id.settings_edit_device_name);
        t.setText(getDeviceName());
        themeRow.setOnClickListener(this::onThemeRowClicked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the label on return, in case the night mode changed while this screen was in
        // the background.
        updateThemeLabel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return true;
    }

}
