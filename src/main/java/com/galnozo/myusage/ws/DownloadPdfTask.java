/*
 * Downloads a PDF bill over HTTP, saves it where the device's Android version allows, then offers
 * to open it. Constructing the object starts the inner AsyncTask at once. Below Q the bytes go to
 * a MyUsageBill folder on external storage; from Q on they are written through MediaStore into
 * Download/MyUsageBill and the resulting Uri is kept in downloadedUri. A non-null outputFile or a
 * true downloadSucceeded counts as success, and onPostExecute turns that into a completion dialog
 * or a failure toast.
 */
package com.galnozo.myusage.ws;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galnozo.myusage.R;
import com.galnozo.myusage.ws.listener.PDFListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Used to download the bill for a given service account.
 */
public class DownloadPdfTask {
    private Context            context;
    private String             fileName, url;
    private String             accountId;
    private ProgressDialog     progressDialog;
    private PDFListener listener;
    /**
     * Set only on the MediaStore path; on Q and later the Open button hands this Uri to the
     * viewer.
     */
    private Uri downloadedUri;

    /**
     * The listener is used only to ask for the install dialog when no activity can show the PDF.
     */
    public DownloadPdfTask(Context context, String urlLink, String billPeriod, String accountId,PDFListener listener) {
        this.context = context;
        this.url = urlLink;
        // Bill period May2024 and account 1234 give May2024_1234.pdf.
        this.fileName = billPeriod + '_' + accountId + ".pdf";
        this.accountId=accountId;
        this.listener=listener;
        // Executing last means every field above is assigned before the task runs; moving this
        // line earlier would let onPreExecute or doInBackground see nulls.
        new DownloadingTask().execute();
    }

    private class DownloadingTask extends AsyncTask<Void, Void, Void> {
        /**
         * outputFile marks success on the legacy path and downloadSucceeded on the MediaStore
         * path; onPostExecute accepts either.
         */
        File outputFile = null;
        File targetDirectory = null;
        boolean downloadSucceeded = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the dialog stays until onPostExecute dismisses it on both the
            // success and failure branches.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.dialog_download_msg));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(DownloadPdfTask.this.url);//Create Download URl
                HttpURLConnection c = (HttpURLConnection) url.openConnection();//Open Url Connection
                c.setRequestMethod("GET");//Set Request Method to "GET" since we are grtting data
                c.connect();//connect the URL Connection

                //If Connection response is not OK then show Logs
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Timber.e("Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
                    // Any status other than 200 throws, so the catch below clears outputFile and
                    // the user sees the failure toast.
                    throw new IOException("Server returned HTTP " + c.getResponseCode());
                }
                // Below Q the file is written straight to a public folder; from Q on, scoped
                // storage means going through MediaStore instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    //Get File if SD card is present
                    if (isExternalStorageMounted())
                        targetDirectory = new File(Environment.getExternalStorageDirectory() + "/MyUsageBill");
                    else
                        Toast.makeText(context, context.getString(R.string.storage_message), Toast.LENGTH_SHORT).show();
                    // mkdir creates only the last path element, which is enough because its parent
                    // is the external storage root.
                    if (!targetDirectory.exists())
                        targetDirectory.mkdir();
                    // An existing file with the same name is overwritten, because the
                    // FileOutputStream opened below truncates it.
                    outputFile = new File(targetDirectory, fileName);//Create Output file in Main File

                    //Create New File if not present
                    if (!outputFile.exists()) {
                        outputFile.createNewFile();
                    }

                    FileOutputStream fos = new FileOutputStream(outputFile);//Get OutputStream for NewFile Location
                    try {

                    InputStream is = c.getInputStream();//Get InputStream for connection

                    // Copies in 1024-byte chunks until read returns -1; a 2500-byte body takes
                    // writes of 1024, 1024 and 452 bytes.
                    byte[] buffer = new byte[1024];//Set buffer type
                    int len1 = 0;//init length
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);//Write new file
                    }

