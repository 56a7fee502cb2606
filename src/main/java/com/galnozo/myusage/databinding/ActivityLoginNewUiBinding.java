/*
 * Connects the activity_login_new_ui layout to typed fields for two EditText inputs, a Spinner, a
 * Button and two TextViews. inflate produces the view tree and hands its root to bind, which looks
 * up each child in a fixed order and calls the private constructor only when all are found. On the
 * first missing ID it throws a NullPointerException with the resource name, and a root that is not
 * a ConstraintLayout fails the cast.
 */
package com.galnozo.myusage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnozo.myusage.R;

/**
 * Binds activity_login_new_ui. All six child views are required. getRoot returns the same root on
 * every call.
 */
public final class ActivityLoginNewUiBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText userName;

  @NonNull
  public final EditText password;

  @NonNull
  public final Spinner loginSpinner;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final TextView registerText;

  @NonNull
  public final TextView forgotPasswordText;

  private ActivityLoginNewUiBinding(@NonNull ConstraintLayout rootView, @NonNull EditText userName,
      @NonNull EditText password, @NonNull Spinner loginSpinner, @NonNull Button loginButton,
      @NonNull TextView registerText, @NonNull TextView forgotPasswordText) {
    this.rootView = rootView;
    this.userName = userName;
    this.password = password;
    this.loginSpinner = loginSpinner;
    this.loginButton = loginButton;
    this.registerText = registerText;
    this.forgotPasswordText = forgotPasswordText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginNewUiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginNewUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the result is the layout root itself and the parent
    // only supplies layout parameters here.
    View root = inflater.inflate(R.layout.activity_login_new_ui, parent, false);
    // If attachToParent is true with a null parent, addView throws, so callers must pass a parent
    // in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginNewUiBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the failure path knows which ID was being searched when the
    // block was left.
    int id;
    // Order matters for error reporting: with both password and loginButton absent, the exception
    // names password because it is checked first.
    missingId: {
      id = R.id.userName;
      EditText userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.loginSpinner;
      Spinner loginSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loginSpinner == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.registerText;
      TextView registerText = ViewBindings.findChildViewById(rootView, id);
      if (registerText == null) {
        break missingId;
      }

      id = R.id.forgotPasswordText;
      TextView forgotPasswordText = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordText == null) {
        break missingId;
      }

      return new ActivityLoginNewUiBinding((ConstraintLayout) rootView, userName, password,
          loginSpinner, loginButton, registerText, forgotPasswordText);
    }
    // Converts the stored int ID into a name such as package:id/userName for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
