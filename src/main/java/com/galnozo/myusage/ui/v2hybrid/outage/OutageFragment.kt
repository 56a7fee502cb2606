package com.galnozo.myusage.ui.v2hybrid.outage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galnozo.myusage.R
import com.galnozo.myusage.databinding.FragmentOutageBinding
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageViewModel
import com.galnozo.myusage.ui.v2hybrid.viewmodel.SharedAccountViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch

/**
 * Outage screen.
 *
 * Displays the outage history in a list and allows the user to report an outage via a
 * bottom sheet.
 */
@AndroidEntryPoint
class OutageFragment : Hilt_OutageFragment() {

    private var _binding: FragmentOutageBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    private val outageViewModel: OutageViewModel by viewModels()
    private val sharedAccountViewModel: SharedAccountViewModel by activityViewModels()
    private lateinit var historyAdapter: OutageHistoryAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentOutageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map shares this fragment's OutageViewModel (it is its parent fragment).
        if (savedInstanceState == null) childFragmentManager.beginTransaction().replace(R.id.outage_fragment_container, OutageMapFragment()).commit()
        // The adapter must exist before observeViewModel, because the collector uses the lateinit
        // historyAdapter.
        setupHistoryList()
        bindReportButton()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view hierarchy while the fragment itself may outlive its view.
        _binding = null
    }

    private fun setupHistoryList() {
        historyAdapter = OutageHistoryAdapter()
        binding.outageList.adapter = historyAdapter
    }

    private fun bindReportButton() {
        binding.button.setOnClickListener {
            ReportOutageBottomSheetFragment().show(childFragmentManager, "ReportOutageBottomSheet")
        }
    }

    private fun observeViewModel() {
        // Collecting on the view lifecycle ends before onDestroyView clears the binding, and
        // repeatOnLifecycle cancels both collectors below STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Keep OutageViewModel tied to the account selected in the shared account view model.
                launch {
                    // onAccountSelected runs only when accountId differs from the previous emission,
                    // so other changes to the same account do not reach OutageViewModel. Each
                    // restart at STARTED builds a new chain, so the current key is sent again.
                    sharedAccountViewModel.selectedAccount
                        .filterNotNull()
                        .distinctUntilChangedBy { it.accountId }
                        .collect { account ->
                            outageViewModel.onAccountSelected(account.accountId)
                        }
                }

                // Render history list state and empty state.
                launch {
                    outageViewModel.uiState.collect { state ->
                        historyAdapter.submitList(state.history)
                        // An empty history hides the list and shows the empty layout.
                        val hasData = state.history.isNotEmpty()
                        binding.outageList.visibility = if (hasData) View.VISIBLE else View.GONE
                        binding.emptyLayout.visibility = if (hasData) View.GONE else View.VISIBLE
                    }
                }
            }
        }
    }
}
