/*
 * Copies the given PDF paths into pathToPdfs, leaving out empty strings, and startRendering loops
 * over that list. The class requires API level 21.
 */
package elnevo.interred.de.apppublishing.utils

import android.graphics.pdf.PdfRenderer

import androidx.annotation.RequiresApi

@RequiresApi(21)
class PdfCreator(val pathsToPdf: ArrayList<String>) {

    var pathToPdfs: ArrayList<String> = ArrayList()
    var renderer: PdfRenderer? = null

    init {

        pathsToPdf.forEach {

            if (it != "")
                pathToPdfs.add(it)
        }
    }

    fun startRendering() {

        pathToPdfs.forEach {


        }
    }
}
