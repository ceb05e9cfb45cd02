/*
 * Holds the string attributes of one settings entry, plus a list of extra strings added one by one
 * after construction.
 */
package elnevo.interred.de.apppublishing.data

import android.text.TextUtils

class SettingsItem(val type: String,
                   val headline: String,
                   val description: String,
                   val defaultValue: String,
                   val configConstant: String,
                   val url: String,
                   val sourceType: String,
                   val textColor: String,
                   val action: String)
{

    val extraData:ArrayList<String> = ArrayList()

    fun addExtraData(singleExtraData:String)
    {
        // Empty strings are skipped, so extraData never holds an empty entry; duplicates are still
        // added.
        if(!TextUtils.isEmpty(singleExtraData))
        {
            extraData.add(singleExtraData)
        }
    }

}
