/*
 * Shows one zoomable page image in a PhotoView and loads it from the bitmap cache, from a local
 * file recorded in the image content provider, or from the server. newInstance puts the base URL
 * and screen size into the arguments, and setArguments copies them into fields. onCreateView
 * builds the image URL and chooses cache, local or remote loading. Loaders report back through a
 * BitmapHandler, and updateImage then reads the bitmap from ImageLoader's cache by the URL in the
 * message. While the image is zoomed past scale 1, paging of the enclosing pager is blocked.
 */
package elnevo.interred.de.apppublishing.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.ImageLoader
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract
import elnevo.interred.de.apppublishing.utils.customviews.ScrollableViewPager

import com.github.chrisbanes.photoview.OnScaleChangedListener
import com.github.chrisbanes.photoview.PhotoView
import com.github.chrisbanes.photoview.PhotoViewAttacher

import java.lang.ref.WeakReference

@Suppress("unused")
class OfflineReaderFragment : BaseFragment() {

    /**
     * Prefix for image paths that do not start with "http"; stays empty when the arguments had no
     * "URL" key.
     */
    private var baseUrl : String = ""

    private var imageView: PhotoView? = null
    private var photoViewAttacher: PhotoViewAttacher? = null
    private var swipeRefresh : SwipeRefreshLayout? = null
    /**
     * Set from the "day" and "year" argument keys. They are -1 when newInstance got no metrics and
     * stay null when no Bundle was set.
     */
    private var width : Int? = null
    private var height : Int? = null

    /**
     * Looked up through the activity on the first scale change, then reused.
     */
    private var parentViewPager: ScrollableViewPager? = null

    /**
     * Holds the fragment only through a weak reference, so a pending message does not keep it
     * alive. If the fragment is gone, the message is dropped.
     */
    class BitmapHandler(parent: OfflineReaderFragment) : Handler() {
        private val parent: WeakReference<OfflineReaderFragment> = WeakReference(parent)

        override fun handleMessage(msg: Message?) {
            // Only what codes 400 and 200 reach updateImage, and both pass the "URL" string from
            // the message data.
            if (msg != null && msg.what == 400 || (msg != null && msg.what == 200)) {
                val data = msg.data
                if (data != null) {
                    this.parent.get()?.updateImage(data.getString("URL"))
                }
            }

            super.handleMessage(msg)
        }
    }

