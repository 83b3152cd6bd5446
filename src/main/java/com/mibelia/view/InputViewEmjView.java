/*
 * Emoji panel for the input method. It fills a grid from the IME's emoji list and commits a tapped
 * entry through the OnMainViewChenged callback. The back button asks the IME to hide the panel,
 * and delete removes one whole character before the cursor. The callback must be set with
 * setOnMainViewChenged before any grid tap, because the item listener calls it directly. The
 * static deleteBefore is also called by the number and letter keyboards.
 */
package com.mibelia.view;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mibelia.ClickListener.OnMainViewChenged;
import com.mibelia.R;
import com.mibelia.service.AndroidIME;

import java.util.List;

/**
 * 类描述： 表情键盘
 */
public class InputViewEmjView implements View.OnClickListener {

    private AndroidIME content;
    private View view;
    private InputConnection inputConnection;
    private OnMainViewChenged onMainViewChenged;

    private GridView gv_emoji;
    private List<String> datas;
    private SymbolAdapter symbolAdapter;

    /**
     * The panel view and input connection are read from the IME once, and initView runs only after
     * both are set.
     */
    public InputViewEmjView(AndroidIME content) {
        this.content = content;
        view = content.getInputVIewEMJ();
        inputConnection = content.getInputConnection();
        initView();
    }


    public void initView(){
        view.findViewById(R.id.rl_emoji_back).setOnClickListener(this);
        view.findViewById(R.id.rl_emoji_delete).setOnClickListener(this);

        gv_emoji = view.findViewById(R.id.gv_emoji);

        // The grid's adapter and the item listener use this same list, so a tapped position
        // indexes the entry that is shown.
        datas = content.getEmojiList();

        symbolAdapter = new SymbolAdapter(content, datas);
        gv_emoji.setAdapter(symbolAdapter);
        gv_emoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMainViewChenged.commitText(datas.get(position));
            }
        });
    }

    public void setOnMainViewChenged(OnMainViewChenged onMainViewChenged) {
        this.onMainViewChenged = onMainViewChenged;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_emoji_back:
                content.hideInputViewEmj();
                break;
            case R.id.rl_emoji_delete:
                deleteBefore(inputConnection);
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the character before the cursor: one UTF-16 unit, or both units of a character
     * outside the Basic Multilingual Plane, such as most emoji.
     */
    static void deleteBefore(InputConnection inputConnection) {
        // For example, if "a" and then a two-unit emoji sit before the cursor, the two units read
        // are the emoji's pair. codePointBefore at index 2 reads the whole code point and
        // charCount gives 2, so both units go. With empty or null text, one unit is deleted.
        CharSequence before = inputConnection.getTextBeforeCursor(2, 0);
        int units = TextUtils.isEmpty(before) ? 1 : Character.charCount(Character.codePointBefore(before, before.length()));
        inputConnection.deleteSurroundingText(units, 0);
    }
}
