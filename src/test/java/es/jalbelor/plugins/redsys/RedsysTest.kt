/*
 * Checks the plug-in's payment call against the stubbed SDK: each test builds a call from JSON,
 * runs presentViewController with a Robolectric application, then reads the call's recorded
 * outcome or the values left in the shared TPVVConfiguration map. TPVV.paid is a global switch
 * that picks resolve or reject, so tests that set it depend on the @After reset.
 */
package es.jalbelor.plugins.redsys

import com.getcapacitor.Bridge
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import com.redsys.tpvvinapplibrary.TPVV
import com.redsys.tpvvinapplibrary.TPVVConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RedsysTest {
    private fun present(json: String): PluginCall {
        val call = PluginCall(JSObject(json))
        Redsys().apply { bridge = Bridge(RuntimeEnvironment.getApplication()) }.presentViewController(call)
        return call
    }

    /**
     * Returns what the plug-in stored under key in the SDK's configuration map during this call.
     */
    private fun configured(json: String, key: String): Any? {
        present(json)
        return TPVVConfiguration.values[key]
    }

    @After
    fun unpaid() {
        // paid lives on a singleton, so without this reset a test running after a paid test would
        // resolve instead of reject.
        TPVV.paid = false
    }

    @Test
    fun unpaidPaymentRejectsTheCall() {
        val call = present("""{"orderNumber":"A1","amount":10.5,"config":{}}""")
        assertNull(call.resolved)
        // The stub's ErrorResponse uses desc as this message and code as this code, so these
        // checks show how the plug-in maps them onto reject.
        assertEquals("Order A1 was not paid", call.errorMessage)
        assertEquals("unpaid", call.errorCode)
    }

    @Test
    fun paidPaymentResolvesWithTheResultFields() {
        TPVV.paid = true
        val result = present("""{"orderNumber":"A1","amount":10.5,"config":{"fuc":"999008881","terminal":"1","currency":"978"}}""").resolved!!
        assertEquals("A1", result.getString("Ds_Order"))
        assertEquals("10.5", result.getString("Ds_Amount"))
        assertEquals("999008881", result.getString("Ds_MerchantCode"))
        assertEquals("1", result.getString("Ds_Terminal"))
        assertEquals("978", result.getString("Ds_Currency"))
        val log = ShadowLog.getLogsForTag("capacitor-redsys").joinToString { it.msg }
        // Only checks that these field names never appear in the capacitor-redsys log.
        for (secret in listOf("Ds_Card_Number", "Ds_ExpiryDate", "Ds_Signature", "Ds_AuthorisationCode")) assertFalse(log.contains(secret))
    }

    @Test
    fun optionsAreTranslatedForTheSdk() {
        // No environment gives "2" and "test" gives "0"; no paymentMethod gives "T" and "bizum"
        // gives "z".
        assertEquals("2", configured("""{"config":{}}""", "environment"))
        assertEquals("0", configured("""{"environment":"test","config":{}}""", "environment"))
        assertEquals("T", configured("""{"config":{}}""", "paymentMethods"))
        assertEquals("z", configured("""{"paymentMethod":"bizum","config":{}}""", "paymentMethods"))
    }

    @Test
    fun merchantIdentifierAndMissingOrderDefaults() {
        TPVV.paid = true
        val required = present("""{"config":{"merchantIdentifier":"request"}}""").resolved!!
        assertEquals("REQUIRED", required.getString("Ds_Merchant_Identifier"))
        // The stub echoes its inputs, so these show that a missing orderNumber reaches it as ""
        // and a missing amount as 0.0.
        assertEquals("", required.getString("Ds_Order"))
        assertEquals("0.0", required.getString("Ds_Amount"))
        assertEquals("REQUIRED", present("""{"config":{}}""").resolved!!.getString("Ds_Merchant_Identifier"))
        assertEquals("abc", present("""{"config":{"merchantIdentifier":"abc"}}""").resolved!!.getString("Ds_Merchant_Identifier"))
    }
}
