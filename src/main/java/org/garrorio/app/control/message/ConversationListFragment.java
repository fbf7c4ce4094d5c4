/*
 * Shows the chat SDK's local conversations as a list with the newest first, and keeps that list in
 * step with new messages. reloadConversations is the single refresh path. On the UI thread it
 * rebuilds the shared conversations list from loadConversations, purges conversations whose last
 * message is flagged as a voice or video call, and toggles the empty view. It then hands the list
 * to the adapter and requests any missing user profiles. The message listener is attached in
 * onResume and detached in onStop, and the group listener lives from initData to releaseResources.
 */
package org.garrorio.app.control.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.ui.EaseGroupListener;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.message.ConversationAdapter;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.view.swipy.SwipyRefreshLayout;

/**
 * 会话列表
 */
public class ConversationListFragment extends BaseFragment implements ItemClickListener {
    public ConversationListFragment() {
    }

    private Gson gson;

    private LinearLayout emptyLayout;
    private TextView emptyText;

    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ConversationAdapter adapter;

    /**
     * Passed to the adapter in reloadConversations and indexed by click position in onItemClick
     * and onItemLongClick, so a position is only meaningful for the list as last rebuilt.
     */
    private List<EMConversation> conversations;

    private EMMessageListener messageListener;
    private EaseGroupListener groupListener;

    /**
     * Long-press choices. Index 0 deletes only the conversation; index 1 also deletes its stored
     * messages, which is the true second argument to deleteConversation.
     */
    private String[] menuItems;

    /**
     * Set from setUserVisibleHint; onResume and setUserVisibleHint reload only when this and
     * loaded are both true.
     */
    private boolean visible;
    /**
     * Becomes true in initData, once the conversations list and listeners exist, so the visibility
     * and resume reloads never run before that.
     */
    private boolean loaded;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    @Override
    public void onStartLoading(int what) {
    }

