// Stand-in for the Redsys in-app payment SDK: it takes no payment and answers unpaid, unless a test sets it to paid.
package com.redsys.tpvvinapplibrary

import android.content.Context

object TPVVConfiguration {
    val values = HashMap<String, Any>()

    fun setLicense(value: String) { values["license"] = value }
    fun setEnvironment(value: String) { values["environment"] = value }
    fun setFuc(value: String) { values["fuc"] = value }
    fun setTerminal(value: String) { values["terminal"] = value }
    fun setCurrency(value: String) { values["currency"] = value }
    fun setPaymentMethods(value: String) { values["paymentMethods"] = value }
    fun setEnableRedirection(value: Boolean) { values["enableRedirection"] = value }
    fun setMerchantUrl(value: String) { values["merchantUrl"] = value }
    fun setMerchantName(value: String) { values["merchantName"] = value }
    fun setTitular(value: String) { values["titular"] = value }
    fun setUrlOK(value: String) { values["urlOK"] = value }
    fun setUrlKO(value: String) { values["urlKO"] = value }
}

class ErrorResponse(val code: String, val desc: String)

class ResultResponse(
    val order: String? = null, val amount: String? = null, val transactionType: String? = null,
    val identifier: String? = null, val merchantCode: String? = null, val terminal: String? = null,
    val currency: String? = null, val date: String? = null, val hour: String? = null,
    val responseCode: String? = null, val securePayment: String? = null, val signature: String? = null,
    val merchantData: String? = null, val authorisationCode: String? = null, val expiryDate: String? = null,
    val language: String? = null, val cardCountry: String? = null, val cardBrand: String? = null,
    val cardNumber: String? = null
)

interface IPaymentResult {
    fun paymentResultOK(resultResponse: ResultResponse?)
    fun paymentResultKO(errorResponse: ErrorResponse?)
}

object TPVV {
    /** Set by tests alone. */
    var paid = false

    fun doWebViewPayment(
        context: Context, order: String, amount: Double, transactionType: String, identifier: String,
        description: String, extraParams: HashMap<String, String>, result: IPaymentResult
    ) {
        if (!paid) return result.paymentResultKO(ErrorResponse("unpaid", "Order $order was not paid"))
        val config = TPVVConfiguration.values
        // Fills only order, amount, transaction type, identifier and the three configured codes;
        // all other fields stay null, whereas a real Redsys result also carries values such as the
        // response code and signature.
        result.paymentResultOK(ResultResponse(
            order, amount.toString(), transactionType, identifier,
            config["fuc"] as String?, config["terminal"] as String?, config["currency"] as String?
        ))
    }
}
