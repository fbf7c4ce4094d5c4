/*
 * Feeds a RecyclerView with a mall home page: one banner pager row, one category grid row, then
 * one row per entry of sectionList. setData stores the three lists and triggers a full rebind, and
 * getItemCount stays zero until sectionList is set, so nothing binds before then. getItemViewType
 * picks a holder type per position, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it, subtracting two from the position to index sectionList. Section rows
 * show up to three product slots, each wired through openProduct, while a click on the row itself
 * opens a section screen through DetailJumper.
 */
package org.garrorio.app.model.mall;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.MallBannerInfo;
import org.garrorio.app.bean.MallTypeInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.mall.MallFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.view.convenientbanner.ConvenientBanner;
import org.garrorio.app.view.convenientbanner.holder.CBViewHolderCreator;

public class MallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private MallFragment mallFragment;
    /**
     * Banner pages, shared by the pager and by the arrow-visibility checks in onBindViewHolder.
     */
    private List<MallBannerInfo> bannerList;
    /**
     * Passed whole to the nested MallTypeAdapter on each bind of the category row.
     */
    private List<MallTypeInfo> categoryList;
    /**
     * Index i is shown at adapter position i + 2; its size alone sets the row count.
     */
    private List<MallTypeInfo> sectionList;

    /**
     * Eight title backgrounds for second-layout section rows; the row picks one by section index
     * modulo 8, so the order here is the order rows cycle through.
     */
    private List<Integer> backgroundIds;

    /**
     * The four view-type codes are returned by getItemViewType and matched again in
     * onBindViewHolder and onCreateViewHolder, so they must stay distinct.
     */
    private final int viewTypeBanner = 0;
    private final int viewTypeCategory = 1;
    private final int viewTypeProductsFirst = 2;
    private final int viewTypeProductsSecond = 3;

    /**
     * The inflater builds every row layout and is handed to the nested banner and category
     * adapters; the fragment is used only as the Activity context for the category grid.
     */
    public MallAdapter(MallFragment fragment, LayoutInflater inflater){
        this.mallFragment = fragment;
        this.inflater = inflater;

        backgroundIds = new ArrayList<>();
        backgroundIds.add(R.drawable.background_mall_type_1);
        backgroundIds.add(R.drawable.background_mall_type_2);
        backgroundIds.add(R.drawable.background_mall_type_3);
        backgroundIds.add(R.drawable.background_mall_type_4);
        backgroundIds.add(R.drawable.background_mall_type_5);
        backgroundIds.add(R.drawable.background_mall_type_6);
        backgroundIds.add(R.drawable.background_mall_type_7);
        backgroundIds.add(R.drawable.background_mall_type_8);
    }

    /**
     * notifyDataSetChanged rebinds every row, including the banner row, which calls setPages again
     * with the new banner list.
     */
    public void setData(List<MallBannerInfo> bannerList, List<MallTypeInfo> categoryList,
            List<MallTypeInfo> sectionList){
        this.bannerList = bannerList;
        this.categoryList = categoryList;
        this.sectionList = sectionList;

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Two fixed rows come before the sections, so 3 sections give 5 rows; a null sectionList
        // gives 0 rows even when banners or categories are set.
        return null == sectionList ? 0 : sectionList.size() + 2;
    }

    /**
     * For example, position 4 reads sectionList index 2; a TYPE_NORMAL section there gets the
     * second bottom layout, any other type the first.
     */
    @Override
    public int getItemViewType(int position) {
        // Row 0 is the banner, row 1 the category grid, the rest are the sections
        return 0 == position ? viewTypeBanner :
                1 == position ? viewTypeCategory :
                        MallTypeInfo.TYPE_NORMAL != sectionList.get(position - 2).getType() ? viewTypeProductsFirst : viewTypeProductsSecond;
    }

    /**
     * Each branch recomputes the view type for the position, so the cast always matches the holder
     * class that onCreateViewHolder built for that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(viewTypeBanner == getItemViewType(position)) {
            final BannerHolder bannerHolder = (BannerHolder) holder;
            // The creator hands back the holder's single MallBannerHolder on every call, so all
            // pages of this pager share the instance made in the BannerHolder constructor.
            bannerHolder.banner.setPages(new CBViewHolderCreator() {
                @Override
                public MallBannerHolder createHolder() {
                    return bannerHolder.bannerAdapter;
                }
            }, bannerList);

            // Arrows start in their first-page state: left hidden, right shown only when there are
            // at least two banners.
            bannerHolder.leftArrow.setVisibility(View.GONE);
            bannerHolder.rightArrow.setVisibility(null != bannerList && bannerList.size() > 1 ? View.VISIBLE : View.GONE);

            bannerHolder.leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Steps one page back from currentPage, which is only updated in
                    // onPageScrolled below; looping is off, so the pager runs from 0 to size - 1.
                    bannerHolder.banner.setcurrentitem(bannerHolder.currentPage - 1);
                }
            });

            bannerHolder.rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Steps one page forward from the same tracked currentPage.
                    bannerHolder.banner.setcurrentitem(bannerHolder.currentPage + 1);
                }
            });

            bannerHolder.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Left arrow hides on page 0 and right arrow on the last page; with 3 banners,
                    // position 1 shows both and position 2 shows only the left.
                    bannerHolder.leftArrow.setVisibility(null != bannerList && bannerList.size() > 1 && position != 0 ?
                            View.VISIBLE : View.GONE);
                    bannerHolder.rightArrow.setVisibility(null != bannerList && bannerList.size() > 1 && position != bannerList.size() - 1 ?
                            View.VISIBLE : View.GONE);

                    // Stored so that the next arrow click steps relative to the page the pager
                    // last reported.
                    bannerHolder.currentPage = position;
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }else if(viewTypeCategory == getItemViewType(position)){
            CategoryHolder categoryHolder = (CategoryHolder) holder;
            // The category list is pushed into the nested grid adapter each time this row is
            // bound.
            categoryHolder.categoryAdapter.setTypes(categoryList);
        }else if(viewTypeProductsFirst == getItemViewType(position)){
            BottomFirstHolder bottomFirstHolder = (BottomFirstHolder) holder;
            // Row position minus the two fixed rows gives the section index; captured final for
            // the row click listener below.
            final MallTypeInfo typeInfo = sectionList.get(position - 2);

            bottomFirstHolder.contentText.setText(typeInfo.getContent());

            // Only TYPE_SPECIAL sections get the special title image; every other type in this
            // layout gets the choice image.
            bottomFirstHolder.titleImage.setImageResource(MallTypeInfo.TYPE_SPECIAL == typeInfo.getType() ?
                    R.drawable.background_mall_type_special : R.drawable.background_mall_type_choice);

            // A null or empty product list takes the else branch, which hides all three slots.
            if(null != typeInfo.getInfoList() && !typeInfo.getInfoList().isEmpty()) {
                if (typeInfo.getInfoList().size() > 0) {
                    // Slot n shows product n of the section; the second and third slots repeat
                    // this pattern with indexes 1 and 2.
                    ProductInfo productInfo = typeInfo.getInfoList().get(0);

                    bottomFirstHolder.firstLayout.setVisibility(View.VISIBLE);
                    bottomFirstHolder.firstLayout.setOnClickListener(openProduct(productInfo));
                    bottomFirstHolder.firstName.setText(productInfo.getName());
                    bottomFirstHolder.firstPrice.setText(String.valueOf(productInfo.getNewPrice()));
                    // TYPE_SPECIAL sections hide the price row, though the price text is still
                    // set.
                    bottomFirstHolder.firstPriceLayout.setVisibility(MallTypeInfo.TYPE_SPECIAL == typeInfo.getType() ? View.GONE : View.VISIBLE);

                    // Loads the product's first image URL, or an empty string when it has none,
                    // with default_icon passed as both drawable arguments.
                    ImageLoader2.getInstance().load(null != productInfo.getUrlList() && !productInfo.getUrlList().isEmpty() ?
                            productInfo.getUrlList().get(0) : "", bottomFirstHolder.firstImage,R.drawable.default_icon, R.drawable.default_icon);
                }else{
                    // INVISIBLE keeps the slot's space so the other slots do not shift; clearing
                    // the listener stops a reused holder from opening a product left over from an
                    // earlier bind.
                    bottomFirstHolder.firstLayout.setVisibility(View.INVISIBLE);
                    bottomFirstHolder.firstLayout.setOnClickListener(null);
                }

                // Needs at least two products; with exactly two, the first two slots fill and the
                // third goes invisible.
                if (typeInfo.getInfoList().size() > 1) {
                    ProductInfo productInfo = typeInfo.getInfoList().get(1);

                    bottomFirstHolder.secondLayout.setVisibility(View.VISIBLE);
                    bottomFirstHolder.secondLayout.setOnClickListener(openProduct(productInfo));
                    bottomFirstHolder.secondName.setText(productInfo.getName());
                    bottomFirstHolder.secondPrice.setText(String.valueOf(productInfo.getNewPrice()));
                    bottomFirstHolder.secondPriceLayout.setVisibility(MallTypeInfo.TYPE_SPECIAL == typeInfo.getType() ? View.GONE : View.VISIBLE);

                    ImageLoader2.getInstance().load(null != productInfo.getUrlList() && !productInfo.getUrlList().isEmpty() ?
                            productInfo.getUrlList().get(0) : "", bottomFirstHolder.secondImage, R.drawable.default_icon, R.drawable.default_icon);
                }else{
                    bottomFirstHolder.secondLayout.setVisibility(View.INVISIBLE);
                    bottomFirstHolder.secondLayout.setOnClickListener(null);
                }

                // Needs at least three products; any products beyond the third are not shown.
                if (typeInfo.getInfoList().size() > 2) {
                    ProductInfo productInfo = typeInfo.getInfoList().get(2);

                    bottomFirstHolder.thirdLayout.setVisibility(View.VISIBLE);
                    bottomFirstHolder.thirdLayout.setOnClickListener(openProduct(productInfo));
                    bottomFirstHolder.thirdName.setText(productInfo.getName());
                    bottomFirstHolder.thirdPrice.setText(String.valueOf(productInfo.getNewPrice()));
                    bottomFirstHolder.thirdPriceLayout.setVisibility(MallTypeInfo.TYPE_SPECIAL == typeInfo.getType() ? View.GONE : View.VISIBLE);

                    ImageLoader2.getInstance().load(null != productInfo.getUrlList() && !productInfo.getUrlList().isEmpty() ?
                            productInfo.getUrlList().get(0) : "", bottomFirstHolder.thirdImage, R.drawable.default_icon, R.drawable.default_icon);
                }else{
                    bottomFirstHolder.thirdLayout.setVisibility(View.INVISIBLE);
                    bottomFirstHolder.thirdLayout.setOnClickListener(null);
                }
            }else{
                // Empty section: all slots hidden and their listeners removed for the same reuse
                // reason as above.
                bottomFirstHolder.firstLayout.setVisibility(View.INVISIBLE);
                bottomFirstHolder.secondLayout.setVisibility(View.INVISIBLE);
                bottomFirstHolder.thirdLayout.setVisibility(View.INVISIBLE);

                bottomFirstHolder.firstLayout.setOnClickListener(null);
                bottomFirstHolder.secondLayout.setOnClickListener(null);
                bottomFirstHolder.thirdLayout.setOnClickListener(null);
            }

            // The whole row opens the section. Type 1 goes to openMallType and others to
            // openMallTypeProducts, using the typeInfo captured at this bind.
            bottomFirstHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the type from the typeInfo captured at bind time, not from the list at
                    // click time.
                    if(MallTypeInfo.TYPE_SPECIAL == typeInfo.getType()){
                        DetailJumper.openMallType(typeInfo);
                    }else{
                        DetailJumper.openMallTypeProducts(typeInfo);
                    }
                }
            });
        }else{
            // Reached for viewTypeProductsSecond, that is, TYPE_NORMAL sections.
            BottomSecondHolder bottomSecondHolder = (BottomSecondHolder) holder;
            final MallTypeInfo typeInfo = sectionList.get(position - 2);

            // Cycles the eight backgrounds by section index: position 11 is section 9, and 9 % 8 =
            // 1 selects the second drawable.
            bottomSecondHolder.titleLayout.setBackgroundResource(backgroundIds.get((position - 2) % 8));

            bottomSecondHolder.titleText.setText(typeInfo.getTitle());

            bottomSecondHolder.contentText.setText(typeInfo.getContent());

            // This layout has no first product slot; firstImage shows the section's big image with
            // 4dp corners converted to pixels.
            ImageLoader2.getInstance().loadRounded(typeInfo.getImageBiglUrl(), bottomSecondHolder.firstImage,
                    ColorUtil.dpToPx(4.0F), R.drawable.default_icon, R.drawable.default_icon);

            if(null != typeInfo.getInfoList() && !typeInfo.getInfoList().isEmpty()) {
                if (typeInfo.getInfoList().size() > 0) {
                    // Products shift one slot here: product 0 fills the second slot and product 1
                    // the third, so a third product is never shown.
                    ProductInfo productInfo = typeInfo.getInfoList().get(0);

                    bottomSecondHolder.secondLayout.setVisibility(View.VISIBLE);
                    bottomSecondHolder.secondLayout.setOnClickListener(openProduct(productInfo));
                    bottomSecondHolder.secondName.setText(productInfo.getName());
                    bottomSecondHolder.secondPrice.setText(String.valueOf(productInfo.getNewPrice()));
                    bottomSecondHolder.secondPriceLayout.setVisibility(MallTypeInfo.TYPE_SPECIAL == typeInfo.getType() ? View.GONE : View.VISIBLE);

                    ImageLoader2.getInstance().load(null != productInfo.getUrlList() && !productInfo.getUrlList().isEmpty() ?
                            productInfo.getUrlList().get(0) : "", bottomSecondHolder.secondImage, R.drawable.default_icon, R.drawable.default_icon);
                }else{
                    bottomSecondHolder.secondLayout.setVisibility(View.INVISIBLE);
                    bottomSecondHolder.secondLayout.setOnClickListener(null);
                }

                if (typeInfo.getInfoList().size() > 1) {
                    ProductInfo productInfo = typeInfo.getInfoList().get(1);

                    bottomSecondHolder.thirdLayout.setVisibility(View.VISIBLE);
                    bottomSecondHolder.thirdLayout.setOnClickListener(openProduct(productInfo));
                    bottomSecondHolder.thirdName.setText(productInfo.getName());
                    bottomSecondHolder.thirdPrice.setText(String.valueOf(productInfo.getNewPrice()));
                    bottomSecondHolder.thirdPriceLayout.setVisibility(MallTypeInfo.TYPE_SPECIAL == typeInfo.getType() ? View.GONE : View.VISIBLE);

                    ImageLoader2.getInstance().load(null != productInfo.getUrlList() && !productInfo.getUrlList().isEmpty() ?
                            productInfo.getUrlList().get(0) : "", bottomSecondHolder.thirdImage, R.drawable.default_icon, R.drawable.default_icon);
                }else{
                    bottomSecondHolder.thirdLayout.setVisibility(View.INVISIBLE);
                    bottomSecondHolder.thirdLayout.setOnClickListener(null);
                }
            }else{
                // Empty section: both product slots hidden and their listeners removed.
                bottomSecondHolder.secondLayout.setVisibility(View.INVISIBLE);
                bottomSecondHolder.thirdLayout.setVisibility(View.INVISIBLE);

                bottomSecondHolder.secondLayout.setOnClickListener(null);
                bottomSecondHolder.thirdLayout.setOnClickListener(null);
            }

            bottomSecondHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every row of this layout opens the same section-chain screen, passing null
                    // for the other two arguments.
                    DetailJumper.openMallTypeChain(typeInfo, null, null);
                }
            });
        }
    }

    /**
     * A filled product slot opens that product's detail.
     */
    private View.OnClickListener openProduct(final ProductInfo productInfo) {
        // Each call builds a new listener bound to the product given at that bind, so a slot
        // always opens the product it currently displays.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailJumper.openProduct(productInfo);
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any view type other than 0, 1 or 2 falls through to BottomSecondHolder.
        return viewType == viewTypeBanner ?
                new BannerHolder(inflater.inflate(R.layout.adapter_mall_top, viewGroup, false)) : viewType == viewTypeCategory ?
                new CategoryHolder(inflater.inflate(R.layout.adapter_mall_middle, viewGroup, false)) :
                        viewType == viewTypeProductsFirst ?
                        new BottomFirstHolder(inflater.inflate(R.layout.adapter_mall_bottom_first, viewGroup, false)) :
                        new BottomSecondHolder(inflater.inflate(R.layout.adapter_mall_bottom_second, viewGroup, false));
    }

    /**
     * Holds the pager, its arrows and currentPage, which the arrow click listeners and the page
     * listener set in onBindViewHolder share.
     */
    class BannerHolder extends RecyclerView.ViewHolder{

        private ConvenientBanner banner;
        private RelativeLayout pagerLayout;
        private RelativeLayout leftArrow, rightArrow;

        /**
         * Created once per holder and returned by the page creator on every bind.
         */
        private MallBannerHolder bannerAdapter;

        /**
         * Starts at 0 and is changed only by onPageScrolled.
         */
        private int currentPage;

        public BannerHolder(View view){
            super(view);

            banner = (ConvenientBanner) view.findViewById(R.id.banner_main);
            pagerLayout = (RelativeLayout) view.findViewById(R.id.relative_pager);
            leftArrow = (RelativeLayout) view.findViewById(R.id.relative_left);
            rightArrow = (RelativeLayout) view.findViewById(R.id.relative_right);

            // The pager is AppUtils.screenWidth minus 30dp wide and half that tall (2:1). For example,
            // 1080 − 90 px at density 3 gives 990 × 495.
            pagerLayout.getLayoutParams().width = AppUtils.screenWidth - ColorUtil.dpToPx(30.0F);
            pagerLayout.getLayoutParams().height = (AppUtils.screenWidth - ColorUtil.dpToPx(30.0F)) / 2;

            // The pager is configured once per holder: indicator aligned right with two indicator
            // drawables, manual paging on and looping off, so arrow indexes stay within the banner
            // list.
            bannerAdapter = new MallBannerHolder(inflater);
            banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
            banner.setPageIndicator(new int[]{R.drawable.shape_item_index_white, R.drawable.shape_item_index_red});
            banner.setManualPageable(true);
            banner.setCanLoop(false);
        }


    }

    /**
     * Three-column vertical grid built once per holder; later binds only replace its categories.
     */
    class CategoryHolder extends RecyclerView.ViewHolder{

        private RecyclerView categoryRecycler;

        private GridLayoutManager gridManager;
        private MallTypeAdapter categoryAdapter;

        public CategoryHolder(View view){
            super(view);

            categoryRecycler = (RecyclerView) view.findViewById(R.id.recycler_main);

            // Uses mallFragment.getActivity() as the context, so the fragment must be attached
            // when this holder is created.
            gridManager = new GridLayoutManager(mallFragment.getActivity(), 3);
            gridManager.setOrientation(GridLayoutManager.VERTICAL);
            categoryRecycler.setLayoutManager(gridManager);
            categoryAdapter = new MallTypeAdapter(inflater);
            categoryRecycler.setAdapter(categoryAdapter);
        }
    }

    /**
     * Views for the first section layout: a title image, a content line and three product slots,
     * each with image, name, price and price row.
     */
    class BottomFirstHolder extends RecyclerView.ViewHolder{
        private ImageView titleImage;
        private ImageView firstImage, secondImage, thirdImage;

        private TextView contentText;
        private TextView firstName, secondName, thirdName;
        private TextView firstPrice, secondPrice, thirdPrice;
        private LinearLayout firstLayout, secondLayout, thirdLayout;
        private LinearLayout firstPriceLayout, secondPriceLayout, thirdPriceLayout;

        public BottomFirstHolder(View view){
            super(view);

            titleImage = (ImageView)view.findViewById(R.id.image_title);
            firstImage = (ImageView)view.findViewById(R.id.image_icon_first);
            secondImage = (ImageView)view.findViewById(R.id.image_icon_second);
            thirdImage = (ImageView)view.findViewById(R.id.image_icon_third);
            contentText = (TextView) view.findViewById(R.id.text_content);
            firstName = (TextView)view.findViewById(R.id.text_name_first);
            secondName = (TextView)view.findViewById(R.id.text_name_second);
            thirdName = (TextView)view.findViewById(R.id.text_name_third);
            firstPrice = (TextView)view.findViewById(R.id.text_price_first);
            secondPrice = (TextView)view.findViewById(R.id.text_price_second);
            thirdPrice = (TextView)view.findViewById(R.id.text_price_third);

            firstLayout = (LinearLayout)view.findViewById(R.id.linear_first);
            secondLayout = (LinearLayout)view.findViewById(R.id.linear_second);
            thirdLayout = (LinearLayout)view.findViewById(R.id.linear_third);
            firstPriceLayout = (LinearLayout)view.findViewById(R.id.linear_price_first);
            secondPriceLayout = (LinearLayout)view.findViewById(R.id.linear_price_second);
            thirdPriceLayout = (LinearLayout)view.findViewById(R.id.linear_price_third);
        }
    }

    /**
     * Views for the second section layout: a title bar and text, with firstImage used for the
     * section image and only two product slots, second and third.
     */
    class BottomSecondHolder extends RecyclerView.ViewHolder{
        private ImageView firstImage, secondImage, thirdImage;

        private TextView titleText, contentText;
        private TextView secondName, thirdName;
        private TextView secondPrice, thirdPrice;
        private LinearLayout secondLayout, thirdLayout;
        private LinearLayout secondPriceLayout, thirdPriceLayout;
        private RelativeLayout titleLayout;

        public BottomSecondHolder(View view){
            super(view);

            firstImage = (ImageView)view.findViewById(R.id.image_icon_first);
            secondImage = (ImageView)view.findViewById(R.id.image_icon_second);
            thirdImage = (ImageView)view.findViewById(R.id.image_icon_third);
            titleText = (TextView) view.findViewById(R.id.text_title);
            contentText = (TextView) view.findViewById(R.id.text_content);
            secondName = (TextView)view.findViewById(R.id.text_name_second);
            thirdName = (TextView)view.findViewById(R.id.text_name_third);
            secondPrice = (TextView)view.findViewById(R.id.text_price_second);
            thirdPrice = (TextView)view.findViewById(R.id.text_price_third);

            secondLayout = (LinearLayout)view.findViewById(R.id.linear_second);
            thirdLayout = (LinearLayout)view.findViewById(R.id.linear_third);
            secondPriceLayout = (LinearLayout)view.findViewById(R.id.linear_price_second);
            thirdPriceLayout = (LinearLayout)view.findViewById(R.id.linear_price_third);

            titleLayout = (RelativeLayout) view.findViewById(R.id.relative_title);
        }
    }
}
