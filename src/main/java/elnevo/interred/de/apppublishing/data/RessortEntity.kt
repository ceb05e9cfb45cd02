/*
 * Room table row keyed by ressortId, with a label and an active flag.
 */
package elnevo.interred.de.apppublishing.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class RessortEntity (@PrimaryKey var ressortId:String, var label:String, var active:Boolean)
