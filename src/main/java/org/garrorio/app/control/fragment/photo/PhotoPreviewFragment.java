/*
 * Pages full-screen through a list of images passed in as JSON and lets the user mark images while
 * looking at them. imageList, currentIndex and checkedCount are shared by the pager, the check
 * button and showCheck. Each toggle flips the flag on the ImageInfo object itself, adjusts the
 * count and broadcasts that image so other screens can mirror it. 完成 collects the checked images
 * into one broadcast. That same broadcast type also closes this screen when it is received.
 * showCheck repaints the counter and check icon after setup, after each toggle and after each page
 * change.
 */
package org.garrorio.app.control.fragment.photo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.banner.PhotoBannerHolder;
import org.garrorio.app.model.dialog.DialogHelper;

/**
 * 查看图片 (703): pages through "image_list" from the position under "string". The current image is
 * checked or unchecked within the limit under "integer", each toggle sent as refresh 502; 完成
 * sends the checked images as refresh 503, which closes this screen and the photo grid.
 */
public class PhotoPreviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    // *********************
    // Widget
    // *********************
    private ViewPager pagerMain;
    private LinearLayout linearCheck;
    private ImageView imageCheck;
    private TextView textConfirm;

    // *********************
    // Data
    // *********************
    private Gson gson;
    /**
     * Parsed once in initData. The check flags are changed on these objects in place, and the same
     * objects are sent in the broadcasts.
     */
    private List<ImageInfo> imageList;
    /**
     * Index of the visible page: set from the bundle, then updated by onPageSelected, so the check
     * button acts on the image on screen.
     */
    private int currentIndex;
    private int maxCount;
    /**
     * Kept equal to the number of checked items in imageList: counted in initData, then moved by
     * plus or minus one on each toggle.
     */
    private int checkedCount;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_preview;
    }

    @Override
    public void onStartLoading(int handleType) {

    }

    @Override
    public void onRefreshReceived(int refreshType, Bundle bundle) {
        // 完成 sends refresh 503 itself, so this screen closes through the broadcast rather than by
        // a direct finish in onClick.
        if (503 == refreshType) {
            finishWithoutAnimation();
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        // Gson gives null for a missing string, which the next check turns into an empty list.
        imageList = gson.fromJson(bundle.getString("image_list"), new TypeToken<List<ImageInfo>>() {
        }.getType());
        if (null == imageList) {
            imageList = new ArrayList<>();
        }
        // Both keys must hold decimal strings, or parseInt throws. For example, "2" opens the
        // third image, and "9" allows nine checked images.
        currentIndex = Integer.parseInt(bundle.getString("string"));
        maxCount = Integer.parseInt(bundle.getString("integer"));
        checkedCount = 0;
        // Counts flags that are already set. For example, five images with two already checked
        // give checkedCount 2, which shows as "完成 (2/9)" when the limit is 9.
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).isCheck()) {
                checkedCount++;
            }
        }
    }

    @Override
    public void initView(final LayoutInflater inflater) {
        pagerMain.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // One holder per page: a holder keeps the single view it created.
                PhotoBannerHolder holder = new PhotoBannerHolder(inflater);
                View page = holder.createView(getActivity());
                // Each page loads its image from the uri of the entry at its position.
                holder.updateUI(getActivity(), position, imageList.get(position).getUri());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added and returned; isViewFromObject
                // matches pages to views by identity.
                container.removeView((View) object);
            }
        });
        // Opens on the start page; showCheck then paints the icon for currentIndex.
        pagerMain.setCurrentItem(currentIndex);
        showCheck();
    }

    @Override
    public void bindViews(View rootView) {
        pagerMain = (ViewPager) rootView.findViewById(R.id.pager_main);
        linearCheck = (LinearLayout) rootView.findViewById(R.id.linear_check);
        imageCheck = (ImageView) rootView.findViewById(R.id.image_check);
        textConfirm = (TextView) rootView.findViewById(R.id.text_confirm);
    }

    @Override
    public void initListener() {
        pagerMain.addOnPageChangeListener(this);
        linearCheck.setOnClickListener(this);
        textConfirm.setOnClickListener(this);
    }

    @Override
    public void loadNetwork(int handleType) {

    }

    @Override
    public void onLoadFinished(int handleType) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_check:// 选取当前图片
                // Without this guard, get(currentIndex) would throw on an empty list.
                if (imageList.isEmpty()) {
                    return;
                }
                ImageInfo image = imageList.get(currentIndex);
                // The limit blocks only checking. With a limit of 3 and 3 checked, checking a
                // fourth shows the toast, while unchecking one lowers the count to 2.
                if (!image.isCheck() && checkedCount >= maxCount) {
                    DialogHelper.showToast(getActivity(), "最多选取" + maxCount + "张图片!");
                    return;
                }
                image.setCheck(!image.isCheck());
                // Compares against the flag after the flip: plus one if the image is now checked,
                // minus one if not.
                checkedCount += image.isCheck() ? 1 : -1;
                showCheck();
                RefreshBroadcaster.refreshImageCheck(image);
                break;
            case R.id.text_confirm:// 完成
                // Keeps list order, not the order in which the images were checked.
                List<ImageInfo> checkedList = new ArrayList<>();
                for (int i = 0; i < imageList.size(); i++) {
                    if (imageList.get(i).isCheck()) {
                        checkedList.add(imageList.get(i));
                    }
                }
                RefreshBroadcaster.refreshImageList(checkedList);
                break;
            default:
                break;
        }
    }

    private void showCheck() {
        textConfirm.setText("完成 (" + checkedCount + "/" + maxCount + ")");
        // An empty list shows the unchecked icon instead of reading an entry.
        imageCheck.setImageResource(!imageList.isEmpty() && imageList.get(currentIndex).isCheck()
                ? R.drawable.button_check_circle_pressed : R.drawable.button_check_circle_normal);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the check button and the icon tied to the page the user sees.
        currentIndex = position;
        showCheck();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
