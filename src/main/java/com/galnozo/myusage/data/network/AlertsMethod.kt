/*
 * Builds ksoap2 request bodies for a web service that manages alert types, alert subscriptions,
 * contacts and alert history, and reads each reply back into a NetworkResult. Each nested class
 * fixes one SOAP method name and takes its inputs through its constructor. Its buildRequest starts
 * a SoapObject in the given namespace, adds the token or request parameters and then any nested
 * elements. Its parseResponse inspects the returned SoapObject. The read methods map each child of
 * the reply into a model and return the kept models as a Gson JSON string. The write methods read
 * the Result attribute of a single Subscription or Contact child and handle anything other than
 * "success" separately.
 */
package com.galnozo.myusage.data.network

import com.galnozo.myusage.models.AlertTypes
import com.galnozo.myusage.models.Contacts
import com.galnozo.myusage.models.Subscriptions
import com.galnozo.myusage.models.ws.AlertHistory
import com.google.gson.Gson
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapPrimitive

/**
 * All nested classes here extend it, and every one shown uses String for T, the payload type of
 * NetworkResult. methodName becomes the name of the outgoing request element, so two classes can
 * share one SOAP method with different request shapes.
 */
sealed class AlertsMethod<T> (val methodName: String) {

    /**
     * Scratch lists for the read methods: each is used by one subclass, cleared before parsing and
     * then serialized whole. Each therefore holds only the rows of the latest parseResponse call
     * on that instance. They use the ws model types, unlike the Subscriptions, Contacts and
     * AlertTypes imports that serve as constructor inputs.
     */
    protected val subscriptions = ArrayList<com.galnozo.myusage.models.ws.Subscriptions>()
    protected val contacts = ArrayList<com.galnozo.myusage.models.ws.Contacts>()
    protected val alertTypes = ArrayList<com.galnozo.myusage.models.ws.AlertTypes>()
    protected val alertHistories = ArrayList<AlertHistory>()
    /**
     * One Gson instance per method object, used only to turn the scratch lists into the JSON
     * string returned on success.
     */
    protected val gson = Gson()


    /**
     * Builds the outgoing element named methodName in the caller's namespace; implementations add
     * the request parameters first and nested elements after them.
     */
    internal abstract fun buildRequest(namespace: String): SoapObject

    /**
     * Maps the service reply for this method into a NetworkResult, reading only the response
     * argument and this instance's own lists.
     */
    internal abstract fun parseResponse(response: SoapObject): NetworkResult<T>

