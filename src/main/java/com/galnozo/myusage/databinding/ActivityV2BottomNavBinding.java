/*
 * Binds activity_v2_bottom_nav, whose ten required children include an account Spinner, a
 * BottomNavigationViewEx, a FragmentContainerView and a Toolbar. inflate builds the tree and
 * passes its root to bind, which resolves the children in order and constructs the binding only if
 * every one is present. Otherwise it throws a NullPointerException naming the first missing ID.
 * Several fields are bound to IDs with other names, so renaming a field or an ID must be done with
 * the lookups in mind.
 */
package com.galnozo.myusage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnozo.myusage.R;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

public final class ActivityV2BottomNavBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the ID account_spinner, which is written in snake case unlike the other IDs in this
   * layout.
   */
  @NonNull
  public final Spinner accountSpinner;

  @NonNull
  public final BottomNavigationViewEx bottomNavigation;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Looked up by the ID firstHeaderText, not firstLabelText.
   */
  @NonNull
  public final TextView firstLabelText;

  /**
   * Looked up by the ID secondHeaderText.
   */
  @NonNull
  public final TextView secondLabelText;

  /**
   * Private, so instances come only from bind after all ten lookups have returned non-null views.
   */
  private ActivityV2BottomNavBinding(@NonNull ConstraintLayout rootView,
      @NonNull Spinner accountSpinner, @NonNull BottomNavigationViewEx bottomNavigation,
      @NonNull Button actionButton, @NonNull LinearLayout headerLayout,
      @NonNull ImageView firstIcon, @NonNull FragmentContainerView fragmentContainer,
      @NonNull ImageView secondIcon, @NonNull Toolbar toolbar, @NonNull TextView firstLabelText,
      @NonNull TextView secondLabelText) {
    this.rootView = rootView;
    this.accountSpinner = accountSpinner;
    this.bottomNavigation = bottomNavigation;
    this.actionButton = actionButton;
    this.headerLayout = headerLayout;
    this.firstIcon = firstIcon;
    this.fragmentContainer = fragmentContainer;
    this.secondIcon = secondIcon;
    this.toolbar = toolbar;
    this.firstLabelText = firstLabelText;
    this.secondLabelText = secondLabelText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityV2BottomNavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityV2BottomNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns this layout's root, and the parent, when
    // given, only supplies its layout parameters.
    View root = inflater.inflate(R.layout.activity_v2_bottom_nav, parent, false);
    // A true flag with a null parent throws on addView, so a parent is required whenever
    // attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityV2BottomNavBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as an early exit: any null lookup breaks out, leaving id set to the
    // view that was missing.
    missingId: {
      id = R.id.account_spinner;
      Spinner accountSpinner = ViewBindings.findChildViewById(rootView, id);
      if (accountSpinner == null) {
        break missingId;
      }

      id = R.id.bottomNavigation;
      BottomNavigationViewEx bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.firstIcon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      // If this container is absent, binding stops here and secondIcon and the later views are
      // never looked up.
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.secondIcon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.firstHeaderText;
      TextView firstLabelText = ViewBindings.findChildViewById(rootView, id);
      if (firstLabelText == null) {
        break missingId;
      }

      id = R.id.secondHeaderText;
      TextView secondLabelText = ViewBindings.findChildViewById(rootView, id);
      if (secondLabelText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout whose top view has another type fails
      // with ClassCastException here.
      return new ActivityV2BottomNavBinding((ConstraintLayout) rootView, accountSpinner,
          bottomNavigation, actionButton, headerLayout, firstIcon, fragmentContainer, secondIcon,
          toolbar, firstLabelText, secondLabelText);
    }
    // Resolves the failing int ID to its resource name, for example package:id/account_spinner,
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
