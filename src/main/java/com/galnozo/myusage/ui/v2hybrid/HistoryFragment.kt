/*
 * Saves PDF bytes sent by the view model's event flow into a MyUsageBill subfolder of Downloads,
 * then passes the resulting URI to openPdf. While the view is started, each SavePdfFromData event
 * goes to savePdfToDisk. That method runs off the main thread and first looks for a file of the
 * same name; if it finds one, it reuses that file. Otherwise it writes through MediaStore on API
 * 29 and up, or as a plain file on older versions. On API 28 and below without write permission,
 * the bytes and name wait in two fields until the permission callback starts the save again.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galnozo.myusage.R
import com.galnozo.myusage.ui.v2hybrid.viewmodel.HistoryWebViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class HistoryFragment : Hilt_HistoryFragment() {
    /**
     * Kept as a Lazy so the view model is created on the first read of the viewModel getter, which
     * happens as soon as getJavascriptBridge runs.
     */
    private val viewModelLazy: Lazy<HistoryWebViewModel> = viewModels()
    override val screenName = "History"

    // PDF waiting for the storage permission result
    private var pendingPdfData: ByteArray? = null
    /**
     * These two fields are set only on the permission path of savePdfToDisk and cleared by
     * onPermissionResult. A second request made before the result arrives overwrites the first
     * one.
     */
    private var pendingFileName: String? = null

    override fun getJavascriptBridge(): Any = HistoryWebAppInterface(viewModel)

    override val viewModel: HistoryWebViewModel get() = viewModelLazy.value

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it is started
            // again, so events are never handled while it is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.eventFlow.collect { event ->
                    handleViewEvent(event)
                }
            }
        }
    }

    // Permission launcher
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            onPermissionResult(isGranted)
        }

    /**
     * Handles the result from the permission request.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        // The values are read into locals first because both fields are cleared at the end,
        // whichever way the result goes.
        val data = pendingPdfData
        val fileName = pendingFileName
        if (isGranted) {
            if (data != null && fileName != null) {
                Toast.makeText(context, R.string.saving_pdf_in_background, Toast.LENGTH_SHORT).show()
                // This call runs the whole save again, including the permission check. Because
                // permission is now granted, it goes on to write the file.
                savePdfToDisk(data, fileName)
            }
        } else {
            // A denied request drops the pending PDF. No save is tried again later.
            Toast.makeText(context, R.string.permission_denied_cannot_save_pdf, Toast.LENGTH_LONG).show()
        }

        // Clear pending data
        pendingPdfData = null
        pendingFileName = null
    }

    /**
     * Handles events emitted by the ViewModel.
     */
    private fun handleViewEvent(event: HistoryWebViewModel.HistoryViewEvent) {
        when (event) {
            is HistoryWebViewModel.HistoryViewEvent.SavePdfFromData -> {
                savePdfToDisk(event.data, event.fileName)
            }
        }
    }

    /**
     * Saves PDF data to disk and opens it.
     * Uses MediaStore for Android 10+ and public Downloads folder for older versions.
     */
    private fun savePdfToDisk(data: ByteArray, fileName: String) {
        // The work runs on Dispatchers.Default in the view's lifecycle scope, so destroying the
        // view cancels a save that is still running.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            try {
                // Check if PDF already exists
                val existingUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    queryMediaStoreUri(fileName)
                } else {
                    findPdfUriInDownloads(fileName)
                }

                // When a file of the same name already exists, it is opened as it is and the new
                // bytes are thrown away. A PDF is therefore never replaced by a newer one with the
                // same name.
                if (existingUri != null) {
                    withContext(Dispatchers.Main) {
                        openPdf(existingUri)
                    }
                    return@launch
                }

                // Check permissions for older Android versions
                val needsPermission = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    ContextCompat.checkSelfPermission(
                        requireContext(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                } else {
                    false
                }

                if (needsPermission) {
                    pendingPdfData = data
                    pendingFileName = fileName
                    withContext(Dispatchers.Main) {
                        permissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                    return@launch
                }

                // Save PDF file
                val pdfUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    insertPdfToMediaStore(data, fileName)
                } else {
                    writeFileToDownloads(data, fileName)
                }

                withContext(Dispatchers.Main) {
                    Toast.makeText(context, R.string.save_pdf_success, Toast.LENGTH_SHORT).show()
                    openPdf(pdfUri)
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, R.string.save_pdf_error, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Finds a PDF in public Downloads by filename.
     */
    private fun findPdfUriInDownloads(fileName: String): Uri? {
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val appFolder = File(downloadsDir, "MyUsageBill")
        val pdfFile = resolveInFolder(appFolder, fileName)

        return if (pdfFile.exists()) {
            // The authority "<packageName>.fileprovider" must match a provider declared by the
            // app. getUriForFile also throws if the file lies outside the paths that provider
            // exposes.
            FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().packageName}.fileprovider",
                pdfFile
            )
        } else {
            null
        }
    }

    /**
     * Queries MediaStore for an existing PDF with the specified filename.
     */
    private fun queryMediaStoreUri(fileName: String): Uri? {
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Downloads._ID)
        // The match uses the display name alone across all of Downloads, so a file with the same
        // name outside MyUsageBill is also found.
        val selection = "${MediaStore.Downloads.DISPLAY_NAME} = ?"
        val selectionArgs = arrayOf(fileName)

        requireContext().contentResolver.query(
            collection, projection, selection, selectionArgs, null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                val id = cursor.getLong(idColumn)
                return ContentUris.withAppendedId(collection, id)
            }
        }
        return null
    }

    /**
     * Writes PDF data to the public Downloads directory.
     */
    private fun writeFileToDownloads(data: ByteArray, fileName: String): Uri {
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val appFolder = File(downloadsDir, "MyUsageBill")

        // The result of mkdirs is ignored. If creating the folder fails, the FileOutputStream
        // below throws instead.
        if (!appFolder.exists()) {
            appFolder.mkdirs()
        }

        val file = resolveInFolder(appFolder, fileName)
        // FileOutputStream truncates any file already at this path, but the existence check in
        // savePdfToDisk means the file was not there a moment earlier.
        FileOutputStream(file).use { fos ->
            fos.write(data)
        }

        return FileProvider.getUriForFile(
            requireContext(),
            "${requireContext().packageName}.fileprovider",
            file
        )
    }

    /**
     * Resolves a file name inside the given folder, rejecting names that lead outside it.
     */
    private fun resolveInFolder(folder: File, fileName: String): File {
        // Both paths are made canonical so that ".." and symbolic links are resolved before the
        // prefix test.
        val base = folder.canonicalFile
        val file = File(base, fileName).canonicalFile
        // For example, with the folder /d/MyUsageBill, the name "../x.pdf" resolves to /d/x.pdf,
        // which lacks the prefix /d/MyUsageBill/ and so is rejected. Adding the separator also
        // rejects a sibling such as /d/MyUsageBillOld/x.pdf, and it rejects "." because that
        // resolves to the folder itself.
        if (!file.path.startsWith(base.path + File.separator)) {
            throw IOException("Invalid file name: $fileName")
        }
        return file
    }

    /**
     * Inserts PDF data into MediaStore for Android 10+.
     */
    private fun insertPdfToMediaStore(data: ByteArray, fileName: String): Uri {
        val contentResolver = requireContext().contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
            // RELATIVE_PATH places the entry in the same MyUsageBill subfolder of Downloads that
            // the file path used on older versions.
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/MyUsageBill")
        }

        // The method throws an IOException if insert returns no URI, or if no output stream can be
        // opened for it. The savePdfToDisk catch turns either case into the error toast.
        return contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            ?.also { uri ->
                contentResolver.openOutputStream(uri)
                    ?.use { it.write(data) }
                    ?: throw IOException("Failed to open output stream for URI: $uri")
            } ?: throw IOException("Failed to create MediaStore entry")
    }
}
