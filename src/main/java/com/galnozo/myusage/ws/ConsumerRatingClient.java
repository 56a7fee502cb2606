/*
 * Sends one consumer rating to a SOAP service on a background thread and reports the outcome to
 * registered listeners on the UI thread. Callers set the user name, rating and utility code,
 * choose the server, register listeners, then execute the task. doInBackground reads those fields,
 * so they must be set first. It records a Failure kind and error text in fields, and onPostExecute
 * picks the listener callback from the returned status or, failing that, from that Failure.
 */
package com.galnozo.myusage.ws;

import android.os.AsyncTask;
import android.util.Log;

import com.galnozo.myusage.ws.listener.ConsumerRatingEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ConsumerRatingClient extends AsyncTask<Void, Void, String> {

	protected enum Failure {
		XML_PARSE_ERROR,

		SOCKET_ERROR,

		SOAP_ERROR
	};

	protected Failure							failure;
	/**
	 * Raw list holding ConsumerRatingEventListener instances; onPostExecute casts it back to that
	 * type when notifying.
	 */
	protected List								listeners	= new ArrayList();
	protected String							message;
	protected String							status;

	private Integer								rating;

	protected String							errorDetail;

	public boolean								useTestServer;

	private String								userName;

	private String								utilityCode;

	public synchronized void addEventListener(ConsumerRatingEventListener listener) {
		listeners.add(listener);
	}

	@Override
	protected String doInBackground(Void... params) {
		SoapObject request;
		SoapObject userNode;
		SoapSerializationEnvelope env;
		HttpsTransportSE client;

		// The request element has an empty namespace and carries the rating data as attributes of
		// a single User child, not as child properties.
		request = new SoapObject("", "UpdateConsumerRating");
		userNode = new SoapObject("", "User");
		userNode.addAttribute("Rating", rating);
		userNode.addAttribute("UserName", userName);
		userNode.addAttribute("UtilityCode", utilityCode);
		request.addSoapObject(userNode);

		env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		env.setOutputSoapObject(request);
		// dotNet shapes the envelope the way .NET services expect, and implicitTypes leaves out
		// xsi:type attributes on the serialized values.
		env.dotNet = true;
		env.implicitTypes = true;

		if (useTestServer) {
			// Both endpoints use HTTPS on port 443 with a 10000 ms timeout; only the test endpoint
			// turns on transport debugging here.
			client = new HttpsTransportSE("pmx.utilityvendor.example", 443, "/soap/", 10000);
			client.debug = true;

		} else {
			client = new HttpsTransportSE("www.meterportal.example", 443, "/ws/ihd2.asmx",  10000);
		}
		try {
			client.call("UpdateConsumerRating", env);
			client.debug = true;
		} catch (XmlPullParserException e) {
			Log.v(this.getClass().getName(), (e.getMessage() == null) ? "XmlPullParserException" : e.getMessage());
			failure = Failure.XML_PARSE_ERROR;
			return null;
		} catch (IOException e) {
			Log.w(this.getClass().getName(), (e.getMessage() == null) ? "IOException" : e.getMessage());
			failure = Failure.SOCKET_ERROR;
			return null;
		}
		try {
			// The response is stored back in the request variable; a reply that is not a
			// SoapObject fails the cast and lands in the generic catch as SOCKET_ERROR.
			request = (SoapObject) env.getResponse();
		} catch (SoapFault e) {
			Log.w(this.getClass().getName(), (e.getMessage() == null) ? "SoapFault" : e.getMessage());
			failure = Failure.SOAP_ERROR;
			errorDetail = e.getMessage();
			return null;
		} catch (Exception e) {
			failure = Failure.SOCKET_ERROR;
			Log.w(this.getClass().getName(), (e.getMessage() == null) ? "Exception" : e.getMessage());
			return null;

		}

		status = request.getPropertyAsString("Status");
		message = request.getPropertyAsString("Message");
		// The service can answer normally yet report Status Error; that case becomes SOAP_ERROR
		// with the server's Message as detail, while the status is still returned.
		if (status != null && status.equalsIgnoreCase("Error")) {
			failure = Failure.SOAP_ERROR;
			errorDetail = message;
		}

		return status;
	}

	@Override
	protected void onPostExecute(String result) {
		// Success is matched ignoring case, so SUCCESS also counts; any other status, or null from
		// a failed call, goes to the Failure switch.
		if (result != null && result.equalsIgnoreCase("Success")) {
			for (ConsumerRatingEventListener listener : (List<ConsumerRatingEventListener>) listeners) {
				listener.onConsumerRatingSuccess(result);
			}
		} else {
			switch (failure) {
				case SOAP_ERROR:
					for (ConsumerRatingEventListener listener : (List<ConsumerRatingEventListener>) listeners) {
						listener.onConsumerRatingError(errorDetail);
					}
					break;
				case SOCKET_ERROR:
					for (ConsumerRatingEventListener listener : (List<ConsumerRatingEventListener>) listeners) {
						listener.onConsumerRatingFailed(message);
					}
					break;
				case XML_PARSE_ERROR:
					break;

				default:
					break;
			}
		}
	}

	@Override
	protected void onProgressUpdate(Void... progress) {
		super.onProgressUpdate(progress);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public void setUtilityCode(String utilityCode) {
		this.utilityCode = utilityCode;
	}

}
