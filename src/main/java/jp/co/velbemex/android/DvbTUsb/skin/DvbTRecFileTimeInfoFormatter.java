/*
 * Formats a recording's airtime and length as "YYYY-MM-DD | HH:MM | MMmin SSsec" using localized
 * unit words. A null program gives an all-zero placeholder, and a zero airtime gives dashes.
 * newInstance caches the first instance, so its unit words persist.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.content.Context;

import com.fenlavo.T1Honeycomb.core.FileTimeInfoFomatter;
import com.fenlavo.t1data.FileProgram;

import java.util.Date;

import jp.co.velbemex.android.DvbTUsb.R;

public class DvbTRecFileTimeInfoFormatter implements FileTimeInfoFomatter {

	private static DvbTRecFileTimeInfoFormatter instance;

	private String minute;
	private String second;

	public DvbTRecFileTimeInfoFormatter(Context ctx) {
		minute = ctx.getString(R.string.minute);
		second = ctx.getString(R.string.second);
	}

	public static final DvbTRecFileTimeInfoFormatter newInstance(Context ctx) {
		if (instance == null) {
			instance = new DvbTRecFileTimeInfoFormatter(ctx);
		}
		return instance;
	}

	@Override
	public String format(FileProgram fp) {
		String retv = null;

		if (fp == null) {
			retv = "0000-00-00 | 00:00 | 00" + minute + " 00" + second;
		} else {
			long dur = fp.getRecordDurationMilli();
			long durMin = dur / (1000 * 60);
			StringBuilder buf = new StringBuilder(50);

			if (fp.getRecordAtAirtimeMilli() == 0)
				buf.append("---------- | --:-- | ");
			else {
				Date d = new Date(fp.getRecordAtAirtimeMilli());
				buf.append(String.format(
						"%04d-%02d-%02d | %02d:%02d | ",
						(d.getYear() + 1900),
						(d.getMonth() + 1),
						d.getDate(),
						d.getHours(),
						d.getMinutes()));
			}

			// Seconds left over after whole minutes: for 125 min 7 s, dur = 7507000 ms, which
			// gives durSec = 7.
			long durSec = (dur % (60 * 1000) / 1000);

			// Over 9999 minutes prints hashes, 100 to 9999 prints unpadded minutes, and shorter
			// lengths pad to two digits, so 5 min 3 s prints as "05 03".
			if (9999 < durMin) {
				buf.append("####" + minute + "##" + second);
			} else if (99 < durMin) {
				buf.append(String.format("%d%s %02d%s",
						durMin, minute,
						durSec, second));
			} else {
				buf.append(String.format("%02d%s %02d%s",
						durMin, minute,
						durSec, second));
			}

			retv = buf.toString();
		}
		return retv;
	}

}
