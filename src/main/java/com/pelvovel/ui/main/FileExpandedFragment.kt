/*
 * Shows a PDF from a file's URL inside the screen and lets the user save the same URL to the
 * public Downloads folder. The file field must be set before onActivityCreated runs, because that
 * is when the toolbar download action is wired and the background fetch starts. RetrievePDFFromUrl
 * opens the HTTP connection off the main thread, then on the main thread hides the loading
 * animation and hands the stream to the PDF view. Downloading goes through the system
 * DownloadManager after a storage permission check.
 */
package com.pelvovel.ui.main

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.core.app.ActivityCompat
import com.airbnb.lottie.LottieAnimationView
import com.github.barteksc.pdfviewer.PDFView
import com.pelvovel.R
import com.pelvovel.network.response.File
import com.pelvovel.ui.global.BaseFragment
import com.pelvovel.ui.global.showToast
import kotlinx.android.synthetic.main.fragment_file_expanded.*
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class FileExpandedFragment : BaseFragment() {
    override val layoutRes: Int = R.layout.fragment_file_expanded
    override val TAG: String = "FileExpandedFragment"
    /**
     * Read when the screen is created; if it is null, the fetch receives a null URL and the
     * download action uses an empty URL and name.
     */
    var file: File? = null

    companion object{
        fun newInstance(): FileExpandedFragment{
            return FileExpandedFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (findToolbar())?.let { toolbar ->
            toolbar.apply {
                showLeftButton(R.drawable.back_button_circle_grey)
                showRightButton(R.drawable.download_icon){
                    // A missing file becomes an empty URL and name rather than skipping the
                    // download.
                    val url = file?.fileUrl ?: ""
                    val name = file?.name ?:""
                    downloadFileToStorage(url, name)
                }
            }
        }
        val retrievePdf = RetrievePDFFromUrl(
            pdfView = pdfView,
            lottie = downloadButtonLottie
        )
        retrievePdf.execute(file?.fileUrl)
    }

    private fun downloadFileToStorage(url: String, name: String) {
        // The local copy lets the null check carry into the calls below; when the context is null,
        // the permission check is skipped and the request is built directly.
        val context = context
        // Ask for storage access first; the download is not started in that case. From Android 11
        // write access is always refused, so read access alone is enough there.
        if (context != null && (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                10003
            )
            return
        }
        // The file is saved under its own name in public Downloads, the system notification stays
        // after completion, and mobile and roaming networks are both allowed.
        val request = DownloadManager.Request(Uri.parse(url))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
            .setTitle(name).setDescription("Downloading")
            .setAllowedOverMetered(true).setAllowedOverRoaming(true)
        val downloadManager: DownloadManager? =
            activity?.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager

        // If the download service is unavailable, nothing is enqueued and no toast is shown.
        if(downloadManager != null){
            showToast(context, "Downloading...")
            downloadManager.enqueue(request)
        }

    }

    /**
     * Holds the PDF view and animation passed in and touches them only in onPreExecute and
     * onPostExecute, which run on the main thread, while doInBackground does only the network
     * work.
     */
    open class RetrievePDFFromUrl: AsyncTask<String, Void, InputStream?>{
        private var pdfView: PDFView? = null
        private var lottie: LottieAnimationView? = null
        constructor(pdfView: PDFView?, lottie: LottieAnimationView?):super(){
            this.pdfView = pdfView
            this.lottie= lottie
        }

        /**
         * Only the first parameter is used as the URL. A status of 200 returns a buffered stream
         * over the response body; any other status, or an IOException while connecting, gives
         * null.
         */
        override fun doInBackground(vararg params: String?): InputStream? {
            var inputStream: InputStream? = null
            try {
                val url: URL = URL(params[0])

                // http and https URLs both give an HttpURLConnection.
                val urlConnection: HttpURLConnection? = url.openConnection() as HttpURLConnection
                if (HttpURLConnection.HTTP_OK == urlConnection?.responseCode) {
                    inputStream = BufferedInputStream(urlConnection.inputStream);
                }
                return inputStream;

            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Runs on the main thread with the result of doInBackground; the animation is hidden
         * whether or not a stream arrived.
         */
        override fun onPostExecute(result: InputStream?) {
            lottie?.visibility = View.GONE
            lottie?.cancelAnimation()
            pdfView?.fromStream(result)?.load()
        }

        /**
         * Runs before the background work, tinting and starting the loading animation.
         */
        override fun onPreExecute() {
            lottie?.setColorFilter(Color.parseColor("#0C0B0D"))
            lottie?.playAnimation()
            lottie?.visibility = View.VISIBLE
        }
    }
}
