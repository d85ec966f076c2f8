/*
 * Estimates server time by adding a cached server-minus-device offset, in seconds, to the device
 * clock. A background thread fills the offset by fetching an XML time document and reading
 * fixed-width date and time fields from it. resetServerTime clears the offset and fetches it
 * again.
 */
package com.zallador.mdrmigration.model;

import android.content.Context;

import com.zallador.mdrmigration.R;

import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MDRServerTime {

	private static Long serverDateTimeDiff = null;

	public static Calendar getServerTime(Context context) {
		Calendar system = Calendar.getInstance();
		// While no offset is known, each call returns plain device time and starts another fetch
		// thread.
		if (serverDateTimeDiff == null)
			fetchServerTime(context); // This will work, but not always on first call...
		else
			system.add(Calendar.SECOND, serverDateTimeDiff.intValue());
		return system;
	}

	public static void fetchServerTime(final Context context) {
		new Thread(new Runnable() {
			@Override
			/*
			 * <result> <date> <year>2014</year> <month>08</month>
			 * <day>26</day> </date> <time> <hour>17</hour>
			 * <minute>06</minute> <second>00</second> </time> </result>
			 */
			public void run() {
				Calendar system = Calendar.getInstance();
				try {
					String url = context.getString(R.string.server_time_url);
					HttpGet uri = new HttpGet(url);
					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse resp = client.execute(uri);
					if (resp.getStatusLine().getStatusCode() == 200) {
						String response = EntityUtils.toString(resp.getEntity());
						String[] datas = new String[] { "year", "month", "day", "hour", "minute", "second" };
						Integer[] dataValues = new Integer[datas.length];
						for (int i = 0; i < datas.length; i++) {
							// The year is read as four characters and every other field as two, so
							// the server must send zero-padded values such as 08.
							int size = datas[i] == "year" ? 4 : 2;
							int start = response.indexOf(("<" + datas[i] + ">")) + ("<" + datas[i] + ">").length();
							dataValues[i] = Integer.parseInt(response.substring(start, start + size));
						}

						Calendar calServer = Calendar.getInstance(); // serverDate
						// Calendar months are zero-based, hence the minus one. If the server says
						// 17:06:00 while the device reads 17:05:30, the offset becomes 30.
						calServer.set(dataValues[0], dataValues[1] - 1, dataValues[2], dataValues[3], dataValues[4], dataValues[5]);

						// calculate the diff between severtime and system
						// time...
						serverDateTimeDiff = (calServer.getTimeInMillis() - system.getTimeInMillis()) / 1000;
					}
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void resetServerTime(Context context) {
		serverDateTimeDiff = null;
		fetchServerTime(context);
	}
}
