/*
 * Adapter for the game record list, with two row layouts chosen by a single viewMode shared by
 * every row. In normal mode a row shows avatar, name, gender, time and four match tags, with a
 * detail link. In choose mode it shows the same profile and tags, but the whole row toggles
 * selection and a marker reflects whether the id is in selectedIds. records and selectedIds are
 * public and are changed both here and by the owning activity. Every change calls
 * notifyDataSetChanged, so all visible rows rebind, and a mode change makes every row switch
 * layout.
 */
package com.lorvenia.dotgether.business.main.game;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.GameRecordListBean;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.view.ImageTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type values; viewMode holds one of them, and getItemViewType returns it for every
     * position.
     */
    public static int TYPE_NORMAL = 0;
    public static int TYPE_CHOOSE = 1;

    public int viewMode = TYPE_NORMAL;

    private Activity activity;
    /**
     * Shown records in display order, appended page by page through addRecords.
     */
    public ArrayList<GameRecordListBean.Results> records;
    /**
     * Ids of records picked in choose mode; toggleSelection adds or removes one id, and leaving
     * choose mode empties the list.
     */
    public ArrayList<String> selectedIds;

    private ItemActionListener itemActionListener;

    public RecordListAdapter(Activity activity) {

        this.activity = activity;
        records = new ArrayList<>();
        selectedIds = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // Any view type other than TYPE_NORMAL gets the choose layout.
        if (viewType == TYPE_NORMAL) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_record_list_normal, parent, false);
            vh = new NormalViewHolder(view);
        } else {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_record_list_choose, parent, false);
            vh = new ChooseViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // item and position are captured as final so the click listeners set below report the
        // record bound at this moment.
        final GameRecordListBean.Results item = records.get(position);
        if (holder instanceof NormalViewHolder) {

            ImageLoader.loadAvatar(activity, item.related_member.profile.avatar, ((NormalViewHolder) holder).avatar);
            ((NormalViewHolder) holder).nameText.setText(item.related_member.profile.nickname);
            // Gender "0" shows the female label in pink and "1" the male label in blue; any other
            // value leaves the gender view as it was.
            switch (item.related_member.profile.gender) {
                case "0":
                    ((NormalViewHolder) holder).genderView.setText(R.string.female);
                    ((NormalViewHolder) holder).genderView.setTextColor(0xfff7669a);
                    break;
                case "1":
                    ((NormalViewHolder) holder).genderView.setText(R.string.male);
                    ((NormalViewHolder) holder).genderView.setTextColor(0xff2ea8e7);
                    break;
            }
            ((NormalViewHolder) holder).timeText.setText(formatTime(item.last_modified_time));
            ((NormalViewHolder) holder).tag1.setText(item.detail.match_items.get(0).value);
            ((NormalViewHolder) holder).tag2.setText(item.detail.match_items.get(1).value);
            ((NormalViewHolder) holder).tag3.setText(item.detail.match_items.get(2).value);
            ((NormalViewHolder) holder).tag4.setText(item.detail.match_items.get(3).value);
            // A matched item gets the color_6 tag background and an unmatched one the color_15
            // background; the same rule repeats for all four tags in both layouts.
            if (item.detail.match_items.get(0).is_match) {
                ((NormalViewHolder) holder).tag1.setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
            } else {
                ((NormalViewHolder) holder).tag1.setBackgroundResource(R.drawable.shape_radius_color_15_full_tag);
            }
            if (item.detail.match_items.get(1).is_match) {
                ((NormalViewHolder) holder).tag2.setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
            } else {
                ((NormalViewHolder) holder).tag2.setBackgroundResource(R.drawable.shape_radius_color_15_full_tag);
            }
            if (item.detail.match_items.get(2).is_match) {
                ((NormalViewHolder) holder).tag3.setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
            } else {
                ((NormalViewHolder) holder).tag3.setBackgroundResource(R.drawable.shape_radius_color_15_full_tag);
            }
            if (item.detail.match_items.get(3).is_match) {
                ((NormalViewHolder) holder).tag4.setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
            } else {
                ((NormalViewHolder) holder).tag4.setBackgroundResource(R.drawable.shape_radius_color_15_full_tag);
            }
            ((NormalViewHolder) holder).detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is optional; without one, taps on the detail text do nothing.
                    if (itemActionListener != null) {

                        itemActionListener.onDetailClick(item, position);
                    }
                }
            });
        } else if (holder instanceof ChooseViewHolder) {

            // The marker's text and color are chosen by whether this record's id is currently in
            // selectedIds, so toggleSelection followed by the rebind updates it.
            if (selectedIds.contains(item.id)) {
                ((ChooseViewHolder) holder).selectButton.setText(R.string.choose);
                ((ChooseViewHolder) holder).selectButton.setTextColor(activity.getResources().getColor(R.color.color_text_6));
            } else {
                ((ChooseViewHolder) holder).selectButton.setText(R.string.choose_not);
                ((ChooseViewHolder) holder).selectButton.setTextColor(activity.getResources().getColor(R.color.color_text_3));
            }
            ImageLoader.loadAvatar(activity, item.related_member.profile.avatar, ((ChooseViewHolder) holder).avatar);
            ((ChooseViewHolder) holder).nameText.setText(item.related_member.profile.nickname);
            switch (item.related_member.profile.gender) {
                case "0":
                    ((ChooseViewHolder) holder).genderView.setText(R.string.female);
                    ((ChooseViewHolder) holder).genderView.setTextColor(0xfff7669a);
                    break;
                case "1":
                    ((ChooseViewHolder) holder).genderView.setText(R.string.male);
                    ((ChooseViewHolder) holder).genderView.setTextColor(0xff2ea8e7);
                    break;
            }
            ((ChooseViewHolder) holder).tag1.setText(item.detail.match_items.get(0).value);
            ((ChooseViewHolder) holder).tag2.setText(item.detail.match_items.get(1).value);
            ((ChooseViewHolder) holder).tag3.setText(item.detail.match_items.get(2).value);
            ((ChooseViewHolder) holder).tag4.setText(item.detail.match_items.get(3).value);
            if (item.detail.match_items.get(0).is_match) {
                ((ChooseViewHolder) holder).tag1.setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
            } else {
                ((ChooseViewHolder) holder).tag1.setBackgroundResource(R.drawable.shape_radius_color_15_full_tag);
            }
            if (item.detail.match_items.get(1).is_match) {
                ((ChooseViewHolder) holder).tag2.setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
            } else {
                ((ChooseViewHolder) holder).tag2.setBackgroundResource(R.drawable.shape_radius_color_15_full_tag);
            }
            if (item.detail.match_items.get(2).is_match) {
                ((ChooseViewHolder) holder).tag3.setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
            } else {
                ((ChooseViewHolder) holder).tag3.setBackgroundResource(R.drawable.shape_radius_color_15_full_tag);
            }
            if (item.detail.match_items.get(3).is_match) {
                ((ChooseViewHolder) holder).tag4.setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
            } else {
                ((ChooseViewHolder) holder).tag4.setBackgroundResource(R.drawable.shape_radius_color_15_full_tag);
            }
            ((ChooseViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (itemActionListener != null) {

                        itemActionListener.onSelectClick(item, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type, so the mode change plus the notify in toggleChooseMode makes
        // every row recreate its holder with the other layout.
        return viewMode;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    /**
     * Appends only records not already present, judged by contains and so by the record type's
     * equals, then rebinds. Nothing happens when either list is null.
     */
    public void addRecords(ArrayList<GameRecordListBean.Results> records) {

        if (this.records != null && records != null) {
            for (GameRecordListBean.Results item : records) {
                if (!this.records.contains(item)) {
                    this.records.add(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Used for a first-page reload; selectedIds is left untouched.
     */
    public void clearRecords() {

        records.clear();
        notifyDataSetChanged();
    }

    public void toggleChooseMode() {

        // Switching to choose mode keeps the current selection, while switching back to normal
        // mode clears it.
        if (viewMode == TYPE_NORMAL) {

            viewMode = TYPE_CHOOSE;
        } else {

            viewMode = TYPE_NORMAL;
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(String id) {

        // Each call flips one id, so calling it for every record inverts the whole selection; the
        // activity's select-all relies on this.
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
    }

    /**
     * Treats time as whole seconds since the epoch written as digits: appending "000" turns
     * seconds into milliseconds as text, for example "1500000000" becomes "1500000000000". The
     * result is shown as yyyy-MM-dd HH:mm in the device's default time zone. Text that is not a
     * number makes Long.valueOf throw NumberFormatException.
     */
    private String formatTime(String time) {

        StringBuffer sb = new StringBuffer();
        sb.append(time).append("000");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long millis = Long.valueOf(sb.toString());
        return sdf.format(new Date(millis));
    }

    /**
     * Holds the normal-mode row views, which are looked up once when the holder is created and
     * reused on every bind.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView nameText;
        public ImageTextView genderView;
        public TextView timeText;
        public TextView tag1;
        public TextView tag2;
        public TextView tag3;
        public TextView tag4;
        public TextView detailText;

        public NormalViewHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.iv_item_game_record_list_normal_avatar);

            nameText = (TextView) itemView.findViewById(R.id.tv_item_game_record_list_normal_name);

            genderView = (ImageTextView) itemView.findViewById(R.id.itv_item_game_record_list_normal_gender);

            timeText = (TextView) itemView.findViewById(R.id.tv_item_game_record_list_normal_time);

            tag1 = (TextView) itemView.findViewById(R.id.tv_item_game_record_list_normal_tag_1);
            tag2 = (TextView) itemView.findViewById(R.id.tv_item_game_record_list_normal_tag_2);
            tag3 = (TextView) itemView.findViewById(R.id.tv_item_game_record_list_normal_tag_3);
            tag4 = (TextView) itemView.findViewById(R.id.tv_item_game_record_list_normal_tag_4);

            detailText = (TextView) itemView.findViewById(R.id.tv_item_game_record_list_normal_detail);
        }
    }

    /**
     * Holds the choose-mode row views; container receives the selection tap and selectButton shows
     * the selected state.
     */
    public class ChooseViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageTextView selectButton;
        public ImageView avatar;
        public TextView nameText;
        public ImageTextView genderView;
        public TextView tag1;
        public TextView tag2;
        public TextView tag3;
        public TextView tag4;

        public ChooseViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.ll_item_game_record_list_choose_container);

            selectButton = (ImageTextView) itemView.findViewById(R.id.itv_item_game_record_list_choose_select);

            avatar = (ImageView) itemView.findViewById(R.id.iv_item_game_record_list_choose_avatar);

            nameText = (TextView) itemView.findViewById(R.id.tv_item_game_record_list_choose_name);

            genderView = (ImageTextView) itemView.findViewById(R.id.itv_item_game_record_list_choose_gender);

            tag1 = (TextView) itemView.findViewById(R.id.tv_item_game_record_list_choose_tag_1);
            tag2 = (TextView) itemView.findViewById(R.id.tv_item_game_record_list_choose_tag_2);
            tag3 = (TextView) itemView.findViewById(R.id.tv_item_game_record_list_choose_tag_3);
            tag4 = (TextView) itemView.findViewById(R.id.tv_item_game_record_list_choose_tag_4);
        }
    }

    /**
     * Callbacks from row taps: onDetailClick comes from the detail text of a normal-mode row, and
     * onSelectClick from a tap anywhere on a choose-mode row.
     */
    public interface ItemActionListener {

        void onDetailClick(GameRecordListBean.Results data, int position);

        void onSelectClick(GameRecordListBean.Results data, int position);
    }
}
