/*
 * Runs the login screen. It checks that the username and password fields are filled and builds the
 * login URL from the config content provider, falling back to a string resource for the base. It
 * then runs EndpointLoginTask through the LoaderManager and routes the user to the region picker
 * or the main content activity. Releasing the login button starts the flow. onCreateLoader
 * disables the button and shows a progress dialog. onLoadFinished navigates or shows an error,
 * re-enables the button after 500 ms and destroys the loader, so each attempt starts from a fresh
 * loader.
 */
package elnevo.interred.de.apppublishing.fragments

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import elnevo.interred.de.apppublishing.ContentActivity
import elnevo.interred.de.apppublishing.MainContentActivity
import elnevo.interred.de.apppublishing.MainContentActivityTablet
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.RegionPickerActivity
import elnevo.interred.de.apppublishing.data.LoginResponse
import elnevo.interred.de.apppublishing.tasks.EndpointLoginTask
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.FontManager
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.TrackingManager
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract

import java.util.Timer
import java.util.TimerTask

class LoginFragment : BaseFragment(), LoaderManager.LoaderCallbacks<LoginResponse?> {

    /**
     * The one id used for every getLoader, initLoader, restartLoader and destroyLoader call, so at
     * most one login loader exists at a time.
     */
    val LOGIN_LOADER_ID = 9843

