/*
 * Shows a stored health checkup's result page in a WebView and lets the user show its QR code or
 * delete it. startActivity passes the checkup id as an extra, and onCreate uses it to load the
 * Checkup from DatabaseManager before pointing the WebView at its url. The toolbar menu closes the
 * screen, opens QRCodeDialogFragment with the checkup's qrcode, or asks for confirmation before
 * deleting. A confirmed delete soft-deletes the record locally and, when usingMode is 1, stores a
 * "deleteCheckup" task and hands it to ModifyCheckupIntent's service if the network is available.
 */
package th.`in`.myhealth.android.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.android.synthetic.main.activity_checkup_web_view_result_activity.*

import th.`in`.myhealth.android.R
import th.`in`.myhealth.android.dialogs.QRCodeDialogFragment
import th.`in`.myhealth.android.managers.database.DatabaseManager
import th.`in`.myhealth.android.managers.network.NetworkManager
import th.`in`.myhealth.android.managers.preferences.PreferencesManager
import th.`in`.myhealth.android.managers.services.ModifyCheckupIntent
import th.`in`.myhealth.android.models.Checkup

class CheckupWebViewResultActivity : AppCompatActivity() {

    private lateinit var userPreferences: PreferencesManager
    private var checkupID: Int? = null
    private var checkup: Checkup? = null
    private var qrCodeDialogFragment: QRCodeDialogFragment? = null

    companion object {

        /**
         * Intent extra key that is written by startActivity and read back in onCreate.
         */
        private const val EXTRA_CHECKUP_ID = "checkup_id"


        @JvmStatic
        fun startActivity(context: Context, checkupID: Int) {
            val intent = Intent(context, CheckupWebViewResultActivity::class.java)
            intent.putExtra(EXTRA_CHECKUP_ID, checkupID)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkup_web_view_result_activity)

        // getIntExtra returns the default 0 when the extra is missing, so checkupID is null only
        // when there is no intent, and 0 is still passed to the lookup.
        checkupID = intent?.getIntExtra(EXTRA_CHECKUP_ID, 0)

        // Later steps read this cached checkup instead of querying again. The one exception is the
        // sync step, which reloads the checkup by its checkupId.
        checkup = checkupID?.run {
            DatabaseManager.getInstance(this@CheckupWebViewResultActivity)
                .getHealthCheck(this)
        }

        setSupportActionBar(ViewToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Must be assigned before the delete dialog's positive button can run, because that
        // handler reads usingMode.
        userPreferences = PreferencesManager(this)

        updateResultView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_checkup_webview_result, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.delete_form_action_menu -> {
                showDeleteFormDialog()
                true
            }

            R.id.show_qr_code -> {
                // The dialog is built only from the checkup's qrcode string, and the fragment
                // manager shows it under the tag "dialog"; without a qrcode nothing is shown.
                qrCodeDialogFragment =
                        checkup?.qrcode?.run { QRCodeDialogFragment.newInstance(this) }
                qrCodeDialogFragment?.show(supportFragmentManager, "dialog")
                true
            }


            else -> super.onOptionsItemSelected(item)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun updateResultView() {
        // JavaScript and pinch zoom are on, and the on-screen zoom buttons are hidden.
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even if it has expired, and uses the
        // network only when nothing is cached.
        webViewResult.settings.javaScriptEnabled = true
        webViewResult.settings.setSupportZoom(true)
        webViewResult.settings.builtInZoomControls = true
        webViewResult.settings.displayZoomControls = false
        webViewResult.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webViewResult.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false lets the WebView load every followed link itself instead of
                // handing it to another app.
                return false
            }
        }
        webViewResult.loadUrl(checkup?.url)
    }

    private fun showDeleteFormDialog() {
        val builder = AlertDialog.Builder(this)
        with(builder) {
            setTitle(R.string.delete_dialog_title)
            setMessage(R.string.delete_dialog_message)
            setNegativeButton(R.string.cancel, null)
            // Steps run in a fixed order. The record is soft-deleted, then in usingMode 1 a sync
            // task is queued, then RESULT_OK with an empty Intent tells the caller, and finally
            // the screen closes.
            setPositiveButton(R.string.delete) { _, _ ->
                softDeleteBloodCheckupFromDb()
                if (userPreferences.usingMode == 1)
                    startModifyCheckupService("deleteCheckup")
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
            show()
        }
    }

    private fun softDeleteBloodCheckupFromDb() {
        val checkupId = checkup?.checkupId
        checkupId?.let {
            DatabaseManager.getInstance(this)
                .softDeleteHealthCheck(checkupId)
        }
    }

    /**
     * Turns a command name into a stored task. It reloads the checkup by checkupId and asks
     * DatabaseManager to create a task for cmd and the checkup's id. The service starts only when
     * a task came back and the network is available.
     */
    private fun startModifyCheckupService(cmd: String) {
        if (userPreferences.usingMode == 1) {
            val appContext = this
            val databaseManager = DatabaseManager.getInstance(appContext)
            val checkup = checkup?.run {
                databaseManager.getHealthCheck(this.checkupId)
            }
            val sentCheckupTask = checkup?.run { databaseManager.createCheckupTask(cmd, this.id) }
            if (NetworkManager(appContext).isNetworkAvailable && sentCheckupTask != null) {
                startModifyCheckupService(sentCheckupTask.id)
            }
        }
    }

    /**
     * Wraps the task id in the intent built by ModifyCheckupIntent and starts that service.
     */
    private fun startModifyCheckupService(checkupTaskId: Int) {
        startService(ModifyCheckupIntent(this).buildModifyCheckupIntent(checkupTaskId))
    }

}
