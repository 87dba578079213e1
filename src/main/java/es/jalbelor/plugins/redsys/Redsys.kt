/*
 * Exposes one Capacitor method that copies payment settings from the JavaScript call into the
 * static TPVVConfiguration and then starts a web-view payment through TPVV. The result comes back
 * asynchronously through an IPaymentResult callback. That callback either resolves the call with a
 * map of Ds_ fields or rejects it with an error code. The configuration is global static state, so
 * each call overwrites what the previous one set, and it must be filled in before doWebViewPayment
 * runs.
 */
package es.jalbelor.plugins.redsys

import android.util.Log
import com.getcapacitor.JSObject
import com.getcapacitor.NativePlugin
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.redsys.tpvvinapplibrary.ErrorResponse
import com.redsys.tpvvinapplibrary.IPaymentResult
import com.redsys.tpvvinapplibrary.ResultResponse
import com.redsys.tpvvinapplibrary.TPVV
import com.redsys.tpvvinapplibrary.TPVVConfiguration
import org.json.JSONObject
import java.util.HashMap

/**
 * Declares the INTERNET permission the payment web view needs.
 */
@NativePlugin(
        permissions = [
            android.Manifest.permission.INTERNET
        ]
    )
    class Redsys : Plugin() {

    @PluginMethod
    fun presentViewController(call: PluginCall) {
        // Merchant settings come from the nested config object, while order data is read from
        // top-level call keys.
        var config = call.getObject("config")
        // A missing orderNumber becomes an empty string and a missing amount becomes 0.0, so the
        // payment still starts with those values.
        var orderNumber:String = call.getString("orderNumber") ?: ""
        var amount:Double = call.getDouble("amount") ?: 0.0
        var paymentMethod:String = call.getString("paymentMethod", "card")
        // The description falls back to the order number, so order "A123" with no
        // productDescription is described as "A123".
        var description:String = config.getString("productDescription", orderNumber)
        var env = call.getString("environment","real")

        TPVVConfiguration.setLicense(config.getString("androidLicense",""))
        // Only the exact string "real" selects "2"; any other value, such as "test" or "Real",
        // selects "0".
        TPVVConfiguration.setEnvironment(if(env == "real") "2" else "0")
        TPVVConfiguration.setFuc(config.getString("fuc",""))
        TPVVConfiguration.setTerminal(config.getString("terminal",""))
        TPVVConfiguration.setCurrency(config.getString("currency",""))
        // Any method other than "card" or "bizum", such as "paypal", leaves the payment methods
        // unchanged, so the value from an earlier call stays in effect.
        if(paymentMethod == "card") TPVVConfiguration.setPaymentMethods("T")
        else if(paymentMethod == "bizum") TPVVConfiguration.setPaymentMethods("z")

        // Redirection is enabled on every call, whatever the caller passes.
        TPVVConfiguration.setEnableRedirection(true)
        TPVVConfiguration.setMerchantUrl(config.getString("merchantUrl",""))
        TPVVConfiguration.setMerchantName(config.getString("merchantName",""))
        TPVVConfiguration.setTitular(config.getString("merchantTitular",""))
        TPVVConfiguration.setUrlOK(config.getString("urlOK",""))
        TPVVConfiguration.setUrlKO(config.getString("urlKO",""))

        // An absent identifier and an explicit "request" are both replaced by "REQUIRED"; any
        // other value is passed through as given.
        var identifier = config.getString("merchantIdentifier", "request")
        if(identifier == "request") identifier = "REQUIRED"

        // Passes the literal "0" and an empty map of extra parameters; the callbacks capture call,
        // so it stays pending until one of them resolves or rejects it.
        TPVV.doWebViewPayment (bridge.context, orderNumber, amount, "0", identifier, description, HashMap<String, String>(), object : IPaymentResult {
            override fun paymentResultOK(resultResponse: ResultResponse?) {
                if(resultResponse !== null) {
                    // Both "code" and "Ds_Response" carry responseCode, so callers can read either
                    // key.
                    val returnObject = JSONObject(mapOf(
                            "Ds_Date" to resultResponse.date,
                            "Ds_Hour" to resultResponse.hour,
                            "code" to resultResponse.responseCode,
                            "Ds_SecurePayment" to resultResponse.securePayment,
                            "Ds_Amount" to resultResponse.amount,
                            "Ds_Currency" to resultResponse.currency,
                            "Ds_Order" to resultResponse.order,
                            "Ds_MerchantCode" to resultResponse.merchantCode,
                            "Ds_Terminal" to resultResponse.terminal,
                            "Ds_Response" to resultResponse.responseCode,
                            "Ds_Signature" to resultResponse.signature,
                            "Ds_TransactionType" to resultResponse.transactionType,
                            "Ds_MerchantData" to resultResponse.merchantData,
                            "Ds_AuthorisationCode" to resultResponse.authorisationCode,
                            "Ds_ExpiryDate" to resultResponse.expiryDate,
                            "Ds_Merchant_Identifier" to resultResponse.identifier,
                            "Ds_ConsumerLanguage" to resultResponse.language,
                            "Ds_Card_Country" to resultResponse.cardCountry,
                            "Ds_Card_Brand" to resultResponse.cardBrand,
                            "Ds_Card_Number" to resultResponse.cardNumber
                    ))
                        // The logged map leaves out the signature, authorisation code, expiry date
                        // and card number that the resolved object includes.
                        Log.i("capacitor-redsys",  mapOf(
                            "Ds_Date" to resultResponse.date,
                            "Ds_Hour" to resultResponse.hour,
                            "code" to resultResponse.responseCode,
                            "Ds_SecurePayment" to resultResponse.securePayment,
                            "Ds_Amount" to resultResponse.amount,
                            "Ds_Currency" to resultResponse.currency,
                            "Ds_Order" to resultResponse.order,
                            "Ds_MerchantCode" to resultResponse.merchantCode,
                            "Ds_Terminal" to resultResponse.terminal,
                            "Ds_Response" to resultResponse.responseCode,
                            "Ds_TransactionType" to resultResponse.transactionType,
                            "Ds_MerchantData" to resultResponse.merchantData,
                            "Ds_Merchant_Identifier" to resultResponse.identifier,
                            "Ds_ConsumerLanguage" to resultResponse.language,
                            "Ds_Card_Country" to resultResponse.cardCountry,
                            "Ds_Card_Brand" to resultResponse.cardBrand
                        ).toString())
                    // Converts the JSONObject so Capacitor can return it to JavaScript.
                    call.resolve(JSObject.fromJSONObject(returnObject))
                }else{
                    Log.i("capacitor-redsys", "Error -1")
                    // A null result on the OK path is reported as a rejection with message "error"
                    // and code "-1".
                    call.reject("error", "-1")
                }
            }

            override fun paymentResultKO(errorResponse: ErrorResponse?) {
                Log.i("capacitor-redsys", errorResponse?.code.toString())

                // If errorResponse is null, the message is null and the code becomes the string
                // "null", because toString on a null receiver yields "null".
                call.reject(errorResponse?.desc, errorResponse?.code.toString())
            }
        })

    }
}