    override fun setArguments(bundle: Bundle?) {
        if (bundle != null) {
            baseUrl = bundle.getString("URL", "")
            // The "day" and "year" keys carry the pixel width and height written by newInstance.
            width = bundle.getInt("day", -1)
            height = bundle.getInt("year", -1)
        }
        super.setArguments(bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.offline_reader_item_layout, parent, false)

        imageView = view?.findViewById(R.id.offline_reader_image_fragment_imageview)

        swipeRefresh = view?.findViewById(R.id.offline_reader_swipe_refresh_layout)
        // The spinner stays on until a bitmap is shown; the cache-hit branch or updateImage turn
        // it off and disable the pull gesture.
        swipeRefresh?.isRefreshing = true

        val data: DataObjectRefactored = data

        photoViewAttacher =  PhotoViewAttacher(imageView)
        photoViewAttacher?.update()

        imageView?.maximumScale = 30f
        imageView?.minimumScale = 1f

        // Block paging of the surrounding pager while the image is zoomed in
        val listener = OnScaleChangedListener { scaleFactor, focusX, focusY ->
            if (parentViewPager == null) {
                parentViewPager = activity?.findViewById(R.id.viewpager_chooser)
            }

            // scaleFactor is the step of the current gesture, so multiplying it by the attacher's
            // scale estimates the new zoom. For example, 1.0 × 1.2 = 1.2 blocks paging, and 1.1 ×
            // 0.9 = 0.99 frees it again. Disallowing intercept stops the pager from taking the
            // drag; a null attacher counts as scale 1.
            if ((photoViewAttacher?.scale ?: 1f) * scaleFactor > 1f) {
                parentViewPager?.blockScrolling()
                parentViewPager?.requestDisallowInterceptTouchEvent(true)
            } else {
                parentViewPager?.enableScrolling()
                parentViewPager?.requestDisallowInterceptTouchEvent(false)
            }

        }
        photoViewAttacher?.setOnScaleChangeListener(listener)

        photoViewAttacher?.setMaximumScale(30f)

        // A missing content object or a null url gives an empty string, which is still parsed
        // below.
        val imageObject = findContentObjectInDataObject(data, 11)
        var imageUrl = when (imageObject) {
            null -> {
                ""
            }
            else -> {
                imageObject.url ?: ""
            }
        }


        var uri = Uri.parse(imageUrl)

        // Absolute "http" URLs are used as they are; other paths are resolved against baseUrl.
        if (imageObject != null && imageObject.url != null && !imageObject.url!!.startsWith("http")) {
            uri = NetworkUtils.buildNetworkUri(baseUrl, imageObject.url!!)
        }

        // This URL is the key for the bitmap cache lookup and for the content provider query.
        val theUrlForTheImage = AppUtils.buildUrlForImageWithMaxTextureSize(activity as Context, uri.toString(), true)

        // On a cache hit the image is shown at once and no pre-draw listener is added.
        val bitmapToShow = ImageLoader.getCachedBitmap(theUrlForTheImage)
        if (bitmapToShow != null) {
            imageView?.setImageBitmap(bitmapToShow)
            photoViewAttacher?.update()
            swipeRefresh?.isRefreshing = false
            swipeRefresh?.isEnabled = false
        } else {
            // Wait until the view is measured before loading the image
            imageView?.viewTreeObserver?.addOnPreDrawListener(
                    object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            // Returning false skips this frame while the view has no size. Once it
                            // is measured, one load starts and true lets drawing go on.
                            if (imageView?.measuredHeight != 0 && imageView?.measuredWidth != 0) {

                                if (imageObject != null) {
                                    val projection = arrayOf(ImageContract.ImageEntry.IMAGE_LOCAL_PATH)
                                    val selection = ImageContract.ImageEntry.IMAGE_URL + " = ?"
                                    val selectionArgs = arrayOf(theUrlForTheImage)
                                    // A matching row means the image is already on disk at the
                                    // stored local path; no row means it is downloaded into the
                                    // cache directory.
                                    val query = activity?.contentResolver?.query(ImageContract.ImageEntry.CONTENT_URI, projection,
                                            selection, selectionArgs, null)
                                    if (query != null) {
                                        if (query.count > 0) {
                                            query.moveToFirst()

                                            val localPath = query.getString(query.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH))
                                            // The view id and a fresh handler go to the loader,
                                            // which reports back to updateImage.
                                            ImageLoader.loadBitmapFromLocalPath(localPath, theUrlForTheImage,
                                                    imageView?.id ?: -1,
                                                    BitmapHandler(this@OfflineReaderFragment))
                                        } else {
                                            ImageLoader.loadBitmapFromRemote(theUrlForTheImage, getString(R.string.server_preferred_request_method),
                                                    (activity as Context).cacheDir.absolutePath, imageView?.id ?: -1,
                                                    OfflineReaderFragment.BitmapHandler(this@OfflineReaderFragment))
                                        }
                                        // The cursor is closed on both branches after the load
                                        // call.
                                        query.close()
                                    }

                                    val vto = imageView?.viewTreeObserver
                                    // The listener is removed after the load starts, so the query
                                    // runs once per view. With no image object it stays
                                    // registered.
                                    vto?.removeOnPreDrawListener(this)
                                }
                                return true
                            }

                            return false
                        }
                    })
        }

        return view
    }
    /**
     * A null url leaves the spinner running.
     */
    private fun updateImage(url: String?) {
        if (url != null) {
            val bitmap = ImageLoader.getCachedBitmap(url)

            imageView?.setImageBitmap(bitmap)

            photoViewAttacher?.update()

            swipeRefresh?.isRefreshing = false
            swipeRefresh?.isEnabled = false
        }
    }

    companion object {

        /**
         * metrics may be null; then the size keys are left out and setArguments falls back to -1.
         */
        fun newInstance(data: DataObjectRefactored, baseUrl: String, metrics: DisplayMetrics?): OfflineReaderFragment {
            val offlineReaderFragment = OfflineReaderFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            bundle.putString("URL", baseUrl)
            if (metrics != null) {
                bundle.putInt("day", metrics.widthPixels)
                bundle.putInt("year", metrics.heightPixels)
            }

            offlineReaderFragment.arguments = bundle
            return offlineReaderFragment
        }
    }
}
