/*
 * Shows blacklisted members in a RecyclerView, binding each row's avatar, nickname, formatted
 * blacklist time and an optional choose button from the results list. The adapter itself keeps
 * only two pieces of state, the selectable flag and the selected position. Clicks on a row or on
 * its choose button pass that row's item and position to the registered listener, which can feed a
 * choice back through setSelectedPosition or setSelectable. Every setter redraws all rows with
 * notifyDataSetChanged, and clearResults also resets the selection state.
 */
package com.lorvenia.dotgether.business.main.mine.setting;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.BlacklistBean;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.view.ImageTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BlacklistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * The list is public and mutable, so any direct change to it needs a notify call before the
     * rows show it.
     */
    public ArrayList<BlacklistBean.Results> results;
    private BlacklistItemListener listener;
    /**
     * Controls whether the choose button is shown at all; clearResults sets it back to false.
     */
    private boolean selectable = false;
    /**
     * A value of -1 means no row is chosen, because no adapter position is negative.
     */
    private int selectedPosition = -1;

    public BlacklistAdapter(Activity activity) {
        this.activity = activity;
        this.results = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_blacklist, parent, false);

        return new BlacklistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The position is used to read the item here and is also captured by both click listeners
        // below.
        final BlacklistBean.Results result = results.get(position);

        ImageLoader.loadAvatar(
                activity,
                result.forbidden.profile.avatar,
                ((BlacklistViewHolder)holder).avatar);
        ((BlacklistViewHolder)holder).nameText.setText(result.forbidden.profile.nickname);
        ((BlacklistViewHolder)holder).timeText.setText("拉黑时间："+formatTime(result.last_modified_time));

        // Rows are recycled, so both branches set the visibility explicitly; setting only one
        // would leave a reused row showing another row's state.
        if(selectable) {
            ((BlacklistViewHolder)holder).chooseButton.setVisibility(View.VISIBLE);
        } else {
            ((BlacklistViewHolder)holder).chooseButton.setVisibility(View.GONE);
        }

        // Only the row equal to selectedPosition gets the choose text with color_text_6; every
        // other row, and all rows when the value is -1, get choose_not with color_text_3.
        if(position == selectedPosition) {
            ((BlacklistViewHolder)holder).chooseButton.setText(R.string.choose);
            ((BlacklistViewHolder)holder).chooseButton
                    .setTextColor(activity.getResources().getColor(R.color.color_text_6));
        } else {
            ((BlacklistViewHolder)holder).chooseButton.setText(R.string.choose_not);
            ((BlacklistViewHolder)holder).chooseButton
                    .setTextColor(activity.getResources().getColor(R.color.color_text_3));
        }

        ((BlacklistViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks are ignored.
                if(listener != null) {
                    listener.onItemClick(result, position);
                }
            }
        });

        ((BlacklistViewHolder)holder).chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onChooseClick(result, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    //设置监听
    public void setItemListener(BlacklistItemListener l) {
        this.listener = l;
    }

    //适配器的监听器
    public interface BlacklistItemListener {
        void onItemClick(BlacklistBean.Results results, int pos);//Item的监听
        void onChooseClick(BlacklistBean.Results results, int pos);//选择的监听
    }

    public class BlacklistViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;//名片布局
        public ImageView avatar;//头像
        public TextView nameText;//名字
        public TextView timeText;//时间
        public ImageTextView chooseButton;//选择按钮

        public BlacklistViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout)itemView.findViewById(R.id.ll_item_blacklist_container);
            avatar = (ImageView)itemView.findViewById(R.id.iv_item_blacklist_avatar);
            nameText = (TextView)itemView.findViewById(R.id.tv_item_blacklist_name);
            timeText = (TextView)itemView.findViewById(R.id.tv_item_blacklist_time);
            chooseButton = (ImageTextView)itemView.findViewById(R.id.itv_item_blacklist_choose);
        }
    }

    //添加数据并刷新ui
    public void addResults(ArrayList<BlacklistBean.Results> list) {
        if(results!= null && list != null) {
            for(BlacklistBean.Results result : list) {
                // contains compares with BlacklistBean.Results.equals, which falls back to object
                // identity unless that class overrides it, so only items equal to one already held
                // are skipped.
                if(!results.contains(result)) {
                    results.add(result);
                }
            }

            // The list is redrawn once after the whole batch, not once per item.
            notifyDataSetChanged();
        }
    }

    //清空数据并刷新ui
    public void clearResults() {
        results.clear();
        // The selection is reset along with the data, so an old index cannot mark a row of new
        // results.
        selectable = false;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    //设置是否可以选择
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    //设置选择位置
    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }

    //格式化时间（秒级时间戳）
    private String formatTime(String lastModifiedTine) {
        // Appending three zeros turns a seconds timestamp into milliseconds, so "1500000000"
        // becomes 1500000000000 and is formatted as yyyy-MM-dd HH:mm in the device's default time
        // zone; text that is not a number, including null, which appends as the word null, makes
        // Long.valueOf throw NumberFormatException.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(lastModifiedTine).append("000");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long lt = Long.valueOf(stringBuffer.toString());
        return simpleDateFormat.format(new Date(lt));
    }
}
