/*
 * Runs the AndroidIME service against a real EditText, so every commit shows up as that EditText's
 * text. setUp waits until the model has loaded, builds a plain activity holding the EditText, then
 * binds the service, creates its input view and starts input with the EditText's InputConnection.
 * Keys are tapped through their resource ids, which are found by name. Candidate results arrive
 * asynchronously, so refreshed waits until the candidate bar has a new adapter. Tests that depend
 * on timing sleep and then idle the main looper so posted work runs. Some tests log in through
 * TestSupport and then check the server's state.
 */
package com.mibelia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibelia.R;
import com.mibelia.TestSupport;
import com.mibelia.utils.DateTimeUtil;
import com.mibelia.utils.HttpManager;
import com.mibelia.utils.JsonUtils;
import com.mibelia.utils.SPUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** AndroidIME driven as Android drives it, its keys tapped, an EditText standing for the editor. */
@RunWith(RobolectricTestRunner.class)
public class AndroidIMETest {
    private AndroidIME ime;
    private View view;
    private EditText edit;
    /**
     * The candidate bar, lv_showText; its adapter holds String candidates.
     */
    private AdapterView<?> bar;

    @Before
    public void setUp() throws Exception {
        // MyApplication loads the model on a thread of its own and logs when it is done.
        TestSupport.until(() -> !ShadowLog.getLogsForTag("jj").isEmpty());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        edit = new EditText(activity);
        activity.setContentView(edit);
        EditorInfo info = new EditorInfo();
        InputConnection ic = edit.onCreateInputConnection(info);
        // Only create is run on the service; the steps below stand in for the system binding and
        // starting input.
        ime = Robolectric.buildService(AndroidIME.class).create().get();
        ime.onBindInput();
        view = ime.onCreateInputView();
        // startInput must come before onStartInputView so the IME already has the EditText's
        // connection when its view starts.
        ime.onCreateInputMethodInterface().startInput(ic, info);
        ime.onStartInputView(info, false);
        bar = view.findViewById(R.id.lv_showText);
    }

    private void tap(int id) {
        view.findViewById(id).performClick();
    }

    private void tapKeys(String letters) {
        // Letter keys are named tv_keyboard_ followed by the letter, so their ids are looked up by
        // name.
        for (char c : letters.toCharArray())
            tap(ime.getResources().getIdentifier("tv_keyboard_" + c, "id", ime.getPackageName()));
    }

    /** Runs the action, then the main looper until the candidate bar is refreshed. */
    private void refreshed(Runnable action) throws Exception {
        // The wait holds only if the IME installs a new adapter object for each refresh; a key
        // that changes nothing would never end this wait.
        Object before = bar.getAdapter();
        action.run();
        TestSupport.until(() -> bar.getAdapter() != before);
    }

    private void compose(String letters) throws Exception {
        // One refresh per letter lets each keystroke's candidates arrive before the next letter is
        // typed.
        for (char c : letters.toCharArray())
            refreshed(() -> tapKeys("" + c));
    }

