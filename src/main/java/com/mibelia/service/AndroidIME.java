/*
 * Runs an Android input method whose keyboard data (numbers, pinyin, symbols and emoji) is loaded
 * through JsonUtils each time an input is bound. onCreateInputView inflates one view that holds
 * four keyboard layouts, an emoji panel, a candidate strip and three coin icons, and it must run
 * before anything touches those fields. Each onStartInputView takes the current InputConnection
 * and builds fresh keyboard helper views. All of these helper views report back through the shared
 * onMainViewChenged callback, which commits text, refreshes candidates and counts keystrokes. That
 * count is stored in SPUtils under "inputCounts", capped at 150, and drives the progress bar and
 * coin icons; tapping an eligible coin posts a claim and subtracts 50 on success.
 */
package com.mibelia.service;

import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.ClickListener.OnMainViewChenged;
import com.mibelia.R;
import com.mibelia.utils.DateTimeUtil;
import com.mibelia.utils.EncryptionAndDecryption;
import com.mibelia.utils.HttpManager;
import com.mibelia.utils.JsonUtils;
import com.mibelia.utils.OkHttpClientManager;
import com.mibelia.utils.SPUtils;
import com.mibelia.view.CandidateView;
import com.mibelia.view.HorizontalListView;
import com.mibelia.view.HorizontalListViewAdapter;
import com.mibelia.view.InputViewEmjView;
import com.mibelia.view.InputViewNmbView;
import com.mibelia.view.InputViewQweView;
import com.mibelia.view.InputViewSymView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AndroidIME extends InputMethodService {

    private InputConnection inputConnection;
    private InputViewQweView inputViewQweView;
    private JSONObject jsonObjectNumber, jsonObjectPreView;
    private JSONArray jsonArrayEnglishSymbol;
    private JSONArray jsonArrayChineseSymbol;
    private ImageView iv_share, iv_qiehuan;
    /**
     * Passed as the name argument to every JsonUtils loader in onBindInput.
     */
    private String fileName = "preview";
    private List<String> emojiList;
    private LinearLayout ll_show_option;
    private ImageView iv_hidden;
    private CandidateView candidateView;
    private HorizontalListViewAdapter horizontalListViewAdapter;
    private HorizontalListView horizontalListView;
    private TextView tv_showText;
    /**
     * Backs only the first adapter, because refreshTopList installs a new adapter over each
     * incoming list rather than filling this one.
     */
    private List<String> topListData = new ArrayList<>();
    private LinearLayout ll_input_view;
    private RelativeLayout layout_emj;
    private InputViewEmjView inputViewEmjView;
    private LinearLayout layout_view_success, layout_view_not_login;
    private ProgressBar pb_inputmothed_number;
    private InputViewSymView inputViewSymView;
    private InputViewNmbView inputViewNmbView;
    private LinearLayout layout_qwe;
    private LinearLayout layout_jgg;
    private LinearLayout layout_nmb;
    private LinearLayout layout_sym;

    /**
     * Root of the inflated input view; refreshGoldCoins and the clipboard listener look up
     * children through it, so both need onCreateInputView to have run first.
     */
    private View view;

    @Override
    public void onBindInput() {
        super.onBindInput();
        // Reloaded on every bind; the getters below return these same references.
        jsonObjectNumber = JsonUtils.getJsonNumber(fileName, AndroidIME.this);
        jsonObjectPreView = JsonUtils.getJsonPinyin(fileName, AndroidIME.this);
        jsonArrayEnglishSymbol = JsonUtils.getJsonEnglishSymbol(fileName, AndroidIME.this);
        jsonArrayChineseSymbol = JsonUtils.getJsonChineseSymbol(fileName, AndroidIME.this);
        emojiList = JsonUtils.getEmojiList(fileName, AndroidIME.this);

    }

    @Override
    public View onCreateCandidatesView() {
        candidateView = new CandidateView(AndroidIME.this);

        return candidateView;
    }

    @Override
    public View onCreateInputView() {
        // Inflated without a parent; the service attaches the returned view itself.
        view = getLayoutInflater().inflate(R.layout.input_view, null);
        layout_qwe = view.findViewById(R.id.layout_qwe);
        layout_jgg = view.findViewById(R.id.layout_jgg);
        layout_nmb = view.findViewById(R.id.layout_nmb);
        layout_sym = view.findViewById(R.id.layout_sym);
        ll_input_view = view.findViewById(R.id.ll_input_view);
        layout_emj = view.findViewById(R.id.layout_emj);
        ll_show_option = view.findViewById(R.id.ll_show_option);
        layout_view_success = view.findViewById(R.id.layout_view_success);
        layout_view_not_login = view.findViewById(R.id.layout_view_not_login);
        // This field is declared lower in the class, next to the clipboard manager.
        layout_view_dirypotion = view.findViewById(R.id.layout_view_dirypotion);
        pb_inputmothed_number = view.findViewById(R.id.pb_inputmothed_number);

        horizontalListView = view.findViewById(R.id.lv_showText);
        iv_qiehuan = view.findViewById(R.id.iv_qiehuan);
        tv_showText = view.findViewById(R.id.tv_showText);
        // Starts over the empty topListData until refreshTopList installs a new adapter.
        horizontalListViewAdapter = new HorizontalListViewAdapter(AndroidIME.this, topListData);
        horizontalListView.setAdapter(horizontalListViewAdapter);
        horizontalListView.setOnItemClickListener(onItemClickListener);
        iv_hidden = view.findViewById(R.id.iv_hidden);
        iv_share = view.findViewById(R.id.iv_share);
        iv_hidden.setOnClickListener(onClickListener);
        iv_qiehuan.setOnClickListener(onClickListener);
        iv_share.setOnClickListener(onClickListener);
        layout_view_success.setOnClickListener(onClickListener);
        layout_view_not_login.setOnClickListener(onClickListener);
        layout_view_dirypotion.setOnClickListener(onClickListener);
        view.findViewById(R.id.iv_gold_coins1).setOnClickListener(onClickListener);
        view.findViewById(R.id.iv_gold_coins2).setOnClickListener(onClickListener);
        view.findViewById(R.id.iv_gold_coins3).setOnClickListener(onClickListener);
        registerClipEvents();
        // Draws the progress bar and coin icons from the stored count, 0 when nothing was saved;
        // needs pb_inputmothed_number and view assigned above.
        refreshGoldCoins((int) SPUtils.get(AndroidIME.this, "inputCounts", 0));
        return view;
    }

    /**
     * Each of the four showInputView methods leaves exactly one of layout_qwe, layout_jgg,
     * layout_nmb and layout_sym visible and sets the other three to GONE.
     */
    public void showInputViewNMB() {
        layout_qwe.setVisibility(View.GONE);
        layout_jgg.setVisibility(View.GONE);
        layout_sym.setVisibility(View.GONE);
        layout_nmb.setVisibility(View.VISIBLE);
    }

    public void showInputViewQWE() {
        layout_qwe.setVisibility(View.VISIBLE);
        layout_jgg.setVisibility(View.GONE);
        layout_nmb.setVisibility(View.GONE);
        layout_sym.setVisibility(View.GONE);
    }

    public void showInputViewJGG() {
        layout_qwe.setVisibility(View.GONE);
        layout_jgg.setVisibility(View.VISIBLE);
        layout_nmb.setVisibility(View.GONE);
        layout_sym.setVisibility(View.GONE);
    }

    public void showInputViewSYM() {
        layout_qwe.setVisibility(View.GONE);
        layout_jgg.setVisibility(View.GONE);
        layout_nmb.setVisibility(View.GONE);
        layout_sym.setVisibility(View.VISIBLE);
    }

    /**
     * The emoji panel replaces the whole ll_input_view container rather than one layout;
     * hideInputViewEmj restores it.
     */
    public void showInputViewEmj() {
        ll_input_view.setVisibility(View.GONE);
        layout_emj.setVisibility(View.VISIBLE);
    }

    public void hideInputViewEmj() {
        ll_input_view.setVisibility(View.VISIBLE);
        layout_emj.setVisibility(View.GONE);
    }

    /**
     * The callback below shows and hides this option bar only while iv_qiehuan is visible.
     */
    public void showSmilingFace() {
        ll_show_option.setVisibility(View.VISIBLE);
    }

    public void hideSmilingFace() {
        ll_show_option.setVisibility(View.GONE);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Taken fresh at every input start; commitText and the iv_hidden action use this field, so
        // they depend on this method having run.
        inputConnection = getCurrentInputConnection();
        // New helper views are built on every start, all sharing one callback; onItemClickListener
        // forwards to whichever InputViewQweView was built last.
        inputViewQweView = new InputViewQweView(AndroidIME.this);
        inputViewQweView.setOnMainViewChenged(onMainViewChenged);
        inputViewNmbView = new InputViewNmbView(AndroidIME.this);
        inputViewNmbView.setOnMainViewChenged(onMainViewChenged);
        inputViewSymView = new InputViewSymView(AndroidIME.this);
        inputViewSymView.setOnMainViewChenged(onMainViewChenged);
        inputViewEmjView = new InputViewEmjView(AndroidIME.this);
        inputViewEmjView.setOnMainViewChenged(onMainViewChenged);
        // Each start resets to the qwe layout, whatever was shown before.
        showInputViewQWE();
    }

    public View getInputVIewQWE() {
        return layout_qwe;
    }

    public View getInputVIewJGG() {
        return layout_jgg;
    }

    public View getInputVIewNMB() {
        return layout_nmb;
    }

    public View getInputVIewSYM() {
        return layout_sym;
    }

    public View getInputVIewEMJ() {
        return layout_emj;
    }

    public InputConnection getInputConnection() {
        return inputConnection;
    }

    /**
     * Returns the pinyin data, which is held in jsonObjectPreView.
     */
    public JSONObject getJsonObjectHanzi() {
        return jsonObjectPreView;
    }

    public JSONObject getJsonObjectNumber() {
        return jsonObjectNumber;
    }

    public JSONArray getJsonArrayEnglishSymbol() {
        return jsonArrayEnglishSymbol;
    }

    public JSONArray getJsonArrayChineseSymbol() {
        return jsonArrayChineseSymbol;
    }

    public List<String> getEmojiList() {
        return emojiList;
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_share:
                    // Goes through the callback's commitText, so the message is added to the
                    // per-key character tally like typed text.
                    onMainViewChenged.commitText("示例安全加密输入法，请点击下面链接下载。\nhttp://app.sample-ime.example/dl/index.html");
                    break;
                // The three coins share collectGoldCoins and differ only in threshold; at a count
                // of 120 the first two pass and the third does nothing.
                case R.id.iv_gold_coins1:
                    if ((int) SPUtils.get(AndroidIME.this, "inputCounts", 0) >= 50)
                        collectGoldCoins();
                    break;
                case R.id.iv_gold_coins2:
                    if ((int) SPUtils.get(AndroidIME.this, "inputCounts", 0) >= 100)
                        collectGoldCoins();
                    break;
                case R.id.iv_gold_coins3:
                    if ((int) SPUtils.get(AndroidIME.this, "inputCounts", 0) >= 150)
                        collectGoldCoins();
                    break;
                case R.id.iv_hidden:
                    // Sends the Done action to the editor before hiding the keyboard window.
                    inputConnection.performEditorAction(EditorInfo.IME_ACTION_DONE);
                    hideWindow();
                    break;
                case R.id.iv_qiehuan:
                    showInputViewEmj();
                    break;
                // Each overlay panel hides itself when tapped.
                case R.id.layout_view_dirypotion:
                    layout_view_dirypotion.setVisibility(View.GONE);
                    break;
                case R.id.layout_view_not_login:
                    layout_view_not_login.setVisibility(View.GONE);
                    break;
                case R.id.layout_view_success:
                    layout_view_success.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Claims one 50-keystroke step. An empty token shows the not-logged-in panel, and a count
     * below 50 returns silently. Otherwise it posts amount 20 and level 1, whichever coin was
     * tapped.
     */
    private void collectGoldCoins() {
        String token = (String) SPUtils.get(AndroidIME.this, "token", "");
        if (TextUtils.isEmpty(token)) {
            layout_view_not_login.setVisibility(View.VISIBLE);
            return;
        }
        // Captured before the request; onSuccess subtracts 50 from this value, so 130 becomes 80
        // and only iv_gold_coins1 keeps icon_gold_coins_yan.
        final int inputCounts = (int) SPUtils.get(AndroidIME.this, "inputCounts", 0);
        if (inputCounts < 50)
            return;
        HashMap<String, String> map = new HashMap<>();
        map.put("amount", "20");
        map.put("level", "1");
        OkHttpClientManager.getInstance().postOKHttpJSONs(HttpManager.POST_TYPING_RECEIVE, 1, map, new OkHttpClientManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject, int requestId) {
                SPUtils.put(AndroidIME.this, "inputCounts", inputCounts - 50);
                refreshGoldCoins(inputCounts - 50);
                layout_view_success.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int type, String error) {

            }

            // Shows the not-logged-in panel, the same response as an empty token.
            @Override
            public void onRestart(int type, String error) {
                layout_view_not_login.setVisibility(View.VISIBLE);
            }
        });
    }

    private LinearLayout layout_view_dirypotion;
    private ClipboardManager mClipboardManager;

    /**
     * The bar shows the count within the current 50-step: 73 gives 23, with iv_gold_coins1 on
     * icon_gold_coins_yan and the other two dark. From 150 up the bar is forced full at 50 and all
     * three coins use the yan icon.
     */
    private void refreshGoldCoins(int inputCounts) {

        pb_inputmothed_number.setProgress(inputCounts % 50);
        if (inputCounts >= 0 && inputCounts < 50) {
            ((ImageView) view.findViewById(R.id.iv_gold_coins1)).setImageResource(R.mipmap.icon_gold_coins_dark);
            ((ImageView) view.findViewById(R.id.iv_gold_coins2)).setImageResource(R.mipmap.icon_gold_coins_dark);
            ((ImageView) view.findViewById(R.id.iv_gold_coins3)).setImageResource(R.mipmap.icon_gold_coins_dark);
        } else if (inputCounts >= 50 && inputCounts < 100) {
            ((ImageView) view.findViewById(R.id.iv_gold_coins1)).setImageResource(R.mipmap.icon_gold_coins_yan);
            ((ImageView) view.findViewById(R.id.iv_gold_coins2)).setImageResource(R.mipmap.icon_gold_coins_dark);
            ((ImageView) view.findViewById(R.id.iv_gold_coins3)).setImageResource(R.mipmap.icon_gold_coins_dark);
        } else if (inputCounts >= 100 && inputCounts < 150) {
            ((ImageView) view.findViewById(R.id.iv_gold_coins1)).setImageResource(R.mipmap.icon_gold_coins_yan);
            ((ImageView) view.findViewById(R.id.iv_gold_coins2)).setImageResource(R.mipmap.icon_gold_coins_yan);
            ((ImageView) view.findViewById(R.id.iv_gold_coins3)).setImageResource(R.mipmap.icon_gold_coins_dark);
        } else if (inputCounts >= 150) {
            pb_inputmothed_number.setProgress(50);
            ((ImageView) view.findViewById(R.id.iv_gold_coins1)).setImageResource(R.mipmap.icon_gold_coins_yan);
            ((ImageView) view.findViewById(R.id.iv_gold_coins2)).setImageResource(R.mipmap.icon_gold_coins_yan);
            ((ImageView) view.findViewById(R.id.iv_gold_coins3)).setImageResource(R.mipmap.icon_gold_coins_yan);
        }
    }

    /**
     * Kept in a field so registerClipEvents and onDestroy can unregister the same instance.
     */
    private ClipboardManager.OnPrimaryClipChangedListener mOnPrimaryClipChangedListener;

    // Shows the decrypted text when copied text starts with the encryption marker
    private void registerClipEvents() {
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (mOnPrimaryClipChangedListener != null)
            mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);
        mOnPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // Only the first item is read, and only when a clip with at least one item exists.
                if (mClipboardManager.hasPrimaryClip() && mClipboardManager.getPrimaryClip().getItemCount() > 0) {
                    CharSequence addedText = mClipboardManager.getPrimaryClip().getItemAt(0).getText();
                    // getText is null for clips without text, hence the null test. The strict
                    // length check requires at least one character after the marker. The marker is
                    // then cut off and the rest goes to decryptionStr as a StringBuffer.
                    if (addedText != null && addedText.toString().length() > EncryptionAndDecryption.encryText.length() && addedText.toString().substring(0, EncryptionAndDecryption.encryText.length()).equals(EncryptionAndDecryption.encryText)) {
                        ((TextView) view.findViewById(R.id.tv_deryption_text)).setText(EncryptionAndDecryption.decryptionStr(new StringBuffer(addedText.subSequence(EncryptionAndDecryption.encryText.length(), addedText.length()))));
                        layout_view_dirypotion.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Called from every onCreateInputView: the listener of the view before is removed above,
        // and onDestroy removes the one held in the field.
        mClipboardManager.addPrimaryClipChangedListener(mOnPrimaryClipChangedListener);
    }

    private OnMainViewChenged onMainViewChenged = new OnMainViewChenged() {
        @Override
        public void commitText(String text) {
            // Adds the committed length under the key from DateTimeUtil.getCurrentTime(), so
            // characters accumulate per distinct key value.
            int currentCount = (int) SPUtils.get(AndroidIME.this, DateTimeUtil.getCurrentTime(), 0);
            SPUtils.put(AndroidIME.this, DateTimeUtil.getCurrentTime(), currentCount + text.length());
            // A newCursorPosition of 1 leaves the cursor after the inserted text.
            inputConnection.commitText(text, 1);
        }

        @Override
        public void refreshTopList(List<String> listChe) {
            if (iv_qiehuan.getVisibility() == View.VISIBLE)
                hideSmilingFace();
            // A fresh adapter is built for each update, over the caller's list.
            horizontalListViewAdapter = new HorizontalListViewAdapter(AndroidIME.this, listChe);
            horizontalListView.setAdapter(horizontalListViewAdapter);
        }

        @Override
        public void refreshTopText(String text) {
            tv_showText.setText(text);
        }

        @Override
        public void clickSpace(List<String> topList) {
            // Space commits the first candidate when there is one, so ["你", "尼"] commits "你"; with
            // no candidates it commits a literal space.
            if (topList.size() > 0)
                commitText(topList.get(0));
            else commitText(" ");
        }

        @Override
        public void countGoldCoins() {

            // Increments up to a cap of 150: 149 becomes 150, and 150 stays 150 so the icons
            // remain full.
            int inputCounts = (int) SPUtils.get(AndroidIME.this, "inputCounts", 0);
            if (inputCounts < 150)
                inputCounts = inputCounts + 1;
            refreshGoldCoins(inputCounts);

            // The new value is drawn first, then persisted for the coin taps and the next
            // onCreateInputView.
            SPUtils.put(AndroidIME.this, "inputCounts", inputCounts);
        }

        @Override
        public void showSmilingFace() {
            // The option bar comes back while the emoji toggle button is visible, as refreshTopList hides it.
            if (iv_qiehuan.getVisibility() == View.VISIBLE) {
                AndroidIME.this.showSmilingFace();
            }
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Candidate taps are forwarded by position to the InputViewQweView from the latest
            // onStartInputView.
            inputViewQweView.clickTopList(position);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because onCreateInputView, which registers the listener, may never have run.
        if (mClipboardManager != null && mOnPrimaryClipChangedListener != null)
            mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);
    }
}
