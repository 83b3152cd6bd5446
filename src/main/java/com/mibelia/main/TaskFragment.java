/*
 * Drives a daily task screen made of an automatic sign-in, a task list with a completed count, and
 * a seven-slot check-in strip. initView calls signIn and then getData, and so does each return to
 * visible through onHiddenChanged; the two requests run independently. getData fills the income
 * label and the adapter, then chains getCheckInCount, whose day count drives refreshData for the
 * seven slots. Without a stored token the screen shows a logged-out state whose income label opens
 * login. Most callbacks first check getActivity() and drop a response that arrives after the
 * fragment has lost its activity.
 */
package com.mibelia.main;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.R;
import com.mibelia.adapter.TaskAdapter;
import com.mibelia.bean.CheckInCountBean;
import com.mibelia.bean.SignInBean;
import com.mibelia.bean.TaskBean;
import com.mibelia.utils.BaseFragment;
import com.mibelia.utils.Constants;
import com.mibelia.utils.HttpManager;
import com.mibelia.utils.OkHttpClientManager;
import com.mibelia.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TaskFragment extends BaseFragment {

    private TextView tv_today_income;
    private TextView tv_today;
    private RelativeLayout rl_check_in1;
    private RelativeLayout rl_check_in2;
    private RelativeLayout rl_check_in3;
    private RelativeLayout rl_check_in4;
    private RelativeLayout rl_check_in5;
    private RelativeLayout rl_check_in6;
    private RelativeLayout rl_check_in7;
    private TextView tv_checkin_count;
    private ListView lv_task;
    /**
     * Handed to TaskAdapter at creation; getData passes each new task list to the adapter's own
     * notifyDataSetChanged instead of changing this list.
     */
    private List<TaskBean.TasksBean> datas;
    private TaskAdapter taskAdapter;
    private TextView tv_text;

    @Override
    protected void initView() {
        this.tv_today_income = baseView.findViewById(R.id.tv_today_income);
        this.tv_today = baseView.findViewById(R.id.tv_today);
        this.rl_check_in1 = baseView.findViewById(R.id.rl_check_in1);
        this.rl_check_in2 = baseView.findViewById(R.id.rl_check_in2);
        this.rl_check_in3 = baseView.findViewById(R.id.rl_check_in3);
        this.rl_check_in4 = baseView.findViewById(R.id.rl_check_in4);
        this.rl_check_in5 = baseView.findViewById(R.id.rl_check_in5);
        this.rl_check_in6 = baseView.findViewById(R.id.rl_check_in6);
        this.rl_check_in7 = baseView.findViewById(R.id.rl_check_in7);
        this.tv_checkin_count = baseView.findViewById(R.id.tv_checkin_count);
        this.lv_task = baseView.findViewById(R.id.lv_task);
        this.tv_text = baseView.findViewById(R.id.tv_text);

        this.datas = new ArrayList<>();
        // The adapter's RefreshListData callback reruns getData, so the adapter can trigger a full
        // reload of the tasks and the check-in count.
        taskAdapter = new TaskAdapter(datas, getActivity(), new TaskAdapter.RefreshListData() {
            @Override
            public void refreshData() {
                getData();
            }
        });
        lv_task.setAdapter(taskAdapter);

        // Clickable only while logged out, because signIn turns clickability on without a token
        // and off with one.
        tv_today_income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        signIn();
        getData();
    }

    /**
     * Called on fragment show/hide; becoming visible again repeats the sign-in attempt and the
     * reload, while hiding does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            signIn();
            getData();
        }
    }

    private void signIn() {

        String token = (String) SPUtils.get(getActivity(), "token", "");
        // Without a token no request is sent; the label, the count and the seven slots are reset
        // to the logged-out state.
        if (TextUtils.isEmpty(token)) {
            tv_today.setVisibility(View.INVISIBLE);
            tv_today_income.setClickable(true);
            tv_today_income.setText("点击登录");
            tv_checkin_count.setText("0");
            // refreshData(0) is the only path that resets all seven slots to icon_did_receive.
            refreshData(0);
            return;
        }

        tv_today_income.setClickable(false);
        tv_today.setVisibility(View.VISIBLE);

        // The token is copied into the static Constants.SECRET_KEY before posting, where other
        // code can read it.
        Constants.SECRET_KEY = token;
        HashMap<String, String> hashMap = new HashMap<>();
        // The sign-in is posted with an empty map; no per-user value is added to the body here.
        OkHttpClientManager.getInstance().postOKHttpJSONs(HttpManager.POST_SIGN_IN, 1,
                hashMap, new OkHttpClientManager.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json, int reqFlag) {
                        // An answer that comes after the tab was left finds no activity, and is
                        // dropped.
                        if (getActivity() == null) return;
                        SignInBean bean = gson.fromJson(json.toString(), SignInBean.class);
                        showSignInSuceeseDialog(bean.getDayCount(), bean.getAmount());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (getActivity() == null) return;
                        // A 400 answer ends silently with no toast; every other failure code
                        // toasts msg as given, without the fallback text the other requests use.
                        if (code == 400) {
                            return;
                        }
                        showToast(msg);
                    }

                    @Override
                    public void onRestart(int code, String msg) {
                        if (getActivity() == null) return;
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });
    }

    private void showSignInSuceeseDialog(int dayCount, int amount) {
        // Built on the fragment's activity, so it is only called from the sign-in success callback
        // after that callback's null check.
        final Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sign_in, null);
        TextView tv_sign_in_dialog_text = view.findViewById(R.id.tv_sign_in_dialog_text);
        // With dayCount 3 and amount 10 this reads 恭喜，第3天签到成功，获得10金币！.
        tv_sign_in_dialog_text.setText("恭喜，第" + dayCount + "天签到成功，获得" + amount + "金币！");
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        // The width is changed after show(); on a display 1080 pixels wide it becomes (int)(1080 *
        // 0.8) = 864, and the height keeps its existing value.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8); //宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);     //设置生效
    }

    private void getData() {
        OkHttpClientManager.getInstance().getOkhttp(HttpManager.GET_TASK_LIST, 1, null,
                new OkHttpClientManager.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json, int reqFlag) {
                        if (getActivity() == null) return;
                        TaskBean taskBean = gson.fromJson(json.toString(), TaskBean.class);
                        // The token is read again because signIn and this request run separately;
                        // a logged-out user sees the login label instead of the server's today
                        // amount.
                        String token = (String) SPUtils.get(getActivity(), "token", "");
                        if (TextUtils.isEmpty(token)) {
                            tv_today_income.setText("点击登录");
                        } else {
                            tv_today_income.setText(taskBean.getTodayAmount() + "");
                        }
                        // This is the adapter's own overload that takes the new list, not the
                        // BaseAdapter method without arguments.
                        taskAdapter.notifyDataSetChanged(taskBean.getTasks());
                        int completedCount = 0;
                        // getTasks() and each task status must be non-null, because size() and
                        // equals are called on them directly; with 5 tasks of which 2 are
                        // COMPLETED, the label shows 2/5.
                        for (int i = 0; i < taskBean.getTasks().size(); i++) {
                            if (taskBean.getTasks().get(i).getTaskStatus().equals("COMPLETED")) {
                                completedCount++;
                            }
                        }
                        tv_text.setText("今日完成 " + completedCount + "/" + taskBean.getTasks().size());
                        // The check-in count is fetched only after the task list succeeds, so a
                        // failed task request leaves the count and the strip as they were.
                        getCheckInCount();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (getActivity() == null) return;
                        msg = TextUtils.isEmpty(msg) ? "网络异常！！！" : msg;
                        showToast(msg);
                    }

                    @Override
                    public void onRestart(int code, String msg) {
                        if (getActivity() == null) return;
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });
    }

    private void getCheckInCount() {
        OkHttpClientManager.getInstance().getOkhttp(HttpManager.GET_CHECKIN_COUNT, 1, null,
                new OkHttpClientManager.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json, int reqFlag) {
                        CheckInCountBean checkInCountBean = gson.fromJson(json.toString(), CheckInCountBean.class);
                        // One day count fills both the number label and the seven-slot strip.
                        tv_checkin_count.setText(checkInCountBean.getDayCount() + "");
                        refreshData(checkInCountBean.getDayCount());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (getActivity() == null) return;
                        msg = TextUtils.isEmpty(msg) ? "网络异常！！！" : msg;
                        showToast(msg);
                    }

                    @Override
                    public void onRestart(int code, String msg) {
                        if (getActivity() == null) return;
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });
    }

    /**
     * Slots are only ever set, never cleared, except when dayCount is 0. With 3, slots 1–3 get
     * icon_have_receive and slots 4–7 keep whatever they showed before. Anything above 7 marks all
     * seven, and a negative count changes nothing.
     */
    private void refreshData(int dayCount) {
        if (dayCount == 0) {
            rl_check_in1.setBackgroundResource(R.mipmap.icon_did_receive);
            rl_check_in2.setBackgroundResource(R.mipmap.icon_did_receive);
            rl_check_in3.setBackgroundResource(R.mipmap.icon_did_receive);
            rl_check_in4.setBackgroundResource(R.mipmap.icon_did_receive);
            rl_check_in5.setBackgroundResource(R.mipmap.icon_did_receive);
            rl_check_in6.setBackgroundResource(R.mipmap.icon_did_receive);
            rl_check_in7.setBackgroundResource(R.mipmap.icon_did_receive);
        }
        if (dayCount >= 1) {
            rl_check_in1.setBackgroundResource(R.mipmap.icon_have_receive);
        }
        if (dayCount >= 2) {
            rl_check_in2.setBackgroundResource(R.mipmap.icon_have_receive);
        }
        if (dayCount >= 3) {
            rl_check_in3.setBackgroundResource(R.mipmap.icon_have_receive);
        }
        if (dayCount >= 4) {
            rl_check_in4.setBackgroundResource(R.mipmap.icon_have_receive);
        }
        if (dayCount >= 5) {
            rl_check_in5.setBackgroundResource(R.mipmap.icon_have_receive);
        }
        if (dayCount >= 6) {
            rl_check_in6.setBackgroundResource(R.mipmap.icon_have_receive);
        }
        if (dayCount >= 7) {
            rl_check_in7.setBackgroundResource(R.mipmap.icon_have_receive);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task;
    }
}
