package com.galnozo.myusage.data.network

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapSerializationEnvelope

/**
 * Base for the SOAP-based API clients. Provides a configured
 * [SoapSerializationEnvelope] (SOAP 1.2, dotNet, implicit types).
 */
open class BaseSoapRepository {

    /**
     * dotNet qualifies request fields for .NET services; implicitTypes leaves out xsi:type
     * attributes.
     */
    protected fun createEnvelope(): SoapSerializationEnvelope =
        SoapSerializationEnvelope(SoapEnvelope.VER12).apply {
            dotNet = true
            implicitTypes = true
        }
}
