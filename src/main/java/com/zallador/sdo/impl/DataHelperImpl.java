/*
 * Converts between Date or Calendar values and the XML Schema text forms of the SDO date types.
 * Every parse goes through one private parse method, which matches a table of regular expressions
 * and fills a UTC calendar that starts at 1970-01-01T00:00:00. Each writer builds its text from
 * the calendar's fields with pad and zone. A Date is first wrapped in a UTC calendar by utc, so
 * its zone comes out as "Z" or is left out.
 */
package com.zallador.sdo.impl;

import com.zallador.sdo.impl.util.DataConverter;

import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.DataHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The DataHelper: converts between Date or Calendar and the XML Schema lexical forms of the SDO
 * date types (dateTime, duration, time, gDay, gMonth, gMonthDay, gYear, gYearMonth, date).
 * Values without a time zone are taken as UTC; a Date is written in UTC.
 */
public class DataHelperImpl implements DataHelper {

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static DataHelper instance = null;

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	/**
	 * Optional zone suffix, either Z or ±hh:mm; it is the eighth group of every form.
	 */
	private static final String ZONE = "(Z|[+-]\\d{2}:\\d{2})?";

	/**
	 * Indexes into FORMS. Parsing with form -1 tries the patterns in this order, and the first
	 * pattern that matches wins.
	 */
	private static final int DATETIME = 0;
	private static final int TIME = 1;
	private static final int DAY = 2;
	private static final int MONTH = 3;
	private static final int MONTHDAY = 4;
	private static final int YEAR = 5;
	private static final int YEARMONTH = 6;
	private static final int YEARMONTHDAY = 7;

	/** Indexed by the form constants above; each has the groups year, month, day, hour, minute, second, fraction, zone
	 * (empty where the form has no such field). */
	private static final Pattern[] FORMS = {
		Pattern.compile("(\\d{4,})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d+)?" + ZONE),
		Pattern.compile("()()()(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d+)?" + ZONE),
		Pattern.compile("()()---(\\d{2})()()()()" + ZONE),
		Pattern.compile("()--(\\d{2})(?:--)?()()()()()" + ZONE),
		Pattern.compile("()--(\\d{2})-(\\d{2})()()()()" + ZONE),
		Pattern.compile("(\\d{4,})()()()()()()" + ZONE),
		Pattern.compile("(\\d{4,})-(\\d{2})()()()()()" + ZONE),
		Pattern.compile("(\\d{4,})-(\\d{2})-(\\d{2})()()()()" + ZONE)
	};

