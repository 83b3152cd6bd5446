/*
 * Robolectric tests drive MainActivity through its four bottom tabs, the update check, the
 * settings screens and the task tab, all against the AppServer that TestSupport returns, whose
 * public fields decide its answers. setUp puts the server back to version "1.0" with okUpdate off
 * before each test, so a test sees an update dialog only if it changes those fields. The static
 * helpers find a tab by its position in the tab bar, click it and then run the main looper so the
 * fragment switch completes. They also read drawables back as the resource ids they were created
 * from, and pop started activities. Answers from the network arrive on other threads, so tests
 * wait for them by polling with TestSupport.until, or by sleeping and then idling the main looper.
 */
package com.mibelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelia.R;
import com.mibelia.TestSupport;
import com.mibelia.stub.AppServer;
import com.mibelia.utils.Constants;
import com.mibelia.utils.MyApplication;
import com.mibelia.utils.SPUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared by every test; tests change its fields to choose what it answers, and one test locks
     * its monitor.
     */
    private AppServer server;

    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static and never reset in this class, so once one test sets it, it stays true for the
         * rest of the run.
         */
        static boolean shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Leaving okUpdate false keeps any update dialog optional;
        // anotherServerVersionOffersTheDownload changes both fields.
        server.appVersion = "1.0";
        server.okUpdate = false;
    }

    static ViewGroup tab(Activity main, int i) {
        // Child 1 of the tab bar holds the tab buttons; i counts them in the order skin, set,
        // task, my, matching the fragment array in the first test.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.mainTabBar)).getChildAt(1)).getChildAt(i);
    }

    static void show(Activity main, int i) {
        tab(main, i).performClick();
        // The click only schedules part of the tab switch; idling the main looper runs the posted
        // work so the fragment is shown before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int res(Drawable drawable) {
        // Robolectric records the resource a drawable came from, which lets a test compare an icon
        // directly with an R.mipmap id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String next(Activity activity) {
        // Pops the next started activity, so calling it twice looks at two different starts; it
        // throws a NullPointerException if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachTabShowsItsFragmentAloneAndTheBundleRestoresIt() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Selecting tab 1 before recreate means the restored activity must bring tab 1 back from
        // its saved state, and the loop's first pass checks that without clicking.
        show(c.get(), 1);
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Class<?>[] fragments = {SkinFragment.class, SetFragment.class, TaskFragment.class, MyFragment.class};
        int[] selected = {R.mipmap.icon_skin_yan, R.mipmap.icon_set_yan, R.mipmap.icon_task_yan, R.mipmap.icon_my_yan};
        // The order starts with the restored tab 1, so nothing is clicked on that pass, then
        // visits 2, 3 and finally returns to 0.
        for (int i : new int[]{1, 2, 3, 0}) {
            if (i != 1)
                show(c.get(), i);
            for (int j = 0; j < 4; j++) {
                Fragment f = c.get().getFragmentManager().findFragmentByTag(fragments[j].getName());
                // Exactly one fragment may be visible: for i = 2 only TaskFragment (j = 2) passes,
                // and a fragment that was never added counts as not visible.
                assertEquals(i == j, f != null && f.isVisible());
                // Only the active tab shows its selected icon; the other three must show some
                // other drawable.
                assertEquals(i == j, res(((ImageView) tab(c.get(), j).getChildAt(0)).getDrawable()) == selected[j]);
            }
        }
        // logged out, the task tab's check-in count and the my tab's data get 401: each opens login
        int[] logins = {0};
        // Each poll pops one started activity and adds 1 if its string contains "Login", so the
        // count grows by at most one at a time and stops exactly at 2.
        TestSupport.until(() -> (logins[0] += String.valueOf(shadowOf(c.get()).getNextStartedActivity()).contains("Login") ? 1 : 0) == 2);
    }

    @Test
    public void aLoginFromAnEarlierStartHoldsAfterANewStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // TestSupport.login returns the mobile number of the stored login, which is checked on the
        // my tab below.
        String mobile = TestSupport.login(app);
        // Clearing the key held in memory and then running a fresh MyApplication.onCreate on the
        // same context imitates a new process start, so the login can only come back through what
        // that start restores.
        Constants.SECRET_KEY = "";
        new MyApplication() {{ attachBaseContext(app); }}.onCreate();
        TestSupport.awaitModel();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main, 3);
        // Tab 3 shows the phone number only after its request succeeds, so the matching mobile
        // proves the restored login was accepted.
        TestSupport.until(() -> mobile.equals(text(main.getWindow().getDecorView(), R.id.tv_phone_number)));
        // No login screen may have been started along the way.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tabsLeftBeforeTheirAnswersComeDropThemAndTheRefreshBroadcast() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // An expired token makes the requests that follow come back 401, as the comment at the
        // sleep says.
        SPUtils.put(c.get(), "token", "expired");
        // The tab switches and destroy run while this thread holds the server's monitor, so the
        // activity is already destroyed before any of those requests is answered.
        synchronized (server) { // the stand-in answers once the tabs are gone
            show(c.get(), 2);
            show(c.get(), 3);
            c.pause().stop().destroy();
        }
        Thread.sleep(1000); // sign-in and my data get 401, the task list its data
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh broadcast also arrives after destroy; the final check requires that neither
        // the late 401s nor the broadcast start any activity, such as the login screen.
        LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("android.intent.action.CART_BROADCAST").putExtra("data", "refresh"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void anotherServerVersionOffersTheDownload() throws Exception {
        // A server version different from the "1.0" set in setUp is what brings up the update
        // dialog.
        server.appVersion = "2.0";
        server.appDownloadUrl = "http://127.0.0.1/new.apk";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version check runs off the main thread, so the test polls until a dialog exists.
        TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暂不更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // The positive button must start an ACTION_VIEW intent whose data is the download URL the
        // server gave.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/new.apk", view.getDataString());

        // With okUpdate on, the next start must show a forced dialog: one positive button, the
        // negative one GONE, and not cancelable.
        server.okUpdate = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polling for a dialog other than the first keeps the earlier dialog from satisfying this
        // wait.
        TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新", forced.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());

        // With the version back to the one in setUp, a new start must open no dialog at all; after
        // the sleep and idle, the latest dialog is still the forced one.
        server.appVersion = "1.0";
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(forced, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(shadows = PickerShadow.class)
    public void settingsMarkTheInputMethodAndOpenItsScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow lets the test set which input methods the system reports as enabled.
        ShadowInputMethodManager imm = shadowOf(main.getSystemService(InputMethodManager.class));
        // Describes the app's own AndroidIME service, which is what the settings tab looks for.
        InputMethodInfo ime = new InputMethodInfo("com.mibelia", "com.mibelia.service.AndroidIME", "ime", null);
        int[] marks = {R.id.iv_start, R.id.iv_switch};
        for (boolean on : new boolean[]{true, false}) {
            // On each pass the IME is both enabled and default, or neither, so the two marks
            // change together.
            imm.setEnabledInputMethodInfoList(on ? Arrays.asList(ime) : Collections.<InputMethodInfo>emptyList());
            Settings.Secure.putString(main.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, on ? ime.getId() : "a.b/.Ime");
            // Switching to tab 0 and back to tab 1 rebuilds the settings tab, so it reads the new
            // input method state.
            show(main, 0);
            show(main, 1);
            for (int mark : marks)
                assertEquals(on ? R.mipmap.icon_choose : R.mipmap.icon_right, res(((ImageView) main.findViewById(mark)).getDrawable()));
        }
        // The start row must open the system's input method settings screen.
        click(main, R.id.rl_start_inputmethod);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        click(main, R.id.rl_switch_inputmethod);
        // The switch row asks for the input method picker, which PickerShadow records.
        assertTrue(PickerShadow.shown);
        click(main, R.id.rl_ling1);
        assertEquals(SettingEncyptionActivity.class.getName(), next(main));
    }

    @Test
    public void encryptionRowShowsItsMarkAloneAndBackFinishes() {
        SettingEncyptionActivity activity = Robolectric.buildActivity(SettingEncyptionActivity.class).setup().get();
        // The third row is chosen; index 2 in marks is its mark.
        click(activity, R.id.rl_enryption3);
        int[] marks = {R.id.iv_enryption1, R.id.iv_enryption2, R.id.iv_enryption3, R.id.iv_enryption4};
        // Only the tapped row's mark is VISIBLE and the other three are GONE.
        for (int i = 0; i < 4; i++)
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, activity.findViewById(marks[i]).getVisibility());
        click(activity, R.id.ll_back);
        assertTrue(activity.isFinishing());
    }

    private static TextView button(Activity main, int row) {
        // Rows are list children, so this finds only rows the ListView has already created; the
        // row is a position among those children.
        return ((ListView) main.findViewById(R.id.lv_task)).getChildAt(row).findViewById(R.id.bt_task_item_button);
    }

    @Test
    public void taskTabSignsInMakesAndClaimsTasksAndLoggedOutOpensLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        // The login happens before the task tab opens, so its first load runs logged in.
        String mobile = TestSupport.login(main);
        show(main, 2);
        // Waits for both the sign-in dialog and the "0/2" progress text, since they come from
        // separate answers.
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null && "今日完成 0/2".equals(text(screen, R.id.tv_text)));
        // The first sign-in of the day reports day 1 and 10 coins.
        assertEquals("恭喜，第1天签到成功，获得10金币！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_sign_in_dialog_text));
        assertEquals("领福利", button(main, 0).getText());
        View income = main.findViewById(R.id.tv_today_income);
        // A down and up pair at (1, 1) acts as a tap on today's income.
        income.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        income.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity()); // logged in, today's income opens nothing
        show(main, 0); // shown again: the second sign-in today (400) shows nothing, checked below
        show(main, 2);

        // The first task row opens a dialog whose text must mention claiming coins 3 times.
        button(main, 0).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_sign_in_dialog_text).contains("领取3次金币"));
        // The second row opens the share dialog, whose copy button stays GONE until the share link
        // arrives.
        button(main, 1).performClick();
        View share = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.GONE, share.findViewById(R.id.bt_dialog_copy).getVisibility());
        TestSupport.until(() -> share.findViewById(R.id.bt_dialog_copy).getVisibility() == View.VISIBLE);
        // The share link is the server's /share path with the logged-in mobile number as its
        // query.
        String url = server.url() + "/share?mobile=" + mobile;
        assertEquals(url, text(share, R.id.tv_sign_in_dialog_text));
        share.findViewById(R.id.bt_dialog_copy).performClick();
        // Copying puts exactly the shown link on the clipboard as the first clip item.
        assertEquals(url, main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // After the share, the second row turns into a claim button; claiming it must mark the row
        // done and raise the check-in count to 1.
        TestSupport.until(() -> "立即领取".equals(button(main, 1).getText().toString()));
        button(main, 1).performClick();
        TestSupport.until(() -> "已完成".equals(button(main, 1).getText().toString()) && "1".equals(text(screen, R.id.tv_checkin_count)));
        // A completed task's button stops taking clicks.
        assertFalse(button(main, 1).isClickable());
        assertEquals("今日完成 1/2", text(screen, R.id.tv_text));
        // After the sign-in and the claimed task, today's income reads 60.
        assertEquals("60", text(screen, R.id.tv_today_income));
        // The first check-in slot shows the received background and the second one the
        // not-yet-received background.
        assertEquals(R.mipmap.icon_have_receive, res(main.findViewById(R.id.rl_check_in1).getBackground()));
        assertEquals(R.mipmap.icon_did_receive, res(main.findViewById(R.id.rl_check_in2).getBackground()));
        // No toast appeared during the whole flow.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowDialog.getShownDialogs().size()); // sign-in, TP00001 and share

        Thread.sleep(500); // the last check-in count comes
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the token and the in-memory key together logs the user out.
        SPUtils.remove(main, "token");
        Constants.SECRET_KEY = "";
        // Leaving the task tab and coming back reloads it in the logged-out state.
        show(main, 0);
        show(main, 2);
        TestSupport.until(() -> "今日完成 0/2".equals(text(screen, R.id.tv_text)));
        // Logged out, the income field shows the login prompt instead of a number.
        assertEquals("点击登录", text(screen, R.id.tv_today_income));
        assertEquals("0", text(screen, R.id.tv_checkin_count));
        assertEquals(R.mipmap.icon_did_receive, res(main.findViewById(R.id.rl_check_in1).getBackground()));
        TestSupport.until(() -> shadowOf(main).peekNextStartedActivity() != null); // the check-in count's 401 opens login
        // Clearing the queue lets next() see only the start caused by the button click below.
        shadowOf(main).clearNextStartedActivities();
        button(main, 0).performClick();
        // Logged out, the first row's button opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), next(main));
    }
}
