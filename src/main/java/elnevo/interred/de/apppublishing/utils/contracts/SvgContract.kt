package elnevo.interred.de.apppublishing.utils.contracts

import android.net.Uri
import android.provider.BaseColumns

/**
 * Contract of the SVG cache: same authority as the other contracts, so SVG URIs go to the same provider.
 */
object SvgContract {
    val AUTHORITY = "net.zalsarix.tv"
    val BASE_URI: Uri = Uri.parse("content://$AUTHORITY")
    val CONTENT_PATH = "svg"

    class SvgEntry : BaseColumns {
        companion object {
            /**
             * Built once, when the companion first loads: BASE_URI with the "svg" segment
             * appended.
             */
            val CONTENT_URI: Uri = BASE_URI.buildUpon().appendPath(CONTENT_PATH).build()
            val TABLE_NAME = "svg_cache"
            val SVG_URL = "svg_url"
            val SVG_PAYLOAD = "svg_payload"
            /**
             * When the SVG was stored.
             */
            val TIMESTAMP = "timestamp"
        }
    }
}
