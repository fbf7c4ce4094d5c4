/*
 * A banner built from a NoScrollViewPager and a row of indicator dots inside a RelativeLayout.
 * setPages installs the data and a fresh adapter through resetPager. When looping (canLoop with
 * more than one item), the adapter reports many copies of the data and the pager starts in the
 * middle; realPosition maps each pager position back to a data index for listeners, holders and
 * dots. Dots appear only after setPageIndicator and are rebuilt on every reset. setCanLoop and
 * setcurrentitem keep or reach pages through the same mapping.
 */
package org.garrorio.app.view.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.view.convenientbanner.holder.CBViewHolderCreator;
import org.garrorio.app.view.convenientbanner.holder.Holder;

/**
 * Page banner: a pager whose pages come from a holder creator, with a row of indicator dots.
 * Every position handed to listeners and holders is the real index in the data list, also when
 * the banner loops.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /**
     * Where the indicator row sits along the bottom edge.
     */
    public enum PageIndicatorAlign {
        ALIGN_PARENT_RIGHT,
        CENTER_HORIZONTAL
    }

    /**
     * Pages a looping banner offers on each side of its start, per data item.
     */
    private static final int LOOP_ROUNDS = 300;

    private final NoScrollViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * One dot per data item, in order, emptied and refilled by buildIndicators.
     */
    private final List<ImageView> indicators = new ArrayList<ImageView>();

    private CBViewHolderCreator creator;
    /**
     * Never null, because setPages swaps a null list for an empty one; the isEmpty guards depend
     * on this.
     */
    private List<T> data = new ArrayList<T>();
    /**
     * Null until setPageIndicator is called, and buildIndicators creates no dots until then.
     */
    private int[] indicatorIds;
    private boolean canLoop = true;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new NoScrollViewPager(context);
        // Swiping is on by default.
        viewPager.manualPageable = true;
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        indicatorLayout.setPadding(padding, padding, padding, padding);
        // setPageIndicatorAlign casts to the RelativeLayout params that this addView attaches, so
        // it can only run after this call.
        addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scroll offsets pass through unchanged; only the position is mapped.
                if (pageChangeListener != null && !data.isEmpty()) {
                    pageChangeListener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Guards the modulo in realPosition, which would divide by zero with no data.
                if (data.isEmpty()) {
                    return;
                }
                updateIndicators(realPosition(position));
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(realPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Shows one page per item. Each new page gets a holder from the creator, whose createView and
     * updateUI run back to back for that page.
     */
    public ConvenientBanner setPages(CBViewHolderCreator creator, List<T> data) {
        this.creator = creator;
        this.data = data == null ? new ArrayList<T>() : data;
        // A new set of pages always opens on the first item.
        resetPager(0);
        return this;
    }

    /**
     * Image resources for the dots: [0] for the other pages, [1] for the current one.
     */
    public ConvenientBanner setPageIndicator(int[] indicatorIds) {
        this.indicatorIds = indicatorIds;
        // Rebuilt right away so the dots match the current data and page.
        buildIndicators();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.addRule(ALIGN_PARENT_BOTTOM);
        // Passing 0 removes a rule, so a switch of alignment clears the previous rule instead of
        // combining both.
        params.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        params.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        indicatorLayout.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        return this;
    }

    /**
     * Whether a swipe turns the page; setcurrentitem works either way.
     */
    public ConvenientBanner setManualPageable(boolean manualPageable) {
        viewPager.manualPageable = manualPageable;
        return this;
    }

    /**
     * Turning looping on or off keeps the page being shown.
     */
    public ConvenientBanner setCanLoop(boolean canLoop) {
        // Read before canLoop changes, while pager positions still follow the old mode.
        int current = data.isEmpty() ? 0 : realPosition(viewPager.getCurrentItem());
        this.canLoop = canLoop;
        // Before setPages there is no creator, so only the flag is stored and the pager is built
        // with it later.
        if (creator != null) {
            resetPager(current);
        }
        return this;
    }

    /**
     * Turns to the page of the item at this index.
     */
    public void setcurrentitem(int index) {
        if (data.isEmpty()) {
            return;
        }
        if (isLooping()) {
            // At pager page 907 with 3 items (real 1), index 2 gives 907 + 1 = 908. That is the
            // neighbouring copy, so the pager moves one step instead of jumping across hundreds of
            // pages.
            int current = viewPager.getCurrentItem();
            // 循环时走最近的一页
            viewPager.setCurrentItem(current + (index - realPosition(current)));
        } else {
            // Without looping, pager positions equal data indices.
            viewPager.setCurrentItem(index);
        }
    }

    private boolean isLooping() {
        // A single item never loops, so it cannot be swiped into copies of itself.
        return canLoop && data.size() > 1;
    }

    private int realPosition(int position) {
        // Non-looping positions are already below data.size(), so the modulo leaves them
        // unchanged.
        return position % data.size();
    }

    private void resetPager(int index) {
        viewPager.setAdapter(new BannerPagerAdapter());
        // 3 items and index 2 give page 902, whose real position is 902 % 3 = 2, with about 900
        // pages on each side. Passing false skips the animation to that start page.
        viewPager.setCurrentItem(isLooping() ? data.size() * LOOP_ROUNDS + index : index, false);
        // The dots are recreated because the item count may have changed.
        buildIndicators();
    }

    private void buildIndicators() {
        indicatorLayout.removeAllViews();
        indicators.clear();
        if (indicatorIds == null) {
            return;
        }
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            indicatorLayout.addView(dot, params);
            indicators.add(dot);
        }
        // Marks the dot for the page the pager now shows.
        updateIndicators(data.isEmpty() ? 0 : realPosition(viewPager.getCurrentItem()));
    }

    private void updateIndicators(int current) {
        for (int i = 0; i < indicators.size(); i++) {
            // With no dots built the loop does nothing, so indicatorIds is not read while it is
            // null.
            indicators.get(i).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Two LOOP_ROUNDS worth of copies, so the middle start leaves the same number of pages
            // on both sides.
            return isLooping() ? data.size() * LOOP_ROUNDS * 2 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            int index = realPosition(position);
            // Every instantiated page gets a new holder, including a page that is destroyed and
            // created again.
            Holder<T> holder = creator.createHolder();
            // 同一个holder可能服务所有页面, 所以创建后立即填充
            View page = holder.createView(getContext());
            holder.updateUI(getContext(), index, data.get(index));
            // The page view itself is returned as the key, and isViewFromObject matches it by
            // identity.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; nothing here keeps its holder.
            container.removeView((View) object);
        }
    }
}
