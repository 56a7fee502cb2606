/*
 * Gives typed access to seven views of the fragment_outage layout, under a ConstraintLayout root.
 * inflate builds the tree unattached, adds it to parent when asked and calls bind. bind resolves
 * each required view by id in declaration order and stops at the first null result. That id is
 * turned into a resource name for a NullPointerException, so a returned binding always has every
 * field set.
 */
package com.galnozo.myusage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnozo.myusage.R;

public final class FragmentOutageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final RecyclerView outageList;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView statusText;

  private FragmentOutageBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull TextView titleText, @NonNull ImageView iconView, @NonNull LinearLayout emptyLayout,
      @NonNull RecyclerView outageList, @NonNull TextView dateText, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.button = button;
    this.titleText = titleText;
    this.iconView = iconView;
    this.emptyLayout = emptyLayout;
    this.outageList = outageList;
    this.dateText = dateText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOutageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_outage, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOutageBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    // id is overwritten before every lookup, so after a break it holds exactly the id that failed.
    // With button and outage_title_text present but icon_view absent, the error names icon_view.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // Field names do not all match their ids: titleText, outageList and dateText come from
      // outage_title_text, outage_history_list and outage_date_text.
      id = R.id.outage_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.outage_history_list;
      RecyclerView outageList = ViewBindings.findChildViewById(rootView, id);
      if (outageList == null) {
        break missingId;
      }

      id = R.id.outage_date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentOutageBinding((ConstraintLayout) rootView, button, titleText, iconView,
          emptyLayout, outageList, dateText, statusText);
    }
    // getResourceName throws Resources.NotFoundException rather than returning a name when id is
    // not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