    @Override
    public void onRefreshReceived(int what, Bundle data) {
        // Either of these two codes triggers the same reload, which also drops call-flagged
        // conversations.
        if(201 == what){
            reloadConversations(false);
        }else if(2007 == what){
            reloadConversations(false);
        }
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        conversations = new ArrayList<>();

        menuItems = new String[]{"删除会话", "删除会话和消息"};

        loaded = true;

        // 消息监听
        messageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages){
                // Any received batch causes a full rebuild from the SDK rather than inserting the
                // new messages; reloadConversations posts the work to the UI thread because it
                // touches views.
                reloadConversations(false);
            }
            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
            }
            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }
            @Override
            public void onMessageDelivered(List<EMMessage> message) {
            }
            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }
        };

        groupListener = new EaseGroupListener() {
            @Override
            public void onUserRemoved(String groupId, String groupName) {
            }

            @Override
            public void onGroupDestroyed(String groupId, String groupName) {
            }
        };

        // Registered once per initData and removed in releaseResources; both of its callbacks are
        // empty.
        EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // Pull-to-refresh stays off, so the list changes only through reloadConversations.
        refreshLayout.setEnabled(false);

        emptyText.setText("暂无数据");
        emptyLayout.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ConversationAdapter(inflater);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        // Runs after the adapter is set, because reloadConversations calls
        // adapter.setConversations.
        reloadConversations(false);
    }

    @Override
    public void bindViews(View view) {
        emptyLayout = view.findViewById(R.id.linear_empty);
        emptyText = view.findViewById(R.id.text_empty);
        refreshLayout = view.findViewById(R.id.swipy_main);
        recyclerView = view.findViewById(R.id.recycler_main);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void loadNetwork(int what) {
    }

    @Override
    public void releaseResources() {
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
    }

    @Override
    public void onLoadFinished(int what) {
    }

    /**
     * 重新加载会话列表
     * @param isClear 是否清空消息
     */
    private void reloadConversations(final boolean isClear) {
        // getActivity() must be non-null when this is called, including when SDK message callbacks
        // trigger it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 获取会话列表
                conversations.clear();
                conversations.addAll(loadConversations());

                // 删除所有会话
                if(isClear){
                    // Removing and then decrementing i avoids skipping elements. After removing
                    // index 0 of [a, b, c], i goes to -1 and then 0, so b is checked next. With
                    // isClear, every conversation is deleted together with its messages and the
                    // list ends empty.
                    for(int i = 0; i < conversations.size(); i++){
                        EMClient.getInstance().chatManager().deleteConversation(conversations.get(i).conversationId(), true);

                        conversations.remove(i);
                        i--;
                    }
                }else{
                    // 删除音视频会话
                    for(int i = 0; i < conversations.size(); i++){
                        // Only the latest message is checked, so a call followed by a text message
                        // keeps the conversation. A flagged one is deleted with its messages, and
                        // the badge is refreshed once per removal.
                        if(conversations.get(i).getLastMessage().getBooleanAttribute("is_voice_call", false)
                                || conversations.get(i).getLastMessage().getBooleanAttribute("is_video_call", false)){
                            EMClient.getInstance().chatManager().deleteConversation(conversations.get(i).conversationId(), true);

                            conversations.remove(i);
                            i--;

                            // 刷新聊天未读消息数
                            RefreshBroadcaster.refreshBadge();
                        }
                    }
                }


                // 若无信息则显示空白
                if (null == conversations || conversations.isEmpty()) {
                    emptyText.setText("暂无数据");
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }

                // Handed over after filtering, so the adapter never receives a conversation
                // deleted above.
                adapter.setConversations(conversations);

                // 获取未保存的聊天用户的昵称和头像; a chat id the server doesn't know keeps showing the id
                for (EMConversation conversation : conversations) {
                    // Only non-group conversations are looked up. A request goes out for each chat
                    // id with no stored user, and every reload repeats it until a profile for that
                    // id is saved.
                    if (EMConversation.EMConversationType.GroupChat != conversation.getType() && null == UserDao.findByChatId(conversation.conversationId())) {
                        UserApi.getUserInfo(conversation.conversationId(), new DataLoadListener() {
                            @Override
                            public void OnLoadDataListener(BaseInfo baseInfo) {
                                // On code 200 the data is parsed into UserInfo and saved, then the
                                // whole list is redrawn; any other code saves nothing.
                                if (200 == baseInfo.getCode()) {
                                    UserDao.saveService(gson.fromJson(baseInfo.getData(), UserInfo.class));
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }

                // 刷新聊天未读消息数
                RefreshBroadcaster.refreshBadge();
            }
        });
    }

    /**
     * 按时间排序会话
     *
     * @param lst 排序前
     */
    private void sortByTime(List<Pair<Long, EMConversation>> lst) {
        // Sorts in descending time order: the larger time yields -1 and comes first, so times 300,
        // 100, 200 become 300, 200, 100. Equality uses longValue because == on two Long objects
        // compares references.
        Collections.sort(lst, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(Pair<Long, EMConversation> con1, Pair<Long, EMConversation> con2) {
                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * 获取会话列表
     *
     * @return + 过滤掉messages size为0的conversation 排序后的list
     */
    protected List<EMConversation> loadConversations() {
        Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<>();

        // Holding the map's monitor while iterating only excludes other code that synchronizes on
        // the same map.
        synchronized (conversationMap) {
            for (EMConversation conversation : conversationMap.values()) {
                // Conversations without messages are skipped, so getLastMessage is read only where
                // at least one message exists.
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }

        // If sorting throws, the trace is printed and the list is returned in whatever order it
        // then has.
        try {
            sortByTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<EMConversation> list = new ArrayList<>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }

        return list;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Added on every resume and removed in onStop, so incoming messages trigger reloads only
        // between those two calls.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

        if(loaded && visible){
            reloadConversations(false);
        }
    }

    @Override
    public void onStop() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);

        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        visible = isVisibleToUser;

        if(loaded && visible){
            reloadConversations(false);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Without a chat login, the chat screen is not opened and a toast asks the user to retry
        // later.
        if(!DemoHelper.getInstance().isLoggedIn()){
            DialogHelper.showToast(getActivity(), "暂时无法聊天, 请稍后重试!");

            return;
        }

        // chatType is 2 for a group conversation and 1 for any other type; the conversation id is
        // sent as userId in both cases.
        getActivity().startActivity(new Intent(getActivity(), ChatActivity.class)
                .putExtra("userId", conversations.get(position).conversationId())
                .putExtra("chatType", EMConversation.EMConversationType.GroupChat == conversations.get(position).getType() ?
                        2 : 1));
    }

    @Override
    public void onItemLongClick(final int position) {
        DialogHelper.showListDialog(getActivity(), "请选择操作", Arrays.asList(menuItems), new ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if(0 == which){
                    // Uses the position captured when the dialog opened. Either choice rebuilds
                    // the list afterwards, so positions match the adapter again.
                    EMClient.getInstance().chatManager().deleteConversation(conversations.get(position).conversationId(), false);
                }else{
                    EMClient.getInstance().chatManager().deleteConversation(conversations.get(position).conversationId(), true);
                }

                reloadConversations(false);
            }
        });
    }
}
