/*
 * Callbacks for a finished range, a newly chosen start day, and a rejected tap with its reason.
 */
package org.garrorio.app.view.calendar;

import java.util.List;

public interface CalendarSelectListener {
	
	void onRangeSelected(List<CalendarDay> selectDaters);
	
	void onDaySelected(CalendarDay newDay);
	
	void onDayRejected(CalendarDay otherDay, String message);
	
}
