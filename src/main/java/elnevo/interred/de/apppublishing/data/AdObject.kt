/*
 * Carries one ad unit's settings, all kept as plain strings, including time and touches.
 */
package elnevo.interred.de.apppublishing.data

import java.io.Serializable

class AdObject(val unitId: String,
               val layout: String,
               val time: String,
               val touches: String,
               val type: String) : Serializable {

}
