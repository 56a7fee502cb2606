/*
 * Hosts a payments web page in a WebView and carries out the native work the page asks for: open
 * links, reload, fetch the device location, run Google Pay and save PDFs. Requests arrive as
 * events from PaymentsWebViewModel, collected while the view is started. Location moves from a
 * permission check to the last known fix, then to a one-shot update if there is none, and the
 * answer is passed to a JavaScript function named by the event. Google Pay results go back to the
 * view model, and SendGPayResultToWebView events push the payment JSON into the page. PDFs are
 * written to Downloads, and the bytes are parked in fields while a storage permission dialog is
 * open.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.galnozo.myusage.R
import com.galnozo.myusage.ui.v2hybrid.viewmodel.PaymentsWebViewModel
import com.galnozo.myusage.utils.NotificationUtil
import com.galnozo.myusage.utils.PaymentsUtil
import com.galnozo.myusage.utils.StringUtils
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.material.snackbar.Snackbar

import dagger.hilt.android.AndroidEntryPoint

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Hilt injects this fragment; its base class supplies webView and loadUrl and declares the
 * viewModel, screenName, onPageLoaded and getJavascriptBridge members overridden here.
 */
@AndroidEntryPoint
class PaymentsFragment : Hilt_PaymentsFragment() {

    /**
     * The same instance is handed to PaymentsWebAppInterface in getJavascriptBridge, so calls from
     * the page and the event collection below share one view model.
     */
    override val viewModel: PaymentsWebViewModel by viewModels()
    /**
     * Set in onViewCreated; launchGooglePay and handleGooglePayError throw
     * UninitializedPropertyAccessException if reached before that.
     */
    private lateinit var paymentsClient: PaymentsClient
    private lateinit var googlePayLauncher: ActivityResultLauncher<IntentSenderRequest>

    override val screenName: String
        get() = "Payment"

    /**
     * Lazy, so requireActivity runs only on first use, when the fragment is attached.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(requireActivity())
    }

    /**
     * Each RequestUserLocation event overwrites this, and the name is read later, when the
     * location arrives; null makes sendLocationToWebView fall back to sendLocationData.
     */
    private var jsFunctionName: String? = null
    /**
     * Holds the PDF while the storage permission dialog is open; the permission callback clears
     * both fields whatever the answer.
     */
    private var pendingPdfBytes: ByteArray? = null
    private var pendingPdfFileName: String? = null

