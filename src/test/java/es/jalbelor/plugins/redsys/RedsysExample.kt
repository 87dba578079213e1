package es.jalbelor.plugins.redsys

import com.getcapacitor.Bridge
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Does the host's part: hands the plug-in a bridge and the web app's call, then prints the outcome. */
@RunWith(RobolectricTestRunner::class)
class RedsysExample {
    @Test
    fun run() {
        val call = PluginCall(JSObject(System.getProperty("call")))
        Redsys().apply { bridge = Bridge(RuntimeEnvironment.getApplication()) }.presentViewController(call)
        println(call.resolved ?: "rejected: code ${call.errorCode}, message ${call.errorMessage}")
    }
}
