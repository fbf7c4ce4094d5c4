/*
 * Mutable pair of a range's first and last element, either of which may be null. The adapter
 * treats a set first with a null last as a range waiting for its end.
 */
package org.garrorio.app.view.calendar;

import java.io.Serializable;

public class CalendarRangeDays<K> implements Serializable {
	
	  private static final long serialVersionUID = 3942549765282708376L;
	  
      private K first;
	  
      private K last;
	  
	  public CalendarRangeDays() {
		  
	  }
	  
	  public CalendarRangeDays(K first, K last) {
		  this.first = first;
		  this.last = last;
	  }

	  public K getFirst() {
	    return first;
	  }

	  public K getLast() {
	    return last;
	  }

	  public void setFirst(K date) {
	    first = date;
	  }

	  public void setLast(K date) {
	    last = date;
	  }
	  
	  
}
