/*
 * load must run before the getters, which otherwise see an empty object.
 */
package com.fendator.capacitor.plugin.Parse

import android.content.res.AssetManager
import org.json.JSONObject

// The plugins.FendatorParse object of capacitor.config.json; empty when the file has none.
object FendatorParseConfig {

    private var config = JSONObject()

    fun load(assets: AssetManager) {
        // Throws when the asset is missing or is not valid JSON.
        val json = JSONObject(assets.open("capacitor.config.json").bufferedReader().use { it.readText() })
        config = json.optJSONObject("plugins")?.optJSONObject("FendatorParse") ?: JSONObject()
    }

    fun has(key: String) = config.has(key)

    /**
     * Throws JSONException for a missing key, so check has first.
     */
    fun getString(key: String): String = config.getString(key)

    fun getObject(key: String): JSONObject? = config.optJSONObject(key)
}
