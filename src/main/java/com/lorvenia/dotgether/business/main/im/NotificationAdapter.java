/*
 * Renders the notification feed. Each row shows a relative time, the related member's nickname and
 * an event line, plus an avatar, an activity title or a confirm button depending on target_type.
 * onBindViewHolder first hides the three optional views, then a switch on target_type shows only
 * what that type uses and chooses which NotificationActionListener callback a row tap goes to.
 * Invite and join rows also style the confirm button from the request state, and a long press on
 * any row goes to onItemLongClick. appendNotifications fills the list and clear empties it, and
 * both rebind every row.
 */
package com.lorvenia.dotgether.business.main.im;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.bean.NotificationListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private NotificationActionListener listener;
    /**
     * Public and changed in place by appendNotifications and clear; onBindViewHolder indexes it by
     * adapter position.
     */
    public ArrayList<NotificationListBean.Results> notifications;

    public NotificationAdapter(Activity activity) {
        this.activity = activity;
        notifications = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_list, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The time, name and hiding steps that follow run for every type, so a recycled row never
        // keeps the avatar, title or button of the type it showed before.
        final NotificationListBean.Results notification = notifications.get(position);

        ((NotificationViewHolder) holder).time.setText(formatRelativeTime(notification.created_time));
        ((NotificationViewHolder) holder).name.setText(notification.related_member.profile.nickname);
        ((NotificationViewHolder) holder).content.setVisibility(View.GONE);
        ((NotificationViewHolder) holder).confirm.setVisibility(View.GONE);
        ((NotificationViewHolder) holder).avatar.setVisibility(View.GONE);

        // Routing: moment_like and moment_comment taps go to onItemClick, activity_invite and
        // activity_join to onRowClick, member_follow to onFollowClick. A type that matches no case
        // gets neither event text nor a tap listener from this switch.
        switch (notification.target_type) {
            case "moment_like":
                ((NotificationViewHolder) holder).event.setText("点赞了你的动态");

                ((NotificationViewHolder) holder).avatar.setVisibility(View.VISIBLE);
                // The avatar is loaded only for types that make it visible, so rows with a title
                // and a button do not load an image.
                ImageLoader.loadAvatar(activity,
                        notification.related_member.profile.avatar,
                        ((NotificationViewHolder) holder).avatar);

                ((NotificationViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the click happens, so one set after binding
                        // still gets taps, and taps before setListener are dropped.
                        if (listener != null) {
                            listener.onItemClick(notification, position);
                        }
                    }
                });
                break;
            case "moment_comment":
                ((NotificationViewHolder) holder).event.setText("评论了你的动态");

                ((NotificationViewHolder) holder).avatar.setVisibility(View.VISIBLE);
                ImageLoader.loadAvatar(activity,
                        notification.related_member.profile.avatar,
                        ((NotificationViewHolder) holder).avatar);

                ((NotificationViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(notification, position);
                        }
                    }
                });
                break;
            case "activity_invite":
                ((NotificationViewHolder) holder).event.setText("邀请你参加活动");

                ((NotificationViewHolder) holder).content.setVisibility(View.VISIBLE);
                ((NotificationViewHolder) holder).content.setText(notification.detail.activity_title);

                ((NotificationViewHolder) holder).confirm.setVisibility(View.VISIBLE);
                // Only the "pending" state attaches a confirm click; each state sets the text, look
                // and listener, as the holder may be a recycled one.
                switch (notification.state) {
                    case "pending":
                        ((NotificationViewHolder) holder).confirm.setText("同意");
                        ((NotificationViewHolder) holder).confirm.setTextColor(0xffffffff);
                        ((NotificationViewHolder) holder).confirm.setBackgroundColor(activity.getResources().getColor(R.color.color_text_6));
                        ((NotificationViewHolder) holder).confirm.setEnabled(true);
                        ((NotificationViewHolder) holder).confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    // The handler receives the confirm view itself, so it can
                                    // restyle the button after the request without looking the row
                                    // up again.
                                    listener.onInviteConfirmClick(((NotificationViewHolder) holder).confirm, notification, position);
                                }
                            }
                        });
                        break;
                    // An accepted invite shows grey text on white with no click listener, so
                    // tapping the button does nothing.
                    case "success":
                        ((NotificationViewHolder) holder).confirm.setText("已同意");
                        ((NotificationViewHolder) holder).confirm.setOnClickListener(null);
                        ((NotificationViewHolder) holder).confirm.setTextColor(activity.getResources().getColor(R.color.color_text_3));
                        ((NotificationViewHolder) holder).confirm.setBackgroundColor(0xffffffff);
                        break;
                    case "revoked":
                        ((NotificationViewHolder) holder).confirm.setText("已失效");
                        ((NotificationViewHolder) holder).confirm.setOnClickListener(null);
                        ((NotificationViewHolder) holder).confirm.setTextColor(activity.getResources().getColor(R.color.color_text_3));
                        ((NotificationViewHolder) holder).confirm.setBackgroundColor(0xffffffff);
                        break;
                    // A state other than pending, success or revoked hides the button, since none
                    // of the three labels applies.
                    default:
                        ((NotificationViewHolder) holder).confirm.setVisibility(View.GONE);
                }

                ((NotificationViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This row tap is separate from the confirm tap: tapping the rest of the
                        // row calls onRowClick, while only the button can accept.
                        if (listener != null) {
                            listener.onRowClick(notification, position);
                        }
                    }
                });
                break;
            case "activity_join":
                ((NotificationViewHolder) holder).event.setText("报名参加你的活动");

                ((NotificationViewHolder) holder).content.setVisibility(View.VISIBLE);
                ((NotificationViewHolder) holder).content.setText(notification.detail.activity_title);

                ((NotificationViewHolder) holder).confirm.setVisibility(View.VISIBLE);
                // Follows the same states as the invite switch above, but a pending tap goes to
                // onJoinConfirmClick instead of onInviteConfirmClick.
                switch (notification.state) {
                    case "pending":
                        ((NotificationViewHolder) holder).confirm.setText("同意");
                        ((NotificationViewHolder) holder).confirm.setTextColor(0xffffffff);
                        ((NotificationViewHolder) holder).confirm.setBackgroundColor(activity.getResources().getColor(R.color.color_text_6));
                        ((NotificationViewHolder) holder).confirm.setEnabled(true);
                        ((NotificationViewHolder) holder).confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onJoinConfirmClick(((NotificationViewHolder) holder).confirm, notification, position);
                                }
                            }
                        });
                        break;
                    case "success":
                        ((NotificationViewHolder) holder).confirm.setText("已同意");
                        ((NotificationViewHolder) holder).confirm.setOnClickListener(null);
                        ((NotificationViewHolder) holder).confirm.setTextColor(activity.getResources().getColor(R.color.color_text_3));
                        ((NotificationViewHolder) holder).confirm.setBackgroundColor(0xffffffff);
                        break;
                    case "revoked":
                        ((NotificationViewHolder) holder).confirm.setText("已失效");
                        ((NotificationViewHolder) holder).confirm.setOnClickListener(null);
                        ((NotificationViewHolder) holder).confirm.setTextColor(activity.getResources().getColor(R.color.color_text_3));
                        ((NotificationViewHolder) holder).confirm.setBackgroundColor(0xffffffff);
                        break;
                    default:
                        ((NotificationViewHolder) holder).confirm.setVisibility(View.GONE);
                }

                ((NotificationViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRowClick(notification, position);
                        }
                    }
                });
                break;
            case "member_follow":
                ((NotificationViewHolder) holder).event.setText("关注了你");

                ((NotificationViewHolder) holder).avatar.setVisibility(View.VISIBLE);
                ImageLoader.loadAvatar(activity,
                        notification.related_member.profile.avatar,
                        ((NotificationViewHolder) holder).avatar);

                ((NotificationViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Follow rows have no button, so the whole row reports to
                            // onFollowClick.
                            listener.onFollowClick(notification, position);
                        }
                    }
                });
                break;
        }

        ((NotificationViewHolder) holder).container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Set after the switch, so every row, whatever its type, reports a long press.
                if (listener != null) {
                    listener.onItemLongClick(notification, position);
                }

                // Returning true consumes the long press, so the container's click listener does
                // not also fire when the finger lifts.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public void setListener(NotificationActionListener listener) {
        this.listener = listener;
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView time;
        public TextView name;
        public TextView event;
        public TextView content;
        public TextView confirm;
        public ImageView avatar;

        public NotificationViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.ll_item_notification_list_container);
            time = (TextView) v.findViewById(R.id.tv_item_notification_list_time);
            name = (TextView) v.findViewById(R.id.tv_item_notification_list_name);
            event = (TextView) v.findViewById(R.id.tv_item_notification_list_event);
            content = (TextView) v.findViewById(R.id.tv_item_notification_list_content);
            confirm = (TextView) v.findViewById(R.id.tv_item_notification_list_confirm);
            avatar = (ImageView) v.findViewById(R.id.iv_item_notification_list_avatar);
        }
    }

    /**
     * Adds only notifications the list does not already contain, compared with the bean's equals
     * and kept in order of arrival; a null argument does nothing and sends no notify.
     */
    public void appendNotifications(ArrayList<NotificationListBean.Results> notifications) {
        if (this.notifications != null && notifications != null) {
            for (NotificationListBean.Results result : notifications) {
                if (!this.notifications.contains(result)) {
                    this.notifications.add(result);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and rebinds, leaving the listener in place for rows added later.
     */
    public void clear() {
        this.notifications.clear();
        notifyDataSetChanged();
    }

    // The timestamp arrives in seconds; appending "000" turns it into milliseconds.
    private String formatRelativeTime(String time) {
        StringBuffer timeStrBuffer = new StringBuffer();
        timeStrBuffer.append(time).append("000");
        // SimpleDateFormat uses the device's default locale and time zone, so the calendar date
        // shown in the last branch depends on the device.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

        // Long.valueOf throws NumberFormatException for a time that is not all digits, and the
        // exception leaves onBindViewHolder.
        long lastTime = Long.valueOf(timeStrBuffer.toString());
        long nowSeconds = System.currentTimeMillis() / 1000;
        // Dividing by 1000 removes the appended zeros again; the millisecond value is kept only
        // for the Date in the final branch.
        long lastTimeSeconds = lastTime / 1000;
        // A timestamp ahead of the device clock gives a negative count, which falls into the first
        // branch.
        long elapsedSeconds = nowSeconds - lastTimeSeconds;
        // The checks run in order: under a minute shows seconds, under an hour whole minutes,
        // under a day whole hours, under two days a fixed yesterday label, under a week whole
        // days, under two weeks a fixed one-week label, and anything older the yyyy.MM.dd date.
        // Integer division truncates, so 90 seconds gives 1 minute and 200000 seconds gives 2
        // days, since 200000 / 86400 = 2. The day branch starts at 172800 seconds, so it never
        // shows fewer than 2 days.
        return elapsedSeconds < 60 ?
                elapsedSeconds + "秒前" :
                elapsedSeconds < 60 * 60 ?
                        elapsedSeconds / 60 + "分钟前" :
                        elapsedSeconds < 60 * 60 * 24 ?
                                elapsedSeconds / 60 / 60 + "小时前" :
                                elapsedSeconds < 60 * 60 * 24 * 2 ?
                                        "昨天" :
                                        elapsedSeconds < 60 * 60 * 24 * 7 ?
                                                elapsedSeconds / 60 / 60 / 24 + "天前" :
                                                elapsedSeconds < 60 * 60 * 24 * 7 * 2 ?
                                                        "一周前" :
                                                        format.format(new Date(lastTime));
    }

    /**
     * Each callback runs only when a listener is set, and each receives the bound notification and
     * the position captured at bind time.
     */
    public interface NotificationActionListener {
        /**
         * Fired only by the button of a pending join row, and it receives that button so the
         * handler can update its label or look.
         */
        void onJoinConfirmClick(TextView joinView, NotificationListBean.Results notification, int position);

        void onItemClick(NotificationListBean.Results notification, int position);

        /**
         * Fired only by the button of a pending invite row, with the same button argument as the
         * join callback.
         */
        void onInviteConfirmClick(TextView inviteView, NotificationListBean.Results notification, int position);

        /**
         * Row tap for activity_invite and activity_join notifications.
         */
        void onRowClick(NotificationListBean.Results notification, int position);

        void onFollowClick(NotificationListBean.Results notification, int position);

        void onItemLongClick(NotificationListBean.Results notification, int position);
    }
}
