/*
 * Binds AccountV3 entries into manage_account_item rows, each with a name, a "#"-prefixed account
 * id and an enable switch. onCreateViewHolder inflates a row, and ViewHolder looks up and caches
 * its views once. onBindViewHolder fills those views for a position and sets the switch from the
 * account's enabled flag. It then attaches a listener that writes each toggle to the database
 * through DBWorkerAsync, keyed by that row's account id.
 */
package com.galnozo.myusage.new_ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnozo.myusage.R;
import com.galnozo.myusage.data.local.DBWorkerAsync;
import com.galnozo.myusage.models.entity.AccountV3;

import java.util.List;

public class ManageAccountListAdapter extends
RecyclerView.Adapter<ManageAccountListAdapter.ViewHolder>{

  private Context context;
  private List accounts;
  private Boolean enabled;

  public ManageAccountListAdapter() {

  }

  public ManageAccountListAdapter(Context context, List accounts) {
    this.context = context;
    this.accounts = accounts;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView nameText;
    TextView accountIdText;
    Switch enabledSwitch;

    public ViewHolder(View itemView){
      super(itemView);
      icon = (ImageView) itemView.findViewById(R.id.icon);
      nameText = (TextView) itemView.findViewById(R.id.nameView);
      accountIdText = (TextView) itemView.findViewById(R.id.numberView);
      enabledSwitch = (Switch) itemView.findViewById(R.id.enableSwitch);
    }
  }
  @Override
  public void onBindViewHolder(final ViewHolder viewHolder, int position) {
   // Final so that the switch listener created further down captures this row's id rather than a
   // later one.
   final String accountId;
    String name;
    //get name
    name = ((AccountV3) accounts.get(position)).getName();
    //get accountId
    accountId = ((AccountV3) accounts.get(position)).getAccountId();
    //set name
    viewHolder.nameText.setText(name);
    //set accountId
    viewHolder.accountIdText.setText(String.format("#%s", accountId));
    // disable switch if list has only one account
    if(accounts.size()==1) {
      // Locks the switch only when there is exactly one account, so that sole account cannot be
      // toggled from this list.
      viewHolder.enabledSwitch.setEnabled(false);
      viewHolder.enabledSwitch.setFocusable(false);
    }
    // Cleared before setChecked so that restoring a recycled row's state does not fire the
    // previous listener and write an enabled value for another account.
    viewHolder.enabledSwitch.setOnCheckedChangeListener(null);
    // Shared field reused as scratch by every bind; it only holds the value for the position bound
    // most recently.
    enabled = ((AccountV3) accounts.get(position)).isEnabled();
    if(enabled) {
      viewHolder.enabledSwitch.setChecked(true);
    }else{
      viewHolder.enabledSwitch.setChecked(false);
    }
    viewHolder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        DBWorkerAsync dbWorker = new DBWorkerAsync(context);
        // buttonView.isChecked() equals the isChecked argument at this point. A fresh
        // DBWorkerAsync is created for each toggle.
        if(buttonView.isChecked()){
          dbWorker.updateIsEnabled(true, accountId);
        } else {
          dbWorker.updateIsEnabled(false, accountId);
        }
      }
    });
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType){
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_account_item,parent,false);
    return new ViewHolder(view);
  }

  @Override
  public int getItemCount(){
    return accounts.size();
  }
}
