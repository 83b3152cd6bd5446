/*
 * Renders task rows and makes each row's button the entry point for task actions. At click time
 * the handler branches on task number and status: a NULNO task number opens the login screen,
 * NOT_COMPLETE opens a dialog chosen by topic number, and any other status posts a receive
 * request. The TP00003 dialog fetches a share URL into its text, and its copy button puts that
 * text on the clipboard, posts the task to POST_TASK_MAKE and dismisses. A successful post calls
 * back through RefreshListData so the host can reload, and every onRestart callback sends the user
 * to LoginActivity.
 */
package com.mibelia.adapter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.R;
import com.mibelia.bean.TaskBean;
import com.mibelia.main.LoginActivity;
import com.mibelia.utils.HttpManager;
import com.mibelia.utils.OkHttpClientManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskAdapter extends BaseAdapter {
    private List<TaskBean.TasksBean> datas;
    private Context context;
    /**
     * Host callback, invoked only after a task post succeeds.
     */
    private RefreshListData refreshListData;

    public TaskAdapter(List<TaskBean.TasksBean> datas, Context context, RefreshListData refreshListData) {
        this.datas = datas;
        this.context = context;
        this.refreshListData = refreshListData;
    }

    @Override
    public int getCount() {
        // A null datas throws here; an empty list shows no rows.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only fresh rows are inflated and looked up; recycled ones bring their holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_task, null);
            holder = new ViewHolder();
            holder.bt_task_item_button = convertView.findViewById(R.id.bt_task_item_button);
            holder.tv_task_item_text1 = convertView.findViewById(R.id.tv_task_item_text1);
            holder.tv_task_item_text2 = convertView.findViewById(R.id.tv_task_item_text2);
            holder.tv_task_item_text3 = convertView.findViewById(R.id.tv_task_item_text3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_task_item_text1.setText(datas.get(position).getTaskName());
        // Prefixes a plus sign, so a reward amount that renders as 10 shows +10.
        holder.tv_task_item_text2.setText("+" + datas.get(position).getRewardAmount());

        // Name, completed count and target count run together, so completed 1 of target 3 shows
        // the name followed by 1/3.
        holder.tv_task_item_text3.setText(datas.get(position).getTaskName() + datas.get(position).getCompleteQty() + "/" + datas.get(position).getTargetQty());
        // A new listener replaces the old one on every bind, so a recycled button never acts for a
        // previous row.
        holder.bt_task_item_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before status, so a NULNO task goes to login whatever its status; a null
                // task number would throw on equals.
                if (datas.get(position).getTaskNo().equals("NULNO")) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // A NOT_COMPLETE task with a topic other than TP00001 or TP00003 does nothing on
                // click.
                if (datas.get(position).getTaskStatus().equals("NOT_COMPLETE")) {
                    if (datas.get(position).getTopicNo().equals("TP00001")) {
                        // Message only: this dialog has no action, so nothing is posted for this
                        // topic.
                        showTP1Dialog("请使用米果输入法打字，领取3次金币即可完成此任务！");

                    } else if (datas.get(position).getTopicNo().equals("TP00003")) {
                        showTP3Dialog(datas.get(position).getTaskNo());
                    }
                } else {
                    // Any status other than NOT_COMPLETE, such as PRIZEING, posts a receive
                    // request.
                    broughtTheWelfare(datas.get(position).getTaskNo());
                }

            }
        });

        // Set after the listener, since setOnClickListener makes the button clickable again.
        // Reset first, because a recycled row may still carry the unclickable state from the
        // completed branch.
        holder.bt_task_item_button.setClickable(true);
        // NOT_COMPLETE and PRIZEING each get their own label, colour and background; every other
        // status gets the finished look.
        if (datas.get(position).getTaskStatus().equals("NOT_COMPLETE")) {
            holder.bt_task_item_button.setText("领福利");
            holder.bt_task_item_button.setTextColor(context.getResources().getColor(R.color.task_item_buttoncolor));
            holder.bt_task_item_button.setBackgroundResource(R.mipmap.icon_item_button1);
        } else if (datas.get(position).getTaskStatus().equals("PRIZEING")) {
            holder.bt_task_item_button.setText("立即领取");
            holder.bt_task_item_button.setTextColor(context.getResources().getColor(R.color.login_button_text_color));
            holder.bt_task_item_button.setBackgroundResource(R.mipmap.icon_item_button2);
        } else {
            // Only this branch disables clicks; the reset above undoes it when the row view is
            // reused.
            holder.bt_task_item_button.setClickable(false);
            holder.bt_task_item_button.setText("已完成");
            holder.bt_task_item_button.setTextColor(context.getResources().getColor(R.color.login_button_text_color));
            holder.bt_task_item_button.setBackgroundResource(R.drawable.shape_item);
        }

        return convertView;
    }

    /**
     * Swaps the backing list and redraws; click listeners read datas when clicked, so they see the
     * new list.
     */
    public void notifyDataSetChanged(List<TaskBean.TasksBean> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    /**
     * Shows a cancelable dialog from the dialog_sign_in layout holding the given message and no
     * other handler.
     */
    private void showTP1Dialog(String s) {
        final Dialog dialog = new Dialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_sign_in, null);
        TextView tv_sign_in_dialog_text = dialogView.findViewById(R.id.tv_sign_in_dialog_text);
        tv_sign_in_dialog_text.setText(s);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Same layout, but the text is filled from the server and the copy button triggers the task
     * post.
     */
    private void showTP3Dialog(final String taskNo) {
        final Dialog dialog = new Dialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_sign_in, null);
        final TextView tv_sign_in_dialog_text = dialogView.findViewById(R.id.tv_sign_in_dialog_text);
        Button button = dialogView.findViewById(R.id.bt_dialog_copy);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the text view shows when clicked, which is the URL once the
                // fetch has filled it.
                ClipData clipData = ClipData.newPlainText("Label", tv_sign_in_dialog_text.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                // Copying is what reports the task; the dialog is dismissed without waiting for
                // the post's result.
                doTheTask(taskNo);
                dialog.dismiss();
            }
        });
        // The fetch starts before the dialog is shown; its response fills the text and makes the
        // button visible whenever it arrives.
        setShareUrl(button, tv_sign_in_dialog_text);

        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void setShareUrl(final Button button, final TextView textView) {
        OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
        // Request code 1 with no parameters; none of the callbacks check the code.
        okHttpClientManager.getOkhttp(HttpManager.GET_SHARE_URL, 1, null, new OkHttpClientManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject, int requestCode) {
                try {
                    // A response without a url key throws JSONException, which is only logged, so
                    // the button's visibility is left unchanged.
                    textView.setText(jsonObject.getString("url"));
                    button.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int requestCode, String error_msg) {
                Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRestart(int requestCode, String error_msg) {
                // A restart response leads to LoginActivity instead of showing the message.
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
    }

    /**
     * Posts the task number to POST_TASK_MAKE; success asks the host to refresh, failure shows the
     * server message as a toast.
     */
    private void doTheTask(String taskNo) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("taskNo", taskNo);
        OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
        okHttpClientManager.postOKHttpJSONs(HttpManager.POST_TASK_MAKE, 1, map, new OkHttpClientManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject, int requestCode) {
                refreshListData.refreshData();
            }

            @Override
            public void onFailure(int requestCode, String error_msg) {
                Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRestart(int requestCode, String error_msg) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
    }

    /**
     * Same request shape as doTheTask but to POST_TASK_RECEIVE, reached from a click on any row
     * whose status isn't NOT_COMPLETE.
     */
    private void broughtTheWelfare(String taskNo) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("taskNo", taskNo);
        OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
        okHttpClientManager.postOKHttpJSONs(HttpManager.POST_TASK_RECEIVE, 1, map, new OkHttpClientManager.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject, int requestCode) {
                refreshListData.refreshData();
            }

            @Override
            public void onFailure(int requestCode, String error_msg) {
                Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRestart(int requestCode, String error_msg) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
    }

    /**
     * Implemented by the host; refreshData is called only from the success callbacks of the two
     * task posts.
     */
    public interface RefreshListData {
        void refreshData();
    }

    /**
     * Cached row views, filled once per inflated row and kept in the row's tag.
     */
    public class ViewHolder {
        TextView tv_task_item_text1;
        TextView tv_task_item_text2;
        TextView tv_task_item_text3;
        Button bt_task_item_button;
    }
}
