/*
 * Binds a list of Hyphenate SDK chat conversations (EMConversation) to RecyclerView rows, one
 * conversation per row. setConversations stores the list and refreshes. RecyclerView then calls
 * onCreateViewHolder, which inflates adapter_message into a ConversationHolder, and
 * onBindViewHolder, which forwards to bindConversation. Group rows take their name and icon from
 * the locally known EMGroup, and other rows get avatar and nickname through EaseUserUtils. Every
 * row then shows the time, digest and send-failure state of the last message and the unread count,
 * and reports taps by adapter position to the ItemClickListener.
 */
package org.garrorio.app.model.message;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.util.DateUtils;
import com.tordanor.shop.R;

import java.util.Date;
import java.util.List;

import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.util.AvatarBuilder;
import org.garrorio.app.model.util.ColorUtil;

public class ConversationAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied. It stays null until setConversations, and getItemCount treats
     * null as an empty list.
     */
    private List<EMConversation> conversations;
    /**
     * Optional; when null, bindConversation attaches no click handlers.
     */
    private ItemClickListener listener;
    public ConversationAdapter(LayoutInflater inflater){
        this.inflater=inflater;
    }
    public ConversationHolder createHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the parent supply layout params while
        // RecyclerView adds the row itself.
        return new ConversationHolder(inflater.inflate(R.layout.adapter_message,parent,false));
    }

    /**
     * Replaces the whole list and redraws every row. Later in-place changes to the same list are
     * not shown until the adapter is notified again.
     */
    public void setConversations(List<EMConversation> conversations) {
        this.conversations = conversations;
        notifyDataSetChanged();
    }
    /**
     * Not followed by a refresh, so rows already bound keep their old handlers until they are
     * bound again.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the row's child views once per inflated row, so each later bind only sets their
     * content.
     */
    class ConversationHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private ImageView failIcon;
        private TextView nameText;
        private TextView tipText;
        private TextView timeText;
        private TextView contentText;
        private TextView unreadText;

        public ConversationHolder(View view){
            super(view);
            this.icon=(ImageView)view.findViewById(R.id.image_icon);
            this.failIcon=(ImageView)view.findViewById(R.id.image_fail);
            this.nameText=(TextView)view.findViewById(R.id.text_name);
            this.timeText=(TextView)view.findViewById(R.id.text_time);
            this.contentText=(TextView)view.findViewById(R.id.text_content);
            this.unreadText=(TextView)view.findViewById(R.id.text_new);
            this.tipText=(TextView)view.findViewById(R.id.text_tip);
        }
    }
    /**
     * Holders are reused across positions, so each check sets the same views in both of its arms
     * and a row keeps nothing an earlier conversation left in it.
     */
    public void bindConversation(final ConversationHolder holder, int position){
        EMConversation conversation=conversations.get(position);
        if(conversation.getType() == EMConversation.EMConversationType.GroupChat){
            EMGroup group = EMClient.getInstance().groupManager().getGroup(conversation.conversationId());
            // Clears any tag the reused ImageView carries from an earlier bind before a group icon
            // is drawn into it.
            holder.icon.setTag(null);
            if(group==null){
                //本地没有保存群组信息
                holder.icon.setImageResource(R.drawable.ease_group_icon);
                holder.nameText.setText(conversation.conversationId());
            }else{
                //将群组描述中的头像url取出并生成头像图片
                String groupAvatarUrls=group.getDescription();
                // All three checks must pass: a non-empty description, an underscore in it, and a
                // non-empty group name, because substring(0, 1) below needs at least one
                // character.
                if(!TextUtils.isEmpty(groupAvatarUrls) && groupAvatarUrls.contains("_") && !TextUtils.isEmpty(group.getGroupName())) {
                    // Keeps everything before the last underscore. For the description "a_b_c",
                    // lastIndexOf returns 3 and url becomes "a_b".
                    String url = groupAvatarUrls.substring(0, groupAvatarUrls.lastIndexOf("_"));
                    String name = group.getGroupName().substring(0, 1);
                    // The bitmap from AvatarBuilder.buildAvatar gets its corners rounded by a
                    // radius taken from ColorUtil.dpToPx(6.0F).
                    holder.icon.setImageBitmap(AvatarBuilder.roundCorners(AvatarBuilder.buildAvatar(url, name), ColorUtil.dpToPx(6.0F)));
                }else{
                    holder.icon.setImageResource(R.drawable.ease_group_icon);
                }
                //设置名字
                if(TextUtils.isEmpty (group.getGroupName())){
                    holder.nameText.setText(conversation.conversationId());
                }else {
                    holder.nameText.setText(group.getGroupName());
                }
            }
            // The mention marker can appear only on group rows; the single-chat branch always
            // hides it.
            if (EaseAtMessageHelper.get().hasAtMeMsg(conversation.conversationId())) {
                holder.tipText.setVisibility(View.VISIBLE);
            } else {
                holder.tipText.setVisibility(View.GONE);
            }
        }else {
            // For non-group chats the conversation id serves as the user name for both the avatar
            // and the nickname lookups.
            EaseUserUtils.setUserAvatar(AppUtils.getContext(), conversation.conversationId(), holder.icon);
            EaseUserUtils.setUserNick(conversation.conversationId(), holder.nameText);
            holder.tipText.setVisibility(View.GONE);
        }
        // The last message is read only when the conversation holds at least one message.
        if(conversation.getAllMsgCount()!=0){
            //把最后一条消息的内容作为item的message内容
            EMMessage lastMessage=conversation.getLastMessage();
            // The Date constructor takes getMsgTime as epoch milliseconds, and
            // DateUtils.getTimestampString formats that Date.
            holder.timeText.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
            // EaseSmileUtils turns the message digest into spanned text, and BufferType.SPANNABLE
            // keeps those spans in the TextView.
            holder.contentText.setText(EaseSmileUtils.getSmiledText(AppUtils.getContext(), EaseCommonUtils.getMessageDigest(lastMessage, AppUtils.getContext())), TextView.BufferType.SPANNABLE);
            // The fail icon marks only messages sent from this side whose status is FAIL; a failed
            // received message shows no icon.
            if (lastMessage.direct() == EMMessage.Direct.SEND && lastMessage.status() == EMMessage.Status.FAIL) {
                holder.failIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failIcon.setVisibility(View.GONE);

            }
        } else {
            // a recycled row shows nothing of the conversation it showed before
            holder.timeText.setText("");
            holder.contentText.setText("");
            holder.failIcon.setVisibility(View.GONE);
        }
        if(conversation.getUnreadMsgCount()>0){
            //显示与此用户的消息未读数
            holder.unreadText.setText(String.valueOf(conversation.getUnreadMsgCount()));
            holder.unreadText.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so the row does
            // not shift when the count drops to zero.
            holder.unreadText.setVisibility(View.INVISIBLE);
        }
        if(listener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so the reported position follows later insertions and
                    // removals. It is NO_POSITION (-1) if the row has already left the adapter.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                    // Consumed, so releasing the long press does not also open the conversation.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero while no list has been set, so RecyclerView binds no rows and conversations.get is
        // never reached.
        return conversations==null?0:conversations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only makes ConversationHolder instances.
        bindConversation((ConversationHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
