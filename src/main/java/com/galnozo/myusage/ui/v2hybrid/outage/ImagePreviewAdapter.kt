/*
 * Shows the picked image previews and an add tile in a RecyclerView, with a remove control on each
 * image. DiffCallback diffs each submitted list. getItemViewType tags every item with a view type,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder casts the holder back and
 * attaches the click callbacks given to the constructor.
 */
package com.galnozo.myusage.ui.v2hybrid.outage

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galnozo.myusage.databinding.ListItemAddPictureBinding
import com.galnozo.myusage.databinding.ListItemImagePreviewBinding
import com.galnozo.myusage.ui.v2hybrid.viewmodel.ImageListItem

/**
 * These two numbers must stay distinct and agree between getItemViewType and onCreateViewHolder,
 * or holder creation falls through to the exception branch.
 */
private const val VIEW_TYPE_IMAGE = 1
private const val VIEW_TYPE_ADD_BUTTON = 2

class ImagePreviewAdapter(
    private val onAddClick: () -> Unit,
    private val onRemoveClick: (Uri) -> Unit
) : ListAdapter<ImageListItem, RecyclerView.ViewHolder>(
    DiffCallback
) {

    companion object DiffCallback : DiffUtil.ItemCallback<ImageListItem>() {
        override fun areItemsTheSame(
            oldItem: ImageListItem,
            newItem: ImageListItem
        ): Boolean {
            return when {
                oldItem is ImageListItem.Image && newItem is ImageListItem.Image ->
                    oldItem.uri == newItem.uri
                // Any two add tiles count as the same item, so the tile is kept rather than
                // replaced when the images around it change.
                oldItem is ImageListItem.AddButton && newItem is ImageListItem.AddButton -> true
                else -> false
            }
        }

        override fun areContentsTheSame(
            oldItem: ImageListItem,
            newItem: ImageListItem
        ): Boolean {
            // Contents are compared with equals, so a changed item is rebound in place.
            return oldItem == newItem
        }
    }

    class ImageViewHolder(private val binding: ListItemImagePreviewBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(uri: Uri, onRemoveClick: (Uri) -> Unit) {

            binding.previewImage.setImageURI(uri)
            // The click only reports the bound Uri and leaves removing it from the list to the
            // caller.
            binding.imageView.setOnClickListener { onRemoveClick(uri) }
        }
    }

    class AddButtonViewHolder(private val binding: ListItemAddPictureBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(onAddClick: () -> Unit) {
            binding.root.setOnClickListener { onAddClick() }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // No else branch is needed because these two cases cover every ImageListItem subtype.
        return when (getItem(position)) {
            is ImageListItem.Image -> VIEW_TYPE_IMAGE
            is ImageListItem.AddButton -> VIEW_TYPE_ADD_BUTTON
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because onCreateViewHolder built the holder from the same view type this
        // item yields.
        when (val item = getItem(position)) {
            is ImageListItem.Image -> {
                (holder as ImageViewHolder).bind(item.uri, onRemoveClick)
            }
            is ImageListItem.AddButton -> {
                (holder as AddButtonViewHolder).bind(onAddClick)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_IMAGE -> ImageViewHolder(
                ListItemImagePreviewBinding.inflate(
                    inflater,
                    parent,
                    false
                )
            )
            VIEW_TYPE_ADD_BUTTON -> AddButtonViewHolder(
                ListItemAddPictureBinding.inflate(
                    inflater,
                    parent,
                    false
                )
            )
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }
}
