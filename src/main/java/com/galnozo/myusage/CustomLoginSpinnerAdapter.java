/*
 * Backs a spinner of saved login accounts. Each drop-down row is built by clearing an internal
 * list of maps and refilling it from every Login row in the database, then showing that row's
 * account name and a delete icon. Tapping the icon passes the position and the freshly loaded list
 * to the listener given through setDeleteIconClickListener, which must be set before any tap. The
 * adapter's context must be a LoginActivity, because loading notifies it through onLoginListLoad.
 * The row's text width comes from a screen width stored in shared preferences.
 */
package com.galnozo.myusage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnozo.myusage.models.Login;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomLoginSpinnerAdapter extends ArrayAdapter {

    private Context              context;
    /**
     * Refilled on every drop-down row request; each map holds a single entry under the key
     * "loginAccount" with one account's login string.
     */
    private ArrayList<HashMap<String, String>> loginData = new ArrayList<>();
    private List                                loginList;
    protected DatabaseHelper                    databaseHelper;
    protected Dao                               accountDao;

    private SharedPreferences preferences;

    private TextView                        selectedAccountView;
    private onDeleteIconClickListener       deleteIconClickListener;

    /**
     * The given list goes to the ArrayAdapter superclass, which takes the item count from it; the
     * rows themselves read from the loginData field.
     */
    public CustomLoginSpinnerAdapter(Context context, ArrayList<HashMap<String, String>> loginData, TextView selectedAccountView) {
        super(context, R.layout.login_dropdown_list_item, loginData);
        this.context = context;
        this.selectedAccountView = selectedAccountView;
    }

    /**
     * Caches a row's two child views so getView can skip findViewById when a row view is recycled.
     */
    public static class ViewHolder {
        TextView accountText;
        ImageView deleteIcon;
    }

    /**
     * Gets the ORMLite DAO from the DatabaseHelper singleton and appends one map per Login row to
     * the given list, in queryForAll order. Database errors are only logged, not rethrown.
     */
    private void loadLogins(ArrayList<HashMap<String, String>> loginData) {
        databaseHelper = DatabaseHelper.getInstance(getContext());
        try {
            accountDao = databaseHelper.getLoginDao();
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), "Unable to read logins from database");
        }
        loginList = null;
        try {
            loginList = accountDao.queryForAll();
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), "Error reading database", e);
        }

        // The adapter's context must be a LoginActivity, or this cast throws ClassCastException;
        // the activity is notified before the rows are appended.
        LoginActivity loginActivity = (LoginActivity) context;
        loginActivity.onLoginListLoad();

        for (Object loginObject : loginList) {
            Login login = (Login) loginObject;
            HashMap<String, String> map = new HashMap<>();
            map.put("loginAccount", login.getAccountLogin());
            loginData.add(map);
        }
    }

    /**
     * Receives the tapped row's position and the list that row was read from, so a handler can
     * look up that account under the "loginAccount" key.
     */
    public interface onDeleteIconClickListener {
        void onDeleteIconClick(int position, ArrayList<HashMap<String, String>> logins);
    }

    void setDeleteIconClickListener( onDeleteIconClickListener listener) {
        this.deleteIconClickListener = listener;
    }

    /**
     * Inflates a new row on every call, ignoring convertView, and reloads the whole login table
     * before reading the entry at position. So the row always reflects the current table, and
     * position must be below the number of stored logins.
     */
    @Override
    public View getDropDownView( int position,  View convertView,  ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.login_dropdown_list_item, null);

        TextView loginAccount = myView.findViewById(R.id.loginAccount);
        ImageView deleteAccount = myView.findViewById(R.id.deleteAccount);

        // Clearing first keeps the list from gaining a full extra copy of the table on each call.
        loginData.clear();
        loadLogins(loginData);

        loginAccount.setText(loginData.get(position).get("loginAccount"));

        // The handler captures position and the shared list, so a tap sees the list as it was last
        // reloaded, which may be newer than when this row was drawn.
        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteIconClickListener.onDeleteIconClick(position, loginData);
            }
        });

        // The stored value is a raw pixel width under the key "ScreenWidth". When it is missing
        // the value is 0, which matches no branch below, so the layout's own width stays.
        preferences = context.getSharedPreferences("DeviceScreenWidth", Context.MODE_PRIVATE);
        int screenWidth = preferences.getInt("ScreenWidth", 0);

        // Each target width is given in dp and converted to whole pixels for this display; at
        // density 2.0, 310 dp becomes 620 px.
        int width1080 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310,
                context.getResources().getDisplayMetrics());
        int width720 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 255,
                context.getResources().getDisplayMetrics());
        int width1440 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
                context.getResources().getDisplayMetrics());

        // Only the exact widths 720, 1080 and 1440 px resize the text; a 1200-px device, for
        // example, keeps the layout width.
        if (screenWidth == 1080) {
            loginAccount.setWidth(width1080);
        } else if (screenWidth == 1440) {
            loginAccount.setWidth(width1440);
        } else if (screenWidth == 720) {
            loginAccount.setWidth(width720);
        }
        return myView;

    }

    /**
     * Builds the collapsed spinner view. It reuses convertView when one is given; otherwise it
     * inflates a row against parent without attaching it and stores a ViewHolder as its tag. No
     * text is set on this view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.login_dropdown_list_item, parent, false);
            viewHolder.accountText = convertView.findViewById(R.id.loginAccount);
            viewHolder.deleteIcon = convertView.findViewById(R.id.deleteAccount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

}
