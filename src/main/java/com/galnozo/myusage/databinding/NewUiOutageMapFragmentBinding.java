/*
 * Binds the new_ui_outage_map_fragment layout: a FrameLayout root with text views for address,
 * crew, start, end and estimate, buttons for close, report and show/hide, and two linear layouts.
 * inflate builds the tree unattached, adds it to parent on request and calls bind. bind looks up
 * each required child by id in a fixed order and breaks out at the first null, so its id can be
 * named in a NullPointerException. The map container is the root itself, not a looked-up child.
 */
package com.galnozo.myusage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnozo.myusage.R;

public final class NewUiOutageMapFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final TextView crewText;

  @NonNull
  public final TextView startText;

  @NonNull
  public final TextView endText;

  @NonNull
  public final TextView estimateText;

  /**
   * Refers to the same FrameLayout as rootView, because bind fills both from one cast of the root.
   */
  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final Button reportButton;

  @NonNull
  public final LinearLayout legendLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout outageInfo;

  @NonNull
  public final ImageButton showHideButton;

  private NewUiOutageMapFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull TextView addressText, @NonNull TextView crewText, @NonNull TextView startText,
      @NonNull TextView endText, @NonNull TextView estimateText, @NonNull FrameLayout mapContainer,
      @NonNull ImageButton closeButton, @NonNull Button reportButton,
      @NonNull LinearLayout legendLayout, @NonNull TextView titleText,
      @NonNull LinearLayout outageInfo, @NonNull ImageButton showHideButton) {
    this.rootView = rootView;
    this.addressText = addressText;
    this.crewText = crewText;
    this.startText = startText;
    this.endText = endText;
    this.estimateText = estimateText;
    this.mapContainer = mapContainer;
    this.closeButton = closeButton;
    this.reportButton = reportButton;
    this.legendLayout = legendLayout;
    this.titleText = titleText;
    this.outageInfo = outageInfo;
    this.showHideButton = showHideButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewUiOutageMapFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.new_ui_outage_map_fragment, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewUiOutageMapFragmentBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    // Every lookup first stores its id, so the error names the first missing view in this order.
    // If crew_text is absent, id is R.id.crew_text at the break, and start_text through
    // show_hide_button are never looked up.
    missingId: {
      // Some fields drop a map_ prefix from their ids: addressText, closeButton and titleText come
      // from map_address_text, map_close_button and map_title_text.
      id = R.id.map_address_text;
      // findChildViewById scans the root's children in order and returns the first descendant with
      // this id. It returns null when the root is not a ViewGroup.
      TextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.crew_text;
      TextView crewText = ViewBindings.findChildViewById(rootView, id);
      if (crewText == null) {
        break missingId;
      }

      id = R.id.start_text;
      TextView startText = ViewBindings.findChildViewById(rootView, id);
      if (startText == null) {
        break missingId;
      }

      id = R.id.end_text;
      TextView endText = ViewBindings.findChildViewById(rootView, id);
      if (endText == null) {
        break missingId;
      }

      id = R.id.estimate_text;
      TextView estimateText = ViewBindings.findChildViewById(rootView, id);
      if (estimateText == null) {
        break missingId;
      }

      // No id is set here because the container is the root, so it can never be reported missing.
      // A root of another type throws ClassCastException.
      FrameLayout mapContainer = (FrameLayout) rootView;

      id = R.id.map_close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.report_button;
      Button reportButton = ViewBindings.findChildViewById(rootView, id);
      if (reportButton == null) {
        break missingId;
      }

      id = R.id.legend_layout;
      LinearLayout legendLayout = ViewBindings.findChildViewById(rootView, id);
      if (legendLayout == null) {
        break missingId;
      }

      id = R.id.map_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.outage_info;
      LinearLayout outageInfo = ViewBindings.findChildViewById(rootView, id);
      if (outageInfo == null) {
        break missingId;
      }

      id = R.id.show_hide_button;
      ImageButton showHideButton = ViewBindings.findChildViewById(rootView, id);
      if (showHideButton == null) {
        break missingId;
      }

      // The same root object is passed both as rootView and as mapContainer.
      return new NewUiOutageMapFragmentBinding((FrameLayout) rootView, addressText, crewText,
          startText, endText, estimateText, mapContainer, closeButton, reportButton, legendLayout,
          titleText, outageInfo, showHideButton);
    }
    // getResourceName can itself throw Resources.NotFoundException if these resources do not know
    // the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
