package com.galnozo.myusage.ui.v2hybrid.viewmodel

import android.net.Uri

/** A row of the photo strip: a picked image or the add tile. */
sealed class ImageListItem {
    data class Image(val uri: Uri) : ImageListItem()
    data object AddButton : ImageListItem()
}
