/*
 * Shows downloaded items in a RecyclerView, grouped under date headers, with a single placeholder
 * row when there is nothing to show. Groups live in one sorted map whose keys are dates in
 * milliseconds and whose values are item lists. A negative key marks a group headed by a fixed
 * string instead of a date. Each position method walks that map the same way, stepping past each
 * group's header and items until the position falls inside a group. getItemCount must run before
 * onCreateViewHolder, because it sets the flag that picks the placeholder layout.
 */
package elnevo.interred.de.apppublishing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.MyDownloadsRefactoredDataClass
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.FontManager
import elnevo.interred.de.apppublishing.utils.ImageLoader
import elnevo.interred.de.apppublishing.utils.database.regions.DatabaseRegions
import elnevo.interred.de.apppublishing.viewholder.BaseViewHolder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SortedMap

class MyDownloadsRefactoredAdapter(private val onItemHolderClick: OnItemHolderClick) : RecyclerView.Adapter<BaseViewHolder>() {
	/**
	 * Once setData has run, keys sort newest first, so any negative group sits last.
	 * addItem(downloadObject) adds to the existing map, so it keeps whichever order the map
	 * already has.
	 */
	private var dataMap: SortedMap<Long, ArrayList<MyDownloadsRefactoredDataClass>> = sortedMapOf()
	/**
	 * Written by getItemCount and read by onCreateViewHolder to choose the placeholder layout.
	 */
	private var noDataToShow: Boolean = true
	
	override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : BaseViewHolder {
		// View type 0 is a date header, and any other type gets the item layout. With no data,
		// every row uses the placeholder layout.
		val view = LayoutInflater.from(parent.context).inflate(
            if (noDataToShow) R.layout.downloads_refactored_no_data_layout else if (viewType == 0) R.layout.downloads_refactored_date_layout else R.layout.downloads_refactored_item_layout,
            parent,
            false
        )

		return ItemViewHolder(view).also {
            if (!noDataToShow && viewType == 1) {
                it.styleTextViews()
            }
        }
	}

	/**
	 * Each group with a key of 0 or more adds its items plus one header. A negative group's header
	 * is added once at the end. For example, {1000:[a,b], -1:[c]} gives (2+1) + 1 + 1 = 5 rows:
	 * header, a, b, header, c.
	 */
	override fun getItemCount() : Int =
         if (dataMap.isEmpty()) {
             noDataToShow = true
             1
         } else {
             noDataToShow = false
             val finalCount = dataMap.toList().fold(initial = 0, operation = { acc, next ->
                 if (next.first < 0) acc + next.second.size else acc + next.second.size + 1
             })
             if (dataMap.lastKey() < 0) finalCount + 1 else finalCount
         }

	/**
	 * Stays 2 when the map is empty, which is the placeholder case. For {1000:[a,b], -1:[c]},
	 * position 3 first loses 3 in the date group. It is then 0 in the negative group, so it is a
	 * header. Position 4 leaves 1 there, so it is an item.
	 */
	override fun getItemViewType(position : Int) : Int {
        var retVal = 2
        var newPosition = position
		for (entry in dataMap.entries) {
            if(entry.key < 0) {
                retVal = if (newPosition != 0) 1 else 0
            } else {
                when {
                    newPosition == 0 -> {
                        retVal = 0
                        break
                    }
                    entry.value.size >= newPosition && newPosition >= 1 -> {
                        retVal = 1
                        break
                    }
                    else -> newPosition -= entry.value.size + 1
                }
            }
		}

		return retVal
	}

	override fun onBindViewHolder(holder : BaseViewHolder, position : Int) {
        if(holder is ItemViewHolder) {
			var newPosition = position
			when (holder.itemViewType) {
				// Walks the map like getItemViewType. In a negative group, index 0 is its header
				// and index n is item n-1.
				0, 1 -> {
					for (entry in dataMap.entries) {
						if (entry.key >= 0) {
							if (newPosition == 0) {
								holder.setDate(entry.key)
								break
							}
							if (entry.value.size >= newPosition && 1 <= newPosition) {
								holder.showItem(entry.value[newPosition - 1])
								break
							}
							newPosition -= entry.value.size + 1
						} else {
							if (newPosition == 0) {
								holder.setDate(entry.key)
							} else {
								if (newPosition - 1 < entry.value.size) {
									holder.showItem(entry.value[newPosition - 1])
									break
								}
								newPosition -= entry.value.size
							}
						}
					}
				}
			}
		}
	}

