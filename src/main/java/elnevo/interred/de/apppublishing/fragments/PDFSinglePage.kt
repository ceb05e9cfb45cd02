/*
 * Shows one PDF read-only inside a fragment, opening it either from a local path or, for a remote
 * one, after PdfDownloadViewModel downloads it into the cache directory. Both routes create a
 * Document, open it and pass the return code to ProcessOpenResult, which on success runs OpenTask
 * on the fragment's thread pool. The task does background work with the document, then on the main
 * thread attaches it to the PDFLayoutView and wraps layout and container in a PDFViewController.
 * Layout callbacks compare zoom and scale values to block or release swiping in the surrounding
 * ScrollableViewPager. onDestroyView closes the shared document only when the task is not running;
 * otherwise onPostExecute closes it after finding the fragment no longer holds it.
 */
package elnevo.interred.de.apppublishing.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.customviews.ScrollableViewPager
import elnevo.interred.de.apppublishing.utils.viewModel.PdfDownloadViewModel

import com.radaee.pdf.Document
import com.radaee.pdf.Global
import com.radaee.pdf.Page
import com.radaee.reader.PDFLayoutView
import com.radaee.reader.PDFViewController
import com.radaee.util.RadaeePluginCallback
import com.radaee.view.ILayoutView

import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PDFSinglePage : BaseFragment(),ILayoutView.PDFLayoutListener {

    companion object {
        /**
         * Stores the path or URL under "localpath", the key setArguments reads back into
         * localPath; a value starting with "http" is later treated as remote.
         */
        fun newInstance(localPath: String): PDFSinglePage {
            val fragment = PDFSinglePage()
            val bundle = Bundle()
            bundle.putString("localpath", localPath)
            fragment.arguments = bundle
            return fragment
        }
    }
    private var pdfLayout: PDFLayoutView? = null
    private var pdfLayoutContainer: RelativeLayout? = null
    private var pdfViewController: PDFViewController? = null
    private var document: Document? = null
    private var swipeRefreshLayout : SwipeRefreshLayout? = null
    private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    private val KEEP_ALIVE_TIME: Long = 30
    private val KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS
    private val mTaskQueue = LinkedBlockingQueue<Runnable>()
    /**
     * Sized from the core count, e.g. 8 cores give 4 core threads and a maximum of 8; because
     * mTaskQueue is unbounded, ThreadPoolExecutor queues extra tasks rather than growing past the
     * core size, and onDestroy shuts it down.
     */
    private val threadPoolExecutor =
        ThreadPoolExecutor(
            NUMBER_OF_CORES shr 1,
            NUMBER_OF_CORES, KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT, mTaskQueue
        )
    /**
     * Holds the fragment through a WeakReference so a running task does not keep it reachable, and
     * captures the document at construction so onPostExecute can tell whether the fragment still
     * owns that same one.
     */
    class OpenTask(private val need_save : Boolean, parent: PDFSinglePage) : AsyncTask<Void,Int,Int>() {
        private var handler : Handler? = null
        private lateinit var runable : Runnable
        private val parent: WeakReference<PDFSinglePage> = WeakReference(parent)
        private val doc: Document? = parent.document

        override fun doInBackground(vararg voids: Void?): Int? {
            // Computes the maximum page size on a pool thread before the layout opens the
            // document; the task's result is not used, so null is returned.
            doc?.GetPagesMaxSize()
            return null
        }

        override fun onPreExecute() {
            handler = Handler()
            runable = Runnable {
                parent.get()
            }
            handler!!.postDelayed(this.runable, 1000)
        }

        // Opening the layout and creating the controller happen here on the main thread, only if
        // the fragment is still reachable and still holds the same document; otherwise the
        // document is closed here.
        override fun onPostExecute(result: Int?) {
            val parent = parent.get()
            if (parent != null && parent.document === doc) {
                parent.pdfLayout?.PDFOpen(parent.document,parent)
                parent.pdfLayout?.readOnly = true
                parent.pdfViewController = PDFViewController(parent.pdfLayoutContainer,parent.pdfLayout)
            } else {
                doc?.Close()
            }
        }


    }

    /**
     * Maps Document.Open return codes: 0 starts OpenTask and keeps it in openTask for
     * onDestroyView to check, the listed negative codes show a specific message, and any other
     * value shows the generic one; every failure closes and drops the document through onFail.
     */
    private fun ProcessOpenResult(ret: Int) {
        when (ret) {
            -1 -> onFail(getString(R.string.failed_invalid_password))
            -2 -> onFail(getString(R.string.failed_encryption))
            -3 -> onFail(getString(R.string.failed_invalid_format))
            -10 -> onFail(getString(R.string.failed_invalid_path))
            0 -> openTask = OpenTask(false, this).also { it.executeOnExecutor(threadPoolExecutor) }
            else -> onFail(getString(R.string.failed_unknown))
        }
    }

    /**
     * Closing and nulling document here leaves later teardown nothing to close; the activity must
     * be attached, since it is cast to Context for the toast.
     */
    private fun onFail(msg: String) {
        document?.Close()
        document = null
        Toast.makeText(activity as Context, msg, Toast.LENGTH_SHORT).show()
    }

    private var localPath: String = ""
    private var openTask: OpenTask? = null

    override fun setArguments(args: Bundle?) {
        // Captures the path whenever arguments are set, so localPath is ready before onCreateView;
        // a missing bundle or key yields an empty string, which takes the local branch.
        localPath = args?.getString("localpath","") ?: ""
        super.setArguments(args)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.single_page_pdf_layout,parent,false)
        pdfLayoutContainer = rootView.findViewById(R.id.pdf_layout_container)
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout)
        // Global.Init runs before any Document is created below, on every view creation.
        Global.Init(activity as Context)
        RadaeePluginCallback.getInstance().didShowReader()
        pdfLayout = rootView.findViewById(R.id.pdf_single_page_layout)
        pdfLayout?.readOnly = true
        // The spinner shows until a document is about to open; both branches then turn it off and
        // disable pull-to-refresh.
        swipeRefreshLayout?.isRefreshing = true
        // Remote PDFs are downloaded to the cache first and opened once the file exists
        if(localPath.startsWith("http")){
            ViewModelProviders.of(this).get(
                PdfDownloadViewModel::class.java).also { mPdfDownloadViewModel ->
                mPdfDownloadViewModel.data.observe(viewLifecycleOwner,object: Observer<Bundle>{
                    override fun onChanged(data: Bundle?) {
                        // Emissions without a path, or whose file does not exist, are ignored;
                        // each accepted emission creates a new Document and reassigns the field.
                        val path = data?.getString("localpath","") ?: ""

                        if(!path.isNullOrEmpty() && File(path).exists()){

                            document = Document()
                            swipeRefreshLayout?.isRefreshing = false
                            swipeRefreshLayout?.isEnabled = false
                            // A null document would yield -1, which ProcessOpenResult reports as
                            // an invalid password.
                            val ret = document?.Open(path,null) ?: -1
                            ProcessOpenResult(ret)
                        }
                    }
                })
                val cacheDir = context?.cacheDir?.absolutePath ?: ""
                val cacheFile: String =
                    AppUtils.getRandomTempFileWithoutCreating(localPath, cacheDir)
                // Starts the download into the generated cache file path; the observer above
                // receives the resulting path through data.
                mPdfDownloadViewModel.loadPdfFromRemote(localPath, cacheFile)

            }
        } else {
            // A local file opens directly.
            document = Document()
            swipeRefreshLayout?.isRefreshing = false
            swipeRefreshLayout?.isEnabled = false
            val ret = document?.Open(localPath, null) ?: -1
            ProcessOpenResult(ret)
        }
        return rootView
    }

    override fun onDestroy() {
        RadaeePluginCallback.getInstance().didCloseReader()
        document?.Close()
        document = null
        // shutdown lets already queued tasks finish but rejects any new submission.
        threadPoolExecutor.shutdown()
        super.onDestroy()
    }

    override fun onDestroyView() {
        pdfLayout?.PDFClose()
        pdfLayout = null
        // A still-running open task closes the document itself when it finishes.
        if (openTask?.status != AsyncTask.Status.RUNNING) document?.Close()
        document = null
        openTask = null
        super.onDestroyView()
    }

    /**
     * These listener callbacks have empty bodies; only page rendering, zoom end and double tap
     * react to the layout.
     */
    override fun OnPDFOpenURI(uri: String?) {
    }

    override fun OnPDFAnnotTapped(pno: Int, annot: Page.Annotation?) {
    }

    override fun OnPDFBlankTapped() {
    }

    override fun OnPDFOpenMovie(path: String?) {
    }

    override fun OnPDFOpenJS(js: String?) {
    }

    override fun OnPDFSearchFinished(found: Boolean) {
    }

    override fun OnPDFOpen3D(path: String?) {
    }

    override fun OnPDFZoomStart() {
    }

    /**
     * Records the scale after each render while not zoomed in; OnPDFZoomEnd compares against it
     * to decide whether the view is zoomed in.
     */
    override fun OnPDFPageRendered(vpage: ILayoutView.IVPage?) {
        // A missing layout counts as zoom 1 and scale 0, so scaleFactor then drops to 0.
        if ((pdfLayout?.PDFGetZoom() ?: 1f) <= 1f) scaleFactor =  pdfLayout?.PDFGetScale() ?: 0f
    }

    override fun OnPDFOpenAttachment(path: String?) {
    }

    override fun OnPDFSelectEnd(text: String?) {
    }

    override fun OnPDFPageDisplayed(canvas: Canvas?, vpage: ILayoutView.IVPage?) {
    }

    override fun OnPDFPageChanged(pageno: Int) {
    }

    override fun OnPDFPageModified(pageno: Int) {
    }

    private var parentViewPager: ScrollableViewPager? = null
    /**
     * Starts at 1 and is replaced by the scale seen at zoom 1 or below, e.g. 0.5 when the page
     * renders to fit.
     */
    var scaleFactor = 1f

    override fun OnPDFZoomEnd() {
      // Example: with scaleFactor 0.5 recorded at fit, a pinch ending at scale 0.8 blocks the
      // pager, and returning to 0.5 releases it.
      val scale = pdfLayout?.PDFGetScale() ?: 0f
        // The pager is looked up from the activity on first use and cached; if the activity lacks
        // it, the calls below do nothing.
        if(parentViewPager == null) {
            parentViewPager =
                (activity?.findViewById<ScrollableViewPager>(R.id.viewpager_chooser))
        }
        // While zoomed in, the outer pager must not swallow horizontal drags
        if(scale > scaleFactor) {
            parentViewPager?.blockScrolling()
            parentViewPager?.requestDisallowInterceptTouchEvent(true)
        } else {
            parentViewPager?.enableScrolling()
            parentViewPager?.requestDisallowInterceptTouchEvent(false)

        }
            }

    override fun OnPDFDoubleTapped(x: Float, y: Float): Boolean {
        // Without a layout the zoom is taken as 1.1, which picks the reset branch whose calls then
        // do nothing.
        val zoom = pdfLayout?.PDFGetZoom() ?: 1.1f
        if(zoom > 1f) {
            // Zoomed in returns to zoom 1 anchored at the view origin; otherwise it zooms to
            // Global.zoomLevel around the tapped point, with coordinates rounded to whole pixels.
            pdfLayout?.PDFSetZoom(0,0, pdfLayout?.PDFGetPos(0, 0),1f)
        } else {
            pdfLayout?.PDFSetZoom(Math.round(x), Math.round(y),pdfLayout?.PDFGetPos(Math.round(x), Math.round(y)),
                    Global.zoomLevel)
        }
        // Reads the zoom after the change, so the pager decision reflects the new state.
        val scale = pdfLayout?.PDFGetZoom() ?: 0f
        if(parentViewPager == null) {
           parentViewPager = (activity?.findViewById<ScrollableViewPager>(R.id.viewpager_chooser))
        }
        // Compares the zoom level with a fixed 1.1 threshold here, unlike OnPDFZoomEnd, which
        // compares the scale with the last recorded one.
        if(scale > 1.1f) {
            parentViewPager?.requestDisallowInterceptTouchEvent(true)
            parentViewPager?.blockScrolling()
        } else {
            parentViewPager?.requestDisallowInterceptTouchEvent(false)
            parentViewPager?.enableScrolling()
        }
        // Returning true marks the double tap as handled.
        return true  }

    override fun OnPDFLongPressed(x: Float, y: Float) {
    }

    override fun OnPDFOpenSound(paras: IntArray?, path: String?) {
    }

}
