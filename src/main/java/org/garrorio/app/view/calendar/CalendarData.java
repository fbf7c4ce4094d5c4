/*
 * Serializable set of options and selections handed to the adapter and to each month view. It
 * holds display and click flags, busy, invalid, selected and tagged day lists, the default tag and
 * the shared range. It also holds the first year and month, how many months to show, and the stay
 * limits the adapter enforces.
 */
package org.garrorio.app.view.calendar;

import java.io.Serializable;
import java.util.List;

public class CalendarData implements Serializable {
	
	 private static final long serialVersionUID = -5456695978688356202L;
	 
	 /**
	  * 显示标签
	  */
	 public boolean displayTag;
	 
	 /**
	  * 可点击
	  */
	 public boolean isClickable;
	 
	 /**
	  * 选择的日期
	  */
	 public List<CalendarDay> selectedDays;
	 
	 /**
	  * 忙日期
	  */
	 public List<CalendarDay> busyDays; 
	 
	 /**
	  * 无效日期
	  */
	 public List<CalendarDay> invalidDays; 
	 
	 /**
	  * 标签天
	  */
	 public List<CalendarDay> tags; 
	 
	 
	 /**
	  * 标签
	  */
	 public String defaultTag;
	 
	 /**
	  * 日期范围
	  */
	 public CalendarRangeDays<CalendarDay> rangeDays;
	 
	 /**
	  * 开始年
	  */
	 public int yearStart;
	 
	 /**
	  * 开始月
	  */
	 public int monthStart;
	 
	 /**
	  * 显示月份的数量
	  */
	 public int monthCount;
	 
	 /**
	  * 最多天数
	  */
	 public int mostDaysNum;
	 
	 /**
	  * 最小天数
	  */
	 public int leastDaysNum;
	 
	 /**
	  * 类型
	  */
	 public TYPE type;
	 
	 public static enum TYPE {
		 TYPE_MULTI,
		 TYPE_RANGE
	 }
	 
	 
	 
}
