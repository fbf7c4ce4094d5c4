/*
 * Receives each day tapped in a month view; the adapter implements it.
 */
package org.garrorio.app.view.calendar;

public interface DayClickListener {
	
	void onDayClick(CalendarDay day);
}
