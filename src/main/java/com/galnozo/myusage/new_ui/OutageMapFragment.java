/*
 * Shows a map of the selected account's meters and, when that account has an outage address,
 * overlays outage areas, crew trucks and summary counts fetched from a web service. onCreate reads
 * the arguments and view models, onCreateView binds the views and asks for the map, and
 * onActivityCreated observes the account list, picks one account and then observes its meters.
 * Both a new meter list and map readiness call updateMapMarkers, because either can arrive first;
 * it redraws the meters, frames the camera and starts the Outages task. Outages parses the
 * response in the background into shared fields (hasOutages, outagePolygons, summaryValues,
 * truckLocations), which its onPostExecute then draws on the UI thread.
 */
package com.galnozo.myusage.new_ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.galnozo.myusage.R;
import com.galnozo.myusage.models.entity.AccountV3;
import com.galnozo.myusage.models.entity.MeterV3;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.new_ui.viewmodel.MeterV3ViewModel;
import com.galnozo.myusage.utils.StringUtils;
import com.galnozo.myusage.ws.ServiceHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutageMapFragment extends Fragment implements OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    /**
     * Holds MeterV3 items; the meter observer clears and refills it in place, and updateMapMarkers
     * iterates it.
     */
    private List meters;
    private AccountV3ViewModel accountViewModel;
    private MeterV3ViewModel meterViewModel;

    // Store instance variables
    private Integer spinnerPosition;
    public String title;
    public int page;
    private String activeLogin;
    private String accountId;
    /**
     * Base address taken from the selected account; outageDataUrl is built from it in
     * updateMapMarkers.
     */
    private String outageUrl;
    private String outageDataUrl;
    private GoogleMap googleMap;
    /**
     * Rebuilt on every updateMapMarkers call and covers meter positions only; Outages uses its own
     * builder of the same name.
     */
    private LatLngBounds.Builder boundsBuilder;
    /**
     * Written by the background thread and read in onPostExecute; true only once at least one
     * outage entry has been parsed.
     */
    protected boolean hasOutages;
    /**
     * Key is a two-item list of fieldvalue[0] and fieldvalue[1], value is the list of boundary
     * LatLngs; two outages with equal first two strings share one key, so the later one replaces
     * the earlier.
     */
    HashMap outagePolygons;
    /**
     * Six strings in this order: outage count, customers affected, crews count, crews requested,
     * customer calls, calls in the last hour; it is empty when the response was missing or failed
     * early.
     */
    ArrayList summaryValues;
    /**
     * Vehicle name to position; trucks with the same name overwrite each other.
     */
    HashMap truckLocations=new HashMap();
    JSONArray boundaryArray=null;
    private Button actionButton;
    private TextView summaryView1, summaryView2, summaryView3, summaryView4, summaryView5, summaryView6;
    private ImageButton toggleButton;
    private LinearLayout detailsPanel;
    /**
     * The latest fetch; it is cancelled before a new one starts and when the view is destroyed.
     */
    private Outages outagesTask;
    /**
     * Kept so that the observer of a previous account's meters can be removed before observing a
     * new account.
     */
    private LiveData<List<MeterV3>> meterData;

    private class Outages extends AsyncTask<Void, Void, Void> {
        /**
         * Shadows the fragment's builder and spans outage boundary points plus truck positions, so
         * the outage view replaces the meter framing.
         */
        private LatLngBounds.Builder boundsBuilder;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Reset before the request, so a failed or empty response draws nothing in
            // onPostExecute.
            hasOutages = false;
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.request(outageDataUrl, 1);
            // New collections on every run keep results of an earlier run from mixing with this
            // one.
            boundsBuilder=new LatLngBounds.Builder();
            summaryValues=new ArrayList();
            outagePolygons=new HashMap();
            if (jsonStr != null) {
                try {
                    JSONObject root = new JSONObject(jsonStr);
                    JSONArray outages = root.getJSONArray("outages");
                    // The outage count is the array length, so it includes entries that fail later
                    // in the loop.
                    int summaryOutageCount=outages.length();
                    int summaryCustomersAffected=0;
                    int summaryCrewsCount=0;
                    int summaryCrewsRequested=0;
                    for (int i = 0; i < outages.length(); i++) {
                        JSONObject outage = outages.getJSONObject(i);
                        boundaryArray = outage.getJSONArray("boundary");
                        JSONArray fieldValue= outage.getJSONArray("fieldvalue");
                        ArrayList boundaryPoints=new ArrayList();
                        ArrayList reference=new ArrayList();
                        // Each boundary point is a two-element array ordered latitude, then
                        // longitude.
                        for (int j=0;j<boundaryArray.length();j++){
                            JSONArray point=boundaryArray.getJSONArray(j);
                            double pointLat = point.getDouble(0);
                            double pointLng = point.getDouble(1);
                            LatLng polyPoint=new LatLng(pointLat,pointLng);
                            boundaryPoints.add(polyPoint);
                            boundsBuilder.include(new LatLng(point.getDouble(0),point.getDouble(1)));
                        }
                        reference.add(fieldValue.getString(0));
                        reference.add(fieldValue.getString(1));
                        outagePolygons.put(reference,boundaryPoints);
                        hasOutages=true;
                        // Counts arrive as strings; for example, two outages with fieldvalue[2] of
                        // "120" and "35" give 155 customers affected. A non-numeric value throws
                        // and ends parsing in the outer catch.
                        summaryCustomersAffected+=Integer.parseInt(fieldValue.getString(2));
                        summaryCrewsCount+=Integer.parseInt(fieldValue.getString(3));
                        summaryCrewsRequested+=Integer.parseInt(fieldValue.getString(4));
                    }
                    summaryValues.add(Integer.toString(summaryOutageCount));
                    summaryValues.add(Integer.toString(summaryCustomersAffected));
                    summaryValues.add(Integer.toString(summaryCrewsCount));
                    summaryValues.add(Integer.toString(summaryCrewsRequested));
                    // toString accepts both numeric and string JSON values for the call counts.
                    JSONObject callSummary=root.getJSONObject("call_summary");
                    summaryValues.add(callSummary.get("customer_calls").toString());
                    summaryValues.add(callSummary.get("calls_last_hour").toString());
                    JSONArray trucks=root.getJSONArray("trucks");
                    // Replaced only when parsing reaches the trucks; an earlier failure leaves the
                    // previous map in place.
                    truckLocations=new HashMap();
                    for (int t=0;t<trucks.length();t++){
                        // A per-truck catch, so one malformed truck entry is skipped without
                        // losing the rest.
                        try {
                            JSONObject truck=trucks.getJSONObject(t);
                            double truckLat = truck.getDouble("Lat");
                            double truckLng = truck.getDouble("Lon");
                            LatLng truckLocation=new LatLng(truckLat,truckLng);
                            String name=truck.getString("VehicleName");
                            truckLocations.put(name, truckLocation);
                            boundsBuilder.include(new LatLng(truck.getDouble("Lat"),truck.getDouble("Lon")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    // A failure before all six summary values were added clears the list, so
                    // updateSummary shows bare labels; outages parsed before the failure stay in
                    // outagePolygons.
                    if (summaryValues.size()<6){
                        summaryValues.clear();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Without any outage nothing is drawn, not even trucks or the summary.
            if (hasOutages) {
                setOutageButtonVisible(true);
                if (outagePolygons!=null) {
                    for (Map.Entry entry : (Set<Map.Entry>) outagePolygons.entrySet()) {
                        ArrayList reference = (ArrayList) entry.getKey();
                        ArrayList coordinates = (ArrayList) entry.getValue();
                        // Skipped because the marker below is placed on the first boundary point.
                        if (coordinates.isEmpty()) continue;
                        // Outlines the outage area from its boundary points
                        PolygonOptions rectOptions = new PolygonOptions().addAll(coordinates).strokeColor(Color.RED).strokeWidth(1);
                        googleMap.addPolygon(rectOptions);

                        // One marker per outage, titled with fieldvalue[0] and fieldvalue[1] as
                        // its snippet.
                        BitmapDescriptor outageIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_whistle_black_24dp);
                        MarkerOptions outageOptions = new MarkerOptions()
                                .position((LatLng)coordinates.get(0))
                                .title((String) reference.get(0))
                                .snippet((String) reference.get(1))
                                .icon(outageIcon);
                        googleMap.addMarker(outageOptions);
                    }
                    for (Map.Entry entry : (Set<Map.Entry>) truckLocations.entrySet()) {
                        BitmapDescriptor truckIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_truck_black_24dp);
                        MarkerOptions truckOptions = new MarkerOptions()
                                .position((LatLng)entry.getValue())
                                .title((String) entry.getKey())
                                .snippet("...")
                                .icon(truckIcon);
                        googleMap.addMarker(truckOptions);
                    }
                    updateSummary(summaryValues);
                    // Fits all outage and truck points with 10 px padding; build throws when no
                    // point was included, for example one outage with an empty boundary and no
                    // trucks, and that is caught here.
                    if (boundsBuilder!=null){
                        try{
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 10));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void setOutageButtonVisible(boolean visible) {
        if (visible) {
            actionButton.setVisibility(View.VISIBLE);
        }
        else{
            actionButton.setVisibility(View.GONE);
        }
    }

    // newInstance constructor for creating fragment with arguments
    public static OutageMapFragment newInstance(int page, String title, String activeLogin, Integer spinnerPosition) {
        // Values go into the argument bundle so they survive fragment recreation; putInt unboxes
        // spinnerPosition, so a null position throws here.
        OutageMapFragment fragmentFirst = new OutageMapFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        args.putString("ARG_TITLE", title);
        args.putString("activeLogin", activeLogin);
        args.putInt("spinnerPosition", spinnerPosition);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadAccount indexes with spinnerPosition, so the fragment must be created through
        // newInstance.
        if (getArguments() != null) {
            page = getArguments().getInt("ARG_PAGE");
            title = getArguments().getString("ARG_TITLE");
            activeLogin = getArguments().getString("activeLogin");
            spinnerPosition = getArguments().getInt("spinnerPosition");
        }
        meters = new ArrayList();
        // The account view model is scoped to the activity and shared with other fragments; the
        // meter view model belongs to this fragment only.
        accountViewModel = ViewModelProviders.of(requireActivity()).get(AccountV3ViewModel.class);
        meterViewModel = ViewModelProviders.of(this).get(MeterV3ViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_outage_map, container, false);
        detailsPanel = (LinearLayout) view.findViewById(R.id.panelDetails);
        // The details panel starts hidden and is shown by toggleButton.
        detailsPanel.setVisibility(View.GONE);
        actionButton = (Button) view.findViewById(R.id.outage_button);
        summaryView1 = (TextView) view.findViewById(R.id.summary1);
        summaryView2 = (TextView) view.findViewById(R.id.summary2);
        summaryView3 = (TextView) view.findViewById(R.id.summary3);
        summaryView4 = (TextView) view.findViewById(R.id.summary4);
        summaryView5 = (TextView) view.findViewById(R.id.summary5);
        toggleButton = (ImageButton) view.findViewById(R.id.toggleButton);
        summaryView6 = (TextView) view.findViewById(R.id.summary6);
            // The map is a child fragment from the layout; getMapAsync calls onMapReady later,
            // which sets googleMap.
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
            mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // cancel(true) stops onPostExecute from running, so the task does not draw into views that
        // are gone.
        if (outagesTask!=null){
            outagesTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Labels are first reset to their bare text, then numbers are appended; values must be empty
     * or hold at least six entries, which Outages ensures.
     */
    public void updateSummary(ArrayList values){
        summaryView1.setText(getString(R.string.summary_string1));
        summaryView2.setText(getString(R.string.summary_string2));
        summaryView3.setText(getString(R.string.summary_string3));
        summaryView4.setText(getString(R.string.summary_string4));
        summaryView5.setText(getString(R.string.summary_string5));
        summaryView6.setText(getString(R.string.summary_string6));

        if (!values.isEmpty()) {
            summaryView1.setText(getString(R.string.summary_string1)+(String)values.get(0));
            summaryView2.setText(getString(R.string.summary_string2)+(String)values.get(1));
            summaryView3.setText(getString(R.string.summary_string3)+(String)values.get(2));
            summaryView4.setText(getString(R.string.summary_string4)+(String)values.get(3));
            summaryView5.setText(getString(R.string.summary_string5)+(String)values.get(4));
            summaryView6.setText(getString(R.string.summary_string6)+(String)values.get(5));
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button is shown from the start, whether or not outages exist.
        setOutageButtonVisible(true);
        final Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.show_table);
        final Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_table);
        toggleButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Visibility flips before the animation starts, so a hide animation plays on a
                // panel already marked gone.
                if (detailsPanel.getVisibility() == View.VISIBLE) {
                    detailsPanel.setVisibility(View.GONE);
                    detailsPanel.startAnimation(hideAnimation);
                } else {
                    detailsPanel.setVisibility(View.VISIBLE);
                    detailsPanel.startAnimation(showAnimation);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAccount(spinnerPosition);
    }

    private void loadAccount(final Integer index) {
        // Bound to the view lifecycle, so the observer stops at onDestroyView and re-registers
        // when the view is recreated.
        accountViewModel.getAccountList(activeLogin).observe(getViewLifecycleOwner(), new Observer<List<AccountV3>>() {
            @Override
            public void onChanged(List<AccountV3> accounts) {

                // The index refers to the list sorted with the primary account first; it must be
                // below the list size.
                List sorted = StringUtils.sortPrimaryFirst(accounts);

                accountId = ((AccountV3) sorted.get(index)).getAccountId();
                outageUrl = ((AccountV3) sorted.get(index)).getOutageUrl();
                // Every change of the account list reloads the meters for the chosen account.
                loadMeters();
            }
        });
    }

    private void loadMeters(){
        // The observer is bound to this fragment's lifecycle. Every delivered list replaces the
        // previous one and the markers are redrawn.
        if (meterData!=null){
            // Without this, a previous account's meters could still be delivered and overwrite the
            // current list; this observer is bound to the fragment, not its view.
            meterData.removeObservers(this);
        }
        meterData=meterViewModel.getMeterDataForAccount(accountId);
        meterData.observe(this, new Observer<List<MeterV3>>() {
            @Override
            public void onChanged(List<MeterV3> meterList) {
                meters.clear();
                meters.addAll(meterList);
                updateMapMarkers();
            }
        });
    }

    /**
     * Jumps to the location at zoom level 0, then runs a zoom-out and a 2000 ms animation to zoom
     * level 0.
     */
    private void animateCameraTo(LatLng location) {
        googleMap.moveCamera
                (CameraUpdateFactory
                        .newLatLngZoom(location, 0));
        googleMap.animateCamera(CameraUpdateFactory.zoomOut());
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(0), 2000, null);

    }


    @Override
    public void onMapReady (GoogleMap map) {
        googleMap = map;
        map.getUiSettings().setMapToolbarEnabled(false);
        // Draws meters that may have arrived before the map was ready.
        updateMapMarkers();
    }

    private void updateMapMarkers() {
        // Until the map is ready nothing is drawn and no outage fetch starts; onMapReady calls
        // back here.
        if (googleMap==null){
            return;
        }
        // clear also removes outage overlays, which is why the outage task is started again at the
        // end.
        googleMap.clear();
        boundsBuilder=new LatLngBounds.Builder();
        int count = 0;
        LatLng lastLatLng=null;
        Iterator iterator=meters.iterator();
        while(iterator.hasNext()){
            MeterV3 meter = (MeterV3) iterator.next();
            BitmapDescriptor icon = null;
            // A service type other than the three listed leaves icon null, and the marker uses the
            // default icon.
            switch (meter.getServiceType()){
                case "Electric":
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_electric);
                    break;
                case "Gas":
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_gas);
                    break;
                case "Water":
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_water);
                    break;
            }
            String lat=meter.getLocationLat();
            String lon=meter.getLocationLong();

            // Meters without coordinates are skipped; a non-numeric coordinate makes parseDouble
            // throw out of this method.
            if (lat!=null && lon!=null) {
                if (!lat.equals("") && !lon.equals("")) {
                    MarkerOptions options = new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
                        .title(meter.getServiceType())
                        .snippet(String.valueOf(meter.getPamsMeterId()))
                        .icon(icon);
                googleMap.addMarker(options);
                count++;
                // Only the first located meter's position is kept, for the single-meter case.
                if (count<=1){
                    lastLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                }
                boundsBuilder.include(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
                }
            }
        }


        // Never null here, since it was created above; the branches below frame two or more
        // meters, one meter, or none.
        if (boundsBuilder!=null){
            try{
                // With two or more meters the camera fits all of them with no padding.
                if (count > 1) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 0));
                } else if (lastLatLng != null) {
                    animateCameraTo(lastLatLng);
                } else {
                    // The own location needs a location permission; the outages below load either way
                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(getContext(),
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Only accounts with a non-blank outage address get outage overlays.
        if (outageUrl!=null && !outageUrl.trim().isEmpty()){
                // The address is appended directly, so outageUrl must end with a separator; the
                // current epoch milliseconds as timestamp make every request address different.
                this.outageDataUrl=outageUrl+"index.php?action=get_viewer_data&timestamp="+System.currentTimeMillis();
                // Cancelling the earlier task keeps a slower, older response from drawing over the
                // map just cleared.
                if (outagesTask!=null){
                    outagesTask.cancel(true);
                }
                outagesTask=new Outages();
                outagesTask.execute();
        }
    }
}
