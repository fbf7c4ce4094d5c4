/*
 * Tests the messages tab against the chat SDK's client in the test process. Before each test,
 * every conversation is deleted, a group g1 named 吃货群 is saved, and the app is launched to its
 * home screen. Messages go straight into the chat store through receive. The conversation list
 * comes from ConversationListFragment, found by searching the fragment tree with page. settle lets
 * a page change finish by drawing the window. Row timestamps are compared with DateUtils output
 * for the same times.
 */
package org.garrorio.app.control.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.garrorio.app.AppRunner;
import org.garrorio.app.control.SessionSteps;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.model.userdata.UserDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The messages tab: conversations from the chat stand-in, newest first, opened or deleted; the
 * push page.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * serviceTime is 60 s before now and groupTime 30 s after it, so group messages are newer and
     * their row lists first.
     */
    private long groupTime, serviceTime;
    private ActivityMain main;

    @Before
    public void chatKnowsAGroupAndHoldsNoConversation() {
        // The keys are copied into a new list so the loop never walks the map it deletes from.
        // Passing true removes the messages too, so nothing carries over from an earlier test.
        for (String id : new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().keySet())) {
            EMClient.getInstance().chatManager().deleteConversation(id, true);
        }
        serviceTime = System.currentTimeMillis() - 60000;
        groupTime = serviceTime + 30000;
        EMClient.getInstance().groupManager().saveGroup(new EMGroup("g1", "吃货群", ""));
        main = AppRunner.launch();
        AppRunner.pumpUntil("home", () -> AppRunner.findText(decor(main), "消息") != null, 30000);
    }

    @Test
    public void conversationsListNewestFirstAndDeleteWithOrWithoutTheirMessages() {
        // a service user the server doesn't know writes twice, then the group once
        receive("kefu1", EMConversationType.Chat, "您好", serviceTime - 1000);
        receive("kefu1", EMConversationType.Chat, "在吗", serviceTime);
        receive("g1", EMConversationType.GroupChat, "开团了", groupTime);
        AppRunner.click(AppRunner.findText(decor(main), "消息"));
        RecyclerView list = conversations();
        // Each row's texts are the unread count, the name, the time and the last message: 1 unread
        // for the group, 2 for kefu1.
        assertEquals(Arrays.asList("1", "吃货群", DateUtils.getTimestampString(new Date(groupTime)), "开团了"), AppRunner.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("2", "kefu1", DateUtils.getTimestampString(new Date(serviceTime)), "在吗"), AppRunner.texts(list.getChildAt(1)));

        // nobody is logged in to the chat: a tap only tells so
        AppRunner.click(list.getChildAt(0));
        assertEquals("暂时无法聊天, 请稍后重试!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());

        // a long press asks (and opens nothing); the conversation goes, its messages are kept
        int toasts = ShadowToast.shownToastCount();
        chooseOnLongPress(list.getChildAt(0), 0);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Answer 0 removes only the row. A new group message brings it back with 2 unread, the
        // kept message plus the new one.
        assertEquals(1, list.getChildCount());
        receive("g1", EMConversationType.GroupChat, "还有吗", groupTime + 1000);
        AppRunner.pump(100);
        assertEquals("2", AppRunner.texts(list.getChildAt(0)).get(0));

        // the other answer deletes the messages too
        chooseOnLongPress(list.getChildAt(1), 1);
        receive("kefu1", EMConversationType.Chat, "还在吗", groupTime + 2000);
        AppRunner.pump(100);
        assertEquals(Arrays.asList("1", "kefu1"), AppRunner.texts(list.getChildAt(0)).subList(0, 2));

        // the push page has no source of pushes
        AppRunner.click(AppRunner.findText(decor(main), "系统消息"));
        settle();
        assertEquals(1, ((ViewPager) page(main.getSupportFragmentManager(), MessageTabFragment.class).getView().findViewById(R.id.pager_main)).getCurrentItem());
        assertTrue(AppRunner.texts(page(main.getSupportFragmentManager(), PushListFragment.class).getView()).contains("暂无数据"));
    }

    @Test
    public void loggedInChatUserSeesWhoWroteAndReadsTheMessagesOffTheTabBadge() {
        SessionSteps.logIn(main);
        AppRunner.click(AppRunner.findText(decor(main), "消息"));
        final RecyclerView list = conversations();
        final TextView badge = main.findViewById(R.id.text_home_badge);

        // 小红 (chat id shop_u3) writes twice: the server names her, her picture shows, the tab counts two
        receive("shop_u3", EMConversationType.Chat, "你好", serviceTime);
        receive("shop_u3", EMConversationType.Chat, "在吗", groupTime);
        AppRunner.pumpUntil("her name", () -> AppRunner.texts(list.getChildAt(0)).contains("小红"), 10000);
        // Her picture URL comes from UserDao once the server has named her.
        final String picture = UserDao.findByChatId("shop_u3").getPhotoUrl();
        // The wait compares the bitmap in the row's image_icon with those the image loader cached
        // for that URL, so a placeholder image does not pass.
        AppRunner.pumpUntil("her picture", () -> MemoryCacheUtils.findCachedBitmapsForImageUri(picture, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.image_icon)).getDrawable()).getBitmap()), 10000);
        assertEquals(Arrays.asList("2", "小红"), AppRunner.texts(list.getChildAt(0)).subList(0, 2));
        // The home badge shows the two unread messages.
        assertEquals(Arrays.asList(View.VISIBLE, "2"), Arrays.asList(badge.getVisibility(), badge.getText().toString()));

        // her conversation opens as a single chat; once read and left, the badge goes
        AppRunner.click(list.getChildAt(0));
        // main is paused before the chat opens and resumed after it finishes, as when screens
        // really switch. The badge is awaited only after the resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Activity chat = AppRunner.openStarted();
        assertEquals(ChatActivity.class, chat.getClass());
        // chatType 1 is expected for a single chat here, and 2 for the group chat below.
        assertEquals(Arrays.asList("shop_u3", 1), Arrays.asList(chat.getIntent().getStringExtra("userId"), chat.getIntent().getIntExtra("chatType", 0)));
        chat.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppRunner.pumpUntil("the badge gone", () -> badge.getVisibility() == View.GONE, 5000);

        // a group's conversation opens as a group chat
        receive("g1", EMConversationType.GroupChat, "开团了", groupTime + 1000);
        AppRunner.pump(100);
        AppRunner.click(list.getChildAt(0));
        // getNextStartedActivity returns only the started intent; no chat activity is built for
        // it.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("chatType", 0));
    }

    private RecyclerView conversations() {
        // settle runs first so the list page is in place before its fragment view is read.
        settle();
        return page(main.getSupportFragmentManager(), ConversationListFragment.class).getView().findViewById(R.id.recycler_main);
    }

    /** Lets a page change run its course: the pager moves as the screen is drawn. */
    private void settle() {
        AppRunner.pump(300);
        // The 1×1 bitmap is only a target for one draw pass. The pumps before and after let
        // pending layout and the pager's posted work run.
        decor(main).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        AppRunner.pump(100);
    }

    /** A finger held on the row, then the answer tapped in the list dialog it brings up. */
    private static void chooseOnLongPress(View row, int answer) {
        // The touch lands 20 px inside the row's top-left corner in window coordinates and is
        // dispatched from the root, so the row gets it through normal dispatch. Holding 1000 ms
        // before ACTION_UP passes the platform's long-press timeout, so it counts as a long press.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        View root = row.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        AppRunner.pump(1000);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
        AppRunner.pump(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView answers = (ListView) AppRunner.findText(dialog.getWindow().getDecorView(), "删除会话").getParent();
        // The dialog must offer exactly these two answers; answer is the index tapped.
        assertEquals(Arrays.asList("删除会话", "删除会话和消息"), AppRunner.texts(answers));
        answers.performItemClick(answers.getChildAt(answer), answer, answer);
        AppRunner.pump(300);
    }

    /**
     * This searches depth first through each fragment and then its child fragments, returning the
     * first instance of the type, or null when there is none.
     */
    private static Fragment page(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = type.isInstance(fragment) ? fragment : page(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The message is stored as received at the given time. That time sets both the list order and
     * the timestamp shown in the row.
     */
    private static void receive(String conversation, EMConversationType type, String text, long time) {
        EMClient.getInstance().chatManager().saveMessage(new EMMessage(conversation, type, EMMessage.Direct.RECEIVE, text, time));
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
