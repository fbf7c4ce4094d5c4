/*
 * Tests binding a second VIP card to the seed user and browsing a card's records, reached through
 * DetailJumper entries. bindForm is the shared first half: it opens the form, types FREE_CARD and
 * waits until the server holds an SMS code for the seed phone. Each test then types a right or a
 * wrong code. The records screen is reached by clicking a row of the card list that openVipCenter
 * opens.
 */
package org.garrorio.app.control.address;

import static org.garrorio.app.control.address.UserSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.tordanor.shop.R;

import org.garrorio.app.AppRunner;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.common.AppUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ShopServer;

/** VIP cards (411-416) of the seed user: binding a card with its SMS code, the cards and their records. */
@RunWith(RobolectricTestRunner.class)
public class VipJobTest {

    private static final String SEED = "13800000000";
    /**
     * The card the tests bind; it differs from the seed user's existing card, which the
     * invite-code assertions name.
     */
    private static final String FREE_CARD = "8800000000000002";

    /** The add entry (414) opens the bind form (415), which asks the card's phone for a code. */
    private static Activity bindForm() {
        DetailJumper.openVipAdd();
        // The add entry's image opens the bind form.
        AppRunner.click(AppRunner.openStarted().findViewById(R.id.image_vip));
        Activity bind = AppRunner.openStarted();
        type(bind, R.id.edit_card, FREE_CARD);
        tap(bind, "获取验证码");
        // The code is sent for the logged-in seed phone, not for the card; the wait ends once the
        // server has recorded it.
        AppRunner.pumpUntil("code sent", () -> ShopServer.get().smsCode(SEED) != null, 10000);
        return bind;
    }

    @Test
    public void bindACardThenSeeItsRecords() {
        startLoggedIn();
        Activity bind = bindForm();
        // The server's code is typed back, as a user would read it from the SMS.
        type(bind, R.id.edit_code, ShopServer.get().smsCode(SEED));
        tap(bind, "绑定");
        AppRunner.pumpUntil("bound", () -> bind.isFinishing(), 10000);
        Activity success = AppRunner.openStarted();
        see(success, "卡号: " + FREE_CARD);
        // Binding appends the new card to the user's invite code, comma-separated after the
        // existing card.
        assertEquals("8800000000000001," + FREE_CARD, AppUtils.currentUser.getInviteCode());

        DetailJumper.openVipCenter();
        Activity cards = AppRunner.openStarted();
        see(cards, FREE_CARD);
        // Row 1 is the newly bound card, after the existing one at row 0.
        AppRunner.click(row(cards, 1));
        Activity records = AppRunner.openStarted();
        see(records, "广州天河店");
        // The new card's records show a single store recharge of 200.00.
        assertTrue(AppRunner.texts(screen(records)).containsAll(java.util.Arrays.asList("卡号: " + FREE_CARD, "余额: 200.00", "门店充值", "200.00")));
        tap(records, "退款记录");
        Activity spending = AppRunner.openStarted();
        // The refund list of the new card is empty.
        see(spending, "暂无数据");
    }

    @Test
    public void aWrongCodeBindsNothingAndRecordsPageToTheEnd() {
        startLoggedIn();
        Activity bind = bindForm();
        // Picks a code that cannot match the one sent: if the server sent 000000, 111111 is typed
        // instead.
        type(bind, R.id.edit_code, "000000".equals(ShopServer.get().smsCode(SEED)) ? "111111" : "000000");
        tap(bind, "绑定");
        AppRunner.pumpUntil("refusal", () -> "验证码错误".equals(toast()), 10000);
        assertFalse(bind.isFinishing());
        // The form stays open, and the invite code still holds only the original card.
        assertEquals("8800000000000001", AppUtils.currentUser.getInviteCode());

        for (int i = 1; i <= 7; i++) {
            // Seven recharges are added on the server. Together with the card's existing records
            // this makes 9 rows, expected as a first page of 6 and a second of 3.
            ShopServer.get().recharge("8800000000000001", i);
        }
        DetailJumper.openVipCenter();
        Activity cards = AppRunner.openStarted();
        see(cards, "8800000000000001");
        AppRunner.click(row(cards, 0));
        Activity records = AppRunner.openStarted();
        pageToTheEnd(records, 6, 9);
        // Index 8 is the last of the 9 rows, read after paging to the end.
        assertEquals("深圳南山店", column(records, R.id.text_content).get(8));
    }
}
