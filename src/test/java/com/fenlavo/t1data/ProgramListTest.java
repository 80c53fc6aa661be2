/*
 * Builds four one-hour events and checks ProgramList's day marks, its present and following event
 * at a given air time, and the removal of ended events from the head.
 */
package com.fenlavo.t1data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events of a channel: day marks, the present and following event, and clean-up of past ones. */
@RunWith(RobolectricTestRunner.class)
public class ProgramListTest {
	private static final long HOUR = 3600000L;
	/** 2026-12-13 20:00 UTC */
	private static final long EVENING = 1797192000000L;
	private final ProgramList programs = new ProgramList();

	@Before
	public void events() {
		// Day marks follow the default time zone, so it is fixed to UTC: the events start at
		// 20:00, 22:00, 01:00 the next day and 02:00 the day after.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		List<T1EventInfo> events = new ArrayList<>();
		long[] starts = { EVENING, EVENING + 2 * HOUR, EVENING + 5 * HOUR, EVENING + 30 * HOUR };
		for (int i = 0; i < starts.length; i++) {
			T1EventInfo e = new T1EventInfo();
			e.eventId = i + 1;
			e.startTime = new Date(starts[i]);
			// In seconds: each event ends one HOUR after its start, as the tests below rely on.
			e.duration = 3600;
			e.programName = "Event " + (i + 1);
			events.add(e);
		}
		programs.copyFrom(events);
	}

	@Test
	public void theFirstEventOfEachDayIsMarked() {
		assertTrue(programs.get(0).isFirstOfDay());
		assertFalse(programs.get(1).isFirstOfDay());
		assertTrue(programs.get(2).isFirstOfDay());
		assertTrue(programs.get(3).isFirstOfDay());
	}

	@Test
	public void thePresentAndFollowingEventsAtAnAirTime() {
		Program present = programs.getCurrentProgram(EVENING + HOUR / 2);
		assertEquals("Event 1", present.getName());
		assertEquals("Event 2", programs.getNextProgram(present, EVENING + HOUR / 2).getName());
		// Event 1 covers 20:00 up to but not including 21:00, so the air time at its end finds no
		// event.
		assertNull("between events", programs.getCurrentProgram(EVENING + HOUR));
		assertNull("no air time", programs.getCurrentProgram(0));
		Program late = programs.getCurrentProgram(EVENING + 5 * HOUR + 1);
		// Event 3 is present here, and Event 4 starts just under 25 hours after this air time.
		assertNull("24 hours or more ahead", programs.getNextProgram(late, EVENING + 5 * HOUR + 1));
	}

	@Test
	public void pastEventsAreRemovedFromTheHead() {
		assertEquals(0, programs.cleanUpPastProgram(EVENING + HOUR - 1));
		// Events 1 and 2 have ended by 23:00 and are dropped, while one millisecond before 21:00
		// Event 1 was still running; Event 3 becomes the head.
		assertEquals(2, programs.cleanUpPastProgram(EVENING + 3 * HOUR));
		assertEquals("Event 3", programs.get(0).getName());
		assertEquals(0, programs.cleanUpPastProgram(0));
	}
}
