/*
 * Drives the address screens through the UserSteps helpers and checks two things: the rows the
 * screens show, and the addresses ShopServer stores for the seed phone. Each test logs in with
 * startLoggedIn first. The screens are then walked in the order the app opens them, each step
 * taking the activity the previous tap started from AppRunner.openStarted. Confirm dialogs are
 * tapped with answer. Server-side effects are awaited with pumpUntil because the requests complete
 * asynchronously.
 */
package org.garrorio.app.control.address;

import static org.garrorio.app.control.address.UserSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import java.util.Arrays;

import org.garrorio.app.AppRunner;
import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.api.request.UserApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ShopServer;

/**
 * Addresses (403-408) as the seed user meets them: managed from settings, picked on order confirm,
 * and the add screen's checks and region levels.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressJobTest {

    /**
     * Must match the phone startLoggedIn types, because the server's address list is looked up by
     * it.
     */
    private static final String SEED = "13800000000";

    /** Opens the address list the way settings does. */
    private static Activity openFromSettings(ActivityMain main) {
        tap(main, "我的");
        tap(main, "设置");
        // The settings activity is not kept; it is read from openStarted just before its address
        // row is tapped.
        tap(AppRunner.openStarted(), "收货地址");
        Activity list = AppRunner.openStarted();
        // Waiting for the seed address's row makes sure the list's first load has arrived before
        // callers index rows.
        see(list, "张三");
        return list;
    }

    /** Taps the zone row and the names through the region levels, each level opening the next. */
    private static void pickZone(Activity form, String... names) {
        // Each name is tapped on the screen the previous tap started, so the names must be given
        // top level first.
        AppRunner.click(form.findViewById(R.id.relative_zone));
        for (String name : names) {
            tap(AppRunner.openStarted(), name);
        }
        AppRunner.pump(300);
        // A null from openStarted after the last name proves the pick returned to the form instead
        // of offering another level.
        assertNull("the pick ends at the last level", AppRunner.openStarted());
    }

    @Test
    public void addEditMakeDefaultAndDelete() {
        ActivityMain main = startLoggedIn();
        Activity list = openFromSettings(main);

        tap(list, "新增收货地址");
        Activity add = AppRunner.openStarted();
        type(add, R.id.edit_name, "李四");
        type(add, R.id.edit_phone, "13900000001");
        type(add, R.id.edit_address, "文三路2号");
        pickZone(add, "浙江省", "杭州市", "西湖区");
        // The zone text is the picked level names joined with no separator: 浙江省 + 杭州市 + 西湖区.
        assertEquals("浙江省杭州市西湖区", AppRunner.texts(add.findViewById(R.id.text_zone)).get(0));
        tap(add, "确认新增");
        answer("确定");
        // A row shows the zone text followed by the street, which is how the new address is
        // recognised in the list.
        see(list, "浙江省杭州市西湖区文三路2号");
        assertTrue(add.isFinishing());

        // Row 0 is the seed address and row 1 the one just added, as the deletion below confirms.
        AppRunner.click(row(list, 1).findViewById(R.id.text_edit));
        Activity edit = AppRunner.openStarted();
        type(edit, R.id.edit_address, "皇后大道1号");
        // A single-level pick: pickZone asserts that no lower level opens after this region.
        pickZone(edit, "香港特别行政区");
        AppRunner.click(edit.findViewById(R.id.text_confirm));
        answer("确定");
        // With only one level picked, the row's text is the region name directly followed by the
        // street.
        see(list, "香港特别行政区皇后大道1号");

        AppRunner.click(row(list, 1).findViewById(R.id.linear_check));
        answer("确定");
        // The server's JSON must carry default 1 right after the edited street, which shows the
        // flag landed on that address and not the seed one.
        AppRunner.pumpUntil("default", () -> ShopServer.get().addresses(SEED).contains("\"address\":\"皇后大道1号\",\"default\":1"), 10000);
        assertEquals("收货地址设为默认成功!", toast());

        // Row 0 is the seed address; after confirming it is removed.
        AppRunner.click(row(list, 0).findViewById(R.id.text_delete));
        answer("确定");
        // The adapter dropping to one item is the sign that the delete answered and the list
        // refreshed.
        AppRunner.pumpUntil("deleted", () -> rows(list).getAdapter().getItemCount() == 1, 10000);
        assertEquals(Arrays.asList("李四"), column(list, R.id.text_name));
        // The server copy is checked too, not only the screen.
        assertFalse(ShopServer.get().addresses(SEED).contains("张三"));

        // the last address is deleted elsewhere; a pull-down reload shows none
        final String last = new Gson().fromJson(ShopServer.get().addresses(SEED), AddressInfo[].class)[0].getId();
        // The remaining address's id is read from the server's JSON and deleted through UserApi,
        // bypassing the screen, so only a pull-down reload can show the list empty.
        reloadEmptiedElsewhere(list, listener -> UserApi.deleteAddress(last, listener));
    }

    @Test
    public void orderConfirmPicksAnAddress() {
        startLoggedIn();
        // A second address is added straight through UserApi, so the picker has two rows to choose
        // from.
        AddressInfo other = new AddressInfo();
        other.setName("李四");
        other.setPhone("13900000001");
        other.setProvinceId("33");
        other.setCityId("3302");
        other.setCountyId("330203");
        other.setAddress("中山路3号");
        // A one-element array lets the lambda record the reply code; 200 is the success waited
        // for.
        final int[] added = {0};
        UserApi.addAddress(other, info -> added[0] = info.getCode());
        AppRunner.pumpUntil("second address", () -> added[0] == 200, 10000);

        DetailJumper.openProduct(new Gson().fromJson(ShopServer.get().product("3"), ProductInfo.class));
        tap(AppRunner.openStarted(), "立即购买");
        Activity confirm = AppRunner.openStarted();
        // The confirm screen first shows the seed receiver; tapping that line opens the address
        // picker.
        tap(confirm, "收货人: 张三");
        Activity pick = AppRunner.openStarted();
        see(pick, "李四");
        // Clicking row 1, the added address, must hand the choice back to the confirm screen and
        // close the picker.
        AppRunner.click(row(pick, 1));
        see(confirm, "收货人: 李四");
        // The address line is expected as the region names for the ids set above followed by the
        // street.
        assertTrue(AppRunner.texts(screen(confirm)).contains("收货地址: 浙江省宁波市海曙区中山路3号"));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void addChecksEachFieldAndEndsTheRegionWhereNoLevelIsBelow() {
        ActivityMain main = startLoggedIn();
        tap(openFromSettings(main), "新增收货地址");
        Activity add = AppRunner.openStarted();
        // Each step fills one more field and then expects the toast of the first check still
        // failing. The expected message is always the step's last element, whatever the step's
        // length. For example, the phone 1380000 passes the presence check and is refused as
        // malformed only once every other field is filled.
        String[][] steps = {
                {"", "请输入收件人!"},
                {"edit_name", "王五", "请输入联系方式!"},
                {"edit_phone", "1380000", "请选择所属区域!"},
                {"zone", "请输入详细地址!"},
                {"edit_address", "东城路5号", "请输入正确的联系方式!"}};
        for (String[] step : steps) {
            // A two-level pick; pickZone asserts that no third level opens for this city.
            if ("zone".equals(step[0])) {
                pickZone(add, "广东省", "东莞市");
            } else if (!step[0].isEmpty()) {
                // Other steps name a view id as a string, which is resolved to its resource id at
                // run time.
                type(add, add.getResources().getIdentifier(step[0], "id", add.getPackageName()), step[1]);
            }
            tap(add, "确认新增");
            assertEquals(step[step.length - 1], toast());
        }
        // With a well-formed phone every check passes.
        type(add, R.id.edit_phone, "13700000002");
        tap(add, "确认新增");
        answer("确定");
        AppRunner.pumpUntil("added", () -> add.isFinishing(), 10000);
        // district_id 0 is stored because no district level was picked; the province and city are
        // stored by both id and name.
        assertTrue(ShopServer.get().addresses(SEED).contains(
                "\"shipping_telephone\":\"13700000002\",\"zone_id\":\"44\",\"zone\":\"广东省\",\"city_id\":\"4419\",\"city\":\"东莞市\",\"district_id\":\"0\""));
    }
}
