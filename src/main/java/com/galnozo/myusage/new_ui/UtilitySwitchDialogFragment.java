/*
 * Dialog that lists the user's utility activations and reports the chosen one to the host
 * activity. newInstance stores the list as a Serializable argument. onCreateView reads it back,
 * turns each entry into a row keyed "utilityName" for UtilitySwitcherAdapter and wires clicks. A
 * click looks up the entry at the same position and passes its stack URL, activation token and
 * utility name to the host through OnUtilityClickListener.
 */
package com.galnozo.myusage.new_ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnozo.myusage.R;
import com.galnozo.myusage.models.entity.Activate;
import com.galnozo.myusage.new_ui.adapter.UtilitySwitcherAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UtilitySwitchDialogFragment extends DialogFragment {
    /**
     * Keeps utilityItems, which is a field and persists across view recreations, from being filled
     * twice with duplicate rows.
     */
    private boolean itemsBuilt = false;

    public interface OnUtilityClickListener {
        void onUtilityClick(String publicKey, String activationToken, String utility);
    }

    OnUtilityClickListener listener;
    ArrayList utilityItems = new ArrayList();
    ListView listView;
    private List activateList;

    /**
     * The row position indexes activateList directly, which works because buildUtilityItems adds
     * rows in list order; the stack URL is passed as publicKey.
     */
    private void onUtilitySelected(AdapterView<?> parent, View view, int position, long id) {
        String publicKey = ((Activate)activateList.get(position)).getStackUrl();
        String activationToken = ((Activate) activateList.get(position)).getActivationToken();
        String utility = ((Activate) activateList.get(position)).getUtility();

        listener.onUtilityClick(publicKey, activationToken, utility);
    }

    public static UtilitySwitchDialogFragment newInstance(String title, List activateList) {
        UtilitySwitchDialogFragment fragment = new UtilitySwitchDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        // The list must be Serializable; the cast throws ClassCastException otherwise.
        args.putSerializable("roomActivateList", (Serializable) activateList);
        fragment.setArguments(args);
        return fragment;
    }

    private void buildUtilityItems(ArrayList items) {
        for (Activate activate : (List<Activate>)activateList) {
            Map item = new HashMap();
            item.put("utilityName", activate.getUtility());
            items.add(item);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (OnUtilityClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnUtilityClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_utility_switch_list, null);

        // Transparent window background so the inflated layout draws its own shape instead of the
        // dialog frame.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().setTitle("Select Utility");

        listView = (ListView) contentView.findViewById(R.id.utility_list_view);

        Bundle args = getArguments();

        if (args.getSerializable("roomActivateList") != null) {
            activateList = (List) args.getSerializable("roomActivateList");
        }

        if (!itemsBuilt) {
            buildUtilityItems(utilityItems);
            UtilitySwitcherAdapter adapter = new UtilitySwitcherAdapter(getActivity(), utilityItems);
            listView.setAdapter(adapter);
            itemsBuilt = true;
        }

        listView.setOnItemClickListener((parent, view, position, id) -> onUtilitySelected(parent, view, position, id));

        return contentView;
    }
}
