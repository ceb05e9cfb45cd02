/*
 * Runs the login request as an AndroidX loader for the tablet login screen. Creating the loader
 * locks the login button and shows the progress bar. The finished result either opens the main
 * screen, sends the user to the region picker, or shows an error dialog. A delayed task on the UI
 * thread then unlocks the button, and the loader is destroyed.
 */
package elnevo.interred.de.apppublishing

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import elnevo.interred.de.apppublishing.data.LoginResponse
import elnevo.interred.de.apppublishing.tasks.EndpointLoginTask
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager

import java.util.Timer
import java.util.TimerTask

/**
 * Holds the activity whose loginButton and progressBar are toggled and whose loader manager owns
 * the loader.
 */
class LoginLoaderCallbacks(private val tablet: RegisterLoginActivityTablet) :
    LoaderManager.LoaderCallbacks<LoginResponse> {

    /**
     * The loader manager calls this when the login loader starts. The button is locked before the
     * task is built, so repeated taps cannot start more requests while this one runs. args is
     * passed to EndpointLoginTask unchanged.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<LoginResponse> {
        tablet.loginButton?.isClickable = false
        tablet.loginButton?.isActivated = false
        tablet.progressBar?.visibility = View.VISIBLE
        return EndpointLoginTask(tablet, args)
    }

    override fun onLoadFinished(loader: Loader<LoginResponse>, data: LoginResponse?) {
        if (data != null) {
            if (data.success) {
                // The main screen opens only when no subscription offer is needed and a region is
                // already stored. For example, needsToBeOfferedAbo = false with no saved region
                // still goes to the picker.
                if (!data.needsToBeOfferedAbo && UserConfigurationManager.getPropertySerializable(tablet, "user_selected_region") != null) {
                    val mainIntent = Intent(tablet.applicationContext, MainContentActivityTablet::class.java)
                    tablet.startActivity(mainIntent)
                    // finish removes the login screen, so Back from the main screen does not come
                    // back here.
                    tablet.finish()
                } else {
                    val localeChoiceIntent = Intent(tablet, RegionPickerActivity::class.java)
                    // The picker gets true exactly when an offer must be shown.
                    localeChoiceIntent.putExtra(
                        "show_user_all_regions",
                        data.needsToBeOfferedAbo
                    )
                    // The picker's result returns to the activity under
                    // REGION_CHOOSER_REQUEST_CODE, so the activity continues the flow from there.
                    tablet.startActivityForResult(
                        localeChoiceIntent,
                        tablet.REGION_CHOOSER_REQUEST_CODE
                    )
                }
            } else {
                AlertDialog.Builder(tablet)
                    .setTitle(tablet.getString(R.string.error_default_title))
                    .setMessage(data.message)
                    .setPositiveButton(tablet.getString(R.string.ok)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            }


        } else {
            // A null result still shows the error title, but with no message body.
            AlertDialog.Builder(tablet)
                .setTitle(tablet.getString(R.string.error_default_title))
                .setMessage(null)
                .setPositiveButton(tablet.getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }

        // Re-enable the login button shortly after the request has finished
        Timer("ButtonReset", false).schedule(object : TimerTask() {
            // Timer runs this on its own background thread, so the view changes have to be posted
            // through runOnUiThread.
            override fun run() {
                tablet.runOnUiThread {
                    tablet.loginButton?.setBackgroundResource(R.drawable.onboarding_button)
                    tablet.loginButton?.isClickable = true
                    tablet.loginButton?.isActivated = true
                    tablet.progressBar?.visibility = View.INVISIBLE
                }
            }
        }, 500)

        // Destroying the loader drops its result, so the next login goes through onCreateLoader
        // again instead of getting this response redelivered.
        tablet.supportLoaderManager.destroyLoader(loader.id)
    }

    /**
     * The same 500 ms delayed reset runs here, but the button's background drawable is left
     * unchanged.
     */
    override fun onLoaderReset(loader: Loader<LoginResponse>) {
        Timer("ButtonReset", false).schedule(object : TimerTask() {
            override fun run() {
                tablet.runOnUiThread {
                    tablet.loginButton?.isClickable = true
                    tablet.loginButton?.isActivated = true
                    tablet.progressBar?.visibility = View.INVISIBLE
                }
            }
        }, 500)
    }
}
