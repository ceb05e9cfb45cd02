/*
 * Holds one row of the pdf_data Room table: a PDF's path, URL, thumbnail and text metadata, with
 * its date kept as a string.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Every text column is non-null and must be given. A null id is generated by Room on insert, and
 * timestamp defaults to when the object is built.
 */
@Entity(tableName = "pdf_data")

data class EntityPdf(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Int?,
    @ColumnInfo(name="file_path")
    var filePath: String,
    @ColumnInfo(name="pdf_date")
    var pdfDate: String,
    @ColumnInfo(name="pdf_region")
    var pdfRegion: String,
    @ColumnInfo(name="pdf_headline")
    var pdfHeadline: String,
    @ColumnInfo(name="pdf_overline")
    var pdfOverline: String,
    @ColumnInfo(name="pdf_url")
    var pdfUrl: String,
    @ColumnInfo(name="pdf_thumbnail")
    var pdfThumbnail: String,
    @ColumnInfo(name="timestamp")
    var date: Date? = Date()
)
