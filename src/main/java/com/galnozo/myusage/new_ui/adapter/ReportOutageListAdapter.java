/*
 * Lists OutageV3 reports for the outage history screen. Each row shows a fixed title plus the
 * report date, formatted once as a time of day and once as a long date. getView inflates
 * outage_history_list_item only when no recycled view is passed. It caches the three text views in
 * a ViewHolder stored as the view's tag, so recycled views skip the lookups.
 */
package com.galnozo.myusage.new_ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galnozo.myusage.R;
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.models.entity.OutageV3;
import com.galnozo.myusage.new_ui.OutageHistoryFragment;

import java.util.List;
import java.util.Objects;

public class ReportOutageListAdapter extends BaseAdapter{
  protected List reports;
  protected LayoutInflater inflater;
  protected Fragment fragment;

  public ReportOutageListAdapter(OutageHistoryFragment f, List reports){
    fragment = f;
    this.reports = reports;
    // Taken from the fragment's context at construction, so requireNonNull throws
    // NullPointerException if the fragment has no context yet.
    inflater = (LayoutInflater)Objects.requireNonNull(f.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  public static class ViewHolder{
    TextView titleView;
    TextView timeView;
    TextView dateView;
  }

  @Override
  public int getCount(){
    return reports.size();
  }

  @Override
  public Object getItem(int position){
    // Returns the position as an Integer, not the report, so a caller that needs the OutageV3 has
    // to index the list itself.
    return position;
  }

  @Override
  public long getItemId(int position){
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent){
    View viewer = convertView;
    ViewHolder reportItemViewHolder = null;

    //Try and load a reuseable view
    if(viewer == null){
      viewer = inflater.inflate(R.layout.outage_history_list_item, null);
      reportItemViewHolder = new ViewHolder();

      reportItemViewHolder.titleView = (TextView)viewer.findViewById(R.id.Title);
      reportItemViewHolder.timeView = (TextView)viewer.findViewById(R.id.Time);
      reportItemViewHolder.dateView = (TextView)viewer.findViewById(R.id.Date);

      viewer.setTag(reportItemViewHolder);
    }else{
      reportItemViewHolder = (ViewHolder)viewer.getTag();
    }
    //Get the elements for this view

    if(reports != null){
      // The title is the same string resource for every row; only the time and date vary.
      reportItemViewHolder.titleView.setText(R.string.outage_report_title);
      // Time and date both come from the same getReportDate value, passed through the two shared
      // DateFormatter formats.
      reportItemViewHolder.timeView.setText(DateFormatter.timeOfDayFormat.format(((OutageV3) reports.get(position)).getReportDate()));
      reportItemViewHolder.dateView.setText(DateFormatter.longDateFormat.format(((OutageV3) reports.get(position)).getReportDate()));
    }
    return viewer;
  }

}
