/*
 * Asks a SOAP service for an add-account URL for a device and token on a background thread, then
 * notifies registered listeners on the UI thread. Callers set deviceId, token and the two flags
 * before execute, since doInBackground reads them. Each exit from doInBackground sets failure, and
 * onPostExecute uses that field alone, not the result, to pick the listener callback.
 */
package com.galnozo.myusage.ws;

import android.os.AsyncTask;

import com.galnozo.myusage.MyUsageApp;
import com.galnozo.myusage.models.ws.IMapSoapObject;
import com.galnozo.myusage.ws.listener.GetAddAccountEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GetAddAccountClient extends AsyncTask<Void, Void, Object> implements IMapSoapObject {

	protected enum Failure {
		XML_PARSE_ERROR,

		SOCKET_ERROR,

		REACTIVATE_ERROR,
		NO_ERROR
	};

	protected Failure							failure;
	/**
	 * Raw list of GetAddAccountEventListener instances, cast back to that type when notifying.
	 */
	protected List								listeners	= new ArrayList();

	private String								deviceId;

	protected String							errorMessage;

	public boolean								useTestServer;

	public boolean								returnRawResponse;

	public String								token;

	public synchronized void addEventListener(GetAddAccountEventListener listener) {
		listeners.add(listener);
	}

	@Override
	protected Object doInBackground(Void... arg0) {
		SoapObject request;
		SoapSerializationEnvelope env;
		HttpTransportSE client;

		// The SOAP action passed to call below is this namespace followed by the method name.
		request = new SoapObject("http://www.utilityvendor.example/PAMS/IHD/", "GetAddAccountURL");
		request.addProperty("device", deviceId);
		request.addProperty("token", token);

		env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		env.setOutputSoapObject(request);
		env.dotNet = true;

		if (useTestServer) {
			client = new HttpTransportSE("https://testv2.meterportal.example/ws/ihd2.asmx");
			client.debug = true;

		} else {
			client = new HttpTransportSE("https://www.meterportal.example/ws/ihd2.asmx");
		}

		try {
			client.call("http://www.utilityvendor.example/PAMS/IHD/GetAddAccountURL", env);
		} catch (XmlPullParserException e) {
			failure = Failure.XML_PARSE_ERROR;
			errorMessage = e.getMessage();
			MyUsageApp.reportError(errorMessage, e);
			return null;
		} catch (IOException e) {
			failure = Failure.SOCKET_ERROR;
			errorMessage = e.getMessage();
			MyUsageApp.reportError(errorMessage, e);

			return null;
		} catch (NullPointerException e) {
			failure = Failure.REACTIVATE_ERROR;
			errorMessage = e.getMessage();
			MyUsageApp.reportError(errorMessage, e);
			return null;
		}
		// With returnRawResponse listeners get the parsed response object as is; otherwise they
		// get the SoapObject's toString text.
		if (returnRawResponse) {
			try {
				// failure is set before getResponse and the catches overwrite it, so a response
				// that throws still ends as REACTIVATE_ERROR.
				failure=Failure.NO_ERROR;
				return env.getResponse();
			} catch (SoapFault e) {
				errorMessage = e.getMessage();
				failure = Failure.REACTIVATE_ERROR;
				MyUsageApp.reportError(errorMessage, e);
				return null;
			} catch (Exception e) {
				errorMessage = e.getMessage();
				failure = Failure.REACTIVATE_ERROR;
				MyUsageApp.reportError(errorMessage, e);
				return null;
			}
		} else {
			try {
				// A response that is not a SoapObject fails this cast, and an empty one the null
				// check; both are reported as REACTIVATE_ERROR.
				request = Objects.requireNonNull((SoapObject) env.getResponse());
			} catch (SoapFault e) {
				errorMessage = e.getMessage();
				failure = Failure.REACTIVATE_ERROR;
				MyUsageApp.reportError(errorMessage, e);
				return null;
			} catch (Exception e) {
				errorMessage = e.getMessage();
				failure = Failure.REACTIVATE_ERROR;
				MyUsageApp.reportError(errorMessage, e);
				return null;
			}
			failure=Failure.NO_ERROR;
			return request.toString();
		}
	}

	@Override
	protected void onProgressUpdate(Void... arg0) {
		super.onProgressUpdate(arg0);
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	protected void onPostExecute(Object response) {
		// A null response with NO_ERROR still reaches onAddAccountUrlReceived, because only
		// failure is checked.
		if (failure == Failure.NO_ERROR) {
			for (GetAddAccountEventListener listener : (List<GetAddAccountEventListener>) listeners) {
				listener.onAddAccountUrlReceived(response);
			}
		} else {
			switch (failure) {
				// Transport errors go to onAddAccountFailed; parse, fault and response errors
				// share onAddAccountError.
				case SOCKET_ERROR:
					for (GetAddAccountEventListener listener : (List<GetAddAccountEventListener>) listeners) {
						listener.onAddAccountFailed(errorMessage);
					}
					break;
				case XML_PARSE_ERROR:
				case REACTIVATE_ERROR:
					for (GetAddAccountEventListener listener : (List<GetAddAccountEventListener>) listeners) {
						listener.onAddAccountError(errorMessage);
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public boolean mapFromSoapObject(SoapObject soapObject) {
		return false;
	}

	@Override
	public SoapObject mapToSoapObject() {
		return null;
	}
}
