/*
 * Adapts MeterV3 entries for a meter spinner, inflating spinner_item_with_button for both the
 * closed view and the dropdown rows. getDropDownView labels each row's button with the meter id
 * and service type and sets a selection hint. getView caches the button in a ViewHolder tag and
 * returns the view without setting any text.
 */
package com.galnozo.myusage.new_ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.galnozo.myusage.R;
import com.galnozo.myusage.models.entity.MeterV3;

import java.util.List;

public class MeterSpinnerAdapter extends ArrayAdapter {
  
  Context context;
  List meters;
  
  public MeterSpinnerAdapter(Context context,List meters) {
    // Passes resource id 0 because both view methods inflate their own layout instead of relying
    // on the superclass's.
    super(context, 0, meters);
    this.context = context;
    this.meters = meters;
  }
  
  public static class ViewHolder {
    Button meterButton;
  }
  
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // A fresh row is inflated on each call; convertView is not reused in the dropdown.
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.spinner_item_with_button, null);
    Button meterView = (Button) rowView.findViewById(R.id.meterButton);
    
    // name
    meterView.setText(((MeterV3) meters.get(position)).getMeterId() + " "
        + ((MeterV3) meters.get(position)).getServiceType());
    meterView.setHint(R.string.hintSelectMeter);
    
    return rowView;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      LayoutInflater vi = LayoutInflater.from(context);
      convertView = vi.inflate(R.layout.spinner_item_with_button, parent, false);
      holder.meterButton = (Button) convertView.findViewById(R.id.meterButton);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    return convertView;
  }
}