    private List<String> candidates() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < bar.getAdapter().getCount(); i++)
            list.add((String) bar.getAdapter().getItem(i));
        return list;
    }

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; y is fixed at 1 and x is the only
        // position that varies.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 1, 0));
    }

    private void press(int id) {
        // Some keys, such as delete, respond to touch events rather than clicks, so these send a
        // down and an up.
        touch(view.findViewById(id), MotionEvent.ACTION_DOWN, 1);
        touch(view.findViewById(id), MotionEvent.ACTION_UP, 1);
    }

    private String text() {
        return edit.getText().toString();
    }

    private String shown(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return view.findViewById(id).getVisibility();
    }

    private static int resource(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private int coin1() {
        return resource(((ImageView) view.findViewById(R.id.iv_gold_coins1)).getDrawable());
    }

    @Test
    public void pinyinShowsPhraseThenHanziAndCommitsTheTappedOne() throws Exception {
        // A lone initial lists single characters only.
        compose("n");
        assertEquals(Arrays.asList("你", "那", "年", "能", "呢", "哪", "女", "难"), candidates());
        compose("ihao");
        // The composing text shows the syllables joined with an apostrophe.
        assertEquals("ni'hao", shown(R.id.tv_showText));
        // Once "nihao" is complete, the phrase comes first, followed by the single characters for
        // "ni".
        assertEquals(Arrays.asList("你好", "你", "尼", "泥", "拟", "逆", "妮", "匿", "腻"), candidates());
        // The option row is hidden while composing and comes back after a commit.
        assertEquals(View.GONE, visibility(R.id.ll_show_option));
        refreshed(() -> tapCandidate(0));
        assertEquals("你好", text());
        assertEquals(View.VISIBLE, visibility(R.id.ll_show_option));

        // A second tap 150 ms after the first, at about the same place, is a tap too.
        compose("xiexie");
        // Each tap commits a candidate for the start of the buffer; the rebuilt list again puts
        // the wanted candidate at position 4.
        refreshed(() -> tapCandidate(4));
        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        refreshed(() -> tapCandidate(4));
        assertEquals("你好谢胁", text());

        compose("nihao");
        // The nine candidates overflow the bar: a drag to the left brings the last one into it.
        layOut();
        // At a width of 320 px, the ninth candidate ends past the right edge of the bar.
        assertTrue(bar.getChildAt(8).getRight() > bar.getWidth());
        // Dragging from x 300 to 0 scrolls the bar left, so after a new layout the ninth candidate
        // fits.
        touch(bar, MotionEvent.ACTION_DOWN, 300);
        touch(bar, MotionEvent.ACTION_MOVE, 200);
        touch(bar, MotionEvent.ACTION_MOVE, 0);
        touch(bar, MotionEvent.ACTION_UP, 0);
        layOut();
        assertTrue(bar.getChildAt(8).getRight() <= bar.getWidth());
        refreshed(() -> tapCandidate(8));
        assertEquals("你好谢胁腻", text());
        // Committing the character for "ni" leaves "hao" as the composing text.
        assertEquals("hao", shown(R.id.tv_showText));
    }

    private void layOut() {
        // The width is exactly 320 and a height spec of 0 means UNSPECIFIED, so the view picks its
        // own height.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, 320, view.getMeasuredHeight());
    }

    private void tapCandidate(int position) {
        layOut();
        // Layout runs first so the child's bounds are real; the tap lands at its horizontal
        // center.
        View child = bar.getChildAt(position);
        touch(bar, MotionEvent.ACTION_DOWN, (child.getLeft() + child.getRight()) / 2f);
        touch(bar, MotionEvent.ACTION_UP, (child.getLeft() + child.getRight()) / 2f);
    }

    @Test
    public void keysTypedBeforeTheirResultsComeListOnlyTheLastBuffersCandidates() throws Exception {
        tapKeys("ni");
        tap(R.id.tv_keyboard_kg);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The space is tapped before any result has come back, so it commits a plain space, and
        // the late results for "ni" do not fill the bar.
        assertEquals(" ", text());
        assertEquals(0, bar.getAdapter().getCount());

        refreshed(() -> tapKeys("nihao"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After the sleep, the bar lists only the candidates for the last buffer, "nihao".
        assertEquals(Arrays.asList("你好", "你", "尼", "泥", "拟", "逆", "妮", "匿", "腻"), candidates());
    }

    @Test
    public void spaceCommitsTheFirstCandidateOrASpaceAndEachCommitCountsForToday() throws Exception {
        edit.setText("ab");
        // The cursor sits between "a" and "b", so the commits are inserted there.
        edit.setSelection(1);
        compose("nihao");
        // The first space commits the top candidate and refreshes the bar; the second, with
        // nothing composing, commits a space.
        refreshed(() -> tap(R.id.tv_keyboard_kg));
        tap(R.id.tv_keyboard_kg);
        assertEquals("a你好 b", text());
        // The count is stored under today's date, DateTimeUtil.getCurrentTime(), and reaches 3
        // after these commits.
        assertEquals(3, SPUtils.get(ime, DateTimeUtil.getCurrentTime(), 0));
    }

    @Test
    public void deleteDropsALetterOrDeletesBeforeTheCursorAndRepeatsWhileHeld() throws Exception {
        edit.setText("abcdefghij");
        edit.setSelection(10);
        compose("ni");
        // While letters are composing, delete removes them one by one: "ni" becomes "n" and then
        // "".
        refreshed(() -> press(R.id.tv_keyboard_shanchu_qwe));
        assertEquals("n", shown(R.id.tv_showText));
        refreshed(() -> press(R.id.tv_keyboard_shanchu_qwe));
        assertEquals("", shown(R.id.tv_showText));
        refreshed(() -> press(R.id.tv_keyboard_shanchu_qwe));
        // With nothing composing, delete removes the character before the cursor, the last one
        // here.
        assertEquals("abcdefghi", text());

        View key = view.findViewById(R.id.tv_keyboard_shanchu_qwe);
        touch(key, MotionEvent.ACTION_DOWN, 1);
        // Holding for 1.5 s keeps repeating the delete; from nine characters, at least three more
        // must go.
        Thread.sleep(1500);
        touch(key, MotionEvent.ACTION_UP, 1);
        TestSupport.until(() -> text().length() < 7);

        // A cancelled press ends the repeats too.
        Thread.sleep(200);
        // Idling first lets any repeat still pending run before the text is reset.
        shadowOf(Looper.getMainLooper()).idle();
        edit.setText("abc");
        edit.setSelection(3);
        touch(key, MotionEvent.ACTION_DOWN, 1);
        touch(key, MotionEvent.ACTION_CANCEL, 1);
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // A down followed by a cancel deletes nothing, either at once or in the 1.2 s after.
        assertEquals("abc", text());
    }

    @Test
    public void shiftCommitsCapitalsAndEnglishCommitsLowercase() throws Exception {
        tap(R.id.tv_keyboard_daxie);
        // Shift on shows the second shift icon, and the letter tapped next is committed as a
        // capital.
        assertEquals(R.mipmap.icon_daxie2, resource(view.findViewById(R.id.iv_keyboard_daxie).getBackground()));
        tapKeys("a");
        tap(R.id.tv_keyboard_daxie);
        assertEquals(R.mipmap.icon_daxie1, resource(view.findViewById(R.id.iv_keyboard_daxie).getBackground()));
        tap(R.id.tv_keyboard_zh);
        // The mode key's label switches to the English label, and English letters are committed
        // lowercase.
        assertEquals("英", shown(R.id.tv_keyboard_zh));
        tapKeys("bc");
        assertEquals("Abc", text());
        tap(R.id.tv_keyboard_zh);
        assertEquals("中", shown(R.id.tv_keyboard_zh));
    }

    @Test
    public void numberPadCommitsDigitsAndSideSymbols() throws Exception {
        tap(R.id.tv_keyboard_123);
        assertEquals(View.VISIBLE, visibility(R.id.layout_nmb));
        // The keys commit 1, 6, 9, 0, "." and a space, in that order.
        for (int id : new int[]{R.id.tv_text11, R.id.tv_text23, R.id.tv_text33, R.id.tv_text00, R.id.tv_text_spot, R.id.rl_space})
            tap(id);
        AdapterView<?> side = view.findViewById(R.id.lv_preview);
        // Item 4 of the side list commits "@".
        side.performItemClick(null, 4, 4);
        assertEquals("1690. @", text());
        // The pad's delete removes the last character only.
        press(R.id.tv_number_shanchu);
        assertEquals("1690. ", text());
        tap(R.id.rl_fanhui);
        assertEquals(View.VISIBLE, visibility(R.id.layout_qwe));
    }

    @Test
    public void symbolsListTheCommonlyUsedThenTheChineseOnes() throws Exception {
        tap(R.id.tv_keyboard_sym);
        assertEquals(View.VISIBLE, visibility(R.id.layout_sym));
        AdapterView<?> grid = view.findViewById(R.id.gv_symbol);
        // MyApplication stores 29 commonly used symbols; the Chinese ones of preview follow.
        assertEquals(29 + 21, grid.getCount());
        // Item 0 is the first commonly used symbol and item 29 the first Chinese one.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 29, 29);
        assertEquals("＃，", text());
        // The symbol delete removes only the last character.
        press(R.id.rl_sym_delete);
        assertEquals("＃", text());
        tap(R.id.rl_sym_back);
        assertEquals(View.VISIBLE, visibility(R.id.layout_qwe));
        // Tables come from the file named: once preview is read, another name does not get it.
        assertNull(JsonUtils.getJsonObj("none", ime));
    }

    @Test
    public void emojiGridCommitsAndDeletesAnEmoji() throws Exception {
        edit.setText("ab");
        edit.setSelection(2);
        // Opens the emoji grid; each item click commits one emoji, which is a surrogate pair in
        // Java.
        tap(R.id.iv_qiehuan);
        assertEquals(View.VISIBLE, visibility(R.id.layout_emj));
        AdapterView<?> grid = view.findViewById(R.id.gv_emoji);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        assertEquals("ab\uD83D\uDE00\uD83D\uDE00", text());
        // The emoji delete removes a whole surrogate pair, not half of one.
        tap(R.id.rl_emoji_delete);
        assertEquals("ab\uD83D\uDE00", text());
        tap(R.id.rl_emoji_back);
        // Back from the emoji grid shows the whole input view.
        assertEquals(View.VISIBLE, visibility(R.id.ll_input_view));
        // The letter keyboard's delete takes a whole emoji too, and the emoji delete a letter alone.
        refreshed(() -> press(R.id.tv_keyboard_shanchu_qwe));
        assertEquals("ab", text());
        tap(R.id.iv_qiehuan);
        tap(R.id.rl_emoji_delete);
        assertEquals("a", text());
    }

    @Test
    public void encryptSendReplacesTheTextAndTheSameKeyGivesItBack() throws Exception {
        // English mode commits letters directly, building "ab c" in the editor.
        tap(R.id.tv_keyboard_zh);
        tapKeys("ab");
        tap(R.id.tv_keyboard_kg);
        tapKeys("c");
        // The cursor moves to 1, yet the send still replaces the entire text with its encrypted
        // form.
        edit.setSelection(1);
        tap(R.id.tv_sendcond);
        assertEquals("[!#DWX]{|\u261F}", text());
        tap(R.id.tv_keyboard_123);
        // The number pad's encryption key, using the same key, turns the text back into "ab c".
        tap(R.id.tv_number_encytion);
        assertEquals("ab c", text());
    }

    @Test
    public void copiedEncryptedTextShowsItsPlainTextUntilTapped() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) ime.getSystemService(Context.CLIPBOARD_SERVICE);
        // Text without the leading bracketed marker does not open the panel.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "{|\u261F}"));
        assertEquals(View.GONE, visibility(R.id.layout_view_dirypotion));
        // With the marker, the panel opens and shows the decrypted text; tapping the panel hides
        // it.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "[!#DWX]{|\u261F}"));
        assertEquals(View.VISIBLE, visibility(R.id.layout_view_dirypotion));
        assertEquals("ab c", shown(R.id.tv_deryption_text));
        tap(R.id.layout_view_dirypotion);
        assertEquals(View.GONE, visibility(R.id.layout_view_dirypotion));
    }

    @Test
    public void fiftyKeysLightACoinThatCreditsTheServerOnceLoggedIn() throws Exception {
        ProgressBar progress = view.findViewById(R.id.pb_inputmothed_number);
        // English mode makes each "a" a single direct commit, so every tap counts as one key.
        tap(R.id.tv_keyboard_zh);
        for (int i = 0; i < 49; i++)
            tapKeys("a");
        // 49 keys fill the progress bar to 49 while the coin stays dark.
        assertEquals(49, progress.getProgress());
        assertEquals(R.mipmap.icon_gold_coins_dark, coin1());
        // The space is key 50: the coin lights and the count restarts, so the next "a" leaves the
        // progress at 1.
        tap(R.id.tv_keyboard_kg);
        tapKeys("a");
        assertEquals(R.mipmap.icon_gold_coins_yan, coin1());
        assertEquals(1, progress.getProgress());

        // Logged out, tapping the lit coin shows the not-logged-in panel instead of crediting
        // anything.
        tap(R.id.iv_gold_coins1);
        assertEquals(View.VISIBLE, visibility(R.id.layout_view_not_login));
        TestSupport.login(ime);
        // Logged in, the tap is sent to the server; after the success panel, the stored
        // inputCounts is 1, the coin is dark again and the server balance reads 20.
        tap(R.id.iv_gold_coins1);
        TestSupport.until(() -> visibility(R.id.layout_view_success) == View.VISIBLE);
        assertEquals(1, SPUtils.get(ime, "inputCounts", 0));
        assertEquals(R.mipmap.icon_gold_coins_dark, coin1());
        assertEquals(20, TestSupport.call(false, HttpManager.GET_USER_CENTER_INDEX).getInt("balance"));
    }

    @Test
    public void shareCommitsItsTextAndHideEndsTheEditorAndHidesTheWindow() throws Exception {
        tap(R.id.iv_share);
        // The share button commits a fixed invitation text with a download link into the editor.
        assertEquals("示例安全加密输入法，请点击下面链接下载。\nhttp://app.sample-ime.example/dl/index.html", text());
        final int[] action = new int[1];
        // Records the editor action id; the listener returns true only for ids greater than 0.
        edit.setOnEditorActionListener((v, actionId, event) -> (action[0] = actionId) > 0);
        // The system has shown the keyboard's window.
        ReflectionHelpers.setField(ime, "mDecorViewVisible", true);
        // Hide must send IME_ACTION_DONE to the editor and leave the input view hidden.
        tap(R.id.iv_hidden);
        assertEquals(EditorInfo.IME_ACTION_DONE, action[0]);
        assertFalse(ime.isInputViewShown());
    }
}
