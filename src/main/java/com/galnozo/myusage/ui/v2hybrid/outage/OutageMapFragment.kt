package com.galnozo.myusage.ui.v2hybrid.outage

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galnozo.myusage.R
import com.galnozo.myusage.databinding.NewUiOutageMapFragmentBinding
import com.galnozo.myusage.ui.v2hybrid.model.Meter
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutagePolygon
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageStats
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageUiState
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageViewModel
import com.galnozo.myusage.ui.v2hybrid.viewmodel.TruckMarker
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class OutageMapFragment : Hilt_OutageMapFragment(), OnMapReadyCallback {

    // ─── View Binding & ViewModel ────────────────────────────────────
    private var binding: NewUiOutageMapFragmentBinding? = null
    /**
     * Throws NullPointerException outside onCreateView..onDestroyView; collection runs on
     * viewLifecycleOwner, so it is cancelled before binding is nulled.
     */
    private val getBinding get() = binding!!
    /**
     * Scoped to the parent fragment so sibling fragments share one OutageViewModel;
     * requireParentFragment() throws if this fragment is hosted directly by an activity.
     */
    private val viewModel: OutageViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    // ─── Map State ───────────────────────────────────────────────────
    private var map: GoogleMap? = null
    private var mapReady = false

    // ─── Lifecycle ───────────────────────────────────────────────────

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the View Binding layout
        binding = NewUiOutageMapFragmentBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Register map callback so onMapReady is triggered when it's ready
        val mapFragment = childFragmentManager
            .findFragmentById(R.id.map) as? SupportMapFragment
        // Only onMapReady starts observeUiState, so if the R.id.map child is missing or not a
        // SupportMapFragment, the info panel, sidebar, stats and error toasts are never updated
        // either.
        mapFragment?.getMapAsync(this)

        // Wire up View Binding click listeners
        setupListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drop references to the destroyed view and its map
        map = null
        // Reset so a recreated view waits for its own onMapReady before redrawing.
        mapReady = false
        binding = null
    }

    // ─── Map Callback ─────────────────────────────────────────────────

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        mapReady = true

        googleMap.uiSettings?.setZoomControlsEnabled(false)

        // Draw initial overlays from current ViewModel state
        redrawOverlays(googleMap, viewModel.uiState.value)

        // Start observing the ViewModel once the map is ready
        observeUiState()

        // Zoom to bounds AFTER map is laid out (needs width/height for padding)
        val mapContainer = childFragmentManager.findFragmentById(R.id.map)?.view
        mapContainer?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Wait until layout has actual dimensions before using coordinate bounds
                    if (mapContainer.width > 0 && mapContainer.height > 0) {
                        // Removed after the first call with real dimensions, so the camera is
                        // fitted once per map; later state changes redraw overlays but leave the
                        // camera where it is.
                        mapContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        fitCameraToBounds(googleMap, viewModel.uiState.value)
                    }
                }
            }
        )
    }

    // ─── ViewModel Observation ────────────────────────────────────────
    // Collects the UI state while the fragment is at least STARTED; collection
    // stops when it drops below STARTED and restarts when it returns.

    private fun observeUiState() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->

                    // ── Update Google Map overlays ────────────────────
                    // Only redraw if the map is ready
                    if (mapReady) {
                        // map is null after onDestroyView even if a redraw is still pending.
                        map?.let { redrawOverlays(it, state) }
                    }

                    // ── Show/hide outage info panel ───────────────────────
                    getBinding.outageInfo.visibility =
                        if (state.hasOutageData) View.VISIBLE else View.GONE
                    getBinding.showHideButton.visibility =
                        if (state.hasOutageData) View.VISIBLE else View.GONE

                    // ── Animate sidebar in/out ───────────
                    setSidebarVisible(state.isStatsPanelVisible)

                    // ── Update stats ──────────────────────────────────
                    state.outageStats?.let { updateStatsText(it) }

                    // ── Show error toast ──────────────────────────────
                    state.error?.let {
                        Toast.makeText(context, it, Toast.LENGTH_LONG).show()
                        // repeatOnLifecycle restarts collection each time the fragment returns to
                        // STARTED, and the flow hands back its current value, so a state still
                        // carrying the error would show the toast again.
                        viewModel.clearState()
                    }
                }
            }
        }
    }

    // ─── UI Setup ──────────────────────────────────────────────────────

    private fun setupListeners() {
        // Tapping the outage info panel toggles its details
        getBinding.outageInfo.setOnClickListener {
            viewModel.toggleDetailsVisible()
        }
    }



    private fun setSidebarVisible(visible: Boolean) {
        val currentlyVisible = getBinding.legendLayout.visibility == View.VISIBLE
        // Each emission calls this, so returning on an unchanged flag keeps the slide animation
        // from replaying.
        if (visible == currentlyVisible) return
        val animRes = if (visible) R.anim.slide_in_from_left else R.anim.slide_out_to_left
        val anim = AnimationUtils.loadAnimation(context, animRes)
        getBinding.legendLayout.startAnimation(anim)
        getBinding.legendLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // ─── Map Drawing ──────────────────────────────────────────────────
    // clear() removes ALL map overlays, then every overlay is redrawn from current state.

    private fun redrawOverlays(map: GoogleMap, state: OutageUiState) {
        // This also removes markers placed by fitCameraToBounds; every emission rebuilds the whole
        // overlay set from the state alone.
        map.clear() // Remove all previous markers and polygons

        state.meterMarkers.forEach { meter -> addMeterMarker(map, meter) }
        state.outagePolygons.forEach { polygon -> addOutagePolygon(map, polygon) }
        state.truckMarkers.forEach { truck -> addTruckMarker(map, truck) }

        // Camera fitting is handled by fitCameraToBounds() via OnGlobalLayoutListener
        // because newLatLngBounds(bounds, padding) needs the map to be laid out.
    }

    private fun addMeterMarker(map: GoogleMap, meter: Meter): LatLng? {
        // Meter has locationLat/locationLon as String — convert to Double first
        val lat = meter.locationLat?.toDoubleOrNull() ?: return null
        val lng = meter.locationLon?.toDoubleOrNull() ?: return null
        val position = LatLng(lat, lng)

        // Matching is case-sensitive; any other value, including null, gets the electric icon.
        val iconRes = when (meter.service) {
            "Gas"   -> R.drawable.map_gas_meter
            "Water" -> R.drawable.map_water_meter
            else    -> R.drawable.map_electric_meter
        }

        map.addMarker(
            MarkerOptions()
                .position(position)
                .title(meter.service)
                .snippet("Meter ID: ${meter.pamsMeterId}")
                .icon(BitmapDescriptorFactory.fromResource(iconRes))
        )
        // null means no marker was added and the meter must not count towards the bounds.
        return position  // return position so caller can include it in bounds
    }

    private fun addOutagePolygon(map: GoogleMap, outage: OutagePolygon) {
        // outage.points is already List<LatLng> — no extraction needed
        map.addPolygon(
            PolygonOptions()
                .addAll(outage.points)           // ← all LatLng points
                .fillColor(0x33FF0000)           // semi-transparent red (ARGB)
                .strokeColor(Color.RED)
                .strokeWidth(3f)
        )

        // Also add a marker at the first point of the outage
        map.addMarker(
            MarkerOptions()
                .position(outage.points.first()) // use first LatLng as marker position
                .title(outage.outageStatus)
                .snippet(outage.lastUpdateTime)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_power_outage_marker))
        )
    }

    private fun addTruckMarker(map: GoogleMap, truck: TruckMarker) {
        // truck.position is already LatLng — use directly
        map.addMarker(
            MarkerOptions()
                .position(truck.position)        // ← already LatLng, no conversion needed
                .title(truck.vehicleName)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_vehicle))
                .anchor(0.5f, 0.5f)
        )
    }

    // Adds the meter markers and zooms the camera to fit all overlays.
    // Called from the OnGlobalLayoutListener, because newLatLngBounds(bounds, padding)
    // needs the map view's pixel dimensions.
    private fun fitCameraToBounds(map: GoogleMap, state: OutageUiState) {
        val builder = LatLngBounds.Builder()
        var hasPoints = false

        // addMeterMarker places a marker as well as returning its position, so each meter is drawn
        // here in addition to redrawOverlays; meters whose lat or lon fail to parse give no marker
        // and no bounds point.
        state.meterMarkers.forEach { meter ->
            val pos = addMeterMarker(map, meter) ?: return@forEach
            builder.include(pos)
            hasPoints = true
        }
        state.outagePolygons.forEach { outage ->
            builder.include(outage.points.first())
            hasPoints = true
        }
        state.truckMarkers.forEach { truck ->
            builder.include(truck.position)
            hasPoints = true
        }

        // LatLngBounds.Builder.build() throws IllegalStateException when nothing was included, so
        // the camera only moves if at least one point was added; the 100 is padding in pixels.
        if (hasPoints) {
            // OnGlobalLayoutListener guarantees map view has been measured
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
        }
    }

    private fun updateStatsText(stats: OutageStats) {
        getBinding.titleText.text = getString(R.string.outages) + " " + stats.totalOutages

        // ADDRESS row → customers affected
        getBinding.addressText.text = getString(R.string.crew_customers_affected) + " " + stats.customersAffected

        // EndTime row → customers restored
        getBinding.endText.text = getString(R.string.crew_customers_restored) + " " + stats.customersRestored

        // Estimate row → customers out now
        getBinding.estimateText.text = getString(R.string.crew_customers_out_now) + " " + stats.customersOutNow

        // Crew row → total crew calls
        getBinding.crewText.text = getString(R.string.crew_total_calls) + " " + stats.totalCalls

        // Start row → calls in last hour
        getBinding.startText.text = getString(R.string.crew_calls_last_hour) + " " + stats.callsLastHour
    }
}
