/*
 * Report outage sheet. It clears any photos left from an earlier sheet, then shows the chosen
 * photos followed by an add tile. A submit sends the selected meter, the description and the
 * current test-mode flag to the parent's OutageViewModel. While the sheet is started it collects
 * the view model's state to refresh the meter spinner, the photos, the progress bar and the error
 * text, and it closes itself once a report succeeds.
 */
package com.galnozo.myusage.ui.v2hybrid.outage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galnozo.myusage.databinding.BottomSheetReportOutageBinding
import com.galnozo.myusage.ui.v2hybrid.model.Meter
import com.galnozo.myusage.ui.v2hybrid.viewmodel.ImageListItem
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageViewModel
import com.galnozo.myusage.ui.v2hybrid.viewmodel.SharedAccountViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * Report outage sheet: a meter, a comment and photos, sent through the outage tab's view model.
 */
@AndroidEntryPoint
class ReportOutageBottomSheetFragment : Hilt_ReportOutageBottomSheetFragment() {

    private var binding: BottomSheetReportOutageBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Outside that window the non-null
     * assertion throws.
     */
    private val getBinding get() = binding!!

    // Shown on OutageFragment's child fragment manager, so it shares that fragment's view model.
    private val viewModel: OutageViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )
    /**
     * Scoped to the activity; submit reads its current test-mode value.
     */
    private val sharedAccountViewModel: SharedAccountViewModel by activityViewModels()

    /**
     * Registered as a property initializer so registration happens before the fragment starts. A
     * cancelled pick returns null and adds nothing.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.addPhoto(it) }
    }

    private lateinit var imageAdapter: ImagePreviewAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomSheetReportOutageBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model belongs to the parent fragment and outlives this sheet, so photos from an
        // earlier sheet would otherwise still show.
        viewModel.clearPhotos()
        imageAdapter = ImagePreviewAdapter(
            onAddClick = { pickImage.launch("image/*") },
            onRemoveClick = { viewModel.removePhoto(it) }
        )
        getBinding.outageList.adapter = imageAdapter
        getBinding.closeButton.setOnClickListener { dismiss() }
        getBinding.submitButton.setOnClickListener {
            // If no Meter is selected, for example because the spinner is empty, the click does
            // nothing.
            val meter = getBinding.outageTypeSpinner.selectedItem as? Meter ?: return@setOnClickListener
            viewModel.reportOutage(
                meter,
                getBinding.descriptionInput.text.toString(),
                sharedAccountViewModel.testModeFlow.value
            )
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    if (getBinding.outageTypeSpinner.adapter?.count != state.metersForSpinner.size) {
                        getBinding.outageTypeSpinner.adapter =
                            MeterSpinnerAdapter(requireContext(), state.metersForSpinner)
                    }
                    imageAdapter.submitList(
                        state.selectedImages.filterNotNull().map { ImageListItem.Image(it) } + ImageListItem.AddButton
                    )
                    getBinding.progressBar.visibility = if (state.isSubmittingReport) View.VISIBLE else View.GONE
                    getBinding.submitButton.isEnabled = !state.isSubmittingReport
                    // reportSuccess has three states: null before any result, false to show the
                    // error, and true to close the sheet.
                    getBinding.errorText.visibility = if (state.reportSuccess == false) View.VISIBLE else View.GONE
                    if (state.reportSuccess == true) {
                        // Cleared before dismissing so the next sheet opens with no photos.
                        viewModel.clearPhotos()
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the fragment holds no views after they are destroyed.
        binding = null
    }
}
