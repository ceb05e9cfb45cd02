/*
 * When a kiosk cover is clicked while the pager is idle, builds a Bundle for a
 * CustomDialogFragment and shows it targeted at the adapter's fragment. The dialog's title, URLs
 * and slot data come from the metadata of the page currently shown. The offline URL is looked up
 * in the offline document cache through the content resolver to find a local path. Button labels
 * then depend on whether the clicked view's check icon is visible, whether the URL ends in ".pdf",
 * whether the type is "preview", and whether the cached file exists. The anchor's parent must be a
 * ViewPager, or the click does nothing.
 */
package elnevo.interred.de.apppublishing.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Ref

class CoverClickListener(private val adapter: KioskCoverflowFragment.MyPagerAdapter,
                         private val anchor: View,
                         private val dialogTitle: Ref.ObjectRef<String?>) : View.OnClickListener {

    override fun onClick(v: View) {
        // Clicks count only while adapter.fragment.viewPagerIdle is true; other clicks are dropped
        // without a dialog.
        if (adapter.fragment.viewPagerIdle) {
            val pager = this.anchor.parent as? ViewPager ?: return
            val b = Bundle()
            // Becomes false only when the slot's meta type is "preview", which drops the negative
            // button in the not-fetched branch.
            var actualDownload = true
            // PDF documents get no positive button
            var showPositiveButton = true
            // The element is read at click time, so a title set after this listener was built is
            // still used; a parsed publication date later overwrites it.
            if (null != dialogTitle.element) {
                b.putString("title", dialogTitle.element)
            }
            var actualDownloadUrl: String?
            var actualPublicationUrl: String?
            var actualPublishingDate: String?
            var slot: DataObjectRefactored? = null
            // Guards the index: when currentItem is past the slots, slot stays null, no "data" is
            // added and the cache lookup uses an empty URL.
            if (adapter.slots.size > pager.currentItem) {
                slot = adapter.slots[pager.currentItem] as DataObjectRefactored
                if (null != slot.meta) {
                    actualDownload = "preview" != slot.meta!!.type
                    actualDownloadUrl = slot.meta!!.url
                    actualPublicationUrl = slot.meta!!.offline_url
                    actualPublishingDate = slot.meta!!.publication_date
                    var sdfDay = ""
                    if (actualPublishingDate != null) {
                        // Example: "2020-03-05" parses here and is formatted below as "05. März
                        // 2020" under the German locale.
                        val sdfInput = SimpleDateFormat("yyyy-MM-d", Locale.GERMAN)
                        var dtpub: Date?
                        try {
                            dtpub = sdfInput.parse(actualPublishingDate)
                        } catch (ex: ParseException) {
                            Log.e("KioskCoverflow", ex.localizedMessage)
                            dtpub = null
                        }

                        if (null != dtpub) {
                            val sdfOutput = SimpleDateFormat("dd. MMMM yyyy", Locale.GERMAN)
                            sdfDay = sdfOutput.format(dtpub)
                        } else {
                            sdfDay = actualPublishingDate
                        }
                    }

                    // A null or unparsable empty date leaves the earlier title in place.
                    if ("" != sdfDay) {
                        b.putString("title", sdfDay)
                    }
                    if (actualDownloadUrl != null && actualDownloadUrl != "") {
                        b.putString("URL", actualDownloadUrl)
                        // A PDF URL suppresses the positive button, but only in the not-fetched
                        // branch below; the fetched branch always adds it.
                        if (actualDownloadUrl.endsWith(".pdf")) {
                            showPositiveButton = false
                        }
                    }
                    if (actualPublicationUrl != null && actualPublicationUrl != "") {
                        b.putString("offline_url", actualPublicationUrl)
                    }
                }
                // The slot is added even when its meta is null.
                b.putSerializable("data", slot)
            }
            var sDocLocalPath = ""
            val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
            val sSelectionClause = "${ConfigContract.OfflineDocumentCache.OFFLINE_URL}= ?"
            val sSelectionArgs = arrayOfNulls<String>(1)

            var niceSchemeAndHost = ""
            // Reads the stored region; a stored value that is not RegionData makes the cast throw.
            val selectedRegion = UserConfigurationManager.getPropertySerializable(adapter.fragment.activity as Context, "user_selected_region")
            if (null != selectedRegion) {
                niceSchemeAndHost = (selectedRegion as RegionData).currSchemeAndHost
            }
            if (niceSchemeAndHost != "") {
                // With a region chosen, the cache key is the URL built from that region's scheme
                // and host. A missing slot gives an empty URL.
                sSelectionArgs[0] = NetworkUtils.buildNetworkUri(niceSchemeAndHost, slot?.meta?.url ?: "").toString()
            } else {
                sSelectionArgs[0] = slot?.meta?.url ?: ""
            }
            val cursor = (adapter.fragment.activity as Context).contentResolver.query(
                    ConfigContract.OfflineDocumentCache.CONTENT_URI,
                    projection,
                    sSelectionClause,
                    sSelectionArgs,
                    null)
            // A null cursor or no rows leaves sDocLocalPath empty; when rows exist, only the first
            // one's LOCAL_PATH is used.
            if (null != cursor) {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    sDocLocalPath = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))
                }
                cursor.close()
            }

            // The indicator is searched inside the clicked view, not the anchor.
            val offlineDocumentIndicatorImageView = v.findViewById<ImageView>(R.id.kiosk_coverflow_icon_check_imageview)

            // A visible check icon gives both positive and negative labels, whatever the PDF or
            // preview state.
            if (null != offlineDocumentIndicatorImageView && offlineDocumentIndicatorImageView.visibility == View.VISIBLE) {
                // document present and already fetched
                b.putString("positive_button", adapter.fragment.getString(R.string.kiosk_coverflow_upper_button_text))
                b.putString("negative_button", adapter.fragment.getString(R.string.kiosk_offline_download_attempt))
            } else {
                if (showPositiveButton) {
                    b.putString("positive_button", adapter.fragment.getString(R.string.kiosk_coverflow_upper_button_text))
                }
                // document not fetched
                if (actualDownload) {
                    var documentFile: File = File(sDocLocalPath)
                    var negativeButton = ""
                    // A file at the cached path gives the read-only label; otherwise the download
                    // label is used.
                    if (documentFile.exists()) {
                        negativeButton = adapter.fragment.getString(R.string.kiosk_cover_flow_middle_button_read_only)
                    } else {
                        negativeButton = adapter.fragment.getString(R.string.kiosk_coverflow_middle_button_text)
                    }
                    b.putString("negative_button", negativeButton)
                }
            }

            // The neutral button is added in every case.
            b.putString("neutral_button", adapter.fragment.getString(R.string.kiosk_coverflow_lower_button_text))
            val dialog = CustomDialogFragment.newInstance(b)
            // Targets the adapter's fragment with COVER_REQUEST_CODE, so the dialog can hand its
            // result back to that fragment.
            dialog.setTargetFragment(adapter.fragment, adapter.fragment.COVER_REQUEST_CODE)
            dialog.show(adapter.fragment.requireFragmentManager(), "kiosk_current_day")
        }
    }
}