    override fun onViewRecycled(holder: BaseViewHolder) {
		if(holder is ItemViewHolder) {
			// Clears texts and the cover so a reused row shows nothing stale before showItem or
			// setDate fills it.
			holder.resetView()
		}
    }
	
	/**
	 * Treats the position as a 0-based index inside a group, skipping size+1 rows for each earlier
	 * group.
	 */
	private fun getItemFromPosition(position : Int) =
	    dataMap.run {
		    var newPosition = position
		    var retVal: MyDownloadsRefactoredDataClass? = null
		    for (entry in this.entries) {
                if (entry.value.size >= newPosition && newPosition >= 0) {
                    retVal = entry.value[newPosition]
                    break
                } else {
                    newPosition -= entry.value.size + 1
                }
		    }
		    retVal
	    }
	
	/**
	 * Counts one header row per group, then each item. It returns the row of the first item whose
	 * offlineUrl equals url. Otherwise it returns the last row walked, or -1 for an empty map.
	 */
	private fun getPositionFromSourceUrl(url : String) : Int =
	    dataMap.run {
		    var position = -1
		    for (entry in this.entries) {
                position += 1
                for (dataItem in entry.value) {
                    position += 1
                    if (dataItem.offlineUrl != null && dataItem.offlineUrl == url)
                        return position
                }
            }
		    position
	    }

	fun setData(args: HashMap<Long, ArrayList<MyDownloadsRefactoredDataClass>>) {
        // Sorts descending so the newest date comes first and negative keys come last.
        dataMap = args.toSortedMap(compareByDescending { it })
		notifyDataSetChanged()
	}
	
	/**
	 * Takes an adapter position and returns the removed item, or null if the position matched no
	 * item. A header is skipped only for groups with a key of 0 or more, matching how getItemCount
	 * counts them.
	 */
	fun removeItem(position: Int) : MyDownloadsRefactoredDataClass? {
		var retVal: MyDownloadsRefactoredDataClass? = null
		var shouldRebuildData = false
		var newPosition = position
		val iterator = dataMap.entries.iterator()
		while (iterator.hasNext()) {
			val entry = iterator.next()
			if (newPosition in 1..entry.value.size) {
				retVal = entry.value.removeAt(newPosition - 1)
                // When a group empties, its header must go too, so the entry is dropped and the
                // whole list is refreshed instead of one removal.
                if (entry.value.size == 0) {
                    iterator.remove()
                    shouldRebuildData = true
                }
                break
			} else if (newPosition < 0) {
				break
			} else {
                newPosition -= entry.value.size + if (entry.key >= 0) 1 else 0
            }
        }
		
		
		if (shouldRebuildData) {
		    notifyDataSetChanged()
        } else{
			notifyItemRemoved(position)
        }
		
		return retVal
	}
	
	fun addItem(item : String, position: Int) {
		var newPosition = position
		val iterator = dataMap.entries.iterator()
		while (iterator.hasNext()) {
			val entry = iterator.next()
			if (newPosition == 0)
				break
			if (newPosition in 1..entry.value.size)
				break
			newPosition -= entry.value.size + 1
		}
	}
	
	fun addItem(downloadObject: MyDownloadsRefactoredDataClass?) {
		// Items without a date cannot be placed in a group, so they are ignored. Items group by
		// their exact millisecond time.
		if (downloadObject == null || downloadObject.date == null)
			return
		val time = downloadObject.date!!.time
		dataMap.getOrPut(time, {ArrayList()}).add(downloadObject)
		notifyDataSetChanged()
	}
	
	interface OnItemHolderClick {
		fun onItemHolderClicked(offlineUrl: String, onlineUrl: String, region: String)
	}
	