    /**
     * Registered as a property initializer, so registration happens while the fragment is
     * constructed, before it is created.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val isFineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true
        val isCoarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true

        // Either fine or coarse access is enough; the snackbar pointing to settings appears only
        // when both are denied.
        if (!isFineLocationGranted && !isCoarseLocationGranted) {
            showSnackbar()
        } else {
            requestUserLocation()
        }
    }

    private val storagePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // Retries the save with the parked data; handlePdfDownload checks the permission
            // again, which now passes.
            pendingPdfBytes?.let { bytes ->
                pendingPdfFileName?.let { fileName ->
                    handlePdfDownload(bytes, fileName)
                }
            }
        } else {
            Toast.makeText(context, R.string.storage_permission_message, Toast.LENGTH_LONG).show()
        }
        // Cleared in both branches, so a later grant cannot save a stale file.
        pendingPdfBytes = null
        pendingPdfFileName = null
    }

    /**
     * One-shot callback: it forwards the first fix and unregisters itself. When lastLocation is
     * null, nothing is sent and the page gets no reply.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            val location = locationResult.lastLocation
            location?.let {
                sendLocationToWebView(it.latitude.toString(), it.longitude.toString())
            }
            fusedLocationClient.removeLocationUpdates(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        paymentsClient = PaymentsUtil.getPaymentsClient(activity)

        registerGooglePayLauncher()

        // Collection runs only while the view is at least STARTED and restarts on each start.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is PaymentsWebViewModel.PaymentsViewEvent.OpenInExternalBrowser -> {
                            openInExternalBrowser(event.url)
                        }
                        is PaymentsWebViewModel.PaymentsViewEvent.LoadInternalUrl -> {
                            loadUrl(event.url, forceRefresh = true)
                        }
                        is PaymentsWebViewModel.PaymentsViewEvent.HandleGoogleWalletRedirect -> {
                            openInCustomTab(event.url)
                        }
                        is PaymentsWebViewModel.PaymentsViewEvent.RequestUserLocation -> {
                            // The callback name is stored before the permission check because the
                            // permission result arrives asynchronously and the location path reads
                            // the name later.
                            jsFunctionName = event.callback
                            checkLocationPermissions()
                        }
                        is PaymentsWebViewModel.PaymentsViewEvent.LaunchGooglePay -> {
                            launchGooglePay(event.request)
                        }
                        is PaymentsWebViewModel.PaymentsViewEvent.SendGPayResultToWebView -> {
                            // paymentDataJson is spliced in unquoted as a JavaScript expression,
                            // so it must already be a valid literal such as an object.
                            val js = "javascript:sendPaymentData(${event.paymentDataJson});"
                            webView.evaluateJavascript(js, null)
                        }
                        is PaymentsWebViewModel.PaymentsViewEvent.SavePdfFromData -> {
                            handlePdfDownload(event.data, event.fileName)
                        }
                    }
                }
            }
        }
    }

    private fun launchGooglePay(request: PaymentDataRequest) {
        // The outcome reaches the view model either directly on success or through
        // handleGooglePayError.
        val task = paymentsClient.loadPaymentData(request)
        task.addOnSuccessListener { paymentData ->
            viewModel.onGooglePaySuccess(paymentData)
        }.addOnFailureListener { exception ->
            handleGooglePayError(exception)
        }
    }

    private fun handleGooglePayError(exception: Exception) {
        when (exception) {
            is ResolvableApiException -> {
                // The resolution is a PendingIntent that needs the user; launching it through
                // googlePayLauncher sends its outcome to onGooglePayResult.
                val status = exception.resolution
                val intentSenderRequest = IntentSenderRequest.Builder(status).build()
                googlePayLauncher.launch(intentSenderRequest)
            }
            is ApiException -> {
                Timber.e("GPay ApiException: ${exception.statusCode} - ${exception.statusMessage}")
                // Failures that cannot be resolved end the flow through viewModel.onStop.
                viewModel.onStop()
            }
            else -> viewModel.onStop()
        }
    }

    private fun openInCustomTab(url: String) {
        val uri = Uri.parse(url)
        val customTabsIntent = CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(
                CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.tab_toolbar_color))
                    .build()
            )
            .setShowTitle(true)
            .setShareState(2)
            .build()

        // Pinned to the Chrome package, so the tab opens in Chrome rather than in the default
        // browser.
        customTabsIntent.intent.setPackage("com.android.chrome")
        customTabsIntent.launchUrl(requireContext(), uri)
    }

    private fun openInExternalBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.browser_not_found, Toast.LENGTH_LONG).show()
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        // Asks for one high-accuracy update, with 5000 ms as the interval, and delivers the first
        // fix without waiting for an accurate one. The callback runs on the calling thread's
        // looper, which is the main looper when this is reached from the task listener.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000L)
            .setWaitForAccurateLocation(false)
            .setMaxUpdates(1)
            .build()

        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
    }

    /**
     * Works on the IO dispatcher. When the permission is missing it returns early, and the
     * permission callback calls this method again.
     */
    private fun handlePdfDownload(data: ByteArray, fileName: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            // Up to API 28 writing to Downloads needs the storage permission
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Parked before the launch so the permission callback can find them.
                pendingPdfBytes = data
                pendingPdfFileName = fileName
                // The permission request is launched on the main thread.
                withContext(Dispatchers.Main) {
                    storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                return@launch
            }

            // The write happens on IO; the notification, toasts and opening the file switch back
            // to Main.
            val uri = saveToMediaStore(data, fileName)
            withContext(Dispatchers.Main) {
                if (uri != null) {
                    NotificationUtil.showDownloadCompleteNotification(requireContext(), uri, fileName)
                    Toast.makeText(requireContext(), R.string.save_pdf_success, Toast.LENGTH_LONG).show()
                    openPdf(uri)
                } else {
                    Toast.makeText(requireContext(), R.string.save_pdf_error, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun saveToMediaStore(data: ByteArray, fileName: String): Uri? {
        // From Q on, the file goes in through MediaStore.Downloads with a relative path, and
        // handlePdfDownload asks for no permission there; older versions write the file directly.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = requireContext().contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }

            // A null row or a failed write returns null, and the caller shows the error toast.
            val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            if (uri != null) {
                try {
                    resolver.openOutputStream(uri)?.use { outputStream ->
                        outputStream.write(data)
                    }
                    uri
                } catch (e: Exception) {
                    Timber.d(e, "Failed to write PDF to MediaStore")
                    null
                }
            } else {
                null
            }
        } else {
            saveToLegacyStorage(data, fileName)
        }
    }

    private fun saveToLegacyStorage(data: ByteArray, fileName: String): Uri? {
        return try {
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!downloadDir.exists()) {
                downloadDir.mkdirs()
            }
            val pdfFile = File(downloadDir, fileName)
            // The trailing separator means a sibling such as Download2 does not count as inside.
            // For example, with Downloads at /sdcard/Download, a fileName of "../a.pdf" resolves
            // to /sdcard/a.pdf, which fails the prefix check and returns null.
            val downloadDirPath = downloadDir.canonicalPath + File.separator
            if (!pdfFile.canonicalPath.startsWith(downloadDirPath)) {
                Timber.d("PDF file name resolves outside the Downloads directory")
                return null
            }
            FileOutputStream(pdfFile).use { fos ->
                fos.write(data)
            }
            // getUriForFile throws when no FileProvider is declared with this authority or the
            // path is outside its roots; the catch below turns that into null.
            FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().packageName}.fileprovider",
                pdfFile
            )
        } catch (e: Exception) {
            Timber.d(e, "Failed to write PDF to Legacy Storage")
            null
        }
    }

