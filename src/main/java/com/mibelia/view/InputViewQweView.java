/*
 * Letter keyboard with pinyin composing. In lowercase Chinese mode, letters pile up in
 * outPutString. refreshView splits them into syllables, shows the joined pinyin, and calls word(),
 * which runs a Viterbi search on a new thread. The thread posts its candidates to a Handler, which
 * builds topListData: the best phrase first, then the single characters for the first syllable.
 * clickTopList commits a candidate and trims the buffer. Uppercase and English modes commit
 * letters straight away. Delete is also routed through the Handler. outPutString, pinyin,
 * topListData and the two result words are changed only in listeners and the Handler; the worker
 * thread reads only its own input string.
 */
package com.mibelia.view;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelia.ClickListener.DeleteOnclickListener;
import com.mibelia.ClickListener.OnMainViewChenged;
import com.mibelia.R;
import com.mibelia.pinyin.HanziResult;
import com.mibelia.pinyin.PinyinResult;
import com.mibelia.pinyin.py.PinyinTokenizer;
import com.mibelia.pinyin.wd.hmm.HmmResult;
import com.mibelia.pinyin.wd.hmm.ObserveListException;
import com.mibelia.pinyin.wd.hmm.Viterbi;
import com.mibelia.service.AndroidIME;
import com.mibelia.utils.EncryptionAndDecryption;
import com.mibelia.utils.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InputViewQweView {

    private AndroidIME content;
    private InputConnection inputConnection;
    private View view;
    /**
     * Maps a single syllable to a string whose characters each become one candidate.
     */
    private JSONObject jsonObjectHanzi;
    /**
     * While true, letters are committed as shown and the buffer is bypassed. Letters are buffered
     * only when both this and isEnglish are false.
     */
    private boolean isDaxie = false;
    private boolean isEnglish = false;
    private OnMainViewChenged onMainViewChenged;
    private TextView tv_keyboard_zh;
    private ImageView iv_keyboard_daxie;

    /**
     * The last tokenization of outPutString, set by refreshView before word() starts. The Handler
     * reads its first syllable when listing single characters.
     */
    private PinyinResult pinyin;
    /**
     * The first syllable of the current pinyin; clickTopList cuts this many letters from the front
     * of the buffer.
     */
    private String pinyinResultWord;
    /**
     * The best phrase from the last accepted result, or empty when the input had fewer than two
     * syllables. clickTopList uses it to decide whether position 0 is the phrase.
     */
    private String hanziResultWord;
    private String outPutString = "";//中文输出结果

    /**
     * Candidate order: the phrase at index 0 when there is one, then single characters.
     */
    private List<String> topListData = new ArrayList<>();

    public InputViewQweView(AndroidIME content) {
        this.content = content;
        inputConnection = content.getInputConnection();
        view = content.getInputVIewQWE();
        jsonObjectHanzi = content.getJsonObjectHanzi();
        initView();
    }

    private void initView() {
        view.findViewById(R.id.tv_keyboard_q).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_w).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_e).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_r).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_t).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_y).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_u).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_i).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_o).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_p).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_a).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_s).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_d).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_f).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_g).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_h).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_j).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_k).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_l).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_z).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_x).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_c).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_v).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_b).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_n).setOnClickListener(inputQweOnclickListener);
        view.findViewById(R.id.tv_keyboard_m).setOnClickListener(inputQweOnclickListener);

        view.findViewById(R.id.tv_keyboard_daxie).setOnClickListener(onclickListener);
        tv_keyboard_zh = view.findViewById(R.id.tv_keyboard_zh);
        tv_keyboard_zh.setOnClickListener(onclickListener);
        view.findViewById(R.id.tv_keyboard_shanchu_qwe).setOnClickListener(onclickListener);
        view.findViewById(R.id.tv_keyboard_shanchu_qwe).setOnTouchListener(new DeleteOnclickListener(onTouchClick));
        view.findViewById(R.id.tv_keyboard_123).setOnClickListener(onclickListener);
        view.findViewById(R.id.tv_keyboard_sym).setOnClickListener(onclickListener);
        view.findViewById(R.id.tv_keyboard_kg).setOnClickListener(onclickListener);
        view.findViewById(R.id.tv_sendcond).setOnClickListener(onclickListener);

        iv_keyboard_daxie = view.findViewById(R.id.iv_keyboard_daxie);
    }

    public void setOnMainViewChenged(OnMainViewChenged onMainViewChenged) {
        this.onMainViewChenged = onMainViewChenged;
        // Shows the lowercase icon, matching the starting value of isDaxie.
        iv_keyboard_daxie.setBackgroundResource(R.mipmap.icon_daxie1); //初始化大小写为小写

    }

    //大小写切换，中英文切换，顶部预览内容也需要刷新
    private void refreshView() {
        // Cleared first, so both early returns send an empty list.
        topListData.clear();
        if (TextUtils.isEmpty(outPutString)) {
            onMainViewChenged.refreshTopList(topListData);
            onMainViewChenged.refreshTopText("");
            onMainViewChenged.showSmilingFace();
            return;
        }

        //拼音预览
        pinyin = pinyin(outPutString);
        // If the tokenizer finds no syllables, the preview is cleared as it is for an empty
        // buffer.
        if (pinyin.getPinyins().size() == 0) {
            onMainViewChenged.refreshTopList(topListData);
            onMainViewChenged.refreshTopText("");
            onMainViewChenged.showSmilingFace();
            return;
        }
        // The pinyin shows at once; candidates come later, when the worker's message reaches the
        // Handler.
        onMainViewChenged.refreshTopText(pinyin.getPinyin());
        // Starts a search for each keystroke; older results are dropped by the input check in the
        // Handler.
        word(outPutString);
    }


    //点击qwe键
    public View.OnClickListener inputQweOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label is trimmed, so any spacing in the key's text is not committed or buffered.
            String letters = ((TextView) (view.findViewById(v.getId()))).getText().toString().trim();   //不要用switch
            if (isDaxie) {  //大写
                onMainViewChenged.commitText(letters);
            } else if (!isEnglish) {    //小写
                // For example, typing n and then i makes the buffer "ni", which refreshView then
                // tokenizes.
                outPutString = outPutString + letters.toLowerCase();
                refreshView();
            } else {
                onMainViewChenged.commitText(letters.toLowerCase());   //小写且英文
            }
            // Called for every letter key, whatever the mode.
            onMainViewChenged.countGoldCoins();     //点击统计
        }
    };

    //点击其他按钮
    public View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_keyboard_daxie:      //大小写切换
                    isDaxie = !isDaxie;
                    if (isDaxie) {
                        iv_keyboard_daxie.setBackgroundResource(R.mipmap.icon_daxie2);
                    } else {
                        iv_keyboard_daxie.setBackgroundResource(R.mipmap.icon_daxie1);
                    }
                    // Changing case discards the letters still being composed, without committing
                    // them.
                    outPutString = "";
                    refreshView();
                    break;
                case R.id.tv_keyboard_zh:         //中英文切换
                    isEnglish = !isEnglish;
                    if (isEnglish) {
                        tv_keyboard_zh.setText("英");
                    } else {
                        tv_keyboard_zh.setText("中");
                    }
                    // Changing language also discards the uncommitted letters.
                    outPutString = "";
                    refreshView();
                    break;
                case R.id.tv_keyboard_123:        //数字键盘
                    content.showInputViewNMB();
                    break;
                case R.id.tv_keyboard_sym:        //符号键盘
                    content.showInputViewSYM();
                    break;
                case R.id.tv_keyboard_kg:         //空格
                    // The callback gets the current candidate list and decides what to commit; the
                    // buffer is emptied afterwards.
                    onMainViewChenged.clickSpace(topListData);
                    outPutString = "";
                    refreshView();
                    onMainViewChenged.countGoldCoins();
                    break;
                case R.id.tv_sendcond:          //加密发送
                    onMainViewChenged.commitText(EncryptionAndDecryption.encryption(inputConnection));
                    break;
            }
        }
    };

    /**
     * Removes apostrophes, tokenizes with the shared MyApplication.TOKENIZER and joins the
     * syllables with apostrophes. For example, if "nihao" splits into "ni" and "hao", the text is
     * "ni'hao". With no syllables the builder stays empty and the trailing-apostrophe removal is
     * skipped.
     */
    public static PinyinResult pinyin(String inputWord) {
        inputWord = inputWord.replaceAll("'", "").trim();
        String[] outStrings = MyApplication.TOKENIZER.tokenize(inputWord);
        StringBuilder pinyin = new StringBuilder();
        if (outStrings.length > 0) {
            for (String outString : outStrings) {
                pinyin.append(outString).append("'");
            }
            pinyin.deleteCharAt(pinyin.length() - 1);
        }
        PinyinResult pinyinResult = new PinyinResult();
        pinyinResult.setPinyin(pinyin.toString());
        pinyinResult.setPinyins(Arrays.asList(outStrings));
        return pinyinResult;
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that built this
     * object. Results from the worker thread are applied there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Only a result for the buffer now composed is listed, and it replaces the
                    // list, so results of earlier keys are dropped.
                    if (!outPutString.equals(msg.getData().getString("input"))) {
                        break;
                    }
                    topListData.clear();
                    HanziResult hanziResult = (HanziResult) msg.obj;
                    hanziResultWord = hanziResult.getWord();
                    if (!TextUtils.isEmpty(hanziResultWord)) {
                        topListData.add(hanziResultWord);
                    }
                    // word() is only called when pinyin has at least one syllable, and the check
                    // above ties this message to the current buffer.
                    pinyinResultWord = pinyin.getPinyins().get(0);
                    String literal = null;
                    try {
                        // getString throws when the syllable is not a key; literal then stays null
                        // and no single characters are added.
                        literal = jsonObjectHanzi.getString(pinyinResultWord);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(literal)) {
                        // Each character becomes its own candidate; for example, a three-character
                        // string adds three entries after the phrase.
                        for (int i = 0; i < literal.length(); i++) {
                            topListData.add(literal.substring(i, i + 1));
                        }
                    }
                    onMainViewChenged.refreshTopList(topListData);
                    break;
                case 2:
                    // With an empty buffer the text before the cursor is deleted; otherwise the
                    // last letter is dropped, so "nih" becomes "ni", and refreshView searches
                    // again.
                    if (TextUtils.isEmpty(outPutString)) {
                        InputViewEmjView.deleteBefore(inputConnection);
                    } else {
                        outPutString = outPutString.substring(0, outPutString.length() - 1);
                    }
                    refreshView();
                    break;
            }
        }
    };

    private DeleteOnclickListener.OnTouchClick onTouchClick = new DeleteOnclickListener.OnTouchClick() {
        @Override
        public void onDelete() {
            // Posting the delete puts the buffer change on the Handler's thread, in order with the
            // search results.
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = " ";
            handler.sendMessage(msg);
        }
    };

    /**
     * Runs on a new thread for each call. Every path that posts tags the message with this input,
     * so the Handler can tell whether it is current.
     */
    public void word(final String input) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HanziResult hanziResult = new HanziResult();
                // A new tokenizer is made here rather than using the shared one that pinyin()
                // uses.
                PinyinTokenizer tokenizer = new PinyinTokenizer();
                String[] pys = tokenizer.tokenize(input);
                // With fewer than two syllables, such as "ni", an empty phrase is posted, so the
                // Handler lists only the single characters.
                if (pys.length < 2) {
                    List<String> listData = new ArrayList<>();
                    hanziResult.setWord("");
                    hanziResult.setWords(listData);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = hanziResult;
                    msg.getData().putString("input", input);
                    handler.sendMessage(msg);
                    return;
                }
                HmmResult hmmResult = null;
                try {
                    hmmResult = MyApplication.PTW.viterbi(pys);
                    // A null result posts nothing, so the list from the previous key stays on
                    // screen.
                    if (hmmResult == null) {
                        return;
                    }
                } catch (ObserveListException e) {
                    e.printStackTrace();
                }

                List<String> result = new ArrayList<String>();

                Map<Double, String> resultMap = new HashMap<Double, String>();

                if (hmmResult != null && hmmResult.states != null) {
                    // For each state in the last column, the best path back to the start is
                    // traced, and its state names are joined into one phrase.
                    for (int i = 0; i < hmmResult.states[pys.length - 1].length; i++) {
                        StringBuilder out = new StringBuilder();
                        int[] tmp = Viterbi.getStatePath(hmmResult.states, hmmResult.psai, pys.length - 1, pys.length, i);
                        for (int j : tmp) {
                            out.append(MyApplication.PTW.getStateBank().get(j).getName());
                        }
                        // The phrase is keyed by its final delta score; two paths with the same
                        // score keep only the one put last.
                        resultMap.put(hmmResult.delta[pys.length - 1][i], out.toString());
                    }

                    List<Double> key = new ArrayList<Double>(resultMap.keySet());
                    // Sorted ascending and then reversed, so the highest-scoring phrase comes
                    // first.
                    Collections.sort(key);
                    Collections.reverse(key);
                    for (double i : key) {
                        result.add(resultMap.get(i));
                    }
                }
                hanziResult.setWords(result);
                String word0 = "";
                if (result.size() > 0) {
                    word0 = result.get(0);
                }
                hanziResult.setWord(word0);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = hanziResult;
                msg.getData().putString("input", input);
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    public void clickTopList(int position) {
        if (topListData.size() == 0) {
            return;
        }
        // Position 0 is the phrase when one exists, and it covers the whole buffer, so the buffer
        // is emptied.
        if (position == 0 && !TextUtils.isEmpty(hanziResultWord)) {
            outPutString = "";
        } else {
            // A single character covers only the first syllable, so its letters are cut from the
            // front of the buffer. For example, with "nihao" and first syllable "ni", "hao" is
            // left to compose. This relies on the buffer still starting with pinyinResultWord.
            outPutString = outPutString.substring(pinyinResultWord.length(), outPutString.length());
        }
        // The commit comes after the buffer is trimmed. refreshView then searches the rest: after
        // "ni" from "nihao", it searches "hao".
        onMainViewChenged.commitText(topListData.get(position));
        refreshView();
    }


}
