/*
 * Shows comment images full screen in a swipeable banner that opens at a chosen image, with left
 * and right arrows stepping one image at a time. initData reads the image list and start index
 * from the bundle, initView fills the banner and sets the arrows for the start page, and
 * initListener then registers for page changes and clicks. currentIndex is written by
 * onPageSelected and read by onClick, and it is the page the arrows step from.
 */
package org.garrorio.app.control.product;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.banner.PhotoBannerHolder;
import org.garrorio.app.view.convenientbanner.ConvenientBanner;
import org.garrorio.app.view.convenientbanner.holder.CBViewHolderCreator;

public class CommentImageFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private RelativeLayout leftArrow;
	private RelativeLayout rightArrow;
	private ConvenientBanner banner;

	private PhotoBannerHolder bannerAdapter;

	private Gson gson;
	private List<String> imageList;
	private int startIndex;
	private int currentIndex;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_comment_image_big;
	}

	@Override
	public void onStartLoading(int loadType) {
	}

	@Override
	public void onRefreshReceived(int refreshType, Bundle bundle) {

	}

	@Override
	public void initData(Bundle bundle) {
		this.gson = new Gson();
		// "image_list" holds a JSON array of strings; the TypeToken keeps the List<String> element
		// type for Gson.
		imageList = gson.fromJson(bundle.getString("image_list"), new TypeToken<List<String>>() {
		}.getType());
		// The start index arrives as a decimal string under "string"; any other text throws
		// NumberFormatException.
		startIndex = Integer.parseInt(bundle.getString("string"));
		currentIndex = startIndex;
	}

	@Override
	public void initView(LayoutInflater inflater) {
		bannerAdapter = new PhotoBannerHolder(inflater);
		
		banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
		banner.setPageIndicator(new int[] { R.drawable.shape_item_index_white, R.drawable.shape_item_index_red });
		banner.setManualPageable(true);
		banner.setCanLoop(true);
		
		banner.setPages(new CBViewHolderCreator() {
			@Override
			public PhotoBannerHolder createHolder() {
				return bannerAdapter;
			}
		}, imageList);

		// Looping is turned off after the pages are set; the arrow rules in onPageSelected treat
		// page 0 and the last page as ends.
		banner.setCanLoop(false);

		// The arrows start as for the opened image; the listener is not registered yet.
		banner.setcurrentitem(startIndex);
		onPageSelected(startIndex);
	}

	@Override
	public void bindViews(View rootView) {
		leftArrow = (RelativeLayout) rootView.findViewById(R.id.relative_left);
		rightArrow = (RelativeLayout) rootView.findViewById(R.id.relative_right);
		banner = (ConvenientBanner) rootView.findViewById(R.id.banner_main);
	}

	@Override
	public void initListener() {
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		banner.setOnPageChangeListener(this);
	}

	@Override
	public void loadNetwork(int loadType) {

	}

	@Override
	public void releaseResources() {

	}

	@Override
	public void onLoadFinished(int loadType) {

	}

	@Override
	public void onClick(View view) {
		// An arrow only shows when a neighbour exists, so the step stays in range; the page
		// listener then updates currentIndex.
		switch (view.getId()) {
		case R.id.relative_left:
			banner.setcurrentitem(currentIndex - 1);
			break;

		case R.id.relative_right:
			banner.setcurrentitem(currentIndex + 1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// With three images, position 0 hides the left arrow, 2 hides the right, and 1 shows both;
		// one image or none hides both.
		leftArrow.setVisibility((null == imageList || imageList.size() <= 1 || 0 == position) ? View.GONE : View.VISIBLE);
		rightArrow.setVisibility((null == imageList || imageList.size() <= 1 || position == (imageList.size() - 1)) ? View.GONE : View.VISIBLE);

		currentIndex = position;
	}
}
