package elnevo.interred.de.apppublishing.utils

import android.content.Context

import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored
import elnevo.interred.de.apppublishing.data.RessortEntity
import elnevo.interred.de.apppublishing.data.RessortEntityDatabase
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.viewholder.adapters.util.ListContentRow

/**
 * just a static object to get and set global ressorts for the application.
 */
object RessortsManager {

    @Volatile
    private var ressortEntities: ArrayList<RessortEntity>? = null

    fun getUserSortedRessortEntities(context: Context): ArrayList<RessortEntity> {

        // check if is initialised, if not get from database and initialise this manager
        if (ressortEntities == null) {
            val entityDatabase = RessortEntityDatabase.getInstance(context)
            // Falls back to an empty list when the database or its DAO is unavailable.
            val entityList = entityDatabase?.ressortEntityDao()?.getAllRessortEntities() ?: ArrayList()
            ressortEntities = ArrayList(entityList)
            RessortEntityDatabase.destroyInstance()
        }
        // The cached list is returned as is, so callers that mutate it change the shared cache.
        return ressortEntities ?: ArrayList()
    }

    /**
     * just to remember, o beware, the database is a Singleton
     */
    private fun getRessortEntitiesFromDatabase(context: Context): ArrayList<RessortEntity> {

        val entityDatabase = RessortEntityDatabase.getInstance(context)
        val entityList = entityDatabase?.ressortEntityDao()?.getAllRessortEntities() ?: ArrayList()
        val finalEntityList = ArrayList(entityList)
        RessortEntityDatabase.destroyInstance()
        return finalEntityList
    }

    fun deleteAndSetRessortEntities(context: Context, ressortEntities: ArrayList<RessortEntity>) {

        // The table is fully replaced, so the stored order matches the given list's order.
        RessortEntityDatabase.getInstance(context)?.ressortEntityDao()?.deleteAllEntities()
        RessortEntityDatabase.getInstance(context)?.ressortEntityDao()?.insertRessortEntities(ressortEntities.toList())

        this.ressortEntities = ressortEntities

        RessortEntityDatabase.destroyInstance()
    }

    fun updateOneEntity(context: Context, entity: RessortEntity) {

        RessortEntityDatabase.getInstance(context)?.ressortEntityDao()?.updateOneEntity(entity)
        // Reloads from the database so the cache reflects the stored row after the update.
        ressortEntities = getRessortEntitiesFromDatabase(context)
    }

    fun updateRessortEntities(context: Context?) {

        if (context == null) return

        val ressortList = ArrayList<RessortEntity>()
        val projection = arrayOf(
            "_id",
            "KEY",
            "VALUE"
        )
        // Rows with a null key or value are skipped; each kept entity starts active.
        val cursor = context.contentResolver.query(ConfigContract.RessortEntry.CONTENT_URI, projection, null, null, null)

        cursor?.let {

            if (it.count > 0) {

                cursor.moveToFirst()
                do {

                    val key = cursor.getString(cursor.getColumnIndex("KEY"))
                    val value = cursor.getString(cursor.getColumnIndex("VALUE"))

                    if (key != null && value != null) {

                        val entity = RessortEntity(key, value, true)
                        ressortList.add(entity)

                    }

                    it.moveToNext()

                } while (!it.isAfterLast)
            }

            it.close()
        }

        var isListChanged = false

        val currentList = getUserSortedRessortEntities(context)

        /**
         * in case of changed values the user sorted list will be rewritten in the database,
         *
         * if the new ressort id is not existing in the current ressort list, the key value pair is going to be added to the current list and
         * a flag will be set that the user input needs rewritten,
         *
         * in case of non existing ids in the new ressort list the key name is going to be deleted from the current list
         * with the same consequences that a rewriting will be done
         */
        val unknownIds = ArrayList<Int>()
        // Indexes into the fresh list of ids matched in the current list; these are removed so
        // that only new ressorts remain.
        val knownIds = ArrayList<Int>()

        currentList.forEachIndexed { ressortListIndex, ressort ->

            var exists = false

            ressortList.forEachIndexed { newListIndex, newRessort ->

                if (ressort.ressortId == newRessort.ressortId) {

                    if (ressort.label != newRessort.label) {
                        // Only the label is refreshed, so the user's position and active flag are
                        // kept.
                        currentList[ressortListIndex].label = newRessort.label
                        if (!isListChanged) isListChanged = true
                    }

                    exists = true
                    knownIds.add(newListIndex)
                }
            }

            if (!exists) unknownIds.add(ressortListIndex)
        }

        // Removes from the back so earlier indices stay valid during removal.
        unknownIds.sortedDescending().forEach { currentList.removeAt(it) }
        knownIds.sortedDescending().forEach { ressortList.removeAt(it) }

        if (!isListChanged) {

            // Deleted ids or ids left unmatched in the fresh list also force a rewrite.
            if (unknownIds.isNotEmpty() || ressortList.isNotEmpty()) isListChanged = true
        }

        // New ressorts are appended after the user's existing order.
        ressortList.forEach {

            currentList.add(it)
        }

        if (isListChanged) {

            // The database is only rewritten on a change, avoiding needless deletes and inserts.
            RessortEntityDatabase.getInstance(context)?.ressortEntityDao()?.deleteAllEntities()
            RessortEntityDatabase.getInstance(context)?.ressortEntityDao()?.insertRessortEntities(currentList)
        }

        RessortEntityDatabase.destroyInstance()
    }