    /**
     * Sends every entry of params as a simple request property, with no nested elements.
     */
    class GetAlertTypes(private val params: Map<String, String>) : AlertsMethod<String>("GetAlertType") {

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in params) {
                request.addProperty(key, value)
            }
            return request
        }

        // Treats each direct child of the reply as one alert type and drops any child that fails
        // to map. For example, three children where the middle one fails give a JSON array with
        // two entries; a reply with no children gives "[]".
        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val respCount = response.propertyCount
            alertTypes.clear()
            for (i in 0 until respCount) {
                // A child that is not a SoapObject, such as a primitive value, makes this cast
                // throw ClassCastException instead of being skipped.
                val soapObj = response.getProperty(i) as SoapObject
                val alertType = com.galnozo.myusage.models.ws.AlertTypes()
                // The Boolean from mapFromSoapObject decides whether the filled model is kept.
                val status = alertType.mapFromSoapObject(soapObj)
                if (status) {
                    alertTypes.add(alertType)
                }
            }
            val jsonStr = gson.toJson(alertTypes)
            return NetworkResult.Success(jsonStr)
        }
    }

    /**
     * Sends one new subscription: the token entries become request properties, followed by
     * Subscriptions > Subscription. The Subscription element carries subParams as attributes, plus
     * optional Parameter and Meter children built from detailParams and meterParams.
     */
    class CreateSubscription(private val tokenParam: Map<String, String>,
                             private val subParams: Map<String, String>,
                             private val detailParams: Map<String, String>,
                             private val meterParams: Map<String, String>) : AlertsMethod<String>("CreateSubscription") {

        /**
         * These helpers return their argument unchanged, with no validation or copying; JvmStatic
         * exposes them as static methods to Java callers.
         */
        companion object {
            @JvmStatic
            fun subscriptionParams (subscriptionParams: HashMap<String, String>): HashMap<String, String>? {
                return subscriptionParams
            }

            @JvmStatic
            fun subscriptionDetails (subscriptionDetails: HashMap<String, String>): HashMap<String, String>? {
                return subscriptionDetails
            }

            @JvmStatic
            fun subscriptionMeterParams (subscriptionMeterParam: HashMap<String, String>): HashMap<String, String>? {
                return subscriptionMeterParam
            }
        }

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in tokenParam) {
                request.addProperty(key, value)
            }

            // Subscriptions is the wrapper and Subscription the single entry inside it; the entry
            // is filled first and attached to the wrapper at the end.
            val mSubscriptions = SoapObject(namespace, "Subscriptions")
            val mSubscription = SoapObject(namespace, "Subscription")

            // The keys are copied into a list and looked up again, so the attribute order follows
            // the map's own key iteration order.
            val set = subParams.keys
            val list = ArrayList<String>()
            list.addAll(set)
            for (k in list) {
                mSubscription.addAttribute(k, subParams[k])
            }
            // Parameter and Meter are empty-valued SoapPrimitive elements that carry only
            // attributes. Each is added only when its map has entries, so an empty map leaves the
            // element out entirely rather than sending it bare.
            if (detailParams.isNotEmpty()) {
                val parameter = SoapPrimitive(namespace, "Parameter", "")
                val detailSet = detailParams.keys
                val detailList = ArrayList<String>()
                detailList.addAll(detailSet)
                for (k in detailList) {
                    parameter.addAttribute(k, detailParams[k])
                }
                mSubscription.addProperty("Parameter", parameter)
            }
            if (meterParams.isNotEmpty()) {
                val parameter = SoapPrimitive(namespace, "Meter", "")
                val meterSet = meterParams.keys
                val meterList = ArrayList<String>()
                meterList.addAll(meterSet)
                for (k in meterList) {
                    parameter.addAttribute(k, meterParams[k])
                }
                mSubscription.addProperty("Meter", parameter)
            }
            // The wrapper is attached only after the entry is complete, giving the nesting request
            // > Subscriptions > Subscription.
            mSubscriptions.addSoapObject(mSubscription)
            request.addSoapObject(mSubscriptions)
            return request
        }

        /**
         * Expects one Subscription child with a Result attribute. Exactly "success" yields
         * Success("success"); any other value goes to parseError.
         */
        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val soapObj = response.getProperty("Subscription") as SoapObject
            val result = soapObj.getAttribute("Result") as String

            if (result == "success") {
                return NetworkResult.Success(result)
            } else {
                return parseError(soapObj)
            }
        }
    }

    /**
     * Updates an existing subscription from the selected model objects; the identifier that is
     * sent depends on whether the subscription is a default one.
     */
    class EditSubscription(private val tokenParam: Map<String, String>,
                           private val selectedSubscription: Subscriptions,
                           private val selectedAlertType: AlertTypes,
                           private val contactID: String) : AlertsMethod<String>("EditSubscription") {

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in tokenParam) {
                request.addProperty(key, value)
            }

            val mSubscriptions = SoapObject(namespace, "Subscriptions")
            val mSubscription = SoapObject(namespace, "Subscription")

            // A default subscription is identified by DefinitionId when it has one and by Id
            // otherwise. A non-default subscription sends Id only when sub_Id is non-null;
            // otherwise it gets no identifier attribute.
            if (selectedSubscription.isSub_default) {
                if (selectedSubscription.definition_Id != null) {
                    mSubscription.addAttribute("DefinitionId", selectedSubscription.definition_Id)
                } else {
                    mSubscription.addAttribute("Id", selectedSubscription.sub_Id)
                }
                // This line runs only inside the default branch, so Default is always 1 here;
                // non-default subscriptions send no Default attribute.
                mSubscription.addAttribute("Default", if (selectedSubscription.isSub_default) 1 else 0)

            } else if (selectedSubscription.sub_Id != null) {
                mSubscription.addAttribute("Id", selectedSubscription.sub_Id)
            }

            // Booleans are sent as 1 or 0. Enabled mirrors the model's current isEnabled without
            // inverting it.
            mSubscription.addAttribute("Enabled", if (selectedSubscription.isEnabled) 1 else 0)
            mSubscription.addAttribute("Name", selectedSubscription.name)

            // An empty contactID leaves the ContactId attribute out.
            if (contactID.isNotEmpty()) {
                mSubscription.addAttribute("ContactId", contactID)
            }

            // Time-window attributes are sent only when the alert type allows time editing.
            // NotBefore is sent whenever it is set. NotAfter is sent only for a contact_type of
            // exactly "Phone" with notAfter set, so any other contact type with both times set
            // sends NotBefore alone.
            if (selectedAlertType.isTimeEditable) {
                if (selectedSubscription.notBefore != null) {
                    mSubscription.addAttribute("NotBefore", selectedSubscription.notBefore)
                }
                if (selectedSubscription.contact_type != null && selectedSubscription.notAfter != null) {
                    if (selectedSubscription.contact_type == "Phone") {
                        mSubscription.addAttribute("NotAfter", selectedSubscription.notAfter)
                    }
                }
            }
            // Days is forwarded as stored whenever it is non-null.
            if (selectedSubscription.days != null) {
                mSubscription.addAttribute("Days", selectedSubscription.days)
            }
            // A Parameter child is added whenever parameter_Id is set, carrying Id and Value.
            // parameter_value is used without any check of its own.
            if (selectedSubscription.parameter_Id != null) {
                val parameter = SoapPrimitive(namespace, "Parameter", "")
                parameter.addAttribute("Id", selectedSubscription.parameter_Id)
                parameter.addAttribute("Value", selectedSubscription.parameter_value)
                mSubscription.addProperty("Parameter", parameter)
            }

            mSubscriptions.addSoapObject(mSubscription)
            request.addSoapObject(mSubscriptions)
            return request
        }

        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val soapObj = response.getProperty("Subscription") as SoapObject
            val result = soapObj.getAttribute("Result") as String

            if (result == "success") {
                return NetworkResult.Success(result)
            } else {
                return parseError(soapObj)
            }
        }
    }

    /**
     * Toggles a subscription through the EditSubscription method. Unlike EditSubscription, the
     * entry is an attribute-only SoapPrimitive, and Name and Enabled come from the constructor
     * rather than from the model.
     */
    class EnableDisableSubscription(private val tokenParam: Map<String, String>,
                                    private val selectedSubscription: Subscriptions,
                                    private val subscriptionName: String,
                                    private val subscriptionStatus: Boolean) : AlertsMethod<String>("EditSubscription") {

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in tokenParam) {
                request.addProperty(key, value)
            }

            val mSubscriptions = SoapObject(namespace, "Subscriptions")
            val mSubscription = SoapPrimitive(namespace, "Subscription", "")

            // Uses the same identifier choice as EditSubscription for defaults, but a non-default
            // subscription always gets an Id attribute, even when sub_Id is null.
            if (selectedSubscription.isSub_default) {
                if (selectedSubscription.definition_Id != null) {
                    mSubscription.addAttribute("DefinitionId", selectedSubscription.definition_Id)
                } else {
                    mSubscription.addAttribute("Id", selectedSubscription.sub_Id)
                }
                mSubscription.addAttribute("Default", if (selectedSubscription.isSub_default) 1 else 0)

            } else {
                mSubscription.addAttribute("Id", selectedSubscription.sub_Id)
            }

            // For example, subscriptionStatus true sends Enabled 0, and false sends Enabled 1.
            mSubscription.addAttribute("Name", subscriptionName)
            // The requested state is the opposite of the current status
            mSubscription.addAttribute("Enabled", if (!subscriptionStatus) 1 else 0)

            // The entry is added as a named property rather than through addSoapObject, because it
            // is a SoapPrimitive and not a SoapObject.
            mSubscriptions.addProperty("Subscription", mSubscription)
            request.addSoapObject(mSubscriptions)
            return request
        }

        /**
         * Uses the same parsing as the other subscription writes: "success" passes through, and
         * anything else goes to parseError.
         */
        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val soapObj = response.getProperty("Subscription") as SoapObject
            val result = soapObj.getAttribute("Result") as String

            if (result == "success") {
                return NetworkResult.Success(result)
            } else {
                return parseError(soapObj)
            }
        }
    }

    /**
     * Removes one subscription, identified the same way as in EnableDisableSubscription but
     * without Default, Name or Enabled attributes.
     */
    class DeleteSubscription(private val tokenParam: Map<String, String>,
                             private val selectedSubscription: Subscriptions) : AlertsMethod<String>("DeleteSubscription") {

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in tokenParam) {
                request.addProperty(key, value)
            }
            val subscriptions = SoapObject(namespace, "Subscriptions")
            val subscription = SoapPrimitive(namespace, "Subscription", "")
            if (selectedSubscription.isSub_default) {
                if (selectedSubscription.definition_Id != null) {
                    subscription.addAttribute("DefinitionId", selectedSubscription.definition_Id)
                } else {
                    subscription.addAttribute("Id", selectedSubscription.sub_Id)
                }
            } else {
                subscription.addAttribute("Id", selectedSubscription.sub_Id)
            }
            subscriptions.addProperty("Subscription", subscription)
            request.addSoapObject(subscriptions)
            return request
        }

        /**
         * Returns the Result attribute text as Success whatever it says. A failure text is not
         * turned into an Error, and parseError is not consulted; toString is used instead of a
         * String cast.
         */
        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val soapObj = response.getProperty("Subscription") as SoapObject
            val status = soapObj.getAttribute("Result").toString()

            return NetworkResult.Success(status)
        }
    }

    /**
     * Sends params as request properties and parses the reply into a JSON list of subscriptions.
     */
    class GetSubscription(private val params: Map<String, String>) : AlertsMethod<String>("GetSubscription") {

        companion object {
            /**
             * Builds a fresh one-entry map keyed "token", which the request builders here add as
             * request properties; callers may add more entries to it.
             */
            @JvmStatic
            fun createTokenParams(alertToken: String): HashMap<String, String> {
                val tokenParams = HashMap<String, String>()
                tokenParams["token"] = alertToken
                return tokenParams
            }
        }

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in params) {
                request.addProperty(key, value)
            }
            return request
        }

        /**
         * Same pattern as GetAlertTypes, using the subscriptions list. Every child must be a
         * SoapObject, rejected children are skipped, and the kept ones become one JSON array.
         */
        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val respCount = response.propertyCount
            subscriptions.clear()
            for (i in 0 until respCount) {
                val soapObj = response.getProperty(i) as SoapObject
                val singleSubscription = com.galnozo.myusage.models.ws.Subscriptions()
                val status = singleSubscription.mapFromSoapObject(soapObj)
                if (status) {
                    subscriptions.add(singleSubscription)
                }
            }
            val jsonStr = gson.toJson(subscriptions)
            return NetworkResult.Success(jsonStr)
        }

    }

    /**
     * Sends an EditContact request whose attributes come from the selected contact, with
     * contactType supplied separately as Type. The request and parsing are identical to
     * EditContact.
     */
    class EnableDisableContact(private val params: Map<String, String>,
                               private val selectedContact: Contacts,
                               private val contactType: String) : AlertsMethod<String>("EditContact") {

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in params) {
                request.addProperty(key, value)
            }
            val mContacts = SoapObject(namespace, "Contacts")
            val mContact = SoapPrimitive(namespace, "Contact", "")
            mContact.addAttribute("Name", selectedContact.name)
            mContact.addAttribute("Id", selectedContact.contact_Id)
            mContact.addAttribute("Type", contactType)
            // The check uses the model's stored type, while the Type attribute comes from
            // contactType. A contact stored as "Push" therefore never sends Destination, even when
            // contactType differs.
            if (selectedContact.type != "Push") {
                mContact.addAttribute("Destination", selectedContact.destination)
            }
            // Enabled is sent as the model currently holds it, with no inversion, so the desired
            // state must already be set on the contact.
            mContact.addAttribute("Enabled", if (selectedContact.isEnabled) 1 else 0)
            mContacts.addProperty("Contact", mContact)
            request.addSoapObject(mContacts)

            return request
        }

        /**
         * Unlike the subscription writes, failures are reported as Error. The Reason attribute is
         * used if present; otherwise the text of InvalidInput's Destination property is used.
         */
        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val soapObj = response.getProperty("Contact") as SoapObject
            val result = soapObj.getAttribute("Result") as String

            when {
                result == "success" -> return NetworkResult.Success(result)
                soapObj.hasAttribute("Reason") -> {
                    val reason = soapObj.getAttribute("Reason").toString()
                    return NetworkResult.Error(reason)
                }
                else -> {
                    // This branch needs an InvalidInput child that is a SoapObject with a
                    // Destination property; if InvalidInput is a primitive, the cast throws
                    // ClassCastException.
                    val errorResult = soapObj.getProperty("InvalidInput") as SoapObject
                    val destination = errorResult.getProperty("Destination").toString()
                    return NetworkResult.Error(destination)
                }
            }
        }
    }

    /**
     * Deletes by id alone: the Contact element carries only the Id attribute.
     */
    class DeleteContact(private val params: Map<String, String>,
                        private val contactID: String) : AlertsMethod<String>("DeleteContact") {

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in params) {
                request.addProperty(key, value)
            }
            val mContacts = SoapObject(namespace, "Contacts")
            val mContact = SoapPrimitive(namespace, "Contact", "")
            mContact.addAttribute("Id", contactID)
            mContacts.addProperty("Contact", mContact)

            request.addSoapObject(mContacts)
            return request
        }

        /**
         * Parses like EditContact, so a failed delete without a Reason attribute reports
         * InvalidInput's Destination text as the Error.
         */
        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val soapObj = response.getProperty("Contact") as SoapObject
            val result = soapObj.getAttribute("Result") as String

            when {
                result == "success" -> return NetworkResult.Success(result)
                soapObj.hasAttribute("Reason") -> {
                    val reason = soapObj.getAttribute("Reason").toString()
                    return NetworkResult.Error(reason)
                }
                else -> {
                    val errorResult = soapObj.getProperty("InvalidInput") as SoapObject
                    val destination = errorResult.getProperty("Destination").toString()
                    return NetworkResult.Error(destination)
                }
            }
        }
    }

    /**
     * Creates a contact from three plain strings, sent as the Type, Name and Destination
     * attributes in that order.
     */
    class CreateContact(private val params: Map<String, String>,
                        private val contactName: String,
                        private val contactDestination: String,
                        private val contactType: String) : AlertsMethod<String>("CreateContact") {

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in params) {
                request.addProperty(key, value)
            }
            val mContacts = SoapObject(namespace, "Contacts")
            val mContact = SoapPrimitive(namespace, "Contact", "")
            mContact.addAttribute("Type", contactType)
            mContact.addAttribute("Name", contactName)
            mContact.addAttribute("Destination", contactDestination)
            mContacts.addProperty("Contact", mContact)
            request.addSoapObject(mContacts)

            return request
        }

        /**
         * "success" gives Success. A non-success with a Reason attribute gives Error. A
         * non-success without a Reason attribute returns Success carrying the Result text.
         */
        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val soapObj = response.getProperty("Contact") as SoapObject
            val result = soapObj.getAttribute("Result") as String
            when {
                result == "success" ->  return NetworkResult.Success(result)
                soapObj.hasAttribute("Reason") -> {
                    // When an InvalidInput child exists, its Name text is reported instead of
                    // Reason. A reply with both therefore shows the Name text.
                    if (soapObj.hasProperty("InvalidInput")) {
                        val errorResult = soapObj.getProperty("InvalidInput") as SoapObject
                        val return_result = errorResult.getProperty("Name").toString()
                        return NetworkResult.Error(return_result)
                    } else {
                        val reason = soapObj.getAttribute("Reason").toString()
                        return NetworkResult.Error(reason)
                    }
                }
                else -> return NetworkResult.Success(result)
            }
        }
    }

    /**
     * Sends a subscription body the caller has already built. Only the token properties are added
     * here, and pushSubSoapObject is attached as-is after them.
     */
    class CreatePushSubscription(private val tokenParam: Map<String, String>,
                                 private val pushSubSoapObject: SoapObject) : AlertsMethod<String>("CreateSubscription") {
        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in tokenParam) {
                request.addProperty(key, value)
            }
            request.addSoapObject(pushSubSoapObject)
            return request
        }

        /**
         * Both outcomes come back as Success, holding either "success" itself or the Reason
         * attribute text, so only the value tells them apart; parseError is not used.
         */
        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val soapObj = response.getProperty("Subscription") as SoapObject
            val result = soapObj.getAttribute("Result") as String

            if (result == "success") {
                return NetworkResult.Success(result)
            } else {
                val return_result = soapObj.getAttribute("Reason") as String
                return NetworkResult.Success(return_result)
            }
        }
    }

    /**
     * Same as CreatePushSubscription, but sent as EditSubscription.
     */
    class EditPushSubscription(private val tokenParam: Map<String, String>,
                               private val pushSubSoapObject: SoapObject) : AlertsMethod<String>("EditSubscription") {

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in tokenParam) {
                request.addProperty(key, value)
            }
            request.addSoapObject(pushSubSoapObject)
            return request
        }

        /**
         * Mirrors CreatePushSubscription: the Reason text of a failure is returned inside Success.
         */
        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val soapObj = response.getProperty("Subscription") as SoapObject
            val result = soapObj.getAttribute("Result") as String

            if (result == "success") {
                return NetworkResult.Success(result)
            } else {
                val return_result = soapObj.getAttribute("Reason") as String
                return NetworkResult.Success(return_result)
            }
        }
    }

    /**
     * Builds the same request and parses the reply the same way as EnableDisableContact; both use
     * the EditContact method.
     */
    class EditContact(private val params: Map<String, String>,
                      private val selectedContact: Contacts,
                      private val contactType: String) : AlertsMethod<String>("EditContact") {

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in params) {
                request.addProperty(key, value)
            }
            val mContacts = SoapObject(namespace, "Contacts")
            val mContact = SoapPrimitive(namespace, "Contact", "")
            mContact.addAttribute("Name", selectedContact.name)
            mContact.addAttribute("Id", selectedContact.contact_Id)
            mContact.addAttribute("Type", contactType)
            if (selectedContact.type != "Push") {
                mContact.addAttribute("Destination", selectedContact.destination)
            }
            mContact.addAttribute("Enabled", if (selectedContact.isEnabled) 1 else 0)
            mContacts.addProperty("Contact", mContact)
            request.addSoapObject(mContacts)

            return request
        }

        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val soapObj = response.getProperty("Contact") as SoapObject
            val result = soapObj.getAttribute("Result") as String

            when {
                result == "success" -> return NetworkResult.Success(result)
                soapObj.hasAttribute("Reason") -> {
                    val reason = soapObj.getAttribute("Reason").toString()
                    return NetworkResult.Error(reason)
                }
                else -> {
                    val errorResult = soapObj.getProperty("InvalidInput") as SoapObject
                    val destination = errorResult.getProperty("Destination").toString()
                    return NetworkResult.Error(destination)
                }
            }
        }
    }

    /**
     * Fetches contacts, sending params as the only request properties.
     */
    class GetContact(private val params: Map<String, String>) : AlertsMethod<String>("GetContact") {

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in params) {
                request.addProperty(key, value)
            }
            return request
        }

        /**
         * Same parse pattern as GetSubscription, mapping each child into a Contacts model and
         * dropping any that fail to map.
         */
        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val respCount = response.propertyCount
            contacts.clear()
            for (i in 0 until respCount) {
                val soapObj = response.getProperty(i) as SoapObject
                val singleContact = com.galnozo.myusage.models.ws.Contacts()
                val status = singleContact.mapFromSoapObject(soapObj)
                if (status) {
                    contacts.add(singleContact)
                }
            }
            val jsonStr = gson.toJson(contacts)
            return NetworkResult.Success(jsonStr)
        }
    }

    /**
     * Requests alert history for a date range. dateFrom and dateTo are passed through as given,
     * with no parsing or ordering check.
     */
    class GetAlertHistory(private val params: Map<String, String>,
                          private val dateFrom: String,
                          private val dateTo: String) : AlertsMethod<String>("GetAlertHistory") {

        override fun buildRequest(namespace: String): SoapObject {
            val request = SoapObject(namespace, methodName)
            for ((key, value) in params) {
                request.addProperty(key, value)
            }
            // Filter is not created in the namespace passed to buildRequest, and it carries the
            // range as attributes rather than as child elements.
            val mFilter = SoapObject("", "Filter")
            mFilter.addAttribute("DateFrom", dateFrom)
            mFilter.addAttribute("DateTo", dateTo)
            // Count is a fixed value, the same on every call and not taken from the constructor.
            mFilter.addAttribute("Count", "30")
            request.addSoapObject(mFilter)

            return request
        }

        /**
         * Same parse pattern, collecting AlertHistory entries into alertHistories before
         * serializing them.
         */
        override fun parseResponse(response: SoapObject): NetworkResult<String> {
            val respCount = response.propertyCount
            alertHistories.clear()
            for (i in 0 until respCount) {
                val soapObj = response.getProperty(i) as SoapObject
                val singleAlertHistory = AlertHistory()
                val status = singleAlertHistory.mapFromSoapObject(soapObj)
                if (status) {
                    alertHistories.add(singleAlertHistory)
                }
            }
            val jsonStr = gson.toJson(alertHistories)
            return NetworkResult.Success(jsonStr)
        }
    }

    // Extracts the failure reason of an unsuccessful response; the last invalid input entry wins
    protected fun parseError(respObject: SoapObject): NetworkResult<T> {
        // reason starts as null. If no branch below sets it, the final toString turns it into the
        // text "null".
        var reason: String? = null
        when {
            // The branches are tried in order, so InvalidInput wins over a Reason attribute, which
            // in turn wins over a Reason property.
            respObject.hasProperty("InvalidInput") -> {
                val errorDetail = respObject.getProperty("InvalidInput") as SoapObject
                // Each child can overwrite reason, so the last usable child decides. For example,
                // children [SoapObject with Value "A", primitive "B"] give "B", while [primitive
                // "B", SoapObject without Value] also keep "B".
                val rowCount = errorDetail.propertyCount
                for (i in 0 until rowCount) {
                    // The exact class is compared, so only a plain SoapObject child is searched
                    // for Value. Any other child, including a subclass, is read through toString.
                    if (errorDetail.getProperty(i).javaClass == SoapObject::class.java) {
                        val reasonTag = errorDetail.getProperty(i) as SoapObject
                        if (reasonTag.hasProperty("Value")) {
                            reason = reasonTag.getProperty("Value").toString()
                        }
                    } else {
                        reason = errorDetail.getProperty(i).toString()
                    }
                }
            }
            // A Reason attribute is cast to String, while a Reason child element is read through
            // toString.
            respObject.hasAttribute("Reason") -> reason = respObject.getAttribute("Reason") as String
            respObject.hasProperty("Reason") -> reason = respObject.getProperty("Reason").toString()
        }

        // The reason is wrapped in Success, never Error, so "success" and failure text reach
        // callers through the same type. An InvalidInput with no children, or none that yield
        // text, also returns "null".
        return NetworkResult.Success(reason.toString())
    }
}
