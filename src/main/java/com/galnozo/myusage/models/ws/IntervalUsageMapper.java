/*
 * Turns one day's SOAP interval record into 24 HourlyUsage objects, one per hour 0 to 23. The day
 * comes from the Day attribute. Each hour's temperature and usage are read from the Temperature
 * and IntervalData children through zero-padded attribute names. Every result is tagged with the
 * meter id and account id given to the constructor.
 */
package com.galnozo.myusage.models.ws;

import com.galnozo.myusage.models.HourlyUsage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class IntervalUsageMapper {

	/**
	 * Formats to a two-digit name per hour: hour 7 becomes "I07" here and "Hour07" for
	 * temperature.
	 */
	public static final String SOAP_INTERVAL_HOUR_PREFIX = "I%02d";
	public static final String SOAP_TEMP_HOUR_PREFIX = "Hour%02d";
	public static final String SOAP_DAY_OF_INTERVAL = "Day";
	public static final String SOAP_INTERVAL_DATA_ARRAY = "IntervalData";
	public static final String SOAP_TEMPERATURE_ARRAY = "Temperature";
	
	public final static Formatter formatDo = new Formatter();

	/**
	 * Same pattern as the interface's dateFormat but a separate instance.
	 */
	public final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	private final long pamsMeterId;
	private final String accountId;

	public IntervalUsageMapper(String _pamsMeterId, String _accountId) {
		// The meter id must be numeric, or construction fails with NumberFormatException.
		pamsMeterId = Long.parseLong(_pamsMeterId);
		accountId = _accountId;
	}

	public List<HourlyUsage> extractHourlyFromInterval(SoapObject so){
		List<HourlyUsage> results = new ArrayList<HourlyUsage>();
		String dayString = (String) so.getAttribute(SOAP_DAY_OF_INTERVAL);
		Date day = null;
		try {
			day = dateFormat.parse(dayString);
		} catch (ParseException e) {
			// An unparseable day yields an empty list rather than an exception.
			return results;
		}

		Calendar dayCalendar = Calendar.getInstance();
		dayCalendar.setTime(day);

		SoapObject tempObj = (SoapObject)so.getProperty(SOAP_TEMPERATURE_ARRAY);

		SoapObject intObj =  (SoapObject)so.getProperty(SOAP_INTERVAL_DATA_ARRAY);

		for(int i = 0; i < 24; i++){
			HourlyUsage modelObject = new HourlyUsage();
			// Only the hour changes; minutes and seconds from the parsed day are kept. The id is
			// that instant in milliseconds, so two meters for the same day produce identical ids.
			dayCalendar.set(Calendar.HOUR_OF_DAY,i);
			modelObject.setDate(dayCalendar.getTime());
			modelObject.setId(dayCalendar.getTimeInMillis());
			// Temperatures must be integers: "72" parses but "72.5" throws. Any unparseable or
			// missing hour aborts the whole call with no partial list.
			modelObject.setTemperature(Integer.parseInt(tempObj
					.getAttributeAsString(String.format(SOAP_TEMP_HOUR_PREFIX, i))));
			
			modelObject.setUsage(Double.parseDouble(intObj.getAttributeAsString(String.format(
					SOAP_INTERVAL_HOUR_PREFIX, i))));
			modelObject.setPamsMeterId(pamsMeterId);
			modelObject.setAccountId(accountId);
			results.add(modelObject);
		}
		return results;
	}
}
