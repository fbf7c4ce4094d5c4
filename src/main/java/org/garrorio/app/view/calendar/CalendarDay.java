/*
 * Value type for a calendar day, held as year, zero-based month (as Calendar.MONTH gives it) and
 * day of month, with an optional tag. Constructors fill these fields from the current time, from
 * millis, from a parsed string or from a Calendar. Comparison and equality use only year, month
 * and day, so the tag never affects them. A private Calendar is created lazily and reused by
 * getDate to turn the fields back into a Date.
 */
package org.garrorio.app.view.calendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.garrorio.app.model.util.DateUtils;

public class CalendarDay implements Serializable, Comparable<CalendarDay>{
	   
   private static final long serialVersionUID = -5456695978688356202L;

   /**
    * Scratch Calendar, absent after the Calendar-based constructors until getDate creates it.
    */
   private Calendar calendar;
   
   /**
    * 年 
    */
   public int year;
   
   /**
    * 月
    */
   public int month;
   
   /**
    * 天
    */
   public int day;
   
   /**
    * 标签
    */
   public String tag;
   
   public CalendarDay() {
      setTime(System.currentTimeMillis());
   }

   public CalendarDay(int year, int month, int day) {
      setDay(year, month, day);
   }

   public CalendarDay(long timeInMillis) {
      setTime(timeInMillis);
   }

   /**
    * If parsing fails, the exception is dropped and year, month and day stay 0.
    */
   public CalendarDay(String time) {
	   if(calendar == null) {
	         calendar = Calendar.getInstance();
	   }
	   try {
		   calendar.setTime(DateUtils.DATE_FORMAT.parse(time));
          this.year = calendar.get(Calendar.YEAR);
          this.month = calendar.get(Calendar.MONTH);
          this.day = calendar.get(Calendar.DATE);
	   }
	   catch (Exception e) {
	   }
   }
   
   public CalendarDay(String time, String tag) {
	   if(calendar == null) {
	         calendar = Calendar.getInstance();
	   }
	   try {
		   calendar.setTime(DateUtils.DATE_FORMAT.parse(time));
           this.year = calendar.get(Calendar.YEAR);
           this.month = calendar.get(Calendar.MONTH);
           this.day = calendar.get(Calendar.DATE);
           this.tag = tag;
	   }
	   catch (Exception e) {
	   }
  }
   
   /**
    * 从Calendar中生成对象
    */
   public CalendarDay(Calendar calendar) {
      year = calendar.get(Calendar.YEAR);
      month = calendar.get(Calendar.MONTH);
      day = calendar.get(Calendar.DAY_OF_MONTH);
   }

   /**
    * 从Calendar中生成对象
    */
   public CalendarDay(Calendar calendar, String tag) {
      year = calendar.get(Calendar.YEAR);
      month = calendar.get(Calendar.MONTH);
      day = calendar.get(Calendar.DAY_OF_MONTH);
      this.tag = tag;
   }
   
   

   /**
    * 毫秒数转化为日期对象
    */
   private void setTime(long timeInMillis) {
      if(calendar == null) {
    	  calendar = Calendar.getInstance();
      }
      calendar.setTimeInMillis(timeInMillis);
      month = calendar.get(Calendar.MONTH);
      year = calendar.get(Calendar.YEAR);
      day = calendar.get(Calendar.DATE);
   }

   /**
    * compareTo returns only -1, 0 or 1, so these equality tests cover every ordering. The
    * instanceof check also keeps null away from compareTo, which would throw on it.
    */
   public boolean after(Object o) {
      return o instanceof CalendarDay && 1 == compareTo((CalendarDay) o);
   }

   public boolean before(Object o) {
      return o instanceof CalendarDay && -1 == compareTo((CalendarDay) o);
   }

   @Override
   public int compareTo(CalendarDay other) {
	   if(other == null) {
		   throw new IllegalArgumentException("被比较的日期不能是null");
	   }
       // Orders by year, then month, then day. Example: with the same year, month 2 against month
       // 5 gives -1 without looking at days.
       return (year == other.year) && (month == other.month) && (day == other.day) ? 0//相同
    		   : year < other.year ? -1 : year == other.year ? month < other.month ? -1
    		   : month == other.month ? day < other.day ? -1
    		   : day == other.day ? 0 
    		   : 1 : 1 : 1;
   } 

   @Override
   public boolean equals(Object o) {
      return o instanceof CalendarDay && compareTo((CalendarDay) o) == 0;
   }

   /**
    * Clearing first zeroes the time fields, so the Date is midnight of that day in the default
    * time zone; each call overwrites the shared Calendar.
    */
   public Date getDate() {
      if(calendar == null) {
    	  calendar = Calendar.getInstance();
      }
      calendar.clear();
      calendar.set(year,month,day);
      return calendar.getTime();
   }

   public void set(CalendarDay date) {
      year = date.year;
      month = date.month;
      day = date.day;
   }

   public void setDay(int year, int month, int day) {
      this.year = year;
      this.month = month;
      this.day = day;
   }
   
   public void setTag(String tag) {
      this.tag = tag;
   }

   /**
    * Adds 1 to the zero-based month, so month 0 prints as 1.
    */
   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append(year).append("-")
        .append(month + 1).append("-")
        .append(day);
      return sb.toString();
   }
}
