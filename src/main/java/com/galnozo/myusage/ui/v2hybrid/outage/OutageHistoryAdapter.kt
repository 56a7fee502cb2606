/*
 * Shows outage history entries in a RecyclerView, one row per item with its title and date.
 * ListAdapter compares each submitted list with the previous one using DiffCallback: rows are
 * matched by id, and a matched row is rebound only when its item is no longer equal.
 * onCreateViewHolder inflates a row binding, which HistoryViewHolder keeps so that bind can fill
 * its views.
 */
package com.galnozo.myusage.ui.v2hybrid.outage

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.galnozo.myusage.databinding.ListItemOutageHistoryBinding
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageHistoryItem

class OutageHistoryAdapter : ListAdapter<OutageHistoryItem, OutageHistoryAdapter.HistoryViewHolder>(DiffCallback) {

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because RecyclerView adds the view itself.
        val binding = ListItemOutageHistoryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return HistoryViewHolder(binding)
    }


    class HistoryViewHolder(private val binding: ListItemOutageHistoryBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: OutageHistoryItem) {


            // The item's title goes into timeText.
            binding.timeText.text = item.title
            binding.dateText.text = item.date
        }

    }

    companion object DiffCallback : DiffUtil.ItemCallback<OutageHistoryItem>() {
        /**
         * Matching on id lets an entry whose fields changed be updated in place rather than
         * removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: OutageHistoryItem, newItem: OutageHistoryItem) =
            oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: OutageHistoryItem,
            newItem: OutageHistoryItem
        ) =
            oldItem == newItem
    }


}