	/**
	 * One holder class serves the placeholder, header and item layouts, so any of these views may
	 * be absent from a given layout. Being an inner class lets clicks reach the adapter's
	 * onItemHolderClick.
	 */
	inner class ItemViewHolder(itemView : View) : BaseViewHolder(itemView) {
		private var titleTextView: TextView? = null
		private var subTitleTextView: TextView? = null
		private var dateTextView: TextView? = null
		var coverImageView: ImageView? = null
		override fun fillWithContent(data : DataObjectRefactored?) {
			//nothing
		}
		
		override fun fillWithContent(data : ArrayList<DataObjectRefactored>?) {
			//nothing
		}
		
		init {
			titleTextView = itemView.findViewById(R.id.downloads_refactored_title_text_view)
			subTitleTextView = itemView.findViewById(R.id.downloads_refactored_sub_title_text_view)
			dateTextView = itemView.findViewById(R.id.my_downloads_refactored_date_textview)
			coverImageView = itemView.findViewById(R.id.downloads_refactored_cover_imageview)
		}
		
		fun resetView() {
            titleTextView?.text = ""
            subTitleTextView?.text = ""
            dateTextView?.text = ""
            coverImageView?.setImageBitmap(null)
            coverImageView?.visibility = View.INVISIBLE
		}
		
		/**
		 * PDF files and items lacking an offline URL or region show their own title and subtitle.
		 * Other items show the database region's sublabel as title and its label as subtitle.
		 */
		fun showItem(mDownloadsDataObject: MyDownloadsRefactoredDataClass) {
            val source = mDownloadsDataObject.offlineUrl
            val region = mDownloadsDataObject.region
			if (source == null || source.endsWith(".pdf") || region == null) {
                titleTextView?.text = mDownloadsDataObject.title
                subTitleTextView?.text = mDownloadsDataObject.subtitle
			} else {
				titleTextView?.apply {
                    context?.let {
                        val entityRegion = DatabaseRegions.getInstance(it)?.regionsDao()
                            ?.getOneEntityRegion(region)
                        titleTextView?.text = entityRegion?.sublabel
                        subTitleTextView?.text = entityRegion?.label
                    }
                }
            }
			
			if (mDownloadsDataObject.imageUrl != null) {
                // Waits for layout so that itemView.height is measured. The listener removes
                // itself, so it runs only once per bind.
                itemView.viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener{
                    override fun onPreDraw(): Boolean {
                        itemView.viewTreeObserver.removeOnPreDrawListener(this)
                        val localImageView = coverImageView
						if (localImageView != null) {
							val layoutParams = localImageView.layoutParams as ConstraintLayout.LayoutParams
							// For example, a height of 200 with margins of 10 and 10 gives 180.
							// The image is then requested at 360×360, and the cache key is
							// "scaledTo360x360_squared_" plus the URL.
							val coverSize = itemView.height - layoutParams.bottomMargin - layoutParams.topMargin
							
							localImageView.adjustViewBounds = true
							val newUrl: String =
                                AppUtils.buildUrlForImageWithMaxTextureSize(
                                    localImageView.context,
                                    mDownloadsDataObject.imageUrl,
                                    true
                                )
							
							val preLoadedImage = ImageLoader.getCachedBitmap(
								"scaledTo" + (coverSize * 2).toString() + "x"
								+ (coverSize * 2).toString() + "_squared_" + newUrl)
							if (preLoadedImage != null) {
								localImageView.setImageBitmap(preLoadedImage)
                                localImageView.visibility = View.VISIBLE
                            } else {
                                ImageLoader.loadScaledDownVersionOfLocalImage(
                                    localImageView,
                                    newUrl,
                                    coverSize * 2,
                                    coverSize * 2,
                                    itemView.context?.contentResolver,
                                    true
                                )
                            }
                        }
                        // Returning true lets the pending draw go ahead.
                        return true
                    }
                })
            }
			
			val onlineUrl = mDownloadsDataObject.onlineUrl
			// The click listener is set only when all three values exist. Otherwise any earlier
			// listener is cleared.
			if (source != null && onlineUrl != null && region != null) {
                itemView.setOnClickListener {
                    onItemHolderClick.onItemHolderClicked(source, onlineUrl, region)
                }
            } else {
                itemView.setOnClickListener(null)
            }
		}
		
		/**
		 * Keys of 0 or more are formatted as German long dates, such as "05. März 2021". Negative
		 * keys show the fixed string resource.
		 */
		fun setDate(l: Long) {
			dateTextView?.text = if (l >= 0) SimpleDateFormat("dd. MMMM yyyy", Locale("de")).format(Date(l)) else dateTextView?.context?.getString(R.string.downloads_refactored_beilagen)
		 }
		
		/**
		 * Called only for item rows (view type 1) when data exists, since header and placeholder
		 * rows are not styled.
		 */
		fun styleTextViews() {
            titleTextView?.typeface = FontManager.getInstance(itemView.context).downloadsRefactoredHeadlineFont
            subTitleTextView?.typeface = FontManager.getInstance(itemView.context).downloadsRefactoredTextFont
        }
	}
}