    private fun sendLocationToWebView(latitude: String, longitude: String) {
        val locationJson = StringUtils.toLocationJson(latitude, longitude)
        // Used when no RequestUserLocation event has set a name yet.
        val safeFuncName = jsFunctionName ?: "sendLocationData"

        // The call is wrapped in a function that checks the target exists, so a missing function
        // logs to the page console instead of throwing. locationJson is inserted as a raw
        // expression.
        val js = """
        javascript: (function() {
            if (typeof $safeFuncName === 'function') {
                $safeFuncName($locationJson);
            } else {
                console.error("Native bridge failure: JS function '$safeFuncName' is undefined.");
            }
        })();
    """.trimIndent()

        // evaluateJavascript must run on the WebView's UI thread; post queues it there.
        webView.post {
            webView.evaluateJavascript(js, null)
        }
    }

    /**
     * Called from onViewCreated, so googlePayLauncher exists only from then on.
     */
    private fun registerGooglePayLauncher() {
        googlePayLauncher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result ->
            onGooglePayResult(result)
        }
    }

    private fun onGooglePayResult(result: ActivityResult) {
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                // A RESULT_OK without PaymentData calls neither onGooglePaySuccess nor onStop. Any
                // other result code, such as RESULT_CANCELED, reaches no branch.
                val paymentData = result.data?.let { PaymentData.getFromIntent(it) }
                paymentData?.let { viewModel.onGooglePaySuccess(it) }
            }
            AutoResolveHelper.RESULT_ERROR -> {
                AutoResolveHelper.getStatusFromIntent(result.data)
                viewModel.onStop()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onPageLoaded(url: String?) {
        // Do nothing
    }

    private fun showSnackbar() {
        // Attached to the root view. The action opens the app's settings page, where location can
        // be granted after a denial.
        Snackbar.make(requireView().rootView, R.string.permission_required_message, Snackbar.LENGTH_LONG).run {
            setAction("Settings") {
                openAppSettings(it)
            }
            setBackgroundTint(ContextCompat.getColor(requireContext(), R.color.white))
            setTextColor(ContextCompat.getColor(requireContext(), R.color.orange))
            setActionTextColor(ContextCompat.getColor(requireContext(), R.color.snackbar_background))
            show()
        }
    }

    private fun openAppSettings(view: View) {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).run {
            // NEW_TASK opens the settings screen as its own task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            setData(Uri.fromParts("package", requireContext().packageName, null))
            startActivity(this)
        }
    }

    private fun checkLocationPermissions() {
        // Either permission counts, matching the rule in locationPermissionLauncher.
        val hasPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

        if (!hasPermission) {
            locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else {
            requestUserLocation()
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestUserLocation() {
        // If neither the GPS nor the network provider is on, the user sees a toast and the page
        // gets no location.
        if (!isLocationEnabled()) {
            Toast.makeText(requireContext(), getString(R.string.enable_location_services), Toast.LENGTH_LONG).show()
            return
        }

        // Tied to the activity, so the listener is removed when the activity stops.
        fusedLocationClient.lastLocation.addOnCompleteListener(requireActivity()) { task ->
            onLocationResult(task)
        }
    }

    private fun isLocationEnabled(): Boolean {
        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    private fun onLocationResult(task: Task<Location>) {
        // A failed task and a missing cached fix both lead to a fresh one-shot request.
        val location = if (task.isSuccessful) task.result else null

        if (location == null) {
            requestLocationUpdates()
        } else {
            val latitude = location.latitude.toString()
            val longitude = location.longitude.toString()
            sendLocationToWebView(latitude, longitude)
        }
    }

    /**
     * Wraps the shared view model, so calls from the page arrive as view model events handled in
     * onViewCreated.
     */
    override fun getJavascriptBridge(): Any {
        return PaymentsWebAppInterface(viewModel)
    }
}
