package elnevo.interred.de.apppublishing.fragments

import android.text.TextUtils
import android.util.DisplayMetrics
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import kotlin.jvm.internal.Ref

/**
 * Builds the HTML for a batch of CMS cells on a worker thread and then posts GridLoadedRunnable to
 * the WebView. The counters and htmlGrid are shared Ref holders, so a later batch continues the
 * same grid layout where this one stopped.
 */
class FillGridWithContentRunnable(
    val fragment: GridLayoutFragment,
    private val cellDataObjects: ArrayList<DataObjectRefactored>,
    private val numberOfGridItems: Ref.IntRef, // Pass a mutable reference to numberOfGridItems
    private val cnt: Ref.IntRef, // Pass a mutable reference to cnt
    val htmlGrid: Ref.ObjectRef<String>, // Pass a mutable reference to htmlGrid
    private val gridEnd: String,
    val imageArray: ArrayList<Any>
) : Runnable {
    override fun run() {
        var contentCounter = 0

        for (dataObject in cellDataObjects) {
            fragment.gridItemCounter++

            // Logic for handling grid item overflow
            if (fragment.gridItemCounter > numberOfGridItems.element) {
                // When the counter passes the grid size, the grid is reloaded and cnt restarts at
                // 0. The counter is then incremented a second time, so after an overflow it runs
                // one ahead of the number of objects. numberOfGridItems is taken from the reloaded
                // grid, and an empty grid makes the modulo below divide by zero.
                fragment.getGrid() // Reload the grid definition and start over
                cnt.element = 0
                numberOfGridItems.element = fragment.grid.size
                fragment.gridItemCounter++
            }

            // The slot cycles through the grid definition. With 6 grid items, the 7th object (cnt
            // 6) lands in slot 0 again, which starts a new row.
            val currentGridItem = cnt.element % numberOfGridItems.element

            // If we're starting a new row, append the grid end and container HTML
            if (currentGridItem == 0 && contentCounter > 0) {
                // Only the first row of this run skips closing the container. Later rows first
                // close the previous container and then open a new one. The first cell of a run
                // that continues an earlier batch in slot 0 gets no closing tag here.
                htmlGrid.element += gridEnd
                htmlGrid.element += fragment.gridLayoutViewManager?.getGridContainerHTML()
            }

            // Access the current grid item and process the CMS data
            var fullCell = fragment.grid[currentGridItem]
            // These buffers are per cell and collect the output for each child type. Overline and
            // headline go in the first container, the teaser in the second, and type 11 in the
            // image.
            var firstContainerContent = ""
            var secondContainerContent = ""
            var imageContent = ""
            val badgesAtSlot = dataObject.meta?.badges

            // Reorder CMS data based on predefined slot order
            val children = fragment.reorderItemsBySlotDefinition(dataObject.children)

            // The cell type follows from whether the first child is an image
            val currCellType = if (children.size > 0 && children.first().type == 11) {
                // This maps the fragment template to the image layout. Any template other than
                // "image_border" or "image_top" falls back to full-image.
                when (fragment.template) {
                    "image_border" -> "imageFullBorder"
                    "image_top" -> "imageTop"
                    else -> "imageFull"
                }
            } else {
                "text"
            }
            var badgesAtImage = ""

            // Span of the cell in grid units, taken from the grid markup
            val ratio = fragment.getPositionFor(fullCell, "([0-9]+-[0-9]+)").split("-") as ArrayList<String>

            // These are the CSS class prefixes. "imageFullBorder" has no entry of its own, so the
            // branches below map it to the "imageFull" prefix.
            val possibleCellTypes = hashMapOf(
                "imageTop" to "top-image-",
                "imageFull" to "with-image-",
                "text" to "no-image-"
            )

            // Loop through each child element in the CMS data
            for (child in children) {
                when (child.type) {
                    11 -> {
                        // Calculate image width and height
                        val metrics = DisplayMetrics()
                        fragment.getActivity()?.getWindowManager()?.getDefaultDisplay()?.getMetrics(metrics)
                        var widthInDp = fragment.gridLayoutViewManager?.getSingleCellWidth()
                            ?: (metrics.widthPixels / metrics.density).toInt()
                        // The size is the single-cell size times the span. For example, a 2-3 span
                        // with a 150dp cell gives a width of 300. If there is no view manager, the
                        // whole screen size in dp is used. ratio.first() must parse as an Int
                        // here, or this line throws.
                        widthInDp = widthInDp * ratio.first().toInt()
                        var heightInDp = (fragment.gridLayoutViewManager?.getSingleCellHeight()
                            ?: (metrics.heightPixels / metrics.density).toInt()) * ratio.last().toInt()
                        // A top-image cell uses half the height, leaving room for the text below
                        // the image.
                        if (currCellType == "imageTop") heightInDp /= 2

                        // Add the grid offset once per spanned cell
                        ratio.first().toIntOrNull()
                            ?.let {
                                // For example, a span of 2 with an offSet of 8 adds 16dp to the
                                // width.
                                widthInDp += it * (fragment.gridLayoutViewManager?.offSet ?: 0)
                            }
                        ratio.last().toIntOrNull()?.let {
                            heightInDp += it * (fragment.gridLayoutViewManager?.offSet
                                ?: 0)

                        }

                        // Add any badge for the image
                        val childBadges = child.meta?.badges
                        if (childBadges != null && childBadges.isNotEmpty()) {
                            badgesAtImage += fragment.createBadgesString(fragment.getContext()?.getContentResolver(), childBadges)
                        }

                        // Get the base URL for images
                        val region = UserConfigurationManager.getPropertySerializable(
                            fragment.getContext(),
                            "user_selected_region"
                        ) as? RegionData
                        // This cast throws if baseUrl is null or not a String, even when a region
                        // is set and the cast value is not used.
                        val defaultBaseUrl = fragment.baseUrl as String
                        val baseUrl = if (region != null) {
                            // Use the region host scheme, else fallback to the fragment's default base URL
                            region.currSchemeAndHost
                        } else {
                            defaultBaseUrl
                        }

                        // A child without a URL adds no img tag and no imageArray entry, but still
                        // sets the cell type.
                        child.content?.url?.let { url ->
                            // Construct the image URL with parameters
                            val imgSrc = NetworkUtils.buildNetworkUri(baseUrl, url).toString()
                            var imgSrcWithToken = fragment.getBitmapURLWithResolutionAndToken(imgSrc, widthInDp, heightInDp, false)
                            val origSource = fragment.getBitmapURLWithResolutionAndToken(imgSrc, widthInDp, heightInDp, false)

                            // Build the image content for the cell
                            imageContent += "<img id='image-placeholder-content-item-${cnt.element}' class='media_item' src='${TextUtils.htmlEncode(origSource)}' >"

                            if ("regional".contains("partner") &&
                                fragment.urlToData.startsWith("https://www.regional-news.example")) {
                                imgSrcWithToken = url
                            }

                            // Add the image source and html id to the image array for later use
                            imageArray.add(hashMapOf(imgSrcWithToken to hashMapOf("htmlId" to "image-div-content-item-$contentCounter", "widthRatio" to ratio.first(), "heightRatio" to ratio.last())))
                        }
                    }

                    5 -> {
                        // Style for overline based on the cell type (image or not)
                        val customClass = when (currCellType) {
                            "imageTop" -> possibleCellTypes["imageTop"] + "overline"
                            "imageFull", "imageFullBorder" -> possibleCellTypes["imageFull"] + "overline"
                            else -> possibleCellTypes["text"] + "overline"
                        }
                        // The text is HTML-encoded before it goes into the markup. A missing text
                        // gives an empty paragraph.
                        firstContainerContent += "<p class='overline $customClass'>${TextUtils.htmlEncode(child.content?.text.orEmpty())}</p>"
                    }

                    6 -> {
                        val customClass = when (currCellType) {
                            "imageTop" -> possibleCellTypes["imageTop"] + "headline"
                            "imageFull", "imageFullBorder" -> possibleCellTypes["imageFull"] + "headline"
                            else -> possibleCellTypes["text"] + "headline"
                        }
                        firstContainerContent += "<p class='headline $customClass'>${TextUtils.htmlEncode(child.content?.text.orEmpty())}</p>"
                    }

                    7 -> {
                        val customClass = when (currCellType) {
                            "imageTop" -> possibleCellTypes["imageTop"] + "teaser"
                            "imageFull", "imageFullBorder" -> possibleCellTypes["imageFull"] + "teaser"
                            else -> possibleCellTypes["text"] + "teaser"
                        }
                        secondContainerContent += "<p class='teaser $customClass'>${TextUtils.htmlEncode(child.content?.text.orEmpty())}</p>"
                    }
                }
            }

            // Add badges to the content slot
            val badgesString = fragment.createBadgesString(fragment.getContext()?.getContentResolver(), badgesAtSlot)

            // Define gradient styles based on the content
            val gradientBGCColor = hashMapOf(
                "default" to "rgba(0, 0, 0, 0) ,rgba(0, 0, 0, 0.5) 20%",
                "sport" to "#4286f400, #4286f4ff 70%"
            )

            // Initialize the variables that will be built based on content type
            var cellContent = ""  // Consolidate cellContent
            var gradientBGC = ""  // To hold gradient background CSS

            when (currCellType) {
                "imageFullBorder" -> {
                    // Get default gradient
                    gradientBGC = "background:-webkit-linear-gradient(${gradientBGCColor["default"]});"

                    // Apply the appropriate class based on fullCell's location (right or left)
                    val rightClass = if (fullCell.contains("-right")) "right" else "left"

                    // The ###…### tokens are filled in below, after every child has been
                    // processed. The class 'right' or 'left' follows whether the grid cell markup
                    // contains "-right".
                    cellContent = "<div id='image-div-content-item-###CELLCNT###' class='media-item-container $rightClass'>" +
                            "<div class='image-container'>###IMGCONTENT###</div>###BADGES_AT_IMAGE###</div>" +
                            "<div id='content-item-###CELLCNT###' class='content-block image-full $rightClass'>" +
                            "<div id='first-container-content-item-###CELLCNT###' class='first-container' style='###GRADIENTBGC### opacity:1;'>" +
                            "###FIRSTCONTENT###</div> <div id='second-container-content-item-###CELLCNT###' class='second-container' >" +
                            "###SECONDCONTENT###</div>###BADGES_AT_SLOT###</div>"
                }

                "text" -> {
                    // Handle text-only content
                    cellContent = "<div id='content-item-###CELLCNT###' class='content-block text-cell'>###FIRSTCONTENT### ###SECONDCONTENT###</div>###BADGES_AT_SLOT###"
                }

                "imageTop" -> {
                    // A 1x1 cell on a tablet shows no teaser
                    if (ratio.last() == "1" && ratio.first() == "1" && fragment.isTablet()) {
                        // This clears any teaser text that was already collected for the cell.
                        secondContainerContent = ""
                    }

                    // Image at the top layout
                    cellContent = "<div id='content-item-###CELLCNT###' class='content-block image-top-cell'>" +
                            "<div id='image-div-content-item-###CELLCNT###' class='media-item-container top-image'>" +
                            "<div class='image-container'>###IMGCONTENT###</div>###BADGES_AT_IMAGE###</div>###FIRSTCONTENT### ###SECONDCONTENT### ###BADGES_AT_SLOT###</div>"
                }

                "imageFull" -> {
                    // Handle default image full content
                    gradientBGC = "background:-webkit-linear-gradient(${gradientBGCColor["default"]});"

                    val rightClass = ""

                    cellContent = "<div id='image-div-content-item-###CELLCNT###' class='media-item-container $rightClass'>" +
                            "<div class='image-container'>###IMGCONTENT###</div>###BADGES_AT_IMAGE###</div>" +
                            "<div id='content-item-###CELLCNT###' class='content-block image-full $rightClass'>" +
                            "<div id='first-container-content-item-###CELLCNT###' class='first-container' style='###GRADIENTBGC### opacity:1;'>" +
                            "###FIRSTCONTENT###</div> <div id='second-container-content-item-###CELLCNT###' class='second-container' >" +
                            "###SECONDCONTENT###</div>###BADGES_AT_SLOT###</div>"
                }
            }

            // Replace placeholders in cellContent
            cellContent = cellContent.replace("###BADGES_AT_SLOT###", badgesString)
                .replace("###BADGES_AT_IMAGE###", badgesAtImage)
                .replace("###CELLCNT###", contentCounter.toString())
                .replace("###IMGCONTENT###", imageContent)
                .replace("###GRADIENTBGC###", gradientBGC)
                .replace("###FIRSTCONTENT###", firstContainerContent)
                .replace("###SECONDCONTENT###", secondContainerContent)

            // Append the constructed cell content to the grid HTML and increment counter
            fullCell = fullCell.replace("###CONTENT###", cellContent)
            // The cell markup replaces ###CONTENT### in the grid slot's template and is appended
            // to the shared grid HTML.
            htmlGrid.element += fullCell

            cnt.element++
            contentCounter++
        }

        // Post the grid rendering task to the WebView thread to ensure UI is updated on the main thread
        fragment.webView?.post(GridLoadedRunnable(this))
    }

}
