/*
 * Builds the order-comment form as a RecyclerView of two or three rows. The rows are a product
 * header, an optional row of impression tags, and a bottom row with a star rating, a 140-character
 * text box and an image grid. The adapter keeps the rating and typed text in its own fields, so
 * the values survive when rows are recycled, and the CommentSubmitFragment reads them back through
 * getRating and getCommentText. Tag clicks go to the fragment's toggleCheck. Image-grid clicks
 * open a photo picker or a preview through DetailJumper.
 */
package org.garrorio.app.model.order;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.CommentImpressInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.order.CommentSubmitFragment;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;
import org.garrorio.app.view.emoji.ContainsEmojiEditText;
import org.garrorio.app.view.rating.MaterialRatingBar;
import org.garrorio.app.view.tag.TagClickEvents;
import org.garrorio.app.view.tag.TagContainerLayout;

/**
 * 功能：评论Adapter
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int viewTypeTop = 0, viewTypeMiddle = 1, viewTypeBottom = 2;
    private CommentSubmitFragment actionListener;
    private List<CommentImpressInfo> impressions;
    private List<ImageInfo> images;
    private LayoutInflater inflater;
    private ProductInfo product;
    /**
     * Live copy of the rating bar's value, written by its change listener and written back to the
     * bar on each bind.
     */
    private float rating;
    /**
     * Live copy of the typed comment, updated on every text change and restored into the edit when
     * the row is rebound.
     */
    private String commentText;

    class CommentTopViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView typeView;
        private TextView priceView;
        private LinearLayout typeLayout;

        public CommentTopViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.image_icon);
            nameView = (TextView) itemView.findViewById(R.id.text_name);
            typeView = (TextView) itemView.findViewById(R.id.text_type);
            priceView = (TextView) itemView.findViewById(R.id.text_price);
            typeLayout = (LinearLayout) itemView.findViewById(R.id.linear_type);
        }
    }

    class CommentTagViewHolder extends RecyclerView.ViewHolder {
        private TagContainerLayout tagLayout;

        public CommentTagViewHolder(View itemView) {
            super(itemView);

            tagLayout = (TagContainerLayout) itemView.findViewById(R.id.tag_main);
        }
    }

    class CommentBottomViewHolder extends RecyclerView.ViewHolder {
        private TextView limitView;
        private ContainsEmojiEditText contentEdit;
        private MaterialRatingBar ratingBar;
        private RecyclerView imageRecycler;
        private GridLayoutManager gridLayoutManager;
        private CommentImageAdapter imageAdapter;

        public CommentBottomViewHolder(View itemView) {
            super(itemView);

            limitView = (TextView) itemView.findViewById(R.id.text_limit);
            contentEdit = (ContainsEmojiEditText) itemView.findViewById(R.id.edit_content);
            ratingBar = (MaterialRatingBar) itemView.findViewById(R.id.rating_main);
            imageRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_main);
            // Gives the edit a 140-character limit tied to limitView.
            contentEdit.setMaxLength(limitView, 140);
            // Five columns, matching the five-image cap used in the click handler below.
            gridLayoutManager = new GridLayoutManager(AppUtils.getContext(), 5);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            imageRecycler.setLayoutManager(gridLayoutManager);
            // The holder is an inner class so it can use the adapter's inflater, which the
            // constructor sets before any holder is created.
            imageAdapter = new CommentImageAdapter(inflater);
            imageRecycler.setAdapter(imageAdapter);
        }
    }

    public CommentAdapter(CommentSubmitFragment actionListener, LayoutInflater inflater, ProductInfo product) {
        this.actionListener = actionListener;
        this.inflater = inflater;
        this.product = product;
        // Default rating is full five stars and the text starts empty, so the getters return
        // sensible values even if the bottom row is never bound.
        rating = 5;
        commentText = "";
    }

    public float getRating() {
        return rating;
    }

    /**
     * Both lists are kept by reference and notifyDataSetChanged rebuilds all rows. Passing a null
     * or empty impressions list drops the tag row, because getItemCount depends on it.
     */
    public void setData(List<CommentImpressInfo> impressions, List<ImageInfo> images) {
        this.impressions = impressions;
        this.images = images;
        notifyDataSetChanged();
    }

    public String getCommentText() {
        return commentText;
    }

    @Override
    public int getItemCount() {
        // The header and bottom rows always exist; the tag row is counted only when there are
        // impressions. For example, with no impressions there are 2 rows, and with 4 impressions
        // there are 3.
        return (null == impressions || impressions.isEmpty()) ? 2 : 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (0 == position) {
            return viewTypeTop;
        } else if (null != impressions && !impressions.isEmpty()) {
            // With impressions, position 1 is the tag row and position 2 is the bottom row.
            // Without impressions, position 1 falls to the bottom row instead.
            return 1 == position ? viewTypeMiddle : viewTypeBottom;
        } else {
            return viewTypeBottom;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == viewTypeTop) {
            CommentTopViewHolder topHolder = (CommentTopViewHolder) holder;

            topHolder.nameView.setText(product.getName());
            topHolder.typeView.setText(product.getSubTypeName());
            topHolder.priceView.setText(ColorUtil.formatPrice(product.getOrderPrice()));
            // The subtype row is hidden when the product has no subtype name, so no empty label is
            // left.
            topHolder.typeLayout.setVisibility(TextUtils.isEmpty(product.getSubTypeName()) ? View.GONE : View.VISIBLE);
            // Uses the product's first image URL, or an empty string when there are none;
            // default_icon serves as both placeholder and error image.
            ImageLoader2.getInstance().loadImage((null == product.getUrlList() || product.getUrlList().isEmpty())
                    ? "" : product.getUrlList().get(0), topHolder.iconView, R.drawable.default_icon, R.drawable.default_icon);
        } else if (getItemViewType(position) == viewTypeMiddle) {
            final CommentTagViewHolder tagHolder = (CommentTagViewHolder) holder;

            // Clears old tags first, because a recycled holder still carries the tags from its
            // previous bind.
            tagHolder.tagLayout.removeAllTags();
            // tag state 5 marks a checked impression, 4 an unchecked one
            for (int i = 0; i < impressions.size(); i++) {
                tagHolder.tagLayout.addTag(impressions.get(i).getName(), impressions.get(i).isCheck()
                        ? 5 : 4);
            }
            tagHolder.tagLayout.setOnTagClickListener(new TagClickEvents.OnTagClickListener() {
                @Override
                public void onTagCrossClick(int position) {

                }

                @Override
                public void onTagClick(int position, String text) {
                    // Hides the keyboard that the comment box may have opened, then lets the
                    // fragment flip the tapped impression's checked state.
                    AppUtils.hideSoftInput(tagHolder.tagLayout);
                    actionListener.toggleCheck(position);
                }

                @Override
                public void onTagLongClick(int position, String text) {

                }
            });
        } else {
            final CommentBottomViewHolder bottomHolder = (CommentBottomViewHolder) holder;

            // Restores the stored rating and text before attaching listeners, because a recycled
            // holder would otherwise show another bind's values.
            bottomHolder.ratingBar.setRating(rating);
            bottomHolder.contentEdit.setText(commentText);
            bottomHolder.imageAdapter.setImages(images);
            bottomHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Writes to the adapter field, not the lambda parameter, so getRating reflects
                    // what the user picked.
                    CommentAdapter.this.rating = rating;
                }
            });
            bottomHolder.contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Stores the full current text on each change, so getCommentText always
                    // returns what is in the box.
                    commentText = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            bottomHolder.imageAdapter.setItemListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    AppUtils.hideSoftInput(bottomHolder.contentEdit);
                    // up to 5 images; the position right after the last image is the add slot
                    if (images == null) {
                        // With no image list yet, tapping any cell opens the picker with the
                        // five-image cap.
                        DetailJumper.openPhotoPicker(images, 5);

                        return;
                    }
                    // When the list is full (5 images) there is no add cell, so every position
                    // previews. With 3 images, position 3 opens the picker and positions 0 to 2
                    // preview.
                    if (images.size() == 5) {

                        DetailJumper.openPhotoPreview(images, position, 5);
                    } else if (images.size() == position) {
                        DetailJumper.openPhotoPicker(images, 5);
                    } else {

                        DetailJumper.openPhotoPreview(images, position, 5);
                    }
                }

                @Override
                public void onItemLongClick(int position) {

                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Picks the layout and holder class from the view type; anything other than the top or
        // middle type gets the bottom form.
        return viewType == viewTypeTop ? new CommentTopViewHolder(inflater.inflate(R.layout.adapter_order_comment_detail_top, parent, false))
                : viewType == viewTypeMiddle ? new CommentTagViewHolder(inflater.inflate(R.layout.adapter_order_comment_detail_middle, parent, false))
                : new CommentBottomViewHolder(inflater.inflate(R.layout.adapter_order_comment_detail_bottom, parent, false));
    }
}
