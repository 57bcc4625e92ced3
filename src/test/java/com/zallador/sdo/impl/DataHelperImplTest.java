/*
 * Checks the DataHelper's conversions between Date or Calendar values and the SDO date-time
 * lexical forms, all on one fixed instant. A Date is written in UTC, while a Calendar keeps its
 * own offset. Each form reads back to the instant it names: fields a form lacks are taken from the
 * epoch's year, month or day, and fraction digits past milliseconds are cut. Further tests cover
 * refusal of malformed or impossible values, conversion between built-in types, and a schema built
 * at run time whose date-typed properties go through save and load.
 */
package com.zallador.sdo.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.DataHelper;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.impl.HelperProvider;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DataHelperImplTest {

	private final DataHelper helper = HelperProvider.getDataHelper();

	/** 2026-03-07T04:05:06.789Z */
	private final Date date = new Date(1772856306789L);

	@Test
	public void writesEachLexicalFormInUtc() {
		assertEquals("2026-03-07T04:05:06.789Z", helper.toDateTime(date));
		assertEquals("04:05:06.789Z", helper.toTime(date));
		assertEquals("---07", helper.toDay(date));
		assertEquals("--03", helper.toMonth(date));
		assertEquals("--03-07", helper.toMonthDay(date));
		assertEquals("2026", helper.toYear(date));
		assertEquals("2026-03", helper.toYearMonth(date));
		assertEquals("2026-03-07", helper.toYearMonthDay(date));
		// The duration form writes the instant's millisecond count as time elapsed since the
		// epoch, split into years, months, days and clock fields.
		assertEquals("P56Y2M6DT4H5M6.789S", helper.toDuration(date));
	}

	@Test
	public void calendarKeepsItsOwnZone() {
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT+02:00"));
		calendar.setTime(date);
		// GMT+02:00 moves the clock fields two hours ahead (04:05 becomes 06:05) and the offset is
		// written in place of Z. Reading the text back gives the same instant.
		assertEquals("2026-03-07T06:05:06.789+02:00", helper.toDateTime(calendar));
		assertEquals("2026-03-07+02:00", helper.toYearMonthDay(calendar));
		assertEquals(date, helper.toCalendar(helper.toDateTime(calendar)).getTime());
	}

	@Test
	public void everyFormReadsBack() {
		assertEquals(date, helper.toDate(helper.toDateTime(date)));
		// The duration text reads back as the same millisecond count, so it gives the original
		// Date.
		assertEquals(date, helper.toDate(helper.toDuration(date)));
		// A time of day alone reads as that time on the epoch day: 4 h + 5 min + 6.789 s =
		// 14,400,000 + 300,000 + 6,789 = 14,706,789 ms.
		assertEquals(new Date(14706789L), helper.toDate(helper.toTime(date)));
		assertEquals("2026-03-07T00:00:00.000Z", helper.toDateTime(helper.toDate("2026-03-07")));
		assertEquals("2026-03-01T00:00:00.000Z", helper.toDateTime(helper.toDate("2026-03")));
		assertEquals("1970-03-07T00:00:00.000Z", helper.toDateTime(helper.toDate("--03-07")));
		assertEquals("1970-01-07T00:00:00.000Z", helper.toDateTime(helper.toDate("---07")));
		assertEquals("2026-01-01T00:00:00.000Z", helper.toDateTime(helper.toDate("2026")));
		// The offset is applied on reading: 04:05 at +02:00 is 02:05 UTC, and the missing fraction
		// reads as .000.
		assertEquals("2026-03-07T02:05:06.000Z", helper.toDateTime(helper.toDate("2026-03-07T04:05:06+02:00")));
		// Extra fraction digits are cut, not rounded, so .9996 gives .999. The next line shows the
		// same for five digits.
		assertEquals("2001-01-01T00:00:00.999Z", helper.toDateTime(helper.toDate("2001-01-01T00:00:00.9996Z")));
		assertEquals("12:00:00.999Z", helper.toTime(helper.toDate("12:00:00.99999")));
	}

	@Test
	public void malformedValuesAreRefused() throws ParseException {
		try {
			helper.toDate("07.03.2026");
			fail("a value in no lexical form is refused");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// The text has the shape of a date but names a day February lacks, so matching the
			// lexical shape is not enough to be accepted.
			helper.toDate("2026-02-30");
			fail("a day past the month's end is refused");
		} catch (IllegalArgumentException expected) {
		}
		try {
			((DataHelperImpl) DataHelperImpl.getInstance()).convertYearMonth("2026-03-07");
			fail("a specific form takes only its own lexical form");
		} catch (ParseException expected) {
		}
		// The specific converter gives the same Date as the general toDate for the same text.
		assertEquals(helper.toDate("2026-03-07"), ((DataHelperImpl) DataHelperImpl.getInstance()).convertYearMonthDayToDate("2026-03-07"));
	}

	@Test
	public void convertsThroughTheTypeAndProperty() {
		HelperContext context = HelperProvider.getDefaultContext();
		assertEquals(Integer.valueOf(5), helper.convert(context.getTypeHelper().getType("commonj.sdo", "Int"), "5"));
		assertEquals("2026-03-07", helper.convert(context.getTypeHelper().getType("commonj.sdo", "YearMonthDay"), date));
		Type integer = context.getTypeHelper().getType("commonj.sdo", "Integer");
		// Conversion to Integer drops any fractional part, so 3.0 gives 3 and 2.5 gives 2.
		assertEquals(BigInteger.valueOf(3), helper.convert(integer, Double.valueOf(3.0)));
		assertEquals(BigInteger.valueOf(2), helper.convert(integer, new BigDecimal("2.5")));
		// This value is 2^53 + 1, which a double cannot hold exactly, so the Decimal must be built
		// from the long itself to keep the final 3.
		assertEquals(new BigDecimal("9007199254740993"), helper.convert(context.getTypeHelper().getType("commonj.sdo", "Decimal"), Long.valueOf(9007199254740993L)));
		// 255 converts to its two's-complement bytes, a zero sign byte followed by 0xFF, which
		// Java shows as -1.
		assertArrayEquals(new byte[] {0, -1}, (byte[]) helper.convert(context.getTypeHelper().getType("commonj.sdo", "Bytes"), BigInteger.valueOf(255)));
		// The bytes of the text "12" convert to the Int 12.
		assertEquals(Integer.valueOf(12), helper.convert(context.getTypeHelper().getType("commonj.sdo", "Int"), "12".getBytes()));
		// The locale sets calendar rules such as the first day of the week, while the US case
		// below still yields the same instant.
		assertEquals(Calendar.MONDAY, helper.toCalendar("2026-03-07", Locale.GERMANY).getFirstDayOfWeek());
		assertEquals(date, helper.toCalendar("2026-03-07T04:05:06.789Z", Locale.US).getTime());
	}

	/** Date-typed values of data objects, set, read and saved through the DataHelper. */
	@Test
	public void dateTypedValuesOfDataObjects() {
		HelperContext context = HelperProvider.getDefaultContext();
		String ns = "http://example.com/when";
		// Each name is both an element name and an XML Schema built-in type, so every element is
		// given the type of its own name.
		String[] names = {"dateTime", "time", "duration", "gYear", "gMonth", "gDay", "gMonthDay", "gYearMonth", "date"};
		StringBuffer schema = new StringBuffer("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:w='" + ns
			+ "' targetNamespace='" + ns + "'><xs:element name='when' type='w:When'/><xs:complexType name='When'><xs:sequence>");
		for (int i = 0; i < names.length; i++) {
			schema.append("<xs:element name='" + names[i] + "' type='xs:" + names[i] + "'/>");
		}
		context.getXSDHelper().define(schema.append("</xs:sequence></xs:complexType></xs:schema>").toString());

		DataObject when = context.getDataFactory().create(ns, "When");
		for (int i = 0; i < names.length; i++) {
			// The same Date goes into every property, and each type keeps only the fields its form
			// has.
			when.setDate(names[i], date);
		}
		// The expected lexical forms, in the same order as names.
		String[] expected = {"2026-03-07T04:05:06.789Z", "04:05:06.789Z", "P56Y2M6DT4H5M6.789S", "2026", "--03", "---07",
			"--03-07", "2026-03", "2026-03-07"};
		DataObject loaded = context.getXMLHelper().load(context.getXMLHelper().save(when, ns, "when")).getRootObject();
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], expected[i], loaded.getString(names[i]));
			// For forms that drop fields, getDate gives what toDate gives for the lexical text,
			// not the original instant.
			assertEquals(names[i], helper.toDate(expected[i]), loaded.getDate(names[i]));
		}
		assertEquals(date, loaded.getDate("dateTime"));
		// setString takes the text without complaint; the failure only comes when the value is
		// read as a Date.
		when.setString("dateTime", "yesterday");
		try {
			when.getDate("dateTime");
			fail("a value that is no dateTime has no Date");
		} catch (RuntimeException expectedError) {
		}
	}
}
