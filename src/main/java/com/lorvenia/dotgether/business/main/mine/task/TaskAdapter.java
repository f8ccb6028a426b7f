/*
 * Turns a list of task details into rows that show an icon chosen by slug and tinted by sort, a
 * title, an award, a progress count and, for every sort except general, a status label. The list
 * only grows through addTasks, which skips details already present and rebinds everything. Taps on
 * a row and on its status label are passed, with the item and its bound position, to the single
 * OnTaskClickListener if one is set.
 */
package com.lorvenia.dotgether.business.main.mine.task;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.TaskBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public; addTasks is the only method here that changes it, so code that edits it directly
     * must call notifyDataSetChanged itself.
     */
    public ArrayList<TaskBean.TaskDetail> tasks;

    /**
     * Used to resolve color resources while binding rows.
     */
    private Activity activity;
    private OnTaskClickListener listener;

    public TaskAdapter(Activity activity) {
        this.activity = activity;
        this.tasks = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the RecyclerView attaches it itself
        // and the parent's layout params still apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list, parent, false);
        return new TaskViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TaskBean.TaskDetail detail = tasks.get(position);
        // slug sets the icon text; a slug outside these seven cases leaves whatever text the
        // recycled holder had before. A null slug throws NullPointerException, and so does a null
        // sort in the next switch.
        switch (detail.slug) {
            case "moment_create":
                ((TaskViewHolder) holder).itv_item_task_list_image.setText(R.string.task_moment_create);
                break;
            case "lonely_planet_draw":
                ((TaskViewHolder) holder).itv_item_task_list_image.setText(R.string.task_lonely_planet_draw);
                break;
            case "member_invite":
                ((TaskViewHolder) holder).itv_item_task_list_image.setText(R.string.task_member_invite);
                break;
            case "activity_create":
                ((TaskViewHolder) holder).itv_item_task_list_image.setText(R.string.task_activity_create);
                break;
            case "activity_share":
                ((TaskViewHolder) holder).itv_item_task_list_image.setText(R.string.task_activity_share);
                break;
            case "activity_invite":
                ((TaskViewHolder) holder).itv_item_task_list_image.setText(R.string.task_activity_invite);
                break;
            case "gift_send":
                ((TaskViewHolder) holder).itv_item_task_list_image.setText(R.string.task_gift_send);
                break;
            default:
                break;
        }
        // The icon color follows the task's sort; an empty sort uses the charm color
        switch (detail.sort) {
            case "":
                ((TaskViewHolder) holder).itv_item_task_list_image.setTextColor(activity.getResources().getColor(R.color.color_charm));
                break;
            case "daily":
                ((TaskViewHolder) holder).itv_item_task_list_image.setTextColor(activity.getResources().getColor(R.color.color_text_6));
                break;
            case "general":
                ((TaskViewHolder) holder).itv_item_task_list_image.setTextColor(activity.getResources().getColor(R.color.color_text_4));
                break;
            case "weekly":
                ((TaskViewHolder) holder).itv_item_task_list_image.setTextColor(activity.getResources().getColor(R.color.color_text_8));
                break;
            default:
                break;
        }
        ((TaskViewHolder) holder).tv_item_task_list_title.setText(detail.title);
        ((TaskViewHolder) holder).tv_item_task_list_award.setText(" +" + detail.award);
        // top_limit is compared as a string, and "0" means no cap, showing only the count: count 3
        // gives "3个", while count 3 with top_limit "5" gives "3/5". A null top_limit throws here.
        if (detail.top_limit.equals("0")) {
            ((TaskViewHolder) holder).tv_item_task_list_progress.setText(detail.count + "个");
        } else {
            ((TaskViewHolder) holder).tv_item_task_list_progress.setText(detail.count + "/" + detail.top_limit);
        }
        // General tasks hide the label with INVISIBLE, which keeps its space in the row; other
        // sorts show done (已完成) or to-do (去完成), each with its own text color and background.
        if (detail.sort.equals("general")) {
            ((TaskViewHolder) holder).tv_item_task_list_status.setVisibility(View.INVISIBLE);
        } else {
            ((TaskViewHolder) holder).tv_item_task_list_status.setVisibility(View.VISIBLE);
            if (detail.is_finish) {
                ((TaskViewHolder) holder).tv_item_task_list_status.setText("已完成");
                ((TaskViewHolder) holder).tv_item_task_list_status.setTextColor(activity.getResources().getColor(R.color.color_text_3));
                ((TaskViewHolder) holder).tv_item_task_list_status.setBackgroundResource(R.drawable.shape_radius_color_3);
            } else {
                ((TaskViewHolder) holder).tv_item_task_list_status.setText("去完成");
                ((TaskViewHolder) holder).tv_item_task_list_status.setTextColor(activity.getResources().getColor(R.color.color_text_6));
                ((TaskViewHolder) holder).tv_item_task_list_status.setBackgroundResource(R.drawable.shape_radius_color_6);
            }
        }
        ((TaskViewHolder) holder).ll_item_task_list_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTaskClick(detail, position);
                }
            }
        });
        ((TaskViewHolder) holder).tv_item_task_list_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStatusClick(detail, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout ll_item_task_list_container;
        public TextView tv_item_task_list_title;
        public TextView tv_item_task_list_award;
        public TextView tv_item_task_list_progress;
        public TextView tv_item_task_list_status;
        public ImageTextView itv_item_task_list_image;

        public TaskViewHolder(View view) {
            super(view);
            ll_item_task_list_container = (LinearLayout) view.findViewById(R.id.ll_item_task_list_container);
            itv_item_task_list_image = (ImageTextView) view.findViewById(R.id.itv_item_task_list_image);
            tv_item_task_list_title = (TextView) view.findViewById(R.id.tv_item_task_list_title);
            tv_item_task_list_award = (TextView) view.findViewById(R.id.tv_item_task_list_award);
            tv_item_task_list_progress = (TextView) view.findViewById(R.id.tv_item_task_list_progress);
            tv_item_task_list_status = (TextView) view.findViewById(R.id.tv_item_task_list_status);
        }

    }

    public void setOnTaskClickListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends in the given order, skipping entries that tasks.contains already finds through
     * TaskDetail's equals; a null list is ignored. Example: tasks [A] with list [A, B] becomes [A,
     * B].
     */
    public void addTasks(ArrayList<TaskBean.TaskDetail> list) {
        if (tasks == null || list == null) {
            return;
        }
        for (TaskBean.TaskDetail detail : list) {
            if (!tasks.contains(detail)) {
                tasks.add(detail);
            }
        }
        // Runs even when nothing new was added, which rebinds every row.
        notifyDataSetChanged();
    }

    /**
     * Both callbacks receive the tapped item and the position it had when bound; an implementation
     * must supply both, even if one does nothing.
     */
    public interface OnTaskClickListener {

        void onTaskClick(TaskBean.TaskDetail detail, int position);

        void onStatusClick(TaskBean.TaskDetail detail, int position);
    }
}
