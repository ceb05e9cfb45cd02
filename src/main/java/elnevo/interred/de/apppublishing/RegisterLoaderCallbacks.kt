/*
 * Runs the registration request as an AndroidX loader for the tablet screen. Creating the loader
 * locks the register button and shows the progress bar. A successful result opens the completion
 * screen, and a failure shows the server's message in a dialog. Both finishing and resetting
 * unlock the button again after 500 ms on the UI thread.
 */
package elnevo.interred.de.apppublishing

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import elnevo.interred.de.apppublishing.data.RegisterResponse
import elnevo.interred.de.apppublishing.tasks.RegisterTask

import java.util.Timer
import java.util.TimerTask

class RegisterLoaderCallbacks(private val tablet: RegisterLoginActivityTablet) :
    LoaderManager.LoaderCallbacks<RegisterResponse> {

    /**
     * Locks the button before the request starts. RegisterTask receives the application context,
     * not the activity, along with args as given.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<RegisterResponse> {
        tablet.registerButton?.isClickable = false
        tablet.registerButton?.isActivated = false
        tablet.progressBar?.visibility = View.VISIBLE
        return RegisterTask(tablet.applicationContext, args)
    }

    override fun onLoadFinished(loader: Loader<RegisterResponse>, data: RegisterResponse?) {
        // The loader is destroyed before the result is handled, so a later registration builds a
        // fresh RegisterTask instead of getting this response back.
        tablet.supportLoaderManager.destroyLoader(loader.id)
            // A null response shows no dialog, and only the delayed button reset below runs.
            if (data != null) {
                if (data.success) {
                    val registerIntent = Intent(tablet, RegisterDoneActivity::class.java)
                    // The completion screen's result returns to the activity under request code
                    // 23.
                    tablet.startActivityForResult(registerIntent, 23)
                } else {
                    AlertDialog.Builder(tablet)
                        .setTitle(tablet.getString(R.string.error_default_title))
                        .setMessage(data.message)
                        .setPositiveButton(tablet.getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                }
            }

        // Re-enable the register button shortly after the request has finished
        Timer("ButtonReset", false).schedule(object: TimerTask() {
            // Timer runs this on a background thread, so the view updates are posted to the UI
            // thread.
            override fun run() {
                tablet.runOnUiThread {
                    tablet.registerButton?.setBackgroundResource(R.drawable.onboarding_button)
                    tablet.registerButton?.isClickable = true
                    tablet.registerButton?.isActivated = true
                    tablet.progressBar?.visibility = View.INVISIBLE
                }
            }
        }, 500)
    }

    /**
     * Unlike the login callbacks, this reset also restores the button's background drawable.
     */
    override fun onLoaderReset(loader: Loader<RegisterResponse>) {
        Timer("ButtonReset", false).schedule(object: TimerTask() {
            override fun run() {
                tablet.runOnUiThread {
                    tablet.registerButton?.setBackgroundResource(R.drawable.onboarding_button)
                    tablet.registerButton?.isClickable = true
                    tablet.registerButton?.isActivated = true
                    tablet.progressBar?.visibility = View.INVISIBLE
                }
            }
        }, 500)
    }
}
