// Stand-in for the Capacitor Android runtime (the host that loads plug-ins): only what Redsys.kt, its example and tests use.
package com.getcapacitor

import android.content.Context
import org.json.JSONObject

annotation class NativePlugin(val permissions: Array<String> = [])

annotation class PluginMethod

class Bridge(val context: Context)

open class Plugin {
    lateinit var bridge: Bridge
}

class JSObject(json: String = "{}") : JSONObject(json) {
    fun getString(name: String, defaultValue: String): String = if (isNull(name)) defaultValue else getString(name)

    companion object {
        fun fromJSONObject(obj: JSONObject) = JSObject(obj.toString())
    }
}

class PluginCall(val data: JSObject) {
    var resolved: JSObject? = null
    var errorMessage: String? = null
    var errorCode: String? = null

    /**
     * Throws JSONException on a missing key; Capacitor returns null.
     */
    fun getObject(name: String) = JSObject.fromJSONObject(data.getJSONObject(name))
    fun getString(name: String): String? = if (data.isNull(name)) null else data.getString(name)
    fun getString(name: String, defaultValue: String) = data.getString(name, defaultValue)
    fun getDouble(name: String): Double? = if (data.isNull(name)) null else data.getDouble(name)

    /**
     * Stores the result for tests; Capacitor sends it to JavaScript.
     */
    fun resolve(result: JSObject) {
        resolved = result
    }

    fun reject(message: String?, code: String?) {
        errorMessage = message
        errorCode = code
    }
}
