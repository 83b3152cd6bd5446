/*
 * Fills the symbol keyboard's grid with the stored common symbols followed by the second symbol
 * set, and wires its back and delete keys. The constructor takes the view and input connection
 * from the IME before initView uses them. Tapping a cell sends that cell's string to the
 * OnMainViewChenged listener, so setOnMainViewChenged must be called before the first tap.
 */
package com.mibelia.view;

import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mibelia.ClickListener.DeleteOnclickListener;
import com.mibelia.ClickListener.OnMainViewChenged;
import com.mibelia.R;
import com.mibelia.service.AndroidIME;
import com.mibelia.utils.JsonUtils;
import com.mibelia.utils.SPUtils;

import java.util.List;

/**
 * 类描述：符号键盘，常用符号在前，中文符号在后
 */
public class InputViewSymView {

    private AndroidIME content;
    private View view;
    private InputConnection inputConnection;
    private OnMainViewChenged onMainViewChenged;
    private List<String> datas;

    public InputViewSymView(AndroidIME content) {
        this.content = content;
        view = content.getInputVIewSYM();
        inputConnection = content.getInputConnection();
        initView();
    }

    private void initView() {
        // The stored common symbols come first, so they fill the top of the grid.
        datas = SPUtils.getDataList(content, "commonlyUseds");
        // The adapter gets this same combined list, so a grid position indexes datas directly.
        datas.addAll(JsonUtils.jsonArrayToListString(content.getJsonArrayChineseSymbol()));
        GridView gv_symbol = view.findViewById(R.id.gv_symbol);
        gv_symbol.setAdapter(new SymbolAdapter(content, datas));
        gv_symbol.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMainViewChenged.commitText(datas.get(position));
            }
        });
        view.findViewById(R.id.rl_sym_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.showInputViewQWE();
            }
        });
        // Deletion goes through the input connection fetched when this object was built.
        view.findViewById(R.id.rl_sym_delete).setOnTouchListener(new DeleteOnclickListener(new DeleteOnclickListener.OnTouchClick() {
            @Override
            public void onDelete() {
                InputViewEmjView.deleteBefore(inputConnection);
            }
        }));
    }

    public void setOnMainViewChenged(OnMainViewChenged onMainViewChenged) {
        this.onMainViewChenged = onMainViewChenged;
    }
}
