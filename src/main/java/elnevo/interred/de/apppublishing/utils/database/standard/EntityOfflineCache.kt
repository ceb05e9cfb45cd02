/*
 * Describes one row of the document_cache Room table. Every column is nullable, so a cached
 * document can be stored with only part of its metadata.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Room treats a null id as unset and generates the key on insert. offlineUrl is stored in the
 * source_url column. downloadDate defaults to when the object is built, not when it is inserted.
 */
@Entity(tableName = "document_cache")
data class EntityOfflineCache
    (
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Int?,
    @ColumnInfo(name = "online_url")
    var onlineUrl: String?,
    @ColumnInfo(name = "source_url")
    var offlineUrl: String?,
    @ColumnInfo(name = "image_url")
    var imageUrl: String?,
    @ColumnInfo(name = "title")
    var title: String?,
    @ColumnInfo(name = "subtitle")
    var subtitle: String?,
    @ColumnInfo(name = "date")
    var releaseDate: Date?,
    @ColumnInfo(name = "region")
    var region: String?,
    @ColumnInfo(name = "local_path")
    var localPath: String?,
    @ColumnInfo(name = "download_date")
    var downloadDate: Date? = Date()
)
