// Working replacement of the maker's shared library lib.shared.core.util.PeriodFormatter:
// turns an ISO-8601 period (P1M, P1Y, P7D, P3M, P1W, P1Y6M...) into readable text ("1 month").
package lib.shared.core.util;

import android.content.res.Resources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeriodFormatter {
	private static final Pattern PERIOD = Pattern.compile("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");
	private static final String[] UNITS = {"year", "month", "week", "day"};

	private PeriodFormatter() {}

	/** @return the readable period, or the text as given when it is not an ISO-8601 period */
	public static String format(Resources resources, String period) {
		if (period == null) {
			return "";
		}
		Matcher matcher = PERIOD.matcher(period.trim());
		if (!matcher.matches()) {
			return period;
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < UNITS.length; i++) {
			String number = matcher.group(i + 1);
			if (number == null) {
				continue;
			}
			int n = Integer.parseInt(number);
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(n).append(' ').append(UNITS[i]).append(n == 1 ? "" : "s");
		}
		return text.length() == 0 ? period : text.toString();
	}
}