	/** The Calendar fields of the year, month, day, hour, minute and second groups. */
	private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
		Calendar.MINUTE, Calendar.SECOND};

	/**
	 * Group 1 is the sign, groups 2 to 7 are years, months, days, hours, minutes and seconds in
	 * FIELDS order, and group 8 is the fraction of a second.
	 */
	private static final Pattern DURATION = Pattern.compile(
		"(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)(\\.\\d+)?S)?)?");

	private DataHelperImpl() {
	}

	public static DataHelper getInstance() {
		if (instance == null) {
			instance = new DataHelperImpl();
		}
		return instance;
	}

	public Date toDate(String dateString) {
		// A malformed value reaches here as an IllegalArgumentException from toCalendar.
		return toCalendar(dateString).getTime();
	}

	public Calendar toCalendar(String dateString) {
		return toCalendar(dateString, null);
	}

	/**
	 * Takes any of the lexical forms; a malformed value throws IllegalArgumentException.
	 */
	public Calendar toCalendar(String dateString, Locale locale) {
		try {
			return parse(dateString, -1, locale);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public String toDateTime(Date date) {
		// A null Date gives a null calendar, and the Calendar overload then returns null.
		return toDateTime(utc(date));
	}

	public String toDuration(Date date) {
		return toDuration(utc(date));
	}

	public String toTime(Date date) {
		return toTime(utc(date));
	}

	public String toDay(Date date) {
		return toDay(utc(date));
	}

	public String toMonth(Date date) {
		return toMonth(utc(date));
	}

	public String toMonthDay(Date date) {
		return toMonthDay(utc(date));
	}

	public String toYear(Date date) {
		return toYear(utc(date));
	}

	public String toYearMonth(Date date) {
		return toYearMonth(utc(date));
	}

	public String toYearMonthDay(Date date) {
		return toYearMonthDay(utc(date));
	}

	public String toDateTime(Calendar calendar) {
		if (calendar == null) return null;
		// For the epoch Date this gives 1970-01-01T00:00:00.000Z; milliseconds are always written
		// with three digits.
		return yearMonthDay(calendar) + "T" + time(calendar) + zone(calendar, true);
	}

	/**
	 * The duration is the time from 1970-01-01T00:00:00 to the calendar's time, in its fields.
	 */
	public String toDuration(Calendar calendar) {
		if (calendar == null) return null;
		// Calendar months start at 0, so MONTH already counts elapsed months, while the day count
		// must drop the first day. A Date one hour after the epoch gives P0Y0M0DT1H0M0.000S.
		return "P" + (calendar.get(Calendar.YEAR) - 1970) + "Y" + calendar.get(Calendar.MONTH) + "M"
			+ (calendar.get(Calendar.DAY_OF_MONTH) - 1) + "DT" + calendar.get(Calendar.HOUR_OF_DAY) + "H"
			+ calendar.get(Calendar.MINUTE) + "M" + calendar.get(Calendar.SECOND) + "."
			+ pad(calendar.get(Calendar.MILLISECOND), 3) + "S";
	}

	public String toTime(Calendar calendar) {
		if (calendar == null) return null;
		return time(calendar) + zone(calendar, true);
	}

	public String toDay(Calendar calendar) {
		if (calendar == null) return null;
		// Date-only forms pass false, so a UTC value carries no zone suffix.
		return "---" + pad(calendar.get(Calendar.DAY_OF_MONTH), 2) + zone(calendar, false);
	}

	public String toMonth(Calendar calendar) {
		if (calendar == null) return null;
		// Calendar.MONTH is 0-based, so 1 is added; May is written as --05.
		return "--" + pad(calendar.get(Calendar.MONTH) + 1, 2) + zone(calendar, false);
	}

	public String toMonthDay(Calendar calendar) {
		if (calendar == null) return null;
		return "--" + pad(calendar.get(Calendar.MONTH) + 1, 2) + "-" + pad(calendar.get(Calendar.DAY_OF_MONTH), 2)
			+ zone(calendar, false);
	}

	public String toYear(Calendar calendar) {
		if (calendar == null) return null;
		return pad(calendar.get(Calendar.YEAR), 4) + zone(calendar, false);
	}

	public String toYearMonth(Calendar calendar) {
		if (calendar == null) return null;
		return pad(calendar.get(Calendar.YEAR), 4) + "-" + pad(calendar.get(Calendar.MONTH) + 1, 2) + zone(calendar, false);
	}

	public String toYearMonthDay(Calendar calendar) {
		if (calendar == null) return null;
		return yearMonthDay(calendar) + zone(calendar, false);
	}

	public Object convert(Type type, Object value) {
		// No property is passed, so the conversion can only go by the type.
		return DataConverter.convertAnyTypeData(null, type, type.getInstanceClass(), value);
	}

	public Object convert(Property property, Object value) {
		return DataConverter.convertAnyTypeData(property, property.getType(), property.getType().getInstanceClass(), value);
	}

	/**
	 * The type of a DateTime value is also the fallback for every other date type, so any
	 * lexical form is taken here.
	 */
	public Date convertDateTime(String value) throws ParseException {
		return parse(value, -1, null).getTime();
	}

	public Date convertYearMonthDayToDate(String value) throws ParseException {
		return parse(value, YEARMONTHDAY, null).getTime();
	}

	public Date convertYearMonth(String value) throws ParseException {
		return parse(value, YEARMONTH, null).getTime();
	}

	public Date convertYear(String value) throws ParseException {
		return parse(value, YEAR, null).getTime();
	}

	public Date convertTime(String value) throws ParseException {
		return parse(value, TIME, null).getTime();
	}

	public Date convertMonthDay(String value) throws ParseException {
		return parse(value, MONTHDAY, null).getTime();
	}

	public Date convertMonth(String value) throws ParseException {
		return parse(value, MONTH, null).getTime();
	}

	public Date convertDuration(String value) throws ParseException {
		// Form -2 selects the duration pattern; the result is the epoch shifted by the duration,
		// so PT1H gives a Date of 3600000 ms.
		return parse(value, -2, null).getTime();
	}

	public Date convertDay(String value) throws ParseException {
		return parse(value, DAY, null).getTime();
	}

	/**
	 * Parses the value in the given form, -2 for a duration, or -1 for whichever form matches.
	 * Missing fields are those of 1970-01-01T00:00:00.
	 */
	private Calendar parse(String value, int form, Locale locale) throws ParseException {
		if (value == null) {
			// A null value fails like any other malformed value, and toCalendar turns this into an
			// IllegalArgumentException.
			throw new ParseException("No date value", 0);
		}
		String text = value.trim();
		Calendar calendar = locale == null ? new GregorianCalendar(UTC) : new GregorianCalendar(UTC, locale);
		calendar.clear();
		// After clear, setting the epoch fields leaves milliseconds at 0, so any field a form
		// lacks keeps its epoch value.
		calendar.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
		// With form -1, any P in the text sends it to the duration branch, because no date form
		// contains a P.
		if (form == -2 || (form == -1 && text.indexOf('P') != -1)) {
			Matcher m = DURATION.matcher(text);
			// Every part of the pattern is optional, so P alone or a trailing T would match; these
			// end checks reject values like P and P1YT.
			if (!m.matches() || text.endsWith("P") || text.endsWith("T")) {
				throw new ParseException("Not a duration: " + value, 0);
			}
			int sign = m.group(1) == null ? 1 : -1;
			for (int i = 0; i < FIELDS.length; i++) {
				// The calendar is still lenient here, so PT90M moves the time to 01:30 instead of
				// failing.
				if (m.group(i + 2) != null) calendar.add(FIELDS[i], sign * Integer.parseInt(m.group(i + 2)));
			}
			if (m.group(8) != null) calendar.add(Calendar.MILLISECOND, sign * millis(m.group(8)));
			return calendar;
		}
		for (int i = 0; i < FORMS.length; i++) {
			// A given form restricts the loop to that one pattern; -1 tries them all.
			if (form != -1 && form != i) continue;
			Matcher m = FORMS[i].matcher(text);
			if (!m.matches()) continue;
			String zone = m.group(8);
			if (zone != null && !zone.equals("Z")) {
				// The offset becomes the calendar's zone before the fields are set, so +05:30
				// makes the fields read as local time at GMT+05:30.
				calendar.setTimeZone(TimeZone.getTimeZone("GMT" + zone));
			}
			// Non-lenient, so a month of 13 or an hour of 25 throws when the time is computed
			// below instead of rolling over.
			calendar.setLenient(false);
			for (int f = 0; f < FIELDS.length; f++) {
				String group = m.group(f + 1);
				// Empty groups are the placeholders of fields the form lacks, so --05 sets only
				// the month and keeps the epoch's day and time.
				if (group != null && group.length() > 0) {
					calendar.set(FIELDS[f], Integer.parseInt(group) - (FIELDS[f] == Calendar.MONTH ? 1 : 0));
				}
			}
			if (m.group(7) != null) calendar.set(Calendar.MILLISECOND, millis(m.group(7)));
			try {
				// Computing the time forces the range check of the non-lenient calendar.
				calendar.getTimeInMillis();
			} catch (IllegalArgumentException e) {
				throw new ParseException("Field out of range in " + value + ": " + e.getMessage(), 0);
			}
			return calendar;
		}
		throw new ParseException("Not a valid date value: " + value, 0);
	}

	private static int millis(String fraction) {
		// The fraction still has its dot; padding with zeros and taking three digits gives .5 →
		// 500 and .123456 → 123, so digits beyond milliseconds are cut off.
		return Integer.parseInt((fraction + "0000").substring(1, 4));
	}

	private static Calendar utc(Date date) {
		if (date == null) return null;
		Calendar calendar = new GregorianCalendar(UTC);
		calendar.setTime(date);
		return calendar;
	}

	private static String yearMonthDay(Calendar calendar) {
		return pad(calendar.get(Calendar.YEAR), 4) + "-" + pad(calendar.get(Calendar.MONTH) + 1, 2) + "-"
			+ pad(calendar.get(Calendar.DAY_OF_MONTH), 2);
	}

	private static String time(Calendar calendar) {
		return pad(calendar.get(Calendar.HOUR_OF_DAY), 2) + ":" + pad(calendar.get(Calendar.MINUTE), 2) + ":"
			+ pad(calendar.get(Calendar.SECOND), 2) + "." + pad(calendar.get(Calendar.MILLISECOND), 3);
	}

	/**
	 * "Z" for UTC, otherwise "+hh:mm"; the date-only forms leave out a UTC zone.
	 */
	private static String zone(Calendar calendar, boolean writeUtc) {
		// The offset in minutes includes daylight saving; 330 is written +05:30 and -90 is written
		// -01:30.
		int offset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 60000;
		if (offset == 0) {
			return writeUtc ? "Z" : "";
		}
		return (offset < 0 ? "-" : "+") + pad(Math.abs(offset) / 60, 2) + ":" + pad(Math.abs(offset) % 60, 2);
	}

	private static String pad(int value, int width) {
		// Pads only on the left and never shortens, so pad(7, 3) gives 007 and pad(12345, 4) stays
		// 12345.
		StringBuffer result = new StringBuffer(String.valueOf(value));
		while (result.length() < width) {
			result.insert(0, '0');
		}
		return result.toString();
	}
}
