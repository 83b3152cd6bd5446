package com.mibelia.ClickListener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Deletes once on every release and, while the key is held, keeps deleting on a background thread
 * that stops after the release or a cancel clears isDown.
 */
public class DeleteOnclickListener implements View.OnTouchListener {
    private OnTouchClick onTouchClick;
    private long downTime;

    public DeleteOnclickListener(OnTouchClick onTouchClick) {
        this.onTouchClick = onTouchClick;
    }

    public interface OnTouchClick{
        void onDelete();
    }

    private volatile boolean isDown = false;



    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                downTime = System.currentTimeMillis();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long tt = 100;
                        while (isDown){
                            try {
                                Thread.sleep(tt);
                                // Repeats start only after 800 ms of holding. The pause starts at
                                // 100 ms and drops by 10 ms per repeat until it reaches 20 ms
                                // (100, 90, ... 20).
                                if (System.currentTimeMillis() - downTime > 800){
                                    // This runs on the worker thread, not the UI thread.
                                    onTouchClick.onDelete();
                                    if (tt > 20){
                                        tt -= 10;
                                    }
                                }
                            }catch (InterruptedException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
                break;
            case MotionEvent.ACTION_UP:
                // Fires even after repeats, so a long press always ends with one extra delete.
                onTouchClick.onDelete();
                isDown = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture stops the repeats without the release's extra delete.
                isDown = false;
                break;


        }
        return false;
    }
}
