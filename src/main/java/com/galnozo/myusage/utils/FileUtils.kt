/*
 * Groups stateless file, MediaStore, package and intent helpers in one singleton exposed as Java
 * statics. The MediaStore helpers each open a resolver cursor, read it and close it. The Downloads
 * ones act only on Android 10 (Q) and later, and otherwise do nothing or return false. findFileUri
 * feeds canOpenFile, which probes the URI by opening and closing a stream.
 */
package com.galnozo.myusage.utils

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

object FileUtils {

    /**
     * Deletes children before their parent, since File.delete only removes empty directories. It
     * stops at the first failure and returns false, leaving the rest in place.
     */
    @JvmStatic
    fun deleteRecursive(dir: File): Boolean {
        if (dir.isDirectory)
            // list() returns null for an unreadable directory, and !! turns that into an
            // exception.
            for (child in dir.list()!!) {
                val success = deleteRecursive(File(dir, child))
                if (!success)
                    return false
            }
        return dir.delete()
    }


    @JvmStatic
    fun clearDownloads(context: Context) {
        val projection = arrayOf(MediaStore.Downloads._ID)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            val cursor = context.contentResolver.query(downloads, projection, null, null, null)!!
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID)
            while (cursor.moveToNext()) {
                val id = cursor.getInt(idColumn)
                // The Downloads row id is appended to the external Files URI to form the delete
                // target; the deleted-row count is ignored.
                val deleteUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id.toLong())
                context.contentResolver.delete(deleteUri, null, null)
            }
            cursor.close()
        }
    }


    @JvmStatic
    fun findFileUri(displayName: String, context: Context): Uri? {
        var uri: Uri? = null
        val filesUri = MediaStore.Files.getContentUri("external")

        val projection: Array<String> = arrayOf(MediaStore.Files.FileColumns._ID)

        // displayName goes into LIKE unescaped, so % and _ in it act as wildcards, and only the
        // first matching row is read.
        val cursor: Cursor = context.contentResolver.query(
            filesUri, projection, MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?", arrayOf(displayName),
            null
        )!!

        // With no match, id stays 0, so a URI ending in /0 is still returned and the result is
        // never null.
        var id: Long = 0
        if (cursor.moveToFirst()) {
            val columnIndex: Int = cursor.getColumnIndex(projection[0])
            id = cursor.getLong(columnIndex)
        }
        cursor.close()

        uri = Uri.parse("$filesUri/$id")
        return uri
    }

    @JvmStatic
    fun hasChartFiles(context: Context): Boolean {

        val projection = arrayOf(MediaStore.Downloads.RELATIVE_PATH)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            val downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            // Any Downloads row whose RELATIVE_PATH contains /MyUsageChart makes the result true.
            val cursor = context.contentResolver.query(
                downloads,
                projection,
                MediaStore.Downloads.RELATIVE_PATH + " like ?",
                arrayOf("%/MyUsageChart%"),
                null
            )

            // Count the files found
            var isFilesExist = cursor!!.count > 0
            cursor.close()

            return isFilesExist
        }
        return false
    }

    @JvmStatic
    fun hasBillFiles(context: Context): Boolean {

        val projection = arrayOf(MediaStore.Downloads.RELATIVE_PATH)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            val downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            // Same check as hasChartFiles, with the /MyUsageBill folder pattern.
            val cursor = context.contentResolver.query(
                downloads,
                projection,
                MediaStore.Downloads.RELATIVE_PATH + " like ?",
                arrayOf("%/MyUsageBill%"),
                null
            )

            // Count the files found
            var isFilesExist = cursor!!.count > 0
            cursor.close()

            return isFilesExist
        }
        return false
    }


    /**
     * Returns false only when opening the stream throws IOException, such as FileNotFoundException
     * for a missing row; a null stream still counts as openable.
     */
    @JvmStatic
    fun canOpenFile(displayName: String, context: Context): Boolean {
        var isAllowOpen = false
        val filesUri = findFileUri(displayName, context)
        if (filesUri != null) {
            try {
                context.contentResolver.openInputStream(filesUri)?.close()

            } catch (e: IOException) {
                e.printStackTrace()
                return isAllowOpen
            }
        }
        return true
    }

    @JvmStatic
    fun isPackageInstalled(packageManager: PackageManager, packageName: String): Boolean {
        // Reaching true means getPackageInfo found the package, since an unknown one throws
        // NameNotFoundException; Android 13 and later use the PackageInfoFlags overload.
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    // Function to open a URL in the default web browser
    @JvmStatic
    fun openUrlInBrowser(migrationPlayStoreUrl: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(migrationPlayStoreUrl))
        context.startActivity(intent)
    }

    /**
     * getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
     * covers the cache directory, and deleteOnExit only runs on an orderly VM shutdown.
     */
    fun createTempImageUri(context: Context): Uri {


        // Create a temporary file in the cache directory.
        val tempImageFile = File.createTempFile("tmp_image_file", ".png", context.cacheDir)
        // Create the file if it doesn't exist.
        tempImageFile.createNewFile()

        // Delete the temporary file when the JVM exits.
        tempImageFile.deleteOnExit()

        // Return the content URI of the temporary file.
        return FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            tempImageFile
        )


    }

}
