/*
 * Formats a date as a day number, month name and weekday name taken from string-array resources.
 * The order depends on locale: month first for Chinese, day first otherwise. newInstance caches a
 * single formatter, so the Context of the first call fixes the arrays and the order.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.content.Context;

import com.fenlavo.T1Honeycomb.core.DateTimeFormatter;

import java.util.Date;
import java.util.Locale;

import jp.co.velbemex.android.DvbTUsb.R;

public class DvbTNowFormatter implements DateTimeFormatter {

	private static DvbTNowFormatter instance;

	private String[] dayOfWeek;
	private String[] monOfYear;
	private boolean isChinese;

	/**
	 * Later calls return the cached object and ignore their Context, even if the locale has
	 * changed.
	 */
	public static final DateTimeFormatter newInstance( Context ctx ) {
		if (instance == null) {
			instance = new DvbTNowFormatter( ctx );
		}
		return instance;
	}

	public DvbTNowFormatter(Context context) {
		dayOfWeek = context.getResources().getStringArray(R.array.day_of_week);
		monOfYear = context.getResources().getStringArray(R.array.month_of_year);

		// 中国語版は月を先に表示する
		Locale mylocale = context.getResources().getConfiguration().locale;
		// The ISO 639-2 code "zho" covers every Chinese locale variant here.
		if (mylocale.getISO3Language().equals("zho"))
			isChinese = true;
		else
			isChinese = false;
	}

	@Override
	public String format(Date date) {
		// The month index is getMonth()+1, so January reads element 1 of the array. For the 5th of
		// that month, other locales get "5 <month> |<weekday>".
		return isChinese ? String.format("%s %d |%s",
				getMonth(date.getMonth() + 1), date.getDate(), dayOfWeek[date
						.getDay()]) : String.format("%d %s |%s",
				date.getDate(), getMonth(date.getMonth() + 1),
				dayOfWeek[date.getDay()]);
	}

	@Override
	public String format(long millis) {
		Date argDate = new Date( millis );
		return format(argDate);
	}

	/**
	 * An index outside the array is caught and yields "Error" instead of an exception.
	 */
	public String getMonth(int m) {
		String retv = "Error";
		try {
			retv = monOfYear[m];
		} catch (Exception e) {

		}
		return retv;
	}
}
