package org.garrorio.app.view.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.tordanor.shop.R;

public class CalendarView extends RecyclerView  {
	
	protected CalendarAdapter adapter;
	
	protected int lastPosition = 0;
	
	protected int currentPosition = 0;
	
	protected long scrollY;
	
	private OnScrollListener scrollListener;
	
	private TypedArray attributes;
	
	public CalendarView(Context context) {
		this(context, null);
	};
	
	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The styled attributes are kept for the month views setCalendarData makes.
	 */
	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attributes = context.obtainStyledAttributes(attrs,
				R.styleable.CalendarMonthView);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		init(context);
     }
	
	@SuppressWarnings("deprecation")
	protected void configureScroll() {
		setVerticalScrollBarEnabled(false);
		setOnScrollListener(scrollListener);
		setFadingEdgeLength(0);
	}
	
	/**
	 * Vertical linear layout, one row per month. The listener is built before configureScroll so
	 * that a non-null listener gets attached.
	 */
	public void init(final Context context) {
		setLayoutManager(new LinearLayoutManager(context));
		scrollListener = new OnScrollListener(){
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Assumes every child is a CalendarMonthView. scrollY keeps only the latest dy,
				// not a running total.
				CalendarMonthView child = (CalendarMonthView) recyclerView.getChildAt(0);
				if (child != null) {
					CalendarView.this.scrollY = dy;
					lastPosition = currentPosition;
				}
			}
		};
		// the listener must exist before it is attached
		configureScroll();
	}
	
	/**
	 * Shows the months data describes; taps go through the adapter to the listener.
	 */
	public void setCalendarData(CalendarData data, CalendarSelectListener listener) {
		adapter = new CalendarAdapter(getContext(), attributes, data, listener);
		setAdapter(adapter);
	}
	
	/**
	 * Returns the adapter set on the view, as setCalendarData or setAdapter set it.
	 */
	@Override
	public CalendarAdapter getAdapter() {
		return (CalendarAdapter) super.getAdapter();
	}

}