                    //Close all connection after doing task
                    fos.close();
                    is.close();
                    } finally {
                        // Disconnects and closes the file whether or not the copy throws; closing
                        // an already closed FileOutputStream has no further effect.
                        c.disconnect();
                        fos.close();
                    }
                }else {
                    // On Q and later the connection stream is passed on unread;
                    // insertIntoDownloads consumes and closes it.
                    InputStream fos = c.getInputStream();
                    downloadToMediaStore(fos);
                    }
            } catch (Exception e) {
                //Read exception if something went wrong
                e.printStackTrace();
                // Clearing outputFile makes onPostExecute show the failure toast; on the
                // MediaStore path downloadSucceeded stays false unless it was set before the
                // failure.
                outputFile = null;
            }
            return null;
        }

        private void downloadToMediaStore(InputStream statement) {
                try {
                    // A failed insert throws IOException, caught below, leaving downloadSucceeded
                    // false so the failure toast appears.
                    downloadedUri = insertIntoDownloads(context, statement, "application/pdf", fileName, "MyUsageBill");
                    Timber.d(downloadedUri.toString());
                    downloadSucceeded = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        /**
         * Creates a MediaStore entry, streams the input into it through a file descriptor, then
         * clears IS_PENDING. With subDirectory MyUsageBill the entry lands in
         * Download/MyUsageBill. An IOException deletes the half-made entry before rethrowing, so
         * no empty row remains.
         */
        private Uri insertIntoDownloads(Context context, InputStream statement, String mimeType,
                                        String displayName, String subDirectory) throws IOException {
            Uri fileUri = null;
            String mRelativePath = Environment.DIRECTORY_DOWNLOADS;
            if (!TextUtils.isEmpty(subDirectory)) {
                mRelativePath += File.separator + subDirectory;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, mRelativePath);
            ContentResolver resolver = context.getContentResolver();
            OutputStream stream = null;
            try {
                // Inserts into the general external Files collection; the RELATIVE_PATH set above
                // places the file under Download.
                fileUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                ParcelFileDescriptor parcelFileDescriptor = null;
                FileOutputStream fileOutputStream = null;
                try {
                    parcelFileDescriptor =
                            context.getContentResolver().
                                    openFileDescriptor(fileUri, "w");
                    fileOutputStream =
                            new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

                    byte[] buffer = new byte[4096];
                    int read;

                    // Copies in 4096-byte chunks; the loop ends when read returns 0 or -1.
                    while ((read = statement.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    }

                    fileOutputStream.close();
                    statement.close();
                    parcelFileDescriptor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Wrapping the error in IOException sends any copy failure to the outer catch,
                    // which deletes the entry.
                    throw new IOException(e);
                } finally {
                    // These closes repeat the ones in the try so that the error path also releases
                    // the streams and descriptor.
                    if (fileOutputStream != null) fileOutputStream.close();
                    statement.close();
                    if (parcelFileDescriptor != null) parcelFileDescriptor.close();
                }
                contentValues.clear();
                // Setting IS_PENDING to 0 marks the entry as finished so other apps can see it.
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(fileUri, contentValues, null, null);
                if (fileUri != null) {
                    // The output stream is opened only to confirm the Uri can be written; finally
                    // closes it without writing anything.
                    stream = resolver.openOutputStream(fileUri);
                }
                if (stream == null) {
                    throw new IOException("Failed to get output stream.");
                }else{
                    downloadSucceeded = true;
                }

            } catch (IOException e) {
                if (fileUri != null) {
                    // Don't leave an orphan entry in the MediaStore
                    resolver.delete(fileUri, null, null);
                    downloadSucceeded = false;
                }
                throw e;
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }


            return fileUri;
        }


        //Check is external SD Card is present or not
        boolean isExternalStorageMounted() {
            // Only MEDIA_MOUNTED counts; a read-only mount returns false.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                // Either flag is enough: outputFile covers the legacy path and downloadSucceeded
                // the MediaStore path.
                if (outputFile != null || downloadSucceeded) {
                    progressDialog.dismiss();
                    //Show alert dialog on successfull download
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(context.getResources().getString(R.string.dialog_title_download_complete));
                    alert.setMessage(context.getResources().getString(R.string.dialog_download_complete));
                    alert.setCancelable(false);
                    // The OK button only closes the dialog; its handler does nothing else.
                    alert.setPositiveButton(context.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The negative button is the Open action; it builds a view intent for the
                    // saved PDF.
                    alert.setNegativeButton(context.getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Uri finalMediaContentUri = null;
                                String[] proj = {MediaStore.Downloads._ID};
                                Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                                        proj, null, null, null);
                                if (cursor != null) {
                                int columnIndex = cursor
                                        .getColumnIndexOrThrow(MediaStore.Downloads._ID);
                                while (cursor.moveToNext()) {
                                    int id = cursor.getInt(columnIndex);
                                    Uri mediaContentUri = MediaStore.Files
                                            .getContentUri("external");
                                    finalMediaContentUri = ContentUris.withAppendedId(
                                            mediaContentUri, id);

                                }
                                cursor.close();
                                }

                                // On Q and later the Uri returned by the MediaStore insert is used
                                // directly.
                                intent.setDataAndType(downloadedUri, "application/pdf");
                            }else {
                                File pdfFile = new File(Environment.getExternalStorageDirectory() + "/MyUsageBill/" + fileName);// Here already downloaded pdf file.
                                // The authority is the package name plus .fileprovider, so a
                                // FileProvider with that authority and a path covering MyUsageBill
                                // must be declared.
                                Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", pdfFile);
                                intent.setDataAndType(path, "application/pdf");
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The read grant lets the viewer open a content Uri it has no
                            // permission of its own to read.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e){
                                // Reached when no installed app handles application/pdf; the
                                // listener decides what to show.
                                listener.showDriveInstallDialog();
                            }
                        }
                    });
                    //Show the Alert Dialog box
                    AlertDialog dialog1 = alert.create();
                    // Button colours are set in onShow because getButton returns null until the
                    // dialog has been shown.
                    dialog1.setOnShowListener( new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            dialog1.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.blue));
                            dialog1.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.app_theme));
                        }
                    });
                    dialog1.show();

                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, context.getResources().getString(R.string.fail_download), Toast.LENGTH_SHORT).show();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            super.onPostExecute(unused);
        }
    }
}
