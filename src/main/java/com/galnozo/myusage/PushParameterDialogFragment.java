/*
 * Shows a bottom sheet where the user enters a value for one push-notification subscription
 * parameter and reports the outcome to the hosting activity. onAttach keeps the host as both the
 * context and the ButtonClickListener, and onViewCreated reads the PushSubscriptionParameters
 * stored under the "pn_parameters_sub" argument. The keyboard Done action, and the Done button
 * when the text is non-empty, pass the typed text and those same parameters to onParameterSet.
 * Clear calls onParameterReset, and every one of these paths then dismisses the sheet.
 * onCreateDialog builds a BottomSheetDialog that draws edge to edge and keeps its content clear of
 * the status bar, the keyboard and the navigation bar.
 */
package com.galnozo.myusage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.galnozo.myusage.models.PushSubscriptionParameters;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PushParameterDialogFragment extends BottomSheetDialogFragment {

    private EditText parameterEditText;
    /**
     * Host context captured in onAttach; showAlert casts it to Activity, so the host has to be an
     * Activity as well as a ButtonClickListener.
     */
    private Context activityContext;
    private String dialogTitle;
    private String dialogMessage;
    /**
     * Filled from the fragment arguments in onViewCreated and handed back unchanged with every
     * onParameterSet call.
     */
    PushSubscriptionParameters subscriptionParameters;

    private ButtonClickListener buttonClickListener;

    /**
     * No-op handler for the alert's OK button; an AlertDialog button already closes its dialog, so
     * nothing else needs doing.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {

    }

    /**
     * Sets no arguments; the caller must add a Bundle with a PushSubscriptionParameters under
     * "pn_parameters_sub" before showing, because onViewCreated dereferences it without a null
     * check.
     */
    public static PushParameterDialogFragment newInstance() {
        final PushParameterDialogFragment pushParameterDialogFragment = new PushParameterDialogFragment();

        return pushParameterDialogFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        activityContext = context;

        // Failing at attach time means the button handlers never run against a host that cannot
        // receive the callbacks.
        if (context instanceof ButtonClickListener) {
            buttonClickListener = (ButtonClickListener) context;
        } else {
            throw new RuntimeException(context + " must implement ButtonClickListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as PushParametersActivity; it is not attached to the container here
        // because the dialog adds the returned view itself.
        final View view = inflater.inflate(R.layout.activity_set_push_parameters, container, false);
        return view;
    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(activityContext.getResources().getString(R.string.b_ok), PushParameterDialogFragment::ignoreDialogClick);

        final AlertDialog alert = builder.create();
        // The alert is shown on the host activity rather than in the sheet, and only while that
        // activity is not finishing, because adding a window to a finishing activity can throw.
        if (!((Activity) activityContext).isFinishing()) {
            alert.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle extras = getArguments();
        // With no arguments the field keeps its value, which is null for a fresh instance, and the
        // title lookup below then throws.
        if (extras != null) {
            subscriptionParameters = (PushSubscriptionParameters) extras.getSerializable("pn_parameters_sub");
        }

        final TextView titleTextView = view.findViewById(R.id.parameterTitle);
        titleTextView.setText(subscriptionParameters.getSubDefinitionName());

        parameterEditText = view.findViewById(R.id.parameter_edit_value);

        final LinearLayout currencyLayout = view.findViewById(R.id.currency_layout);
        final TextView currencyMinMaxTextView = view.findViewById(R.id.currency_min_max_value);

        // The range row appears only for parameters that have a currency. For example, currency
        // "$", min 5 and max 100 produce the prompt text followed by "$ 5 - $ 100".
        if (subscriptionParameters.getParameterCurrency() != null) {
            currencyLayout.setVisibility(View.VISIBLE);

            final String minMaxText = getResources().getString(R.string.tv_enter_parameter_value) + subscriptionParameters.getParameterCurrency() + " " + subscriptionParameters.getParameterMinThreshold() + " - " + subscriptionParameters.getParameterCurrency() + " " + subscriptionParameters.getParameterMaxThreshold();
            currencyMinMaxTextView.setText(minMaxText);

        } else {
            currencyLayout.setVisibility(View.GONE);
        }

        // Resolved once here so the Done button handler can show the empty-value alert without
        // looking the strings up again.
        dialogTitle = activityContext.getString(R.string.m_app_name);
        dialogMessage = activityContext.getString(R.string.m_you_must_enter_a_param_value);

        final Button clearButton = view.findViewById(R.id.clear_btn);
        final Button doneButton = view.findViewById(R.id.done_btn);

        parameterEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Only the IME Done action is handled; returning false for any other action leaves it
            // to the EditText. This path has no empty check, so it can pass an empty string.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                this.buttonClickListener.onParameterSet(parameterEditText.getText().toString(), subscriptionParameters);
                dismiss();
                handled = true;
            }
            return handled;
        });

        clearButton.setOnClickListener(v -> {
            this.buttonClickListener.onParameterReset();
            dismiss();
        });

        doneButton.setOnClickListener(v -> {
            // Empty text shows the alert instead of calling back; the sheet is still dismissed
            // below in both cases.
            if (parameterEditText.getText().length() > 0) {
                this.buttonClickListener.onParameterSet(parameterEditText.getText().toString(), subscriptionParameters);
            } else {
                showAlert(dialogTitle, dialogMessage);
            }

            dismiss();
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The setup runs in onAttachedToWindow because the dialog window and the Material
        // container, coordinator and sheet views exist only once the dialog is attached.
        final BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), getTheme()) {
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                final Window window = getWindow();
                if (window != null) {
                    // Drawing behind the system bars means the insets listeners below must add the
                    // space for the bars and the keyboard themselves.
                    WindowCompat.setDecorFitsSystemWindows(window, false);
                    window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

                final View container = findViewById(com.google.android.material.R.id.container);
                if (container != null) {
                    container.setFitsSystemWindows(false);
                    final ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                    // The starting margin is captured once so each insets pass sets the margin to
                    // start plus status-bar height instead of adding to it again. For example, a
                    // start of 0 and a 24 px status bar give 24 on every pass.
                    final int initialContainerTopMargin = containerLayoutParams.topMargin;
                    ViewCompat.setOnApplyWindowInsetsListener(container,
                        (v, insets) -> {
                            containerLayoutParams.topMargin =
                                initialContainerTopMargin + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                            v.setLayoutParams(containerLayoutParams);
                            return insets;
                        });
                }

                final View coordinator = findViewById(com.google.android.material.R.id.coordinator);
                if (coordinator != null) {
                    coordinator.setFitsSystemWindows(false);
                }

                final View bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    ViewCompat.setOnApplyWindowInsetsListener(bottomSheet,
                        (v, insets) -> {
                            final Insets imeInsets =
                                insets.getInsets(WindowInsetsCompat.Type.ime());
                            final Insets systemBarInsets =
                                insets.getInsets(WindowInsetsCompat.Type.systemBars());
                            final Insets navigationBarInsets =
                                insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                            // True when the whole bottom system-bar inset comes from the
                            // navigation bar.
                            final boolean isTransientNavigationBar =
                                systemBarInsets.bottom == navigationBarInsets.bottom;
                            // The spacer height is the larger of the keyboard inset and, only when
                            // the flag is true, the system-bar inset. For example, keyboard 800
                            // and bars 48 give 800; keyboard hidden with bars 48 gives 48; a 48 px
                            // system-bar inset with a 0 px navigation bar gives 0.
                            final int consumedBottomInset =
                                Math.max(imeInsets.bottom,
                                    isTransientNavigationBar ? systemBarInsets.bottom : 0);
                            final View spaceView =
                                v.findViewById(R.id.keyboardInsetSpace);

                            // The spacer is looked up under the sheet, so a layout without
                            // keyboardInsetSpace simply gets no resizing.
                            if (spaceView != null) {
                                final ViewGroup.LayoutParams spaceLayoutParams =
                                    spaceView.getLayoutParams();
                                spaceLayoutParams.height = consumedBottomInset;
                                spaceView.setLayoutParams(spaceLayoutParams);
                            }

                            // The insets are returned whole, so child views still receive them.
                            return insets;
                        });
                }
            }
        };

        return dialog;
    }

    /**
     * Implemented by the host activity. onParameterSet receives the raw text, which is not checked
     * to be a number or to lie within the thresholds, together with the parameters from the
     * arguments.
     */
    public interface ButtonClickListener {
        void onParameterSet(String value, PushSubscriptionParameters subscriptionParameters);
        void onParameterReset();
    }
}
