/*
 * Builds a product's review list as one RecyclerView with three row kinds: a header of three
 * filter tags with counts, an optional row of impression tags, and one row per comment. setData
 * replaces the selected tab, the count summary and both lists in one call, then refreshes every
 * row. getItemCount, getItemViewType and onBindViewHolder each work out the row layout from
 * whether impressList and commentList are empty, so the three must stay in agreement. Tapping a
 * header tag reports its position to the owning ProductCommentFragment through setCommentType.
 * Each comment row hosts two nested five-column image grids backed by CommentImageAdapter.
 */
package org.garrorio.app.model.comment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.CommentImpressInfo;
import org.garrorio.app.bean.CommentInfo;
import org.garrorio.app.bean.GsonProductComment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.product.ProductCommentFragment;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;
import org.garrorio.app.view.tag.TagContainerLayout;

public class ProductCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. RecyclerView only reuses a holder for rows of the same type.
     */
    private final int TYPE_TOP = 0;
    private final int TYPE_IMPRESS = 1;
    private final int TYPE_COMMENT = 2;
    /**
     * Index of the highlighted header tag. It is compared against 0, 1 and 2 in the order the tags
     * are added, which is also the position onTagClick passes back.
     */
    private int selectedTab;
    /**
     * Supplies only the three header counts. It may be null, in which case each count shows 0.
     */
    private GsonProductComment productComment;
    private List<CommentImpressInfo> impressList;
    private List<CommentInfo> commentList;
    private ProductCommentFragment callback;
    private LayoutInflater inflater;

    public ProductCommentAdapter(ProductCommentFragment callback, LayoutInflater inflater) {
        this.callback = callback;
        this.inflater = inflater;
    }

    /**
     * Keeps the given list references as they are rather than copying them, then redraws every
     * row, header included, in one full refresh.
     */
    public void setData(int selectedTab, GsonProductComment productComment, List<CommentImpressInfo> impressList, List<CommentInfo> commentList) {
        this.selectedTab = selectedTab;
        this.productComment = productComment;
        this.impressList = impressList;
        this.commentList = commentList;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One header row always exists. One impression row is added when impressList has entries,
        // and one row is added per comment. The impression row counts once however many
        // impressions there are. For example, 3 impressions and 5 comments give 5 + 2 = 7 rows,
        // while no impressions and no comments give just the header.
        if (impressList == null || impressList.isEmpty()) {
            if (commentList == null || commentList.isEmpty()) {
                return 1;
            } else {
                return commentList.size() + 1;
            }
        } else {
            if (commentList == null || commentList.isEmpty()) {
                return 2;
            } else {
                return commentList.size() + 2;
            }
        }
    }

    // Row 0 holds the filter tags, row 1 the impressions when there are any, the rest are comments
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. With no impressions both inner branches give the same
        // result, so every later position is a comment. With impressions but no comments the count
        // is 2, so only position 1 is reached, and it gets the impression type.
        int type = TYPE_TOP;
        if (impressList == null || impressList.isEmpty()) {
            if (commentList == null || commentList.isEmpty()) {
                if (position == 0) {
                    type = TYPE_TOP;
                } else {
                    type = TYPE_COMMENT;
                }
            } else {
                if (position == 0) {
                    type = TYPE_TOP;
                } else {
                    type = TYPE_COMMENT;
                }
            }
        } else {
            if (commentList == null || commentList.isEmpty()) {
                if (position == 0) {
                    type = TYPE_TOP;
                } else {
                    type = TYPE_IMPRESS;
                }
            } else {
                if (position == 0) {
                    type = TYPE_TOP;
                } else if (position == 1){
                    type = TYPE_IMPRESS;
                } else {
                    type = TYPE_COMMENT;
                }
            }
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on getItemViewType giving the same answer here as when the holder was
        // created, which holds because both read the same lists.
        if (getItemViewType(position) == TYPE_TOP) {
            TopHolder topHolder = (TopHolder) holder;
            // Clearing first matters because holders are reused. Without it, the tags from the
            // previous binding would stay and the three new ones would be appended after them.
            topHolder.tagLayout.removeAllTags();
            // The second addTag argument is 1 for the tag whose index equals selectedTab and 2 for
            // the others. With selectedTab 1, the three tags get 2, 1, 2.
            topHolder.tagLayout.addTag("全部 (" + (productComment == null ? 0 : productComment.getTotalNumber()) + ")", selectedTab == 0 ? 1 : 2);
            topHolder.tagLayout.addTag("追加 (" + (productComment == null ? 0 : productComment.getAddNumber()) + ")", selectedTab == 1 ? 1 : 2);
            topHolder.tagLayout.addTag("有图  (" + (productComment == null ? 0 : productComment.getImageNumber()) + ")", selectedTab == 2 ? 1 : 2);
            topHolder.tagLayout.setOnTagClickListener(new org.garrorio.app.view.tag.TagClickEvents.OnTagClickListener() {
                @Override
                public void onTagCrossClick(int position) {
                }

                @Override
                public void onTagClick(int position, String text) {
                    // The tag position, 0 to 2, is handed to the fragment unchanged, so the tag
                    // order here defines what each comment type value means.
                    callback.setCommentType(position);
                }

                @Override
                public void onTagLongClick(int position, String text) {
                }
            });
        } else if (getItemViewType(position) == TYPE_IMPRESS) {
            ImpressHolder impressHolder = (ImpressHolder) holder;
            // Cleared for the same reason as the header tags. Each impression becomes one tag
            // labelled with its name and count, and all of them use style value 4.
            impressHolder.tagLayout.removeAllTags();
            for (int i =  0; i < impressList.size(); i++) {
                impressHolder.tagLayout.addTag(impressList.get(i).getName() + " (" + impressList.get(i).getCount() + ")", 4);
            }
        } else {
            CommentHolder commentHolder = (CommentHolder) holder;
            // Comment rows start after the header and, when present, the impression row, so the
            // offset is 1 or 2. With impressions, position 3 reads commentList index 1. Without
            // them, position 3 reads index 2.
            final CommentInfo info = commentList.get(impressList == null || impressList.isEmpty() ? position - 1 : position - 2);
            commentHolder.nameText.setText(info.getUserInfo().getUserName());
            commentHolder.timeText.setText(info.getCommentInfo().getTime());
            commentHolder.contentText.setText(info.getCommentInfo().getContent());
            commentHolder.replyText.setText(info.getCommentInfo().getReply());
            // The reply text and its title are hidden together whenever the reply is null or
            // empty. Both visibilities are set again on every bind, so a recycled row never keeps
            // the previous comment's state.
            commentHolder.replyText.setVisibility(TextUtils.isEmpty(info.getCommentInfo().getReply()) ? View.GONE : View.VISIBLE);
            commentHolder.replyTitleText.setVisibility(TextUtils.isEmpty(info.getCommentInfo().getReply()) ? View.GONE : View.VISIBLE);
            commentHolder.commentImageAdapter.setUrls(info.getCommentInfo().getImageList());
            commentHolder.commentImageList.setVisibility(info.getCommentInfo().getImageList().isEmpty() ? View.GONE : View.VISIBLE);
            // The listener captures this comment's info, so each bind replaces the previous
            // listener with one for the current comment. A tap opens this comment's full image
            // list starting at the tapped index.
            commentHolder.commentImageAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    DetailJumper.openCommentImages(info.getCommentInfo().getImageList(), position);
                }

                @Override
                public void onItemLongClick(int position) {
                }
            });
            // The avatar is loaded as a circle, with the same default drawable passed for both
            // fallback arguments.
            ImageLoader2.getInstance().loadCircle(info.getUserInfo().getPhotoUrl(), commentHolder.avatar, R.drawable.default_user_circle, R.drawable.default_user_circle);
            // A null follow-up hides the whole follow-up block. Otherwise its time, content, reply
            // and images are filled the same way as the main comment's.
            if (info.getCommentAddInfo() == null) {
                commentHolder.addLayout.setVisibility(View.GONE);
            } else {
                commentHolder.addLayout.setVisibility(View.VISIBLE);
                commentHolder.addTimeText.setText(info.getCommentAddInfo().getTime());
                commentHolder.addContentText.setText(info.getCommentAddInfo().getContent());
                commentHolder.addReplyText.setText(info.getCommentAddInfo().getReply());
                commentHolder.addReplyText.setVisibility(TextUtils.isEmpty(info.getCommentAddInfo().getReply()) ? View.GONE : View.VISIBLE);
                commentHolder.addReplyTitleText.setVisibility(TextUtils.isEmpty(info.getCommentAddInfo().getReply()) ?  View.GONE : View.VISIBLE);
                commentHolder.addImageAdapter.setUrls(info.getCommentAddInfo().getImageList());
                // The follow-up grid is hidden when the follow-up has no images, whether its list
                // is null or empty.
                commentHolder.addImageList.setVisibility(info.getCommentAddInfo().getImageList() == null || info.getCommentAddInfo().getImageList().isEmpty() ? View.GONE : View.VISIBLE);
                commentHolder.addImageAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        DetailJumper.openCommentImages(info.getCommentAddInfo().getImageList(), position);
                    }

                    @Override
                    public void onItemLongClick(int position) {

                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout without attaching it to the parent, leaving
        // RecyclerView to attach the view itself.
        if (viewType == TYPE_TOP) {
            return new TopHolder(inflater.inflate(R.layout.adapter_product_comment_top, parent, false));
        } else if (viewType == TYPE_IMPRESS) {
            return new ImpressHolder(inflater.inflate(R.layout.adapter_product_comment_middle, parent, false));
        } else {
            return new CommentHolder(inflater.inflate(R.layout.adapter_product_comment_bottom, parent, false));
        }
    }

    /**
     * Holds every view of one comment row, looked up once at creation so that binding does no view
     * searches.
     */
    class CommentHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nameText;
        private TextView timeText;
        private TextView contentText;
        private TextView replyTitleText;
        private TextView replyText;
        private TextView addTimeText;
        private TextView addContentText;
        private TextView addReplyTitleText;
        private TextView addReplyText;
        private RecyclerView commentImageList;
        private GridLayoutManager commentLayoutManager;
        private CommentImageAdapter commentImageAdapter;
        private RecyclerView addImageList;
        private GridLayoutManager addLayoutManager;
        private CommentImageAdapter addImageAdapter;
        private LinearLayout addLayout;

        public CommentHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.image_icon);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            timeText = (TextView) itemView.findViewById(R.id.text_time_comment);
            contentText = (TextView) itemView.findViewById(R.id.text_content_comment);
            replyTitleText = (TextView) itemView.findViewById(R.id.text_reply_comment_title);
            replyText = (TextView) itemView.findViewById(R.id.text_reply_comment);
            addTimeText = (TextView) itemView.findViewById(R.id.text_time_add);
            addContentText = (TextView) itemView.findViewById(R.id.text_content_add);
            addReplyTitleText = (TextView) itemView.findViewById(R.id.text_reply_add_title);
            addReplyText = (TextView) itemView.findViewById(R.id.text_reply_add);
            commentImageList = (RecyclerView) itemView.findViewById(R.id.recycler_comment);
            addImageList = (RecyclerView) itemView.findViewById(R.id.recycler_add);
            addLayout = (LinearLayout) itemView.findViewById(R.id.linear_add);

            // Both image grids are vertical with five columns. Each gets its own
            // CommentImageAdapter, created once per holder, and binding only swaps in new URLs and
            // listeners.
            commentLayoutManager = new GridLayoutManager(AppUtils.getContext(), 5);
            commentLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            commentImageList.setLayoutManager(commentLayoutManager);
            commentImageAdapter = new CommentImageAdapter(inflater);
            commentImageList.setAdapter(commentImageAdapter);

            addLayoutManager = new GridLayoutManager(AppUtils.getContext(), 5);
            addLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            addImageList.setLayoutManager(addLayoutManager);
            addImageAdapter = new CommentImageAdapter(inflater);
            addImageList.setAdapter(addImageAdapter);
        }
    }

    /**
     * Uses the same tag_main id as TopHolder but a different layout; the two are kept apart by
     * view type.
     */
    class ImpressHolder extends RecyclerView.ViewHolder {
        private TagContainerLayout tagLayout;

        public ImpressHolder(View itemView) {
            super(itemView);
            tagLayout = (TagContainerLayout) itemView.findViewById(R.id.tag_main);
        }
    }

    class TopHolder extends RecyclerView.ViewHolder {
        private TagContainerLayout tagLayout;

        public TopHolder(View itemView) {
            super(itemView);
            tagLayout = (TagContainerLayout) itemView.findViewById(R.id.tag_main);
        }
    }
}
