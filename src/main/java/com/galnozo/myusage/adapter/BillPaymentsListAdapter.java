/*
 * Binds a list of Bills objects to rows that show the bill date, the due date and a dollar total,
 * and wires each row's PDF button to open or fetch that bill's PDF. getView reuses rows through a
 * ViewHolder kept in the row's tag. A click rereads the bill and hands its URL and compact date to
 * the PDFListener. On releases before API 29 it then asks for storage permission when needed, and
 * finally either opens an existing file through the listener or constructs a DownloadPdfTask.
 * Every row shares the fields pdfUrl and formattedBillDate, and each bind and each click
 * overwrites them.
 */
package com.galnozo.myusage.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galnozo.myusage.R;
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.models.Bills;
import com.galnozo.myusage.utils.FileUtils;
import com.galnozo.myusage.ws.DownloadPdfTask;
import com.galnozo.myusage.ws.listener.PDFListener;

import java.io.File;
import java.util.Date;
import java.util.List;

public class BillPaymentsListAdapter extends BaseAdapter {

    /** The activity. */
    protected Activity activity;
    /** The bills. */
    protected List bills;
    /**
     * Used for the permission check and request, the file lookups and the listener calls; the
     * permission request casts it to Activity, so it must be an Activity instance.
     */
    private Context context;
    /** The inflater. */
    protected LayoutInflater inflater;

    /**
     * Request code sent with the storage permission request, so the activity's permission result
     * can be matched to it.
     */
    private final int storagePermissionCode = 1;

    private PDFListener listener;

    /**
     * Holds the URL of whichever row was bound or clicked last, not the URL of a fixed row.
     */
    private String pdfUrl;

    private String formattedBillDate;
    /**
     * Appended to each PDF file name; for example, a compact date X and account 123 give
     * X_123.pdf.
     */
    private String accountId;

    private final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };


    /**
     * Instantiates a new bill payments list adapter.
     * 
     * @param activity
     *            the activity
     * @param bills
     *            the bills
     */
    public BillPaymentsListAdapter(Context c, Activity activity, List bills, PDFListener listener, String accountId) {
        this.context = c;
        this.activity = activity;
        this.bills = bills;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.accountId=accountId;
    }

    /**
     * Returns false as soon as any one permission is not granted. A null context or null array
     * skips the loop and yields true, and so does an empty array.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        // A null list gives zero rows, so no row is requested.
        return bills != null ? bills.size() : 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        // Returns the position itself rather than the Bills object; callers that need the bill
        // must read bills.get(position).
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            // Inflated with a null parent, so the row root's layout params are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.my_bill_payments_list_item_layout, null);
            holder = new ViewHolder();

            holder.totalView = convertView.findViewById(R.id.bill_total);
            holder.billDateView = convertView.findViewById(R.id.bill_date);
            holder.dueDateView = convertView.findViewById(R.id.due_date);
            holder.pdfButton = convertView.findViewById(R.id.pdf_button);
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (bills != null) {
            // Items are cast to Bills, so the list must hold only Bills; getBillDate and
            // getDueDate go straight to the formatter.
            Bills bill = (Bills) bills.get(position);
            // form date
            Date billDate = bill.getBillDate();
            String billDateStr = DateFormatter.longDateFormat.format(billDate);
            TextView billDateView = (holder).billDateView;
            if (billDateView != null) {
                billDateView.setText(billDateStr);
            }
            // due date
            Date dueDate = bill.getDueDate();
            String dueDateStr = DateFormatter.longDateFormat.format(dueDate);
            TextView dueDateView = (holder).dueDateView;
            if (dueDateView != null) {
                dueDateView.setText(dueDateStr);
            }
            // Total
            String total = "$" + String.format("%.2f", Float.parseFloat(bill.getTotalBill()));
            TextView totalView = (holder).totalView;
            if (totalView != null) {
                totalView.setText(total);
            }

            pdfUrl = bill.getPdfUrl();
            formattedBillDate = DateFormatter.monthYearCompactFormat.format(billDate);

            // getPdfUrl must not be null here. An empty URL hides the button and any other value
            // shows it, which also resets a recycled row.
            if(pdfUrl.length() != 0){
                holder.pdfButton.setVisibility(View.VISIBLE);
            }else {
                holder.pdfButton.setVisibility(View.GONE);
            }

            // The anonymous listener captures this row's bill. That is why it reads the URL and
            // date again instead of using the shared fields, which a later bind may have changed.
            holder.pdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    pdfUrl = bill.getPdfUrl();
                    formattedBillDate = DateFormatter.monthYearCompactFormat.format(bill.getBillDate());
                    listener.setBillDetails(pdfUrl, formattedBillDate);

                    // The same name serves the Downloads lookup, both open calls and the
                    // listener's openPdf.
                    String fileName = formattedBillDate + "_" + accountId+ ".pdf";

                    // Built from the directory name constant, so this path is relative rather than
                    // under the external storage root.
                    String downloadLocation = Environment.DIRECTORY_DOWNLOADS + File.separator + "MyUsageBill";
                    File pdfFileInDownloads = new File(downloadLocation + "/" + fileName);

                    File pdfFileInOldPath = new File(Environment.getExternalStorageDirectory() + "/MyUsageBill/" + formattedBillDate + "_" + accountId + ".pdf");
                    // Parent folder of pdfFileInOldPath; on API 29 and later it is deleted with
                    // all its contents.
                    File pdfFolder = new File(Environment.getExternalStorageDirectory() + "/MyUsageBill");

                    // Below API 29 the two storage permissions are requested when any is missing.
                    // The request is not awaited, so the code below runs in the same click
                    // whatever the answer.
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
                        if (!hasPermissions(context.getApplicationContext(), storagePermissions)) {
                            ActivityCompat.requestPermissions((Activity) context, storagePermissions, storagePermissionCode);
                        }
                    }


                    // If a copy exists at the old location, API 29+ first deletes the old folder,
                    // then checks Downloads. Below 29 the old file is opened directly.
                    if(pdfFileInOldPath.exists()){
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                            FileUtils.deleteRecursive(pdfFolder);
                            // Once the old folder is gone, the file is opened from Downloads when
                            // FileUtils.canOpenFile accepts the name. Otherwise a DownloadPdfTask
                            // is built with the URL, date, account and listener.
                            if(FileUtils.canOpenFile(fileName,context)){
                                listener.openPdf(context, pdfFileInDownloads,fileName);
                            }
                            else {
                                new DownloadPdfTask(context,pdfUrl,formattedBillDate, accountId,listener);
                            }
                        }
                        else{
                            listener.openPdf(context, pdfFileInOldPath,fileName);
                        }

                    }

                    else {
                        // No copy at the old path: open the Downloads copy if
                        // FileUtils.canOpenFile accepts the name, else construct a
                        // DownloadPdfTask.
                        if(FileUtils.canOpenFile(fileName,context)){
                            listener.openPdf(context, pdfFileInDownloads,fileName);
                        }
                        else {
                            new DownloadPdfTask(context,pdfUrl,formattedBillDate, accountId,listener);
                        }
                    }
                }
            });


        }

        return convertView;
    }

    /**
     * The Class ViewHolder.
     */
    public static class ViewHolder {

        /** The bill date view. */
        public TextView billDateView;

        /** The due date view. */
        public TextView dueDateView;

        /** The total view. */
        public TextView totalView;

        /** The pdf button view. */
        public ImageButton pdfButton;

    }

}
