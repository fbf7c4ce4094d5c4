/*
 * Renders a product detail screen as a RecyclerView of two or three rows. The top row has the
 * image banner, name, prices, a special-offer countdown and a quantity stepper. The middle row has
 * comment impression tags and the first comment. A bottom row, added only when detail URLs exist,
 * hosts a nested ProductDetailListAdapter. setData supplies all data and must come before rows are
 * bound, because the top row reads product directly. Quantity taps and offer expiry change the
 * shared ProductInfo in place, then report it to the ProductDetailFragment callback or to
 * RefreshBroadcaster.refreshProduct.
 */
package org.garrorio.app.model.comment;

import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.CommentImpressInfo;
import org.garrorio.app.bean.CommentInfo;
import org.garrorio.app.bean.ProductCommentInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.control.product.ProductDetailFragment;
import org.garrorio.app.model.banner.SimpleImageHolder;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.model.util.DateUtils;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;
import org.garrorio.app.view.convenientbanner.ConvenientBanner;
import org.garrorio.app.view.tag.TagContainerLayout;

public class ProductDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row view types; getItemViewType maps position 0 to top, 1 to middle and anything higher to
     * bottom.
     */
    private final int TYPE_TOP = 0;
    private final int TYPE_MIDDLE = 1;
    private final int TYPE_BOTTOM = 2;

    /**
     * Data shown by the rows, replaced together by setData; product is also edited in place by the
     * quantity buttons and by the countdown when the offer runs out.
     */
    private ProductInfo product;
    private ProductCommentInfo productComment;
    private List<String> imageUrls;

    private LayoutInflater inflater;
    /**
     * Receives nature clicks and quantity changes from the top row; the adapter leaves the
     * handling to it.
     */
    private ProductDetailFragment callback;

    public ProductDetailAdapter(ProductDetailFragment callback, final LayoutInflater inflater) {

        this.callback = callback;
        this.inflater = inflater;

    }

    /**
     * Replaces all three data sets and rebinds every row; the row count can switch between 2 and 3
     * depending on imageUrls.
     */
    public void setData(ProductInfo product, ProductCommentInfo productComment, List<String> imageUrls) {

        this.product = product;
        this.productComment = productComment;
        this.imageUrls = imageUrls;

        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {

        // The bottom row exists only with at least one detail URL: null or an empty list gives 2
        // rows, a list of one URL gives 3.
        if (imageUrls != null && !imageUrls.isEmpty())
            return 3;
        else
            return 2;

    }

    @Override
    public int getItemViewType(int position) {

        // Type depends on position alone; getItemCount keeps positions at 2 or below, so the
        // bottom type only ever appears at position 2.
        if (position == 0)
            return TYPE_TOP;
        else if (1 == position)
            return TYPE_MIDDLE;
        else
            return TYPE_BOTTOM;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_TOP) {

            final TopViewHolder top = (TopViewHolder) holder;

            // Starts arrow navigation from the first page on each bind; onPageScrolled overwrites
            // it once the banner moves.
            top.currentPage = 0;

            // Without an image URL both image views are hidden but keep their space (INVISIBLE).
            // With one, only iconImage is loaded; backgroundImage is just made visible again.
            if (TextUtils.isEmpty(product.getImageUrl())) {

                top.backgroundImage.setVisibility(View.INVISIBLE);
                top.iconImage.setVisibility(View.INVISIBLE);

            } else {

                top.backgroundImage.setVisibility(View.VISIBLE);
                top.iconImage.setVisibility(View.VISIBLE);

                ImageLoader2.getInstance().load(product.getImageUrl(), top.iconImage, android.R.color.transparent, android.R.color.transparent);

            }

            // An empty end time hides the countdown and detaches the tick listener, so a recycled
            // holder stops ticking for the product it showed before.
            if (TextUtils.isEmpty(product.getSpecialTimeEnd())) {

                top.timeLayout.setVisibility(View.GONE);
                top.timer.stop();
                top.timer.setOnChronometerTickListener(null);

            } else {

                try {

                    // If parsing throws, the catch below hides the countdown exactly as if there
                    // were no offer.
                    top.endTime = DateUtils.CountdownFormatter.parse(product.getSpecialTimeEnd()).getTime();

                    top.timeLayout.setVisibility(View.VISIBLE);
                    top.timer.start();

                    top.timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer chronometer) {

                            // Each tick measures from the wall clock instead of counting ticks.
                            // For example, an endTime 90,000 ms ahead of now sets remainTime to
                            // 90000 and shows DateUtils.format(90000).
                            top.currentTime = System.currentTimeMillis();

                            if (top.endTime >= top.currentTime) {
                                top.remainTime = top.endTime - top.currentTime;
                                top.timer.setText(DateUtils.format(top.remainTime));
                            } else {
                                // The special offer has ended: fall back to the regular price
                                product.setSpecialTimeEnd("");
                                // Clearing specialTimeEnd first makes any later bind take the
                                // no-countdown branch. Copying oldPrice into newPrice also hides
                                // the old-price row on that bind, since the two prices are then
                                // equal.
                                product.setNewPrice(product.getOldPrice());

                                // Passes the changed product to RefreshBroadcaster.refreshProduct
                                // so other holders of it can update.
                                RefreshBroadcaster.refreshProduct(product);

                                top.timeLayout.setVisibility(View.GONE);
                                top.timer.stop();
                                top.timer.setOnChronometerTickListener(null);
                            }

                        }
                    });
                } catch (Exception e) {

                    top.timeLayout.setVisibility(View.GONE);
                    top.timer.stop();
                    top.timer.setOnChronometerTickListener(null);

                }

            }

            // Every page request gets the holder's single SimpleImageHolder, created once in the
            // TopViewHolder constructor; the pages themselves come from product.getUrlList().
            top.banner.setPages(new org.garrorio.app.view.convenientbanner.holder.CBViewHolderCreator() {
                public SimpleImageHolder getBannerAdapter() {
                    return top.bannerAdapter;
                }

                @Override
                public SimpleImageHolder createHolder() {
                    return getBannerAdapter();
                }
            }, product.getUrlList());

            // Initial arrows for the first page: there is nothing to its left, and a right arrow
            // only makes sense with more than one image.
            top.leftButton.setVisibility(View.GONE);
            top.rightButton.setVisibility(product != null && product.getUrlList() != null && product.getUrlList().size() > 1 ? View.VISIBLE : View.GONE);
            top.nameText.setText(product.getName());
            top.priceText.setText(ColorUtil.formatPrice(product.getNewPrice()));
            top.oldPriceText.setText(ColorUtil.formatPrice(product.getOldPrice()));
            // limitNumber is shown as the stock limit and is also the upper bound the add button
            // enforces.
            top.limitText.setText(String.valueOf(product.getLimitNumber()));
            // A null or empty code shows an empty string and hides the whole code row.
            top.codeText.setText(TextUtils.isEmpty(product.getCode()) ? "" : product.getCode());
            top.codeLayout.setVisibility(TextUtils.isEmpty(product.getCode()) ? View.GONE : View.VISIBLE);
            top.orderText.setText(String.valueOf(product.getOrderNumber()));
            // The struck-through old price appears only when the current price is strictly lower:
            // newPrice 80 with oldPrice 100 shows it, while equal prices hide it.
            top.oldPriceLayout.setVisibility(product.getNewPrice() < product.getOldPrice() ? View.VISIBLE : View.GONE);

            // Picks the nature entry whose id equals the product's id and shows its name, stopping
            // at the first match; with no match the text is left as it was.
            if (product.getNatureList() != null && !product.getNatureList().isEmpty()) {
                top.natureLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < product.getNatureList().size(); i++) {
                    if (product.getId().equals(product.getNatureList().get(i).getId())) {
                        top.natureText.setText(product.getNatureList().get(i).getName());
                        break;
                    }
                }
            } else {
                top.natureLayout.setVisibility(View.GONE);
            }

            top.natureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Delegates choosing a nature to the fragment; nothing in the adapter changes
                    // here.
                    callback.onNatureClick();

                }
            });

            top.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Moves one page back from the page last reported by onPageScrolled; banner
                    // looping is off.
                    top.banner.setcurrentitem(top.currentPage - 1);

                }
            });

            top.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Moves one page forward from the page last reported by onPageScrolled.
                    top.banner.setcurrentitem(top.currentPage + 1);

                }
            });

            top.subButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Decrement rules: zero or negative stock blocks any change, and the quantity
                    // never goes below 1. For example, limit 5 and order 3 becomes 2 and is
                    // reported through onOrderNumberChanged, while order 1 only shows a toast.
                    if (product.getLimitNumber() <= 0) {
                        DialogHelper.showToast(AppUtils.getContext(), "该商品没有库存了!");
                    } else if (product.getOrderNumber() <= 1) {
                        DialogHelper.showToast(AppUtils.getContext(), "该商品数量最小为1!");
                    } else {

                        // Mutates the shared product and updates only the count text, without
                        // rebinding the row.
                        product.setOrderNumber(product.getOrderNumber() - 1);
                        top.orderText.setText(String.valueOf(product.getOrderNumber()));

                        callback.onOrderNumberChanged(product);
                    }

                }
            });

            top.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Increment rules: zero or negative stock blocks it, and the quantity stops at
                    // limitNumber. For example, limit 5 and order 4 becomes 5, while order 5 shows
                    // a toast that includes the limit 5.
                    if (product.getLimitNumber() <= 0) {
                        DialogHelper.showToast(AppUtils.getContext(), "该商品没有库存了!");
                    } else if (product.getOrderNumber() >= product.getLimitNumber()) {
                        DialogHelper.showToast(AppUtils.getContext(), "该商品数量最多为" + product.getLimitNumber() + "!");
                    } else {

                        product.setOrderNumber(product.getOrderNumber() + 1);
                        top.orderText.setText(String.valueOf(product.getOrderNumber()));

                        callback.onOrderNumberChanged(product);

                    }

                }
            });

            // Arrow visibility is recomputed while scrolling, from the scrolled position. For
            // example, with 3 images: position 0 shows only the right arrow, 1 shows both, 2 shows
            // only the left.
            top.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // position here is the leftmost page on screen during a drag, so the arrows
                    // and currentPage follow the scroll rather than waiting for onPageSelected.
                    top.leftButton.setVisibility(product != null && product.getUrlList() != null && product.getUrlList().size() > 1 && position != 0 ? View.VISIBLE : View.GONE);
                    top.rightButton.setVisibility((product == null || product.getUrlList() == null || product.getUrlList().size() <= 1 || position == product.getUrlList().size() - 1) ? View.GONE : View.VISIBLE);

                    top.currentPage = position;

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } else if (getItemViewType(position) == TYPE_MIDDLE) {

            MiddleViewHolder middle = (MiddleViewHolder) holder;

            // Both values stay null when productComment is null; selectedInfo is the first
            // comment, or null when the list is missing or empty.
            final List<CommentImpressInfo> impressList = productComment != null ? productComment.getImpressInfoList() : null;

            final CommentInfo selectedInfo = productComment != null && productComment.getInfoList() != null && productComment.getInfoList().size() > 0 ? productComment.getInfoList().get(0) : null;

            // Tags are cleared on both branches so a recycled row never keeps or piles up old
            // tags. Each tag reads as name followed by the count in parentheses, e.g. a count of
            // 12 gives "(12)".
            if (impressList == null) {
                middle.tagLayout.setVisibility(View.GONE);
                middle.tagContainer.removeAllTags();
            } else {
                middle.tagLayout.setVisibility(View.VISIBLE);
                middle.tagContainer.removeAllTags();

                for (int i = 0; i < impressList.size(); i++) {
                    middle.tagContainer.addTag(impressList.get(i).getName() + " (" + impressList.get(i).getCount() + ")", 4);
                }
            }

            // With no first comment the count shows 0 and the placeholder text replaces the
            // comment block, whatever getTotalNumber reports. Otherwise the count comes from
            // getTotalNumber.
            if (selectedInfo == null) {
                middle.numberText.setText("0");
                middle.commentText.setVisibility(View.VISIBLE);
                middle.commentLayout.setVisibility(View.GONE);
            } else {
                middle.numberText.setText(String.valueOf(productComment.getTotalNumber()));
                middle.commentText.setVisibility(View.GONE);
                middle.commentLayout.setVisibility(View.VISIBLE);
                middle.userNameText.setText(selectedInfo.getUserInfo().getUserName());
                middle.contentText.setText(selectedInfo.getCommentInfo().getContent());

                ImageLoader2.getInstance().loadCircle(selectedInfo.getUserInfo().getPhotoUrl(), middle.userIcon, R.drawable.default_user_circle, R.drawable.default_user_circle);
            }

            // The click uses the selectedInfo captured by this bind: without a comment it only
            // shows a toast, otherwise it passes the product to DetailJumper.openProductComments.
            middle.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedInfo == null)
                        DialogHelper.showToast(AppUtils.getContext(), "暂无评价!");
                    else
                        DetailJumper.openProductComments(product);

                }
            });

        } else {

            BottomViewHolder bottom = (BottomViewHolder) holder;

            // Hands the nested adapter the same list reference that setData stored; setUrls then
            // rebinds its rows.
            bottom.adapter.setUrls(imageUrls);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each view type inflates its own layout without attaching it, leaving attachment to
        // RecyclerView; any type other than top or middle becomes a bottom row.
        return viewType == TYPE_TOP ? new TopViewHolder(inflater.inflate(R.layout.adapter_product_top, parent, false)) : viewType == TYPE_MIDDLE ? new MiddleViewHolder(inflater.inflate(R.layout.adapter_product_middle, parent, false)) : new BottomViewHolder(inflater.inflate(R.layout.adapter_product_bottom, parent, false));

    }

    /**
     * Holds the top row's views plus its countdown and paging state; endTime, currentTime and
     * remainTime are epoch or duration milliseconds written by the tick listener.
     */
    class TopViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconImage, backgroundImage;
        private LinearLayout codeLayout, natureLayout;
        private RelativeLayout pagerLayout, leftButton, rightButton;
        private ConvenientBanner banner;
        private TextView nameText, priceText, oldPriceText, limitText, codeText, subButton, addButton, orderText, natureText;
        private Chronometer timer;
        private LinearLayout oldPriceLayout, timeLayout;

        private long endTime, currentTime, remainTime;

        private SimpleImageHolder bannerAdapter;
        private int currentPage;

        public TopViewHolder(View itemView) {
            super(itemView);

            iconImage = (ImageView) itemView.findViewById(R.id.image_icon);
            backgroundImage = (ImageView) itemView.findViewById(R.id.image_background);
            codeLayout = (LinearLayout) itemView.findViewById(R.id.linear_code);
            natureLayout = (LinearLayout) itemView.findViewById(R.id.linear_nature);
            pagerLayout = (RelativeLayout) itemView.findViewById(R.id.relative_pager);
            leftButton = (RelativeLayout) itemView.findViewById(R.id.relative_left);
            rightButton = (RelativeLayout) itemView.findViewById(R.id.relative_right);
            banner = (ConvenientBanner) itemView.findViewById(R.id.banner_main);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            priceText = (TextView) itemView.findViewById(R.id.text_price);
            oldPriceText = (TextView) itemView.findViewById(R.id.text_old_price);
            limitText = (TextView) itemView.findViewById(R.id.text_limit);
            codeText = (TextView) itemView.findViewById(R.id.text_code);
            subButton = (TextView) itemView.findViewById(R.id.text_sub);
            addButton = (TextView) itemView.findViewById(R.id.text_add);
            orderText = (TextView) itemView.findViewById(R.id.text_choose);
            natureText = (TextView) itemView.findViewById(R.id.text_nature);
            timer = (Chronometer) itemView.findViewById(R.id.meter_main);
            oldPriceLayout = (LinearLayout) itemView.findViewById(R.id.linear_old_price);
            timeLayout = (LinearLayout) itemView.findViewById(R.id.linear_time);

            // Makes the banner area a square as wide as the screen.
            pagerLayout.getLayoutParams().width = AppUtils.screenWidth;
            pagerLayout.getLayoutParams().height = AppUtils.screenWidth;

            bannerAdapter = new SimpleImageHolder(inflater);

            // Swiping is allowed without wrap-around, so the first and last pages are real ends
            // where the arrows can hide.
            banner.setManualPageable(true);
            banner.setCanLoop(false);

            // setFlags replaces all paint flags, so anti-aliasing is set again alongside the
            // strike-through.
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

    }

    /**
     * Holds the middle row's views: the comment count, placeholder text, first-comment block and
     * impression tags.
     */
    class MiddleViewHolder extends RecyclerView.ViewHolder {

        private ImageView userIcon;
        private TextView commentText, numberText, userNameText, contentText;
        private LinearLayout commentLayout;
        private RelativeLayout tagLayout;
        private TagContainerLayout tagContainer;

        public MiddleViewHolder(View itemView) {
            super(itemView);

            commentText = (TextView) itemView.findViewById(R.id.text_comment);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.linear_comment);
            tagLayout = (RelativeLayout) itemView.findViewById(R.id.relative_tag);
            tagContainer = (TagContainerLayout) itemView.findViewById(R.id.tag_main);
            userIcon = (ImageView) itemView.findViewById(R.id.image_icon);
            numberText = (TextView) itemView.findViewById(R.id.text_number);
            userNameText = (TextView) itemView.findViewById(R.id.text_name);
            contentText = (TextView) itemView.findViewById(R.id.text_content_comment);

        }

    }

    /**
     * Builds the nested vertical list and its adapter once per holder; later binds only swap the
     * data through setUrls.
     */
    class BottomViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private LinearLayoutManager layoutManager;
        private ProductDetailListAdapter adapter;

        public BottomViewHolder(View itemView) {
            super(itemView);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_main);

            layoutManager = new LinearLayoutManager(AppUtils.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.setLayoutManager(layoutManager);

            adapter = new ProductDetailListAdapter(inflater);
            recyclerView.setAdapter(adapter);

        }

    }

}
