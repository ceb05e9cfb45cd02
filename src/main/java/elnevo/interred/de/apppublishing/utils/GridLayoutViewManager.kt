/*
 * Builds HTML and CSS for a grid of absolutely positioned content cells, sized from the screen
 * dimensions. At construction it reads the grid_set, grid_layout and grid_definition JSON from a
 * content provider into nested maps. getGrid turns a set key into a layout, and that layout into
 * per-device, per-orientation cell matrices wrapped in a GridLayoutObject, which hands out one
 * matrix per call. createGridLayout turns a matrix into div strings and records CSS classes placed
 * by a shared column/row cursor, while getGridContainerHTML stacks containers vertically through
 * topOffset. getFullHTMLFromDivList then wraps the divs with every class collected so far, and
 * resetGridInformation clears the collected classes, offset and container count.
 */
package elnevo.interred.de.apppublishing.utils

import android.content.ContentResolver
import android.content.Context
import android.text.TextUtils
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import java.util.Calendar
import java.util.Random
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The first and second values of gridResolutionData are divided by the third to give gridWidth and
 * gridHeight, so 1080 and 1920 at density 3.0 give 360 and 640.
 */
class GridLayoutViewManager(gridResolutionData : Triple<Int, Int, Float>,
                            private val cssFromCSSFile : String?,
                            private val isTablet : Boolean,
                            private val isPortrait : Boolean,
                            private val contentResolver : ContentResolver,
                            private val template : String) {

    /**
     * Incremented only when createGridLayout receives a matrix unequal to the previous one, so
     * consecutive identical matrices share a number and therefore share CSS class ids.
     */
    private var numberOfGridContainer : Int = 0
    /**
     * Vertical position for the next container; each getGridContainerHTML call adds that
     * container's height.
     */
    private var topOffset : Int = 0
    /**
     * Cell size methods read the length of its first row as the column count, so it must hold a
     * non-empty matrix before getSingleCellWidth, getSingleCellHeight or getGridContainerHTML run.
     */
    private var currentGridTemplate : ArrayList<ArrayList<Int>> = ArrayList()
    /**
     * Maps a class id to its full CSS rule; only the first rule created for an id is kept.
     */
    private var cssClasses : HashMap<String,String> = HashMap()
    /**
     * A 1-based cursor for the next cell's left and top slot, reset per matrix and advanced by
     * createCSSClass and by repeated cells in createGridLayout.
     */
    private var lastEndColumn = 1
    private var lastEndRow = 1
    /**
     * These three maps stay empty when the provider has no matching entry, which routes every
     * lookup to the defaults.
     */
    private var gridSetFromConfig : HashMap<String,Any?> = HashMap()
    private var gridLayoutFromConfig : HashMap<String,Any?> = HashMap()
    private var gridDefinitionFromConfig : HashMap<String,Any?> = HashMap()
    private val density = gridResolutionData.third
    val gridWidth = (gridResolutionData.first / density).toInt()
    val gridHeight = (gridResolutionData.second / density).toInt()
    /**
     * Gap in pixels between cells and around the container, set in init to 10 for image_top and
     * image_border, otherwise 0.
     */
    var offSet = 0

    /**
     * Reads every provider row and keeps the value of the last row for each of the three keys. A
     * malformed entry inside a document is logged and skipped, but a top-level JSONObject parse
     * failure is not caught and propagates out of the constructor.
     */
    private fun getGridData() {
        val cursor = contentResolver.query(ConfigContract.GridEntry.CONTENT_URI,
                null,null,null,null)
        var definitionJson = ""
        var layoutJson = ""
        var setJson = ""
        if (cursor != null) {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                do {
                    val key = cursor.getString(cursor.getColumnIndex(ConfigContract.GridEntry.KEY))
                    val value = cursor.getString(cursor.getColumnIndex(ConfigContract.GridEntry.VALUE))
                    when (key) {
                        "grid_set" -> setJson = value
                        "grid_layout" -> layoutJson = value
                        "grid_definition" -> definitionJson = value
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
        }

        // The expected shape is {definitionKey:{deviceKey:{orientation:[[ids]]}}}, e.g.
        // {"two":{"tablet":{"portrait":[[1,1],[2,3]]}}}.
        if (!TextUtils.isEmpty(definitionJson)) {
            val definitionObject = JSONObject(definitionJson)
            val definitionMap = HashMap<String, Any?>()
            val gridDefinitionKeys = definitionObject.keys()
            while (gridDefinitionKeys.hasNext()) {
                val gridDefinitionKey = gridDefinitionKeys.next()
                val byTypeJObject : JSONObject? = try {
                    definitionObject.getJSONObject(gridDefinitionKey)
                } catch (e : JSONException) {
                    e.printStackTrace()
                    null
                }
                if (byTypeJObject != null) {
                    val byTypeMap = HashMap<String, Any?>()
                    val singleDefinitionKeys = byTypeJObject.keys()
                    while (singleDefinitionKeys.hasNext()) {
                        val singleDefinitionKey = singleDefinitionKeys.next()
                        val gridDefinitionJObject : JSONObject? = try {
                            byTypeJObject.getJSONObject(singleDefinitionKey)
                        } catch (e : JSONException) {
                            e.printStackTrace()
                            null
                        }
                        if (gridDefinitionJObject != null) {
                            val orientationMap = HashMap<String, ArrayList<ArrayList<Int>>>()
                            val orientationKeys = gridDefinitionJObject.keys()
                            while (orientationKeys.hasNext()) {
                                val key = orientationKeys.next()
                                val gridDefinitionSubJArray : JSONArray? = try {
                                    gridDefinitionJObject.getJSONArray(key)
                                } catch (e : JSONException) {
                                    e.printStackTrace()
                                    null
                                }
                                if (gridDefinitionSubJArray != null) {
                                    val rows = ArrayList<ArrayList<Int>>()
                                    for (i in 0 until gridDefinitionSubJArray.length()) {
                                        val rowJArray : JSONArray? = try {
                                            gridDefinitionSubJArray.getJSONArray(i)
                                        } catch (e : JSONException) {
                                            e.printStackTrace()
                                            null
                                        }
                                        if (rowJArray != null) {
                                            val row = ArrayList<Int>()
                                            for (j in 0 until rowJArray.length()) {
                                                // A non-integer element is dropped, which shortens
                                                // that row and can shift later ids into other
                                                // columns.
                                                try {
                                                    row.add(rowJArray.getInt(j))
                                                } catch (e : JSONException) {
                                                    e.printStackTrace()
                                                }
                                            }
                                            rows.add(row)
                                        }
                                    }
                                    orientationMap[key] = rows
                                }
                            }
                            byTypeMap[singleDefinitionKey] = orientationMap
                        }
                    }
                    definitionMap[gridDefinitionKey] = byTypeMap
                }
            }
            gridDefinitionFromConfig = definitionMap
        }

        // Layout attributes keep only strings and arrays (as string lists); numbers, booleans and
        // nested objects are silently left out.
        if (!TextUtils.isEmpty(layoutJson)) {
            val layoutObject = JSONObject(layoutJson)
            val layoutMap = HashMap<String, Any?>()
            val gridLayoutKeys = layoutObject.keys()
            while (gridLayoutKeys.hasNext()) {
                val gridLayoutKey = gridLayoutKeys.next()
                var gridLayoutJObject : JSONObject? = null
                try {
                    gridLayoutJObject = layoutObject.getJSONObject(gridLayoutKey)
                } catch (e : JSONException) {
                    e.printStackTrace()
                }
                if (gridLayoutJObject != null) {
                    val attributeMap = HashMap<String, Any?>()
                    val attributeKeys = gridLayoutJObject.keys()
                    while (attributeKeys.hasNext()) {
                        val attributeKey = attributeKeys.next()
                        val gridLayoutValue : Any? = try {
                            gridLayoutJObject.get(attributeKey)
                        } catch (e : JSONException) {
                            e.printStackTrace()
                            null
                        }
                        when (gridLayoutValue) {
                            is String -> attributeMap[attributeKey] = gridLayoutValue
                            is JSONArray -> {
                                val values = ArrayList<String>()
                                for (i in 0 until gridLayoutValue.length()) {
                                    try {
                                        values.add(gridLayoutValue.getString(i))
                                    } catch (e : JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                                attributeMap[attributeKey] = values
                            }
                        }
                    }
                    layoutMap[gridLayoutKey] = attributeMap
                }
            }
            gridLayoutFromConfig = layoutMap
        }

        // Same walk as the layout map, but integers are also kept so that "interval" survives.
        if (!TextUtils.isEmpty(setJson)) {
            val setObject = JSONObject(setJson)
            val setMap = HashMap<String, Any?>()
            val gridSetKeys = setObject.keys()
            while (gridSetKeys.hasNext()) {
                val gridSetKey = gridSetKeys.next()
                var gridSetJObject : JSONObject? = null
                try {
                    gridSetJObject = setObject.getJSONObject(gridSetKey)
                } catch (e : JSONException) {
                    e.printStackTrace()
                }
                if (gridSetJObject != null) {
                    val attributeMap = HashMap<String, Any?>()
                    val attributeKeys = gridSetJObject.keys()
                    while (attributeKeys.hasNext()) {
                        val attributeKey = attributeKeys.next()
                        val gridSetValue : Any? = try {
                            gridSetJObject.get(attributeKey)
                        } catch (e : JSONException) {
                            e.printStackTrace()
                            null
                        }
                        // A number is kept only if org.json parsed it as an Int; larger or
                        // fractional values match no branch and are dropped.
                        when (gridSetValue) {
                            is String,
                            is Int -> attributeMap[attributeKey] = gridSetValue
                            is JSONArray -> {
                                val values = ArrayList<String>()
                                for (i in 0 until gridSetValue.length()) {
                                    try {
                                        values.add(gridSetValue.getString(i))
                                    } catch (e : JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                                attributeMap[attributeKey] = values
                            }
                        }
                    }
                    setMap[gridSetKey] = attributeMap
                }
            }
            gridSetFromConfig = setMap
        }
    }

    /**
     * A missing set falls back to the default grid. With display_order "sequence" the first entry
     * of layout_sequence is used, with "random" one is picked by getRandomLayout, and any other
     * order uses "default", e.g. {"display_order":"sequence","layout_sequence":["a","b"]} gives
     * layout "a".
     */
    fun getGrid(setKey : String?, context : Context?) : GridLayoutObject {
        val gridSet = gridSetFromConfig[setKey] as? HashMap<*,*>
        val result = if (gridSet != null) {
            val hasLongTouchTeaser = gridSet["display_type"] as? String == "longtouch_teaser"
            val displayOrder = gridSet["display_order"] as? String ?: "sequence"
            val layoutSequence = gridSet["layout_sequence"] as? ArrayList<String> ?: arrayListOf()
            // Compared against a difference of millisecond timestamps, so the interval is in
            // milliseconds; 0 means a new random pick on every call.
            val interval = gridSet["interval"] as? Int ?: 0
            var gridLayoutDefinitionKey = when (displayOrder) {
                "sequence" -> layoutSequence.firstOrNull() ?: "default"
                "random" -> getRandomLayout(layoutSequence, interval, context)
                else -> "default"
            }
            getLayout(gridLayoutDefinitionKey, hasLongTouchTeaser)
        } else {
            getDefaultGrid()
        }
        return result
    }

    /**
     * Persists the pick as "key###timestamp" and reuses it while it is still in the sequence and
     * the interval has not elapsed. With interval 60000 and a stored "b###1000", a call at 30000
     * returns b and a call at 70000 picks again. With a null context nothing is stored, so every
     * call picks afresh.
     */
    private fun getRandomLayout(sequence : ArrayList<String>, interval: Int, context: Context?) : String {
        if (sequence.isEmpty()) {
            return "default"
        }
        val prefs = context?.getSharedPreferences("gridPreferences", Context.MODE_PRIVATE)
        val lastLayout = prefs?.getString("lastRandomLayout", "")
        val calendar = Calendar.getInstance()
        val currentTimeStamp = calendar.timeInMillis
        // keep the stored layout ("key###timestamp") while the interval has not elapsed
        if (!lastLayout.isNullOrEmpty()) {
            val splitLayout = lastLayout.split("###")
            if (splitLayout.size == 2) {
                val layoutKey = splitLayout.first()
                // An unparseable timestamp counts as 0, so the elapsed time is huge and a new
                // layout is chosen unless the interval is larger still.
                val lastTimeStamp = splitLayout.last().toLongOrNull() ?: 0L
                if (sequence.contains(layoutKey) && currentTimeStamp - lastTimeStamp < interval) {
                    return layoutKey
                }
            }
        }
        // The new pick may repeat the previous key; either way the stored timestamp restarts the
        // interval.
        val random = sequence[Random().nextInt(sequence.size)]
        prefs?.edit()?.putString("lastRandomLayout", "$random###$currentTimeStamp")?.apply()
        return random
    }

    /**
     * Each grid_sequence identifier becomes one matrix per orientation, and an identifier lacking
     * an orientation gets a single row [1,2,3] there. The type defaults to "repeat-last", and an
     * unknown layout key gives the default grid.
     */
    private fun getLayout(layoutKey : String, hasLongTouchTeaser : Boolean) : GridLayoutObject {
        val layoutHashMap = gridLayoutFromConfig[layoutKey] as? HashMap<*,*>
        return if (layoutHashMap != null) {
            val gridSequence = layoutHashMap["grid_sequence"] as? ArrayList<String> ?: arrayListOf()
            val portraitSequences = ArrayList<ArrayList<ArrayList<Int>>>()
            val landscapeSequences = ArrayList<ArrayList<ArrayList<Int>>>()
            gridSequence.forEach {
                gridIdentifier ->
                    val gridDefinitionSubList = getGridDefinition(gridIdentifier)
                    portraitSequences.add(gridDefinitionSubList["portrait"] ?: arrayListOf(arrayListOf(1, 2, 3)))
                    landscapeSequences.add(gridDefinitionSubList["landscape"] ?: arrayListOf(arrayListOf(1, 2, 3)))
            }
            GridLayoutObject(layoutHashMap["type"] as? String ?: "repeat-last", isPortrait, portraitSequences, landscapeSequences, hasLongTouchTeaser)
        } else {
            getDefaultGrid()
        }
    }

    /**
     * Tablet: one row of 3 cells in portrait, 4 in landscape. Phone: one full-width cell in
     * portrait, 2 in landscape.
     */
    private fun getDefaultGrid() : GridLayoutObject {
        return if (isTablet) {
            GridLayoutObject("repeat-all", isPortrait, arrayListOf(arrayListOf(arrayListOf(1, 2, 3))), arrayListOf(arrayListOf(arrayListOf(1, 2, 3, 4))), false)
        } else {
            GridLayoutObject("repeat-all", isPortrait, arrayListOf(arrayListOf(arrayListOf(1))), arrayListOf(arrayListOf(arrayListOf(1, 2))), false)
        }
    }

    /**
     * Selects the "tablet" or "smartphone" branch and returns an empty map when either the key or
     * the device is missing, so getLayout's [1,2,3] fallback applies.
     */
    private fun getGridDefinition(definitionKey : String) : HashMap<String,ArrayList<ArrayList<Int>>> {
        val gridObjectHashMap = gridDefinitionFromConfig[definitionKey] as? HashMap<*,*>
        return if (gridObjectHashMap != null) {
            val deviceKey = if (isTablet) "tablet" else "smartphone"
            val orientationHashMap = gridObjectHashMap[deviceKey] as? HashMap<String,ArrayList<ArrayList<Int>>>
            if (orientationHashMap != null) {
                orientationHashMap
            } else {
                HashMap()
            }
        } else {
            HashMap()
        }
    }

    /**
     * offSet must be set here before getGridData, though parsing does not read it; the provider
     * query therefore runs on whichever thread constructs this object.
     */
    init {
        offSet = when (template) {
            "image_top",
            "image_border" -> 10
            else -> 0
        }
        getGridData()
    }

    /**
     * Holds the matrices for both orientations, but the orientation is fixed at construction and
     * only its list is used; the counter advances on each getGrid call.
     */
    class GridLayoutObject() {
        private var type : String = ""
        private var counter = 0
        private var portraitSequence : ArrayList<ArrayList<ArrayList<Int>>> = ArrayList()
        private var landscapeSequence : ArrayList<ArrayList<ArrayList<Int>>> = ArrayList()
        private var isPortrait = false
        var hasLongTouchTeaser = false

        private fun increaseCounter() {
            counter += 1
        }

        /**
         * For 3 matrices, "repeat-last" returns indices 0,1,2,2,2… and "repeat-all" returns
         * 0,1,2,0,1…; any other type returns the first matrix every time. The list for the current
         * orientation needs at least one matrix.
         */
        fun getGrid() : ArrayList<ArrayList<Int>> {
            return if (type == "repeat-last") {
                val currentCount =
                    if (!isPortrait) {
                        if (counter > landscapeSequence.size-1) landscapeSequence.size-1
                        else counter
                    }
                    else {
                        if (counter > portraitSequence.size-1) portraitSequence.size-1
                        else counter
                    }
                increaseCounter()
                if (!isPortrait) landscapeSequence[currentCount] else portraitSequence[currentCount]
            } else if (type == "repeat-all") {
                val currentCount = if (!isPortrait) {
                    val count = counter % landscapeSequence.size
                    increaseCounter()
                    count
                }
                else {
                    val count = counter % portraitSequence.size
                    increaseCounter()
                    count
                }
                if (!isPortrait) landscapeSequence[currentCount] else portraitSequence[currentCount]
            } else {
                if (!isPortrait) landscapeSequence.first() else portraitSequence.first()
            }
        }

        constructor(type : String, isPortrait : Boolean, portrait_sequence : ArrayList<ArrayList<ArrayList<Int>>>,landscape_sequence : ArrayList<ArrayList<ArrayList<Int>>>,hasLongTouchTeaser : Boolean) : this() {
            this.type = type
            this.isPortrait = isPortrait
            portraitSequence = portrait_sequence
            landscapeSequence = landscape_sequence
            this.hasLongTouchTeaser = hasLongTouchTeaser
        }
    }

    /**
     * Leaves currentGridTemplate and the cursor untouched, so a following createGridLayout with
     * the same matrix keeps container number 0.
     */
    fun resetGridInformation() {
        cssClasses.clear()
        topOffset = 0
        numberOfGridContainer = 0
    }

    /**
     * Each matrix value is a cell id, and equal ids that are adjacent merge into one spanning
     * cell. For [[1,1],[2,3]], id 1 spans 2 columns at slot (1,1). The repeated 1 moves the cursor
     * to (1,2), then 2 lands at (1,2) and 3 at (2,2), giving three divs.
     */
    fun createGridLayout(set: ArrayList<ArrayList<Int>>) : ArrayList<String> {
        lastEndRow = 1
        lastEndColumn = 1
        // List equality compares contents, so a new but equal matrix keeps the current container
        // number.
        if (currentGridTemplate != set) {
            numberOfGridContainer += 1
        }
        val divList = ArrayList<String>()
        val usedCells = ArrayList<Int>()
        currentGridTemplate = set
        var currentCount = 1
        val set_first = set.size-1
        var upperRow = 0
        var currentRow = 0

        set.forEach {
            val set_second = it.size-1
            var currentColumn = 0

            it.forEach {
                    j ->
                val cellValue = j
                var colsToSpan = 1
                var rowsToSpan = 1
                // Evaluated before the increment, so it is true only for the final element of the
                // row; it is passed on as lastCellInRow.
                val last = currentColumn == set_second
                currentColumn += 1
                // Column:
                if (currentColumn <= set_second) {
                    // Counts only the contiguous run of equal values to the right; currentColumn
                    // is already the index of the next element.
                    for (k in currentColumn..set_second) {
                        if (it.elementAt(k) != cellValue) break
                        colsToSpan += 1
                    }
                }

                // Row:
                if (currentRow <= set_first) {
                    // Looks down the same column; every lower row needs an element at this index
                    // or elementAt throws. For the last row the range is empty.
                    for (k in currentRow+1..set_first) {
                        if (currentGridTemplate.elementAt(k).elementAt(currentColumn-1) != cellValue) break
                        rowsToSpan += 1
                    }
                }

                // create div if not already exist
                if (!usedCells.contains(cellValue)) {
                    divList.add(createCellHTML(colsToSpan = colsToSpan, rowsToSpan = rowsToSpan,position = currentCount,lastCellInRow = last,index = cellValue))
                    currentCount += 1
                    usedCells.add(cellValue)
                } else {
                    // increase start row & or start column:
                    val gridTemplateColumnCount = set.first().size
                    if (lastEndColumn >= gridTemplateColumnCount ) {
                        lastEndColumn = 1
                        lastEndRow += 1
                    } else {
                        lastEndColumn += 1
                    }
                }
            }
            upperRow += 1
            currentRow = upperRow
        }

        return divList
    }

    private fun getHTMLBodyFromDivList(list: ArrayList<String>) : String {
        var bodyString = ""
        list.forEach {
            bodyString += it
        }
        return bodyString
    }

    /**
     * Order matters: the body reset comes first, then the generated classes in HashMap order, and
     * the CSS from the file last, so its rules win ties of equal specificity.
     */
    private fun getCSSString() : String {
        var cssString = "body {margin:0;}"
        cssClasses.forEach {
            cssString += it.value
        }
        cssFromCSSFile?.let {
            cssString += it
        }
        return cssString
    }

    /**
     * CSS is gathered at call time, so every createGridLayout for this page must run first. The
     * trailing </div> has no opening tag here and pairs with the unclosed div from
     * getGridContainerHTML.
     */
    fun getFullHTMLFromDivList(arrayList: ArrayList<String>) : String {
        return "<html><head><meta name=\"viewport\" content=\"initial-scale=1.0\" /><style>${getCSSString()}</style><script src=\"https://ajax.googleapis.com/ajax/libs/jquery/3.3.1/jquery.min.js\"></script></head><body>${getHTMLBodyFromDivList(arrayList)}</div></body></html>"
    }

    /**
     * The id encodes position, container number and spans: position 2 in container 1 spanning 2
     * columns and 1 row gives cell_item_2_1_2-1. Only a new id calls createCSSClass, so the cursor
     * is not advanced when the class is already cached. Each div carries the literal ###CONTENT###
     * marker.
     */
    private fun createCellHTML(rowsToSpan : Int = 1, colsToSpan : Int = 1, index : Int = 0, lastCellInRow : Boolean = false, position : Int = 0 ):String {
        val cssDirection = if (!lastCellInRow) {
            "left"
        } else {
            "right"
        }
        val cssId = "cell_item_${position}_${numberOfGridContainer}_${colsToSpan}-$rowsToSpan"
        if (cssClasses[cssId] == null) {
            val newClass = createCSSClass(className = cssId, rowsToSpan = rowsToSpan, colsToSpan = colsToSpan, floatDirection = cssDirection)
            cssClasses[cssId] = newClass
        }

        return if (template == "image_top") {
            "<div class ='cell_item_image_top cell_item $cssId'>###CONTENT###</div>"
        } else {
            "<div class ='cell_item $cssId'>###CONTENT###</div>"
        }
    }

    /**
     * With width w per column, width = w·cols + offSet·(cols−1) and left = w·(col−1) + offSet·col.
     * Taking gridWidth 360, offSet 10 and 3 columns gives w=106, so a 2-column cell at column 2
     * gets width 222 and left 126. Top uses the same rule with rows.
     */
    private fun createCSSClass(className : String, rowsToSpan: Int = 1, colsToSpan : Int = 1, floatDirection : String = "left"):String {
        val gridTemplateColumnCount = currentGridTemplate.first().size
        val singleCellWidth = getSingleCellWidth()
        val singleCellHeight = getSingleCellHeight()
        val fullWidth = (singleCellWidth * colsToSpan) + (offSet * (colsToSpan-1))
        val fullWidthStyle = "width:${fullWidth}px;"
        val fullHeight = (singleCellHeight * rowsToSpan) + (offSet * (rowsToSpan-1))
        val fullHeightStyle = "height:${fullHeight}px;"
        val leftPosition = (singleCellWidth * (lastEndColumn-1)) + (offSet * lastEndColumn)
        val leftStyle = "left:${leftPosition}px;"
        val topPosition = (singleCellHeight * (lastEndRow-1)) + (offSet * lastEndRow)
        val topStyle = "top:${topPosition}px;"
        val positionAbsolute = "position:absolute;"
        val hideOverflow = "overflow:hidden;"
        // Only the text and image_top templates get a bottom divider line.
        val cellBorder = when (template) {
            "text",
            "image_top" -> "border-bottom:0.5px solid gray;"
            else -> ""
        }

        val newClass = " .$className {" +
                fullWidthStyle +
                fullHeightStyle +
                leftStyle +
                topStyle +
                positionAbsolute +
                hideOverflow +
                cellBorder +
        "}"

        // Advances the shared cursor after placing this class, wrapping to the next row after the
        // last column.
        if (lastEndColumn >= gridTemplateColumnCount ) {
            lastEndColumn = 1
            lastEndRow += 1
        } else {
            lastEndColumn += 1
        }

        return newClass
    }

    /**
     * Phone landscape uses the full height less offSet. Phone portrait uses 70% for image_top and
     * 50% otherwise, e.g. 640·0.5 = 320 when offSet is 0. Tablet cells are as tall as they are
     * wide.
     */
    fun getSingleCellHeight() : Int {
        val gridTemplateColumnCount = currentGridTemplate.first().size
        val singleCellHeight = when (isTablet) {
            false -> if (!isPortrait) {
                gridHeight - offSet
            } else {
                val contentRatio = if (template == "image_top") {
                    0.7f
                } else {
                    0.5f
                }
                (gridHeight * contentRatio).toInt() - offSet
            }
            // Computed in float and then truncated, so leftover pixels are dropped rather than
            // shared out.
            true -> (gridWidth - ((gridTemplateColumnCount.toFloat()+1f)*offSet)).div(gridTemplateColumnCount).toInt()
        }
        return singleCellHeight
    }

    fun getSingleCellWidth() : Int {
        val gridTemplateColumnCount = currentGridTemplate.first().size
        // Removes one gap per column plus one, then divides: (360 − 4·10)/3 = 106 for three
        // columns with offSet 10.
        val singleCellWidth = (gridWidth - ((gridTemplateColumnCount.toFloat()+1f)*offSet)).div(gridTemplateColumnCount).toInt()
        return singleCellWidth
    }

    /**
     * The height is rows × (cellHeight + offSet), and the returned top is the value before it is
     * added, so containers stack in call order. The matrix must be set by createGridLayout
     * beforehand. The width plus the left and right padding totals gridWidth.
     */
    fun getGridContainerHTML() : String {
        val containerWidth = gridWidth - (offSet * 2)
        val containerHeight = getSingleCellHeight() * currentGridTemplate.size + (offSet * currentGridTemplate.size)
        val top = topOffset
        topOffset += containerHeight
        return "<div style='position:absolute; padding: ${offSet}px ${offSet}px 0px ${offSet}px;width:${containerWidth}px;top:${top}px;left:0px;'>"
    }

}
