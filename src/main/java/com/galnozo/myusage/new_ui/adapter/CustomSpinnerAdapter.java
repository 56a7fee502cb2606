/*
 * Adapts a list of AccountV3 entries for an account spinner. getDropDownView builds each dropdown
 * row with the account's name and its "#"-prefixed id. The name is tinted by whether it equals the
 * current text of selectedLabel, by the active theme, and then by the account's enabled flag. The
 * closed view from getView reuses a cached ViewHolder but hides both text views. It takes its
 * enabled state from the "ManageAccount" shared preferences, not from the account.
 */
package com.galnozo.myusage.new_ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnozo.myusage.R;
import com.galnozo.myusage.models.entity.AccountV3;
import com.galnozo.myusage.utils.DisplayUtil;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter {
  Context context;
  /**
   * Raw list whose elements are cast to AccountV3, so an element of any other type throws
   * ClassCastException in getDropDownView.
   */
  List accounts;
  String selectedName;
  TextView selectedLabel;
  View separatorView;
  Boolean enabled;

  public CustomSpinnerAdapter(Context context, List accounts, String selectedName,TextView selectedLabel) {

    super(context, R.layout.spinner_item, accounts);

    this.context = context;
    this.selectedName=selectedName;
    this.selectedLabel=selectedLabel;
    this.accounts = accounts;
  }

  @Override
  public int getCount() {
    // Counts the same list that was handed to the superclass constructor.
    return accounts.size();
  }

  public static class ViewHolder {
    TextView nameView;
    TextView accountIdView;
   }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflates a new row on every call and ignores convertView, so dropdown rows are never
    // recycled.
    View rowView = inflater.inflate(R.layout.spinner_item, null);
    TextView nameView = (TextView) rowView.findViewById(R.id.nameView);
    TextView accountIdView = (TextView) rowView.findViewById(R.id.numberView);
    // Kept in a field rather than a local, so after each call it refers to the separator of the
    // row built last.
    separatorView = rowView.findViewById(R.id.separatorView);

    // name
    String name = ((AccountV3) accounts.get(position)).getName();
    String accountId = ((AccountV3) accounts.get(position)).getAccountId();
    // Compares against the label's live text, not selectedName, so the highlight follows whatever
    // the label shows when the row is built. A null name throws NullPointerException here.
    if(name.equals((String) selectedLabel.getText())){
      if(DisplayUtil.isDarkThemeActive(context)) {
        nameView.setTextColor(context.getResources().getColor(R.color.white));
      }else{
        nameView.setTextColor(context.getResources().getColor(R.color.black));
      }
    }else{
      if(DisplayUtil.isDarkThemeActive(context)) {
        nameView.setTextColor(context.getResources().getColor(R.color.light_grey));
      }else{
        nameView.setTextColor(context.getResources().getColor(R.color.dark_grey));
      }
    }
    // hide separator if list has only one account
    if (accounts.size() == 1){
      separatorView.setVisibility(View.GONE);
    }
    // enabled
    enabled = ((AccountV3) accounts.get(position)).isEnabled();
    // Runs after the selection tint, so the disabled colour wins. For example, a selected but
    // disabled account in dark theme ends up darker_grey, not white.
    if (!enabled) {
      if(DisplayUtil.isDarkThemeActive(context)) {
        nameView.setTextColor(getContext().getResources().getColor(R.color.darker_grey));
        accountIdView.setTextColor(getContext().getResources().getColor(R.color.darker_grey));
      }else{
        nameView.setTextColor(getContext().getResources().getColor(R.color.grey));
        accountIdView.setTextColor(getContext().getResources().getColor(R.color.grey));
      }
    }
    nameView.setText(name);
    accountIdView.setText("#" + accountId);
    return rowView;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      LayoutInflater vi = LayoutInflater.from(context);
      convertView = vi.inflate(R.layout.spinner_item, parent, false);
      holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
      holder.accountIdView = (TextView) convertView.findViewById(R.id.numberView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // Both views are hidden on every call, so the closed spinner shows neither name nor id at any
    // position.
    holder.nameView.setVisibility(View.GONE);
    holder.accountIdView.setVisibility(View.GONE);

    SharedPreferences prefs = getContext().getSharedPreferences(
        "ManageAccount", Context.MODE_PRIVATE);
    // Defaults to true when the key is absent, so the grey tint applies only once false has been
    // stored under "accountEnabled".
    boolean enabled = prefs.getBoolean("accountEnabled", true);
    if (!enabled) {
      holder.nameView.setClickable(false);
      holder.nameView.setTextColor(getContext().getResources().getColor(R.color.grey));
    }

    return convertView;
  }
}
