/*
 * Immutable registration result; both values are set once in the init block.
 */
package elnevo.interred.de.apppublishing.data

class RegisterResponse(
    success: Boolean,
    message: String
) {
    val success: Boolean
    val message: String

    init {
        this.success = success
        this.message = message
    }
}
