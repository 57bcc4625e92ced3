package com.zallador.sdo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import commonj.sdo.helper.DataHelper;
import commonj.sdo.impl.HelperProvider;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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
		assertEquals("P56Y2M6DT4H5M6.789S", helper.toDuration(date));
	}

	@Test
	public void calendarKeepsItsOwnZone() {
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT+02:00"));
		calendar.setTime(date);
		assertEquals("2026-03-07T06:05:06.789+02:00", helper.toDateTime(calendar));
		assertEquals("2026-03-07+02:00", helper.toYearMonthDay(calendar));
		assertEquals(date, helper.toCalendar(helper.toDateTime(calendar)).getTime());
	}

	@Test
	public void everyFormReadsBack() {
		assertEquals(date, helper.toDate(helper.toDateTime(date)));
		assertEquals(date, helper.toDate(helper.toDuration(date)));
		assertEquals(new Date(14706789L), helper.toDate(helper.toTime(date)));
		assertEquals("2026-03-07T00:00:00.000Z", helper.toDateTime(helper.toDate("2026-03-07")));
		assertEquals("2026-03-01T00:00:00.000Z", helper.toDateTime(helper.toDate("2026-03")));
		assertEquals("1970-03-07T00:00:00.000Z", helper.toDateTime(helper.toDate("--03-07")));
		assertEquals("1970-01-07T00:00:00.000Z", helper.toDateTime(helper.toDate("---07")));
		assertEquals("2026-01-01T00:00:00.000Z", helper.toDateTime(helper.toDate("2026")));
		assertEquals("2026-03-07T02:05:06.000Z", helper.toDateTime(helper.toDate("2026-03-07T04:05:06+02:00")));
	}

	@Test
	public void malformedValuesAreRefused() throws ParseException {
		try {
			helper.toDate("07.03.2026");
			fail("a value in no lexical form is refused");
		} catch (IllegalArgumentException expected) {
		}
		try {
			helper.toDate("2026-02-30");
			fail("a day past the month's end is refused");
		} catch (IllegalArgumentException expected) {
		}
		try {
			DataHelperImpl.getInstance().convertYearMonth("2026-03-07");
			fail("a specific form takes only its own lexical form");
		} catch (ParseException expected) {
		}
		assertEquals(helper.toDate("2026-03-07"), DataHelperImpl.getInstance().convertYearMonthDayToDate("2026-03-07"));
	}
}
