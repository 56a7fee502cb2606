/*
 * Callbacks for opening bills as PDFs: store a bill's URL and period, open a file, or prompt for a
 * viewer.
 */
package com.galnozo.myusage.ws.listener;

import android.content.Context;

import java.io.File;

public interface PDFListener {
	void showDriveInstallDialog();

	void setBillDetails(String pdfUrl, String billPeriod);

	void openPdf(Context context, File file, String fileName);
}
