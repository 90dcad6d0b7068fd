/*
 * Sets up process-wide state before any activity runs. It first creates and starts the
 * SessionExtractor that MainActivity later reads for session migration, then enables cookies. It
 * then loads the Parse configuration from assets and initializes Parse and Firebase from it. The
 * Firebase instance ID arrives asynchronously. Its token is stored on the current
 * ParseInstallation, which is saved in the background and then subscribed to push. Each
 * asynchronous step only logs failures.
 */
package com.fendator.capacitor.app

import android.app.Application
import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebView
import com.getcapacitor.Logger
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.parse.Parse
import com.parse.ParseInstallation
import com.parse.ParsePush
import com.fendator.capacitor.plugin.Parse.ParseInitializationListener
import com.fendator.capacitor.plugin.Parse.FendatorParseConfig
import org.json.JSONException
import java.io.File

class App : Application() {

    /**
     * Stays null until onCreate builds it. MainActivity skips migration when it is null.
     */
    var sessionExtractor: SessionExtractor? = null

    override fun onCreate() {
        super.onCreate()

        initializeSessionExtractor()
        initializeCookieManager()
        initializeParse()
    }

    private fun initializeSessionExtractor() {
        val dataDirPath = applicationInfo.dataDir
        // Falls back to the raw data directory when filesDir is null.
        val filesDir = filesDir ?: File(dataDirPath)
        // A throwaway WebView is created only to read the device's default user agent string.
        val userAgent = WebView(applicationContext).settings.userAgentString
        sessionExtractor = SessionExtractor(
            dataDirPath = dataDirPath,
            filesDir = filesDir,
            userAgent = userAgent,
            remoteLogger = null,
        )
        sessionExtractor?.start()
    }

    private fun initializeCookieManager() {
        CookieManager.setAcceptFileSchemeCookies(true)
        CookieManager.getInstance().setAcceptCookie(true)
    }

    private fun initializeParse() {
        FendatorParseConfig.load(assets)

        // Only JSONException is handled here. It is logged, and the remaining Parse and Firebase
        // setup is skipped.
        try {
            Logger.debug("com.parse.push onApplicationCreate")
            Parse.initialize(createParseConfig(FendatorParseConfig, applicationContext))
            Logger.info("com.parse.push start initialization of firebase")
            val firebaseOptions = createFirebaseOptions(FendatorParseConfig)
            FirebaseApp.initializeApp(applicationContext, firebaseOptions)
            // The callback runs later, after onCreate has returned.
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                try {
                    // Reading result from a failed task throws RuntimeExecutionException, which
                    // the catch below logs.
                    val deviceToken = task.result
                    if(deviceToken == null){
                        Logger.error("com.parse.push task result is null.")
                        return@addOnCompleteListener
                    }
                    Logger.debug("com.parse.push obtained deviceToken: ${deviceToken.token}")
                    updateDeviceToken(deviceToken.token)
                    // Initialization is signalled once the token is handed over, before the
                    // installation save has finished.
                    ParseInitializationListener.setInitialized()
                }catch(ex: RuntimeExecutionException){
                    Logger.error("com.parse.push unable to obtain deviceToken: $ex")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            Logger.error("com.parse.push onApplicationCreate failed: $e")
        }
    }

    @Throws(JSONException::class)
    private fun createFirebaseOptions(config: FendatorParseConfig): FirebaseOptions {
        // A missing android object becomes a JSONException. getJSONObject also throws one if
        // firebase is absent.
        val android = config.getObject("android") ?: throw JSONException("failed to parse android config")
        val firebaseConfig = android.getJSONObject("firebase")

        // check throws IllegalStateException naming the first missing key.
        listOf("apiKey", "applicationId", "projectId").forEach {
            check(firebaseConfig.has(it)) { "'android.firebase.$it' is missing" }
        }
        Logger.debug("com.parse.push Firebase config set as:$firebaseConfig")
        return FirebaseOptions.Builder()
            .setApplicationId(firebaseConfig.getString("applicationId"))
            .setProjectId(firebaseConfig.getString("projectId"))
            .setApiKey(firebaseConfig.getString("apiKey")).build()
    }

    @Throws(IllegalStateException::class)
    private fun createParseConfig(
        config: FendatorParseConfig,
        appContext: Context
    ): Parse.Configuration {
        // All three keys must exist at the top level of the loaded config.
        listOf("server", "applicationId", "clientKey").forEach {
            check(config.has(it)) { "'$it'' is missing" }
        }
        val server = config.getString("server")

        Logger.debug("com.parse.push building parse configuration for $server")
        return Parse.Configuration.Builder(appContext).server(server)
            .applicationId(config.getString("applicationId"))
            .clientKey(config.getString("clientKey")).build()
    }

    private fun updateDeviceToken(deviceToken: String) {
        //subscribe to default channel
        Logger.debug("com.parse.push update device token")
        val installation = ParseInstallation.getCurrentInstallation()
        installation.deviceToken = deviceToken
        // On a successful save, the token is read back from the current installation, and only a
        // non-null token leads to the push subscription.
        installation.saveInBackground { e ->
            if (e != null) {
                Logger.error("com.parse.push failed to initialize: ${e.localizedMessage}")
                e.printStackTrace()
                return@saveInBackground
            }
            val obtainedDeviceToken = ParseInstallation.getCurrentInstallation().deviceToken
            if(obtainedDeviceToken == null){
                Logger.error("com.parse.push deviceToken is null.")
                return@saveInBackground
            }
            Logger.info("com.parse.push initialized successfully, deviceToken: $obtainedDeviceToken")
            ParsePush.subscribeInBackground("") { ex ->
                if (ex != null) {
                    Logger.error("com.parse.push failed to subscribe for push: ${ex.localizedMessage}")
                    ex.printStackTrace()
                    return@subscribeInBackground
                }
                Logger.info("com.parse.push successfully subscribed to the broadcast channel.")
            }
        }
        // Logged immediately, before either background callback has run.
        Logger.info("com.parse.push Initializing Parse and subscribing to default channel ...")
    }
}
