package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.TypeConverter
import java.util.Date

/**
*whenever we want to save a {@link Date} object to the database, first timestamp will be converted into date by this methods to be saved in a long field and vice versa
 */
class TypeConverterDatabase {
    @TypeConverter
    fun longToDate (value : Long?) : Date? {
        // A null column stays null rather than becoming epoch zero, so "no timestamp" and 1970
        // remain distinct.
        return if(value != null) Date(value) else null
    }

    @TypeConverter
    fun dateToLong(date : Date?) : Long? {
        // Stores milliseconds since the epoch, e.g. one second after 1970 becomes 1000.
        return date?.time
    }
}