    /**
     * Created only in onCreateLoader while null and set back to null in onLoadFinished, so each
     * attempt shows at most one dialog.
     */
    var progressDialog: ProgressDialog? = null
    var lostPasswordLink: TextView? = null
    var loginButton: Button? = null
    var usernameEditText: EditText? = null
    var passwordEditText: EditText? = null


    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.login_fragment, parent, false)
        loginButton = view?.findViewById(R.id.login_form_login_button)
        usernameEditText = view?.findViewById(R.id.login_form_username_email_input)
        passwordEditText = view?.findViewById(R.id.login_form_password_input)
        lostPasswordLink = view?.findViewById(R.id.lost_password_link)

        val headlineTextView : TextView? = view?.findViewById(R.id.login_headline)
        val textview : TextView? = view?.findViewById(R.id.login_info_text)
        FontManager.initialize(context)
        headlineTextView?.typeface = FontManager.instance.registerHeadlineFont
        textview?.typeface = FontManager.instance.registerTextFont
        loginButton?.typeface = FontManager.instance.registerButtonFont

        // Login fires on ACTION_UP wherever the finger is lifted, not through a click listener;
        // the other actions only swap the pressed and normal backgrounds, and ACTION_CANCEL falls
        // into the else branch to restore the normal one.
        loginButton?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when(event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v?.setBackgroundResource(R.drawable.onboarding_button_active)
                    }

                    MotionEvent.ACTION_UP -> {
                        TrackingManager.getInstance().trackEventNew(
                                context,
                                "onboarding",
                                "login",
                                "",
                                0)
                        startLogin()
                        v?.setBackgroundResource(R.drawable.onboarding_button)
                    }

                    MotionEvent.ACTION_MOVE -> {
                        v?.setBackgroundResource(R.drawable.onboarding_button_active)
                    }
                    else -> {
                        v?.setBackgroundResource(R.drawable.onboarding_button)
                    }
                }
                // Passes the event on to the button's own handling so its normal touch behaviour
                // still runs; a null view consumes the event.
                return v?.onTouchEvent(event) ?: true
            }
        })

        lostPasswordLink?.setOnClickListener {
            TrackingManager.getInstance().trackEventNew(
                    context,
                    "onboarding",
                    "forgot_password",
                    "",
                    0)

            // The activity opens only when the resource is non-empty, passing the link to
            // ContentActivity as a web source through the "URL" and "SOURCE_TYPE" extras.
            val url = getString(R.string.lost_password_link)
            if (url != "" && url != null) {
                val intent = Intent(requireActivity(), ContentActivity::class.java)
                val bundle = Bundle()
                bundle.putString("URL", url)
                bundle.putString("SOURCE_TYPE", "web")
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }

        return view
    }

    private fun startLogin() {
        // Because of short-circuit evaluation, an empty username stops the password check from
        // running, so the password field's error is not updated until a username is entered.
        if (!checkUsernameAndSetError() && !checkPasswordAndSetError()) {
            val args = Bundle()
            /**
             * get urls if config db is filled with values otherwise use resources
             */
            val projection = arrayOf("VALUE")

            // Uses the config row whose KEY is "base" when one exists; if there is no row or the
            // value is empty, R.string.base_url is used instead.
            var baseUrl = ""
            var cursor = context?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI,
                    projection,
                    "KEY= ?",
                    arrayOf("base"),
                    null)
            if (cursor != null) {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    baseUrl = cursor.getString(cursor.getColumnIndex("VALUE"))
                }
                cursor.close()
            }
            if(baseUrl == ""){
                baseUrl = getString(R.string.base_url)
            }
            // The login path has no resource fallback, so with no "login" row it stays empty and
            // the URL becomes the base joined with an empty path.
            var path = ""
            cursor = context?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI,
                    projection,
                    "KEY= ?",
                    arrayOf("login"),
                    null)
            if (cursor != null) {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    path = cursor.getString(cursor.getColumnIndex("VALUE"))
                }
                cursor.close()
            }
            var netUri: Uri = Uri.parse(path)
            if(!path.startsWith("http")){
                netUri = NetworkUtils.buildNetworkUri(baseUrl, path)
            }
            args.putString("URL", netUri.toString())
            // The credentials reach EndpointLoginTask only through this args bundle.
            args.putString("username", usernameEditText?.text.toString())
            args.putString("password", passwordEditText?.text.toString())

            // initLoader reuses an existing loader and ignores new args, so an existing loader is
            // restarted to pick up the current credentials.
            val loader: Loader<LoginResponse?>? = loaderManager.getLoader(this.LOGIN_LOADER_ID)
            if (loader != null) {
                loaderManager.restartLoader(this.LOGIN_LOADER_ID, args, this)
            } else {
                loaderManager.initLoader(this.LOGIN_LOADER_ID, args, this)
            }
        }
    }

    /**
     * Returns true when the field is empty, meaning invalid, and shows the required-field error; a
     * filled field clears any earlier error and returns false.
     */
    fun checkUsernameAndSetError(): Boolean {
        return if (usernameEditText?.text == null || usernameEditText?.text.toString() == "") {
            usernameEditText?.error = getString(R.string.error_field_required)
            true
        } else {
            usernameEditText?.error = null
            false
        }
    }

    /**
     * Same contract as checkUsernameAndSetError, applied to the password field.
     */
    fun checkPasswordAndSetError(): Boolean {
        return if (passwordEditText?.text == null || passwordEditText?.text.toString() == "") {
            passwordEditText?.error = getString(R.string.error_field_required)
            true
        } else {
            passwordEditText?.error = null
            false
        }
    }

    /**
     * Runs on each initLoader or restartLoader call, so the button is disabled before any network
     * work starts.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<LoginResponse?> {
        this.loginButton?.isClickable = false
        this.loginButton?.isActivated = false
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialog.show(requireActivity(), "", getString(R.string.progress_dialog_start_login_message))
        }
        return EndpointLoginTask(requireActivity(), args)
    }

    override fun onLoadFinished(loader: Loader<LoginResponse?>, data: LoginResponse?) {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        this.progressDialog = null
        if (data != null) {
            if (data.success) {
                //login done regions already selected?
                val intent = Intent()
                // Example: with no stored region and a permissions list of two entries,
                // needsToChooseARegion is true; with needsToBeOfferedAbo set, it is true whatever
                // the stored values are.
                val permissions = UserConfigurationManager.getPropertySerializable(requireActivity(), "user_selected_permissions") as? ArrayList<*>
                val regionAlreadySelected = UserConfigurationManager.getPropertySerializable(requireActivity(), "user_selected_region") != null
                val needsToChooseARegion = (UserConfigurationManager.getPropertySerializable(requireActivity(), "user_selected_region") == null
                        && permissions != null && permissions.size > 1) || data.needsToBeOfferedAbo
                // RegionPickerActivity stays the target unless no region choice is needed, in
                // which case the tablet check picks the main content class.
                var cls: Class<*> = RegionPickerActivity::class.java
                if (needsToChooseARegion) {
                    intent.putExtra("show_user_all_regions", data.needsToBeOfferedAbo)
                } else {
                    cls = if(AppUtils.isTablet(context)){
                        MainContentActivityTablet::class.java
                    }else{
                        MainContentActivity::class.java
                    }

                }

                intent.setClass(requireContext(), cls)
                // With a stored region, the target starts and the host activity finishes.
                // Otherwise it starts with request code 202 and this fragment stays alive to
                // handle the return in onActivityResult.
                if (regionAlreadySelected) {
                    startActivity(intent)
                    activity?.finish()
                } else {
                    startActivityForResult(intent, 202)
                }
            } else {
                // A failed login shows the server message from the response.
                val builder = AlertDialog.Builder(requireActivity())
                        .setTitle(getString(R.string.error_default_title))
                        .setMessage(data.message)
                        .setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface?, _: Int -> dialog?.dismiss() }
                builder.show()
            }
        } else {
            // A null response shows the same error dialog with no message.
            val builder = AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.error_default_title))
                    .setMessage(null)
                    .setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface?, _: Int -> dialog?.dismiss() }
            builder.show()
        }
        // A non-daemon Timer re-enables the button after 500 ms and hops to the UI thread. The UI
        // update is skipped when the fragment is no longer attached to an activity.
        val timer = Timer("ButtonReset", false)
        timer.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    loginButton?.setBackgroundResource(R.drawable.onboarding_button)
                    this@LoginFragment.loginButton?.isClickable = true
                    this@LoginFragment.loginButton?.isActivated = true
                }
            }
        }, 500)
        // Once the loader is destroyed, the next tap finds no loader and goes through initLoader.
        loaderManager.destroyLoader(loader.id)
    }

    /**
     * Repeats the delayed button reset from onLoadFinished, so the button does not stay disabled
     * when the loader is reset before finishing.
     */
    override fun onLoaderReset(loader: Loader<LoginResponse?>) {
        val timer = Timer("ButtonReset", false)
        timer.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    loginButton?.setBackgroundResource(R.drawable.onboarding_button)
                    this@LoginFragment.loginButton?.isClickable = true
                    this@LoginFragment.loginButton?.isActivated = true
                }
            }
        }, 500)
    }

    /**
     * The request and result codes are not checked: any returning activity result opens the tablet
     * or phone main content and finishes the host activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val cls = if(AppUtils.isTablet(context)){
            MainContentActivityTablet::class.java
        }else{
            MainContentActivity::class.java
        }
        startActivity(Intent(context, cls))
        activity?.finish()
        super.onActivityResult(requestCode, resultCode, data)
    }
}
