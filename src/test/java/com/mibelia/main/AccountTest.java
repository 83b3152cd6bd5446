/*
 * Account screens tested against the server shared by TestSupport. Each test starts with a newly
 * registered, logged-in mobile credited 30000 coins. The first test walks the My tab and logging
 * out, the second the withdrawal checks and the wallet's bill list, the third the account binding
 * form for both withdrawal methods.
 */
package com.mibelia.main;

import static com.mibelia.main.MainActivityTest.click;
import static com.mibelia.main.MainActivityTest.next;
import static com.mibelia.main.MainActivityTest.res;
import static com.mibelia.main.MainActivityTest.show;
import static com.mibelia.main.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mibelia.R;
import com.mibelia.TestSupport;
import com.mibelia.utils.Constants;
import com.mibelia.utils.DateTimeUtil;
import com.mibelia.utils.HttpManager;
import com.mibelia.utils.SPUtils;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private String mobile;

    /**
     * Waits instead of asserting at once, for toasts shown after a server answer arrives.
     */
    private static void toast(String text) throws Exception {
        TestSupport.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.server().appVersion = "1.0";
        mobile = TestSupport.login(RuntimeEnvironment.getApplication());
        // Credits 30000 coins, the balance every later assertion starts from.
        TestSupport.call(true, HttpManager.POST_TYPING_RECEIVE, "amount", "30000", "level", "1");
    }

    @Test
    public void myTabShowsTheAccountOpensItsScreensAndLogsOut() throws Exception {
        // Stores 7 under the current time's key, which the tab shows as the typing count.
        SPUtils.put(RuntimeEnvironment.getApplication(), DateTimeUtil.getCurrentTime(), 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        show(main, 3);
        // Waits on the phone number; the loop below then checks only the first four fields, since
        // the fifth is this one.
        TestSupport.until(() -> mobile.equals(text(screen, R.id.tv_phone_number)));
        int[] ids = {R.id.tv_gold_coins_count, R.id.tv_count_cny, R.id.tv_gold_coins_today, R.id.tv_typing_count, R.id.tv_phone_number};
        // 30000 coins shows as about 3.00 yuan, so 10000 coins count as one yuan; the placeholders
        // are the logged-out values of all five fields.
        String[] shown = {"30000", "约3.00元", "30000", "7"}, placeholders = {"0", "约0元", "0", "0", "点击登录"};
        for (int i = 0; i < 4; i++)
            assertEquals(shown[i], text(screen, ids[i]));
        click(main, R.id.ll_my_my_wallet);
        assertEquals(MyWalletActivity.class.getName(), next(main));
        click(main, R.id.ll_my_withdrawal);
        assertEquals(WithdrawalActivity.class.getName(), next(main));

        click(main, R.id.ll_return);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // Confirming logout clears the stored token and the request key.
        assertEquals("", SPUtils.get(main, "token", ""));
        assertEquals("", Constants.SECRET_KEY);
        assertEquals(LoginActivity.class.getName(), next(main));
        // Switching away and back again shows the tab after logout.
        show(main, 0);
        show(main, 3);
        for (int i = 0; i < 5; i++)
            assertEquals(placeholders[i], text(screen, ids[i]));
        TestSupport.until(() -> shadowOf(main).peekNextStartedActivity() != null); // the data's 401 opens login
        // The login screen started by that answer is cleared so the next check sees only the one
        // the click starts.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.tv_phone_number);
        assertEquals(LoginActivity.class.getName(), next(main));
    }

    @Test
    public void withdrawalIsRefusedUntilBoundChosenAndCoveredAndTheWalletShowsIt() throws Exception {
        ActivityController<WithdrawalActivity> c = Robolectric.buildActivity(WithdrawalActivity.class).setup();
        View screen = c.get().getWindow().getDecorView();
        TestSupport.until(() -> "30000".equals(text(screen, R.id.tv_withdrawl_text1)));
        assertEquals("≈ 3.00元", text(screen, R.id.tv_withdrawl_text2));
        // Pressed before any account is bound, so it is refused with a toast.
        click(c.get(), R.id.bt_withdrawal);
        assertEquals("请绑定支付宝账户后再进行提现操作！", ShadowToast.getTextOfLatestToast());

        TestSupport.call(true, HttpManager.POST_USER_BANK_SET, "bankType", "ALIPAY", "realName", "张三", "username", "a@b.cn");
        // The binding is made on the server directly; pause and resume come before waiting for the
        // screen to show it.
        c.pause().resume();
        TestSupport.until(() -> "支付宝账户已绑定".equals(text(screen, R.id.tv_withdrawl_text3)));
        click(c.get(), R.id.bt_withdrawal);
        assertEquals("请选择提现金额！", ShadowToast.getTextOfLatestToast());
        click(c.get(), R.id.ll_withdrawal_5);
        // Only the chosen amount has the selected background; the others keep the unselected one.
        for (int option : new int[]{R.id.ll_withdrawal_1, R.id.ll_withdrawal_2, R.id.ll_withdrawal_5, R.id.ll_withdrawal_10, R.id.ll_withdrawal_30})
            assertEquals(option == R.id.ll_withdrawal_5 ? R.mipmap.icon_withdrawal_way_t : R.mipmap.icon_withdrawal_way_f,
                    res(c.get().findViewById(option).getBackground()));
        // Amount 5 would need 50000 coins, more than the 30000 held, so it is refused; amount 1
        // costs 10000 and leaves 20000.
        click(c.get(), R.id.bt_withdrawal);
        toast("余额不足");
        click(c.get(), R.id.ll_withdrawal_1);
        click(c.get(), R.id.bt_withdrawal);
        toast("提现申请已提交");
        c.pause().resume();
        TestSupport.until(() -> "20000".equals(text(screen, R.id.tv_withdrawl_text1)));

        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        ListView bills = wallet.findViewById(R.id.lv_my_wallet);
        // Two bills: the withdrawal and the initial credit, newest first.
        TestSupport.until(() -> bills.getChildCount() == 2);
        String[] balances = {"20000", "30000", "30000"};
        int[] ids = {R.id.tv_my_wallet_text1, R.id.tv_my_wallet_text3, R.id.tv_my_wallet_text4};
        for (int i = 0; i < 3; i++)
            assertEquals(balances[i], text(wallet.getWindow().getDecorView(), ids[i]));
        assertEquals("提现", text(bills.getChildAt(0), R.id.tv_item_text1));
        assertEquals("-10000", text(bills.getChildAt(0), R.id.tv_item_text3));
        assertEquals("+30000", text(bills.getChildAt(1), R.id.tv_item_text3));
        click(wallet, R.id.tv_my_wallet_image);
        assertEquals(WithdrawalActivity.class.getName(), next(wallet));
        // The back control finishes the wallet.
        click(wallet, R.id.ll_back);
        assertTrue(wallet.isFinishing());
    }

    /** Builds the screen that activity started last, with its intent. */
    @SuppressWarnings("unchecked")
    private static Activity opened(Activity activity) throws Exception {
        // Passing the intent to buildActivity lets the screen read the extras it was started with.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void accountScreensRefuseEmptyFieldsBindAndFillFromTheServer() throws Exception {
        ActivityController<WithdrawalActivity> c = Robolectric.buildActivity(WithdrawalActivity.class).setup();
        View screen = c.get().getWindow().getDecorView();
        TestSupport.until(() -> "您还没有设置支付宝账户".equals(text(screen, R.id.tv_withdrawl_text3)));
        // The second option is tried first and then the first; bound, names and accounts line up
        // with this order.
        int[] methods = {R.id.rb_rg_withdrawl2, R.id.rb_rg_withdrawl1};
        String[] bound = {"微信账户已绑定", "支付宝账户已绑定"}, names = {"李四", "张三"}, accounts = {"wx_li", "a@b.cn"};
        for (int i = 0; i < 2; i++) {
            click(c.get(), methods[i]);
            click(c.get(), R.id.tv_withdrawl_text4);
            Activity form = opened(c.get());
            // Submitting an empty form is refused with a name prompt, then with an account prompt
            // whose wording ends the same for both methods.
            click(form, R.id.bt_submmit_alipay_account);
            assertEquals("请输入真是姓名！", ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(R.id.et_alipay_name)).setText(names[i]);
            click(form, R.id.bt_submmit_alipay_account);
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("账号！"));
            ((EditText) form.findViewById(R.id.et_alipay_number)).setText(accounts[i]);
            click(form, R.id.bt_submmit_alipay_account);
            // The form finishing is taken as the binding being saved.
            TestSupport.until(form::isFinishing);
            c.pause().resume();
            String shown = bound[i], account = accounts[i];
            TestSupport.until(() -> shown.equals(text(screen, R.id.tv_withdrawl_text3)));
            click(c.get(), R.id.tv_withdrawl_text4);
            // Reopening the form must show the saved name and account again.
            View filled = opened(c.get()).getWindow().getDecorView();
            TestSupport.until(() -> account.equals(text(filled, R.id.et_alipay_number)));
            assertEquals(names[i], text(filled, R.id.et_alipay_name));
        }
    }
}
