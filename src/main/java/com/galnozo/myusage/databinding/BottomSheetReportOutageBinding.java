/*
 * Binds the views of the bottom_sheet_report_outage layout to typed fields in one pass. inflate
 * builds the view tree without attaching it, adds it to the parent if asked, then hands it to
 * bind. bind looks up each required child by resource id in a fixed order and stops at the first
 * one not found. It turns that id into a resource name for a NullPointerException. When all
 * lookups succeed, the private constructor stores the views in final fields, so a binding object
 * never holds a null view.
 */
package com.galnozo.myusage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnozo.myusage.R;

/**
 * Each public field points at a view inside getRoot's tree. The fields are final and set once, so
 * callers reuse the same view objects for as long as they keep the binding.
 */
public final class BottomSheetReportOutageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final AppCompatButton submitButton;

  @NonNull
  public final EditText descriptionInput;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final Spinner outageTypeSpinner;

  @NonNull
  public final FrameLayout containerLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final View dividerView;

  @NonNull
  public final RecyclerView outageList;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null.
   */
  private BottomSheetReportOutageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeButton, @NonNull AppCompatButton submitButton,
      @NonNull EditText descriptionInput, @NonNull TextView addressText, @NonNull TextView dateText,
      @NonNull TextView timeText, @NonNull Spinner outageTypeSpinner,
      @NonNull FrameLayout containerLayout, @NonNull TextView errorText, @NonNull View dividerView,
      @NonNull RecyclerView outageList, @NonNull ConstraintLayout contentLayout,
      @NonNull ProgressBar progressBar, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.submitButton = submitButton;
    this.descriptionInput = descriptionInput;
    this.addressText = addressText;
    this.dateText = dateText;
    this.timeText = timeText;
    this.outageTypeSpinner = outageTypeSpinner;
    this.containerLayout = containerLayout;
    this.errorText = errorText;
    this.dividerView = dividerView;
    this.outageList = outageList;
    this.contentLayout = contentLayout;
    this.progressBar = progressBar;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetReportOutageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets the inflater use parent to build layout params for the root. Adding
    // the view is left to the next step, so the root is added at most once.
    View root = inflater.inflate(R.layout.bottom_sheet_report_outage, parent, false);
    // parent is nullable in the signature but is dereferenced here, so a caller passing true for
    // attachToParent must also pass a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any inflated tree whose root is a ConstraintLayout; any other root type makes the
   * cast below throw ClassCastException.
   */
  @NonNull
  public static BottomSheetReportOutageBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    // Each failed lookup breaks straight to the error code after this block, so reaching the
    // return means every view was found. For example, if date_text is absent, id still holds
    // R.id.date_text when the break fires, so the message names that id and the later lookups
    // never run.
    missingId: {
      id = R.id.close_button;
      // findChildViewById scans the root's children in order and returns the first descendant with
      // this id. It returns null when the root is not a ViewGroup, so a matching view must sit
      // below the root, not be the root itself.
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.submit_button;
      AppCompatButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.description_input;
      EditText descriptionInput = ViewBindings.findChildViewById(rootView, id);
      if (descriptionInput == null) {
        break missingId;
      }

      id = R.id.address_text;
      TextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.outage_type_spinner;
      Spinner outageTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (outageTypeSpinner == null) {
        break missingId;
      }

      id = R.id.container_layout;
      FrameLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.outage_list;
      RecyclerView outageList = ViewBindings.findChildViewById(rootView, id);
      if (outageList == null) {
        break missingId;
      }

      // contentLayout is the root itself rather than a looked-up child, so it cannot be missing
      // and no id is set before it. The cast throws ClassCastException if the root is another view
      // type.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast again and passed as rootView, so rootView and contentLayout refer to the
      // same object.
      return new BottomSheetReportOutageBinding((ConstraintLayout) rootView, closeButton,
          submitButton, descriptionInput, addressText, dateText, timeText, outageTypeSpinner,
          containerLayout, errorText, dividerView, outageList, contentLayout, progressBar,
          titleText);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, and throws Resources.NotFoundException instead if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
