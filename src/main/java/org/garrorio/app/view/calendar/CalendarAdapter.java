/*
 * Shows one CalendarMonthView per month and turns taps into a stay with a start and an end day.
 * Each holder's view gets this adapter as its DayClickListener, so a tap reaches onDayClick and,
 * if data allows clicks, selectDay. selectDay edits the range object shared with data and reports
 * through CalendarSelectListener. When a tap is accepted it calls notifyDataSetChanged so the
 * months redraw; rejected taps return early without a redraw.
 */
package org.garrorio.app.view.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter implements DayClickListener {
	
	private CalendarSelectListener listener;
	
	/**
	 * Shared with every month view; its rangeDays is the same object this adapter edits.
	 */
	private CalendarData data;
	
	private Context context;
	
	private TypedArray attributes;
	
	public String tag;
	
	public List<CalendarDay> fullDays;
	
	public List<CalendarDay> busyDays;
	
	public List<CalendarDay> invalidDays;
	
	public int maxDays;
	
	public int minDays;
	
	public CalendarRangeDays<CalendarDay> rangeDays;
	
	/**
	 * Takes the range, day lists, limits and tag from data; the adapter's range is data's, so the
	 * month views draw what the adapter picks.
	 */
	public CalendarAdapter(Context context, TypedArray attributes, CalendarData data, CalendarSelectListener listener) {
		this.context = context;
		this.attributes = attributes;
		this.data = data;
		this.listener = listener;
		if (data.rangeDays == null) {
			data.rangeDays = new CalendarRangeDays<CalendarDay>();
		}
		rangeDays = data.rangeDays;
		// A missing busy list becomes empty so getDaysBetween can always scan it.
		busyDays = data.busyDays != null ? data.busyDays : new ArrayList<CalendarDay>();
		invalidDays = data.invalidDays;
		maxDays = data.mostDaysNum;
		minDays = data.leastDaysNum;
		tag = data.defaultTag;
	}
	
	/**
	 * Returns the start followed by the dayNum - 1 days after it, with dayNum from
	 * CalendarUtils.daysBetween. For example, dayNum = 3 gives the start and the next two days,
	 * and 1 or less gives the start alone.
	 */
	protected List<CalendarDay> getDaysBetween(CalendarDay startDate,
			CalendarDay endDate) {
		List<CalendarDay> result = new ArrayList<CalendarDay>();
		result.add(startDate);
		int dayNum = CalendarUtils.daysBetween(startDate, endDate);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate.getDate());
		for (int i = 1; i < dayNum; ++i) {
			int day = calendar.get(Calendar.DATE);
			// Calendar is lenient by default, so passing a month's last day rolls into the next
			// month.
			calendar.set(Calendar.DATE, day + 1);
			CalendarDay date = new CalendarDay(calendar);
			boolean isFound = false;
			// A busy day is added as its own instance, keeping its tag; other days get the
			// adapter's default tag.
			for (CalendarDay busyDay:busyDays) {
				if (date.compareTo(busyDay) == 0) {
					isFound = true;
					result.add(busyDay);
					break;
				}
			}
			if (!isFound) {
				date.tag = tag;
				result.add(date);
			}
		}
		return result;
	}
	
    public CalendarViewHolder createHolder(ViewGroup parent, int viewType) {
    	// Every item gets a new month view over the same data.
    	CalendarMonthView cell = new CalendarMonthView(context,attributes,data);
    	return new CalendarViewHolder(cell,this);
    }
    
    public static class CalendarViewHolder extends RecyclerView.ViewHolder {
    	final  CalendarMonthView monthView;
    	public CalendarViewHolder(View itemView, DayClickListener listener) {
    		super(itemView);
    		monthView = (CalendarMonthView) itemView;
    		monthView.setClickable(true);
    		monthView.setDayClickListener(listener);
    		monthView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
    				AbsListView.LayoutParams.MATCH_PARENT));
    	}
    }

	@Override
	public void onDayClick(CalendarDay day) {
		// With clicks disabled the range is untouched and the listener only gets the day and a
		// message.
		if (data.isClickable){
			selectDay(day);	
		}
		else {
			if (listener != null) {
				listener.onDayRejected(day,"日期不可点击!");
			}
		}
	}
	
	public void bindHolder(final CalendarViewHolder holder, final int position) {
		holder.monthView.setData(data,position);
    } 
	
	/**
	 * A tap either closes an open range or starts a new one. Closing is rejected, reporting the
	 * start day, if the span holds a full or invalid day, the tap precedes the start, or the
	 * length breaks minDays or maxDays.
	 */
	protected void selectDay(CalendarDay day ) {
       if ( rangeDays.getFirst() != null && rangeDays.getLast() == null) {
    	  boolean hasFullDay = CalendarUtils.containsDayInRange(rangeDays.getFirst(),day,fullDays);
	      if (hasFullDay) {
	    	  if (listener != null) {
		    	  listener.onDayRejected(rangeDays.getFirst(),maxDays  + "天内有客满的日期!");
		      }
	    	  return;
	      }
	      boolean hasInvalidDay = CalendarUtils.containsDayInRange(rangeDays.getFirst(),day,invalidDays);
	      if (hasInvalidDay) {
	    	  if(listener != null) {
		    	  listener.onDayRejected(rangeDays.getFirst(),maxDays +"天内有禁用的日期!");
	    	  }
	    	  return;
	      }
	      if(day.getDate().before(rangeDays.getFirst().getDate())) {
	    	  if(listener != null) {
	    	  listener.onDayRejected(rangeDays.getFirst(),"退房日期不能在入住日期之前!");
	    	  }
	    	  return;
	      }
	      int dayNum = CalendarUtils.daysBetween(rangeDays.getFirst(), day);
	      // When dayNum is 1 or less, both length checks are skipped. The minimum check uses dayNum
	      // and the maximum uses dayNum - 1. For example, with dayNum = 5 and minDays and maxDays
	      // both 3, the minimum passes but 4 > 3 is rejected.
	      if(dayNum>1 && minDays > dayNum) {
	    	  if(listener != null) {
	    	      listener.onDayRejected(rangeDays.getFirst(), "最少选择入住"+ minDays +"天!");
	    	  }
	    	  return;
	      }
	      else if (dayNum>1 && maxDays < (dayNum = dayNum - 1)) {
	    	  if(listener != null) {
	    	      listener.onDayRejected(rangeDays.getFirst(), "最多选择入住"+ maxDays +"天!");
	    	  }
	    	  return;
	      }
	      // The end is stored only after every check passes, so a rejected tap leaves the range
	      // open.
	      rangeDays.setLast(day);
	      List<CalendarDay> rangeDaterList = getDaysBetween(rangeDays.getFirst(),rangeDays.getLast());
	      // A one-element list, as when dayNum is 1 or less, stores the end but fires no range
	      // callback.
	      if (!rangeDaterList.get(0).equals(rangeDaterList.get(rangeDaterList.size()-1))) {
	    	  if (listener != null) {
		          listener.onRangeSelected(rangeDaterList);
	    	  }
	      }
       }
       else {
    	  // A finished range, or none, is replaced by a new one starting at the tapped day with no
    	  // end.
    	  if (rangeDays.getLast() != null) {
    		  rangeDays.setFirst(day);
    		  rangeDays.setLast(null);
    		  if (listener != null) {
        		  listener.onDaySelected(day);
    		  }
    	  }
    	  else {
    		  rangeDays.setFirst(day);
    		  if(listener != null) {
    		      listener.onDaySelected(day);
    		  }
    	  }
      }
      this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return data.monthCount;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((CalendarViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createHolder(viewGroup, viewType);
	}
}