    /**
     * @param rowsToShow data list of all news objects from any source which gets sorted by the user sorted ressorts.
     * A check is done here if the user sorting list is empty, if true, we return the not sorted list of rows to show,
     * otherwise the rows sorted by ressort, followed by the rows without ressort, are returned
     */
    fun sortRowsToShowByRessort(rowsToShow: ArrayList<ListContentRow>, context: Context?): ArrayList<ListContentRow> {

        val sortedByRessort = ArrayList<ListContentRow>()
        if (context != null) {

            val userSortedRessorts = getUserSortedRessortEntities(context)

            // Without a user ordering the input is returned unchanged and unsorted.
            if (userSortedRessorts.isEmpty()) return rowsToShow

            val noRessortRows = ArrayList<ListContentRow>()
            // Rows are collected ressort by ressort, so the output order follows the user's
            // ressort order; rowsToShow shrinks in place as rows are taken.
            userSortedRessorts.forEach { userChoose ->

                val ressortId = userChoose.ressortId
                val checked = userChoose.active

                val arrayOfRemoveableListsIds = ArrayList<Int>()
                rowsToShow.forEachIndexed { topLevelIndex, containerRow ->

                    val dataToShow = containerRow.dataToShow
                    if (dataToShow != null) {

                        val arrayOfRemoveableIds = ArrayList<Int>()
                        var isRessortFound = false

                        dataToShow.forEachIndexed { index, dataObjectRefactored ->

                            val meta: DataObjectMetaRefactored? = dataObjectRefactored.meta
                            // Objects without meta are dropped from the row.
                            if (meta == null) arrayOfRemoveableIds.add(index)
                            else {

                                val ressortName = meta.ressort
                                if (ressortName == null) {

                                    // A row holding any object without a ressort name is moved to
                                    // the tail group once.
                                    if (!arrayOfRemoveableListsIds.contains(topLevelIndex)) {
                                        noRessortRows.add(containerRow)
                                        arrayOfRemoveableListsIds.add(topLevelIndex)
                                    }

                                } else {

                                    if (ressortId == ressortName) {

                                        if (checked) {
                                            if (!isRessortFound) isRessortFound = true
                                        } else {
                                            // Objects of a deactivated ressort are removed, which
                                            // can empty the whole row.
                                            arrayOfRemoveableIds.add(index)
                                        }
                                    }
                                }
                            }
                        }

                        // remove from the back so the remaining indices stay valid
                        arrayOfRemoveableIds.sortedDescending().forEach { dataToShow.removeAt(it) }

                        // Emptied rows are dropped so they never reach the output.
                        if (dataToShow.isEmpty() && !arrayOfRemoveableListsIds.contains(topLevelIndex)) {
                            arrayOfRemoveableListsIds.add(topLevelIndex)
                        }

                        if (isRessortFound && noRessortRows.none { it === containerRow }) {
                            sortedByRessort.add(rowsToShow[topLevelIndex])
                            if (!arrayOfRemoveableListsIds.contains(topLevelIndex)) arrayOfRemoveableListsIds.add(topLevelIndex)
                        }
                    }
                }

                // Taken and emptied rows are removed before the next ressort so no row is added
                // twice.
                arrayOfRemoveableListsIds.sortedDescending().forEach { rowsToShow.removeAt(it) }
            }

            // Rows without a ressort follow all sorted rows; rows matching no listed ressort are
            // left out.
            sortedByRessort.addAll(noRessortRows)
            return sortedByRessort
        }

        return rowsToShow
    }
}
