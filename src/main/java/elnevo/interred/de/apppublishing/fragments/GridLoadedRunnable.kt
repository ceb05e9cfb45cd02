package elnevo.interred.de.apppublishing.fragments

class GridLoadedRunnable(
    private val parent: FillGridWithContentRunnable
) : Runnable {
    /**
     * Runs on the WebView's thread. The finished grid and its images are stored under the current
     * orientation, so each orientation keeps its own rendering.
     */
    override fun run() {
        // The grid may have been left while it was built (another item opened): nothing to show.
        if (!parent.fragment.isAdded) return
        // Wrap the HTML grid in a list and convert to full HTML
        val htmlDocument = parent.fragment.gridLayoutViewManager?.getFullHTMLFromDivList(arrayListOf(parent.htmlGrid.element))

        htmlDocument?.let { html ->
            // Store the HTML content in a dictionary based on the current orientation (key)
            val orientation = parent.fragment.getResources().configuration.orientation
            parent.fragment.htmlContentDict[orientation.toString()] = html
        }

        // Store the image data separately for each orientation
        val orientationKey = parent.fragment.getResources().configuration.orientation.toString()
        // This stores the same list instance that imageDownloadArray points to, not a copy.
        parent.fragment.imageContentDict[orientationKey] = parent.imageArray

        parent.fragment.imageDownloadArray = parent.imageArray

        // Load the HTML string into the webView after the grid has been rendered
        parent.fragment.webView?.loadDataWithBaseURL("file://", htmlDocument, "text/html", "UTF-8", "")
    }
}
