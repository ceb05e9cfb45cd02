/*
 * Mutable login result; each field starts false or empty until assigned.
 */
package elnevo.interred.de.apppublishing.data

class LoginResponse {
    var success = false
    var message: String = ""
    var plenigoId: String = ""
    var needsToBeOfferedAbo = false
}
