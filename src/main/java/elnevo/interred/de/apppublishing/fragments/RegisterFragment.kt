/*
 * Runs the registration form. startRegistration checks the e-mail field and the privacy box, reads
 * the base URL and the register path from ConfigContract, and restarts a RegisterTask loader with
 * the form values. While the loader runs, the button is disabled and the progress bar shows. A
 * success opens RegisterDoneActivity for a result, and RESULT_OK from it switches a
 * RegisterLoginActivity host to its login page. A failure shows the server message in a dialog.
 */
package elnevo.interred.de.apppublishing.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.RegisterDoneActivity
import elnevo.interred.de.apppublishing.RegisterLoginActivity
import elnevo.interred.de.apppublishing.data.RegisterResponse
import elnevo.interred.de.apppublishing.tasks.RegisterTask
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.utils.NetworkUtils

/**
 * The registration page of the login screen: e-mail address, name and the privacy consent, which
 * the server requires. After a registration the login page is shown.
 */
class RegisterFragment : Fragment(), LoaderManager.LoaderCallbacks<RegisterResponse> {

    /**
     * All view references are set in onCreateView, and null-safe calls keep the methods from
     * failing while they are unset.
     */
    private var emailInput: EditText? = null
    private var firstnameInput: EditText? = null
    private var lastnameInput: EditText? = null
    private var privacyCheckBox: CheckBox? = null
    private var newsletterCheckBox: CheckBox? = null
    private var registerButton: Button? = null
    private var progressBar: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.register_fragment, container, false)
        emailInput = view.findViewById(R.id.register_form_email_input)
        firstnameInput = view.findViewById(R.id.register_form_firstname_input)
        lastnameInput = view.findViewById(R.id.register_form_lastname_input)
        privacyCheckBox = view.findViewById(R.id.register_form_privacy_checkbox)
        newsletterCheckBox = view.findViewById(R.id.register_form_newsletter_checkbox)
        registerButton = view.findViewById(R.id.register_form_register_button)
        progressBar = view.findViewById(R.id.register_form_progress_bar)
        registerButton?.setOnClickListener { startRegistration() }
        return view
    }

    private fun startRegistration() {
        // A missing field or null text becomes "", so the one isEmpty check covers both. The
        // address format is not checked.
        val email = emailInput?.text?.toString() ?: ""
        if (email.isEmpty()) {
            emailInput?.error = getString(R.string.error_field_required)
            return
        }
        emailInput?.error = null
        // Comparing with != true treats a missing checkbox the same as an unchecked one.
        if (privacyCheckBox?.isChecked != true) {
            privacyCheckBox?.error = getString(R.string.error_field_required)
            return
        }
        privacyCheckBox?.error = null

        var baseUrl = getString(R.string.base_url)
        var path = ""
        // One query reads both the "base" and the "register" rows, and use closes the cursor. Rows
        // with a null VALUE are skipped, and an empty base value keeps the resource default.
        context?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI, arrayOf("KEY", "VALUE"), "KEY= ? OR KEY= ?", arrayOf("base", "register"), null)?.use { c ->
            while (c.moveToNext()) {
                val value = c.getString(c.getColumnIndex("VALUE")) ?: continue
                val key = c.getString(c.getColumnIndex("KEY"))
                if (key == "base" && value.isNotEmpty()) baseUrl = value else if (key == "register") path = value
            }
        }
        val args = Bundle()
        // A register path that starts with "http" is used as it is. Any other path, including "",
        // is joined to the base URL.
        args.putString("URL", if (path.startsWith("http")) path else NetworkUtils.buildNetworkUri(baseUrl, path).toString())
        args.putString("username", email)
        args.putString("firstname", firstnameInput?.text?.toString() ?: "")
        args.putString("lastname", lastnameInput?.text?.toString() ?: "")
        // This is always "true", because the method returned earlier unless the privacy box was
        // checked.
        args.putString("optin_privacy", "true")
        // A missing newsletter checkbox is sent as "false".
        args.putString("optin_newsletter", (newsletterCheckBox?.isChecked == true).toString())
        // restartLoader makes each tap start a new request with the current form values instead of
        // returning an earlier loader.
        LoaderManager.getInstance(this).restartLoader(REGISTER_LOADER_ID, args, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<RegisterResponse> {
        // The form is locked here because onCreateLoader runs on every restart, before the task
        // delivers anything.
        registerButton?.isEnabled = false
        progressBar?.visibility = View.VISIBLE
        // The task gets the application context, which outlives this fragment's activity.
        return RegisterTask(requireContext().applicationContext, args)
    }

    override fun onLoadFinished(loader: Loader<RegisterResponse>, data: RegisterResponse?) {
        registerButton?.isEnabled = true
        progressBar?.visibility = View.INVISIBLE
        // A null response counts as a failure, and the dialog then shows without a message.
        if (data != null && data.success) {
            val intent = Intent(requireContext(), RegisterDoneActivity::class.java)
            intent.putExtra("message", data.message)
            startActivityForResult(intent, REGISTER_DONE_REQUEST_CODE)
        } else {
            AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.error_default_title))
                    .setMessage(data?.message)
                    .setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                    .show()
        }
        // A later registration builds a new task instead of getting this result again.
        LoaderManager.getInstance(this).destroyLoader(loader.id)
    }

    /**
     * A reset also unlocks the form, so a loader dropped before it finishes does not leave the
     * button disabled.
     */
    override fun onLoaderReset(loader: Loader<RegisterResponse>) {
        registerButton?.isEnabled = true
        progressBar?.visibility = View.INVISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result leaves the registration page showing, and the safe cast does nothing
        // when another activity hosts this fragment.
        if (requestCode == REGISTER_DONE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            (activity as? RegisterLoginActivity)?.showLoginPage()
        }
    }

    companion object {
        /**
         * The loader id that startRegistration restarts and onLoadFinished destroys.
         */
        private const val REGISTER_LOADER_ID = 7003
        /**
         * The request code that links RegisterDoneActivity's result back to onActivityResult.
         */
        private const val REGISTER_DONE_REQUEST_CODE = 23
    }
}
