/*
 * Shows utility names in spinner_circle_item rows, one per map in the list, read from the
 * "utilityName" key. getView inflates a fresh row on each call and ignores convertView.
 */
package com.galnozo.myusage.new_ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnozo.myusage.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UtilitySwitcherAdapter extends ArrayAdapter {

  Context context;
  ArrayList utilities;
  /**
   * Kept as a field rather than a local, so it holds only the view from the most recent getView
   * call.
   */
  private TextView nameView;

  public UtilitySwitcherAdapter(Context context, ArrayList utilities) {
    super(context, R.layout.spinner_circle_item, utilities);

    this.context = context;
    this.utilities = utilities;

  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View itemView = inflater.inflate(R.layout.spinner_circle_item, null);

    nameView = (TextView) itemView.findViewById(R.id.utilityNameView);
    // Each element must be a HashMap. A missing "utilityName" key yields null, and a non-String
    // value throws ClassCastException.
    String utilityName = (String) ((HashMap<String, Object>) utilities.get(position)).get("utilityName");

    nameView.setText(utilityName);
    return itemView;
  }
}
