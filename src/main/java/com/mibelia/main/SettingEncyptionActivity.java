/*
 * Shows four choice rows and marks one with a check image when tapped, like a radio group; the
 * back row closes the screen. The selection exists only as which image is visible, and nothing in
 * this class stores or returns it.
 */
package com.mibelia.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mibelia.R;

public class SettingEncyptionActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rl_enryption1;
    private RelativeLayout rl_enryption2;
    private RelativeLayout rl_enryption3;
    private RelativeLayout rl_enryption4;
    private ImageView iv_enryption1;
    private ImageView iv_enryption2;
    private ImageView iv_enryption3;
    private ImageView iv_enryption4;
    private LinearLayout ll_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_entyption);
        initView();
    }

    private void initView() {
        this.rl_enryption1 = findViewById(R.id.rl_enryption1);
        this.rl_enryption2 = findViewById(R.id.rl_enryption2);
        this.rl_enryption3 = findViewById(R.id.rl_enryption3);
        this.rl_enryption4 = findViewById(R.id.rl_enryption4);
        this.iv_enryption1 = findViewById(R.id.iv_enryption1);
        this.iv_enryption2 = findViewById(R.id.iv_enryption2);
        this.iv_enryption3 = findViewById(R.id.iv_enryption3);
        this.iv_enryption4 = findViewById(R.id.iv_enryption4);
        this.ll_back = findViewById(R.id.ll_back);
        rl_enryption1.setOnClickListener(this);
        rl_enryption2.setOnClickListener(this);
        rl_enryption3.setOnClickListener(this);
        rl_enryption4.setOnClickListener(this);

        // Back has its own listener, so the activity's onClick only ever receives the four row
        // clicks.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Hiding all four images before showing one keeps at most one visible; tapping row 2 after
        // row 1 leaves only iv_enryption2 showing.
        hideAllImage();
        // An unmatched id would leave all four hidden, but only the four rows are registered with
        // this listener.
        switch (view.getId()) {
            case R.id.rl_enryption1:
                iv_enryption1.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_enryption2:
                iv_enryption2.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_enryption3:
                iv_enryption3.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_enryption4:
                iv_enryption4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden image takes no layout space.
     */
    private void hideAllImage() {
        iv_enryption1.setVisibility(View.GONE);
        iv_enryption2.setVisibility(View.GONE);
        iv_enryption3.setVisibility(View.GONE);
        iv_enryption4.setVisibility(View.GONE);
    }
}
