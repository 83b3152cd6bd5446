/*
 * Number keyboard. The constructor first copies the IME's symbol JSON array into a list, then
 * wires the keys. Digit and dot keys commit their own label text. Return, space and the encryption
 * key share a second listener. The side list commits the tapped symbol. The delete key removes
 * text through a touch callback that calls InputViewEmjView.deleteBefore. Every commit goes
 * through OnMainViewChenged, so setOnMainViewChenged must be called before the first tap.
 */
package com.mibelia.view;

import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.ClickListener.DeleteOnclickListener;
import com.mibelia.ClickListener.OnMainViewChenged;
import com.mibelia.R;
import com.mibelia.service.AndroidIME;
import com.mibelia.utils.EncryptionAndDecryption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 类描述：数字键盘
 */

public class InputViewNmbView {

    /**
     * Kept to call back into the IME for switching keyboards and to pass as the adapter's context.
     */
    private AndroidIME content;
    private View view;
    private InputConnection inputConnection;
    private OnMainViewChenged onMainViewChenged;

    private ListView lv_preview;
    /**
     * Filled once in the constructor and never changed later; the list adapter and the item
     * listener both index into it.
     */
    private List<String> numberLeftListData;    //键盘右边英文符号列表数据
    private ArrayAdapter<String> numberLeftAdapter;

    private RelativeLayout tv_number_shanchu;

    public InputViewNmbView(AndroidIME content) {
        this.content = content;
        view = content.getInputVIewNMB();
        inputConnection = content.getInputConnection();
        // The data must load before initView, because the adapter is built from
        // numberLeftListData.
        initNumberListData();
        initView();
    }

    //初始化键盘右边英文符号数据列表
    private void initNumberListData() {
        try {
            JSONArray jsonArray = content.getJsonArrayEnglishSymbol();
            // The list is created before the loop, so if reading an entry throws, the entries read
            // before it stay in the list.
            numberLeftListData = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                numberLeftListData.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        view.findViewById(R.id.tv_change).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_text_spot).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_text00).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_text11).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_text12).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_text13).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_text21).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_text22).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_text23).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_text31).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_text32).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_text33).setOnClickListener(onClickListener);

        view.findViewById(R.id.rl_fanhui).setOnClickListener(onClickListenerM);
        view.findViewById(R.id.rl_space).setOnClickListener(onClickListenerM);
        view.findViewById(R.id.tv_number_encytion).setOnClickListener(onClickListenerM);

        lv_preview = view.findViewById(R.id.lv_preview);
        // Each row is inflated from R.layout.textview_preview and shows one string from the list,
        // in list order.
        numberLeftAdapter = new ArrayAdapter<>(content, R.layout.textview_preview, numberLeftListData);
        lv_preview.setAdapter(numberLeftAdapter);
        lv_preview.setOnItemClickListener(onItemClickListener);

        tv_number_shanchu = view.findViewById(R.id.tv_number_shanchu);
        tv_number_shanchu.setOnClickListener(onClickListenerM);
        // onClickListenerM has no case for this id, so deletion comes from DeleteOnclickListener,
        // which calls onTouchClick.onDelete.
        tv_number_shanchu.setOnTouchListener(new DeleteOnclickListener(onTouchClick));
    }

    public void setOnMainViewChenged(OnMainViewChenged onMainViewChenged) {
        this.onMainViewChenged = onMainViewChenged;
    }

    /**
     * Shared by all twelve digit and dot keys.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked id is looked up again inside this keyboard's view, and that key's
            // visible text is committed, so each key commits whatever it displays.
            onMainViewChenged.commitText(((TextView) (InputViewNmbView.this.view.findViewById(view.getId()))).getText().toString());   //不要用switch
        }
    };

    private View.OnClickListener onClickListenerM = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ids with no case here, such as the delete key, do nothing on click.
            switch (view.getId()) {
                case R.id.rl_fanhui:
                    // Hands control back to the IME, which shows the letter keyboard.
                    content.showInputViewQWE();
                    break;
                case R.id.rl_space:
                    onMainViewChenged.commitText(" ");

                    break;
                case R.id.tv_number_encytion:
                    // Commits the string that EncryptionAndDecryption.encryption returns for the
                    // current input connection.
                    onMainViewChenged.commitText(EncryptionAndDecryption.encryption(inputConnection));
                    break;
            }
        }
    };
    //英文预览
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The position maps straight into numberLeftListData, because the adapter holds that
            // same list.
            onMainViewChenged.commitText(numberLeftListData.get(position));

        }
    };

    private DeleteOnclickListener.OnTouchClick onTouchClick = new DeleteOnclickListener.OnTouchClick() {
        @Override
        public void onDelete() {
            // Removes one whole character, so an emoji made of two UTF-16 units is deleted in one
            // step.
            InputViewEmjView.deleteBefore(inputConnection);
        }
    };

}
