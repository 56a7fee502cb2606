// Stand-in for ksoap2-android (org.ksoap2.transport): posts a SOAP envelope with HttpURLConnection and parses the reply.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

    /**
     * Nothing reads this flag here, whereas in ksoap2 it keeps the request and response text as
     * requestDump and responseDump.
     */
    public boolean debug;

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * SOAP 1.1 sends the action in the SOAPAction header, 1.2 in the content type. A reply other than 200/202 without
     * an XML body is an IOException; a body that is not a SOAP envelope an XmlPullParserException.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        if (soapAction == null) {
            soapAction = "\"\"";
        }
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = factory.newSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.flush();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            if (envelope.version == SoapEnvelope.VER12) {
                connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
            } else {
                connection.setRequestProperty("SOAPAction", soapAction);
                connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            }
            connection.setFixedLengthStreamingMode(request.size());
            try (OutputStream out = connection.getOutputStream()) {
                request.writeTo(out);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String contentType = connection.getContentType();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_ACCEPTED
                    && (in == null || contentType == null || !contentType.contains("xml"))) {
                // ksoap2 throws its HttpResponseException here, an IOException that also carries
                // the status code and response headers; this stub throws a plain IOException.
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            if (in != null && connection.getContentLength() != 0) {
                try (InputStream body = in) {
                    XmlPullParser parser = factory.newPullParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                    parser.setInput(body, null);
                    envelope.parse(parser);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
