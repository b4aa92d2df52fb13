/*
 * Holds a calendar date and a time of day as six integer fields, and formats them as
 * year-month-day hour:minute:second text.
 */
package unnamed;

public final class DateTime {
	private int year, month, day;
	private int hour, minute, second;

	public DateTime(int year, int month, int day, int hour, int minute, int second) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public final String toString() {
		StringBuffer dateTime = new StringBuffer();

		dateTime.append(year);
		dateTime.append('-');
		dateTime.append(month);
		dateTime.append('-');
		dateTime.append(day);
		dateTime.append(' ');
		dateTime.append(hour);
		dateTime.append(':');

		// Only minutes and seconds get a leading zero below 10, so 2008, 3, 7, 9, 5, 42 prints as
		// 2008-3-7 9:05:42.
		if (minute < 10)
			dateTime.append('0');
		dateTime.append(minute);
		dateTime.append(':');

		if (second < 10)
			dateTime.append('0');
		dateTime.append(second);

		return dateTime.toString();
	}
}
