/*
 * Turns a list of DdayExpand entries into list rows built from three layouts: template entries,
 * past anniversaries that show an upcoming milestone, and plain countdown or count-up rows.
 * getItemViewType picks the layout from the entry's date string and flags compared with today, and
 * getView hands the row to the matching builder. Each builder inflates its layout once, keeps the
 * found child views in a holder stored as the view's tag, and rebinds text, image and listeners on
 * every call. A tap only marks the row; the click callback runs when the ripple animation
 * completes, while a long press calls its listener at once. The two listener fields are static, so
 * they are shared by every instance of this adapter.
 */
package kr.dj.lee.couplemission.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;
import java.util.Random;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.utils.GoogleAnalyticsManager;
import kr.dj.lee.couplemission.view.base.AdapterRowItemClickListener;
import kr.dj.lee.couplemission.view.base.AdapterRowItemLongClickListener;
import kr.dj.lee.couplemission.view.base.DdayExpand;

public class EventListAdapter extends BaseAdapter {

    /**
     * These values must stay within 0 to getViewTypeCount() - 1, because ListView keeps one
     * recycle pool per value.
     */
    private static final int TYPE_VIEW_TEMPLATE = 0;
    private static final int TYPE_VIEW_REPEAT = 1;
    private static final int TYPE_VIEW_NON_REPEAT = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<DdayExpand> mData;
    /**
     * Being static, a listener set through any adapter instance replaces it for all instances. The
     * row handlers call it directly, so set it before rows can be tapped.
     */
    private static AdapterRowItemClickListener mRowItemClickListener;
    private static AdapterRowItemLongClickListener mRowItemLongClickListener;
    /**
     * A date string starting with this prefix marks an every-year entry, which getItemViewType
     * always shows with the template layout, as it does an empty date string.
     */
    private String EVERY_YEAR_ANNIVERSARY_TYPE = "0000";

    public EventListAdapter(Context context, List<DdayExpand> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
    }

    /**
     * Only swaps the list reference. The ListView redraws with the new list only after
     * notifyDataSetChanged is called on this adapter.
     */
    public void setData(List<DdayExpand> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // mData must be non-null; both the constructor and setData store the given list as is.
        return mData.size();
    }

    public void setRowClickListener(AdapterRowItemClickListener listener) {
        mRowItemClickListener = listener;
    }

    public void setRowLongClickListener(AdapterRowItemLongClickListener listener) {
        mRowItemLongClickListener = listener;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // getItemViewType returns only the three constants, so the default branch, which would
        // return null, is not reached.
        int type = getItemViewType(position);
        View viewTemp = null;
        switch (type) {
            case TYPE_VIEW_TEMPLATE:
                viewTemp = getTemplateView(position, view, parent);
                break;
            case TYPE_VIEW_REPEAT :
                viewTemp = getRepeatView(position,view,parent);
                break;
            case TYPE_VIEW_NON_REPEAT :
                viewTemp = getNonRepeatView(position,view,parent);
                break;
            default :
                break;
        }
        return viewTemp;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values from getItemViewType. ListView then passes each
        // builder a convertView of its own layout, so the holder cast on the tag holds.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Positive counts mean the date is still ahead, as the "left" plural in the row builders
        // shows. Example: a year-flagged entry 10 days ahead gives 10, which is NON_REPEAT. The
        // same entry 10 days ago gives -10, which is REPEAT and adds the upcoming-milestone line.
        // Entries without the year or 100 flags are NON_REPEAT on any date.
        int resultType = TYPE_VIEW_TEMPLATE;
        final DdayExpand data = mData.get(position);
        String dateString = data.getDday().getDateString();
        if (TextUtils.isEmpty(dateString) || dateString.startsWith(EVERY_YEAR_ANNIVERSARY_TYPE)) {
            resultType = TYPE_VIEW_TEMPLATE;
        } else {
            // Today is formatted with the same helper as the stored dates, so getDiffDayCount
            // compares two strings of one format.
            String curDateString = CompareDate.DefaultdateFormatString(new Date());
            int countDateDay = CompareDate.getDiffDayCount(curDateString, dateString);

            if (data.getDday().isFlagYear() || data.getDday().isFlag100()) {
                if (countDateDay >= 0) {
                    resultType = TYPE_VIEW_NON_REPEAT;
                } else {
                    resultType = TYPE_VIEW_REPEAT;
                }
            } else {
                resultType = TYPE_VIEW_NON_REPEAT;
            }
        }
        return resultType;
    }

    public View getTemplateView(final int position, View convertView, final ViewGroup parent) {
        TemplateViewHolder viewHolder = null;
        // Inflation, holder lookup and setGlobalFont happen only for a new view. A recycled view
        // already carries its holder and font, so each later bind only reads the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.event_list_item_template, parent, false);
            viewHolder = new TemplateViewHolder(convertView);
            convertView.setTag(viewHolder);

            CommonUtil.setGlobalFont(mContext, (ViewGroup) convertView);
        } else {
            viewHolder = (TemplateViewHolder) convertView.getTag();
        }
        final DdayExpand data = mData.get(position);

        // The placeholder colour alternates with row parity, so PlaceHolderColor needs at least 2
        // entries. The offline image is drawn at random from the first 3 entries of OfflineImage,
        // so a rebound row may show a different fallback image each time.
        ImageLoader.getInstance().displayImage(data.getDday().getImagePath(),
                viewHolder.mTemplateImageView,
                CommonUtil.getDisplayImageOptions(new ColorDrawable(DdayDefine.PlaceHolderColor[position % 2]),
                        DdayDefine.OfflineImage[new Random().nextInt(3)]));

        viewHolder.mTitleTextView.setText(data.getDday().getTitle());
        // Visibility is set on every bind because a recycled view keeps whatever state its last
        // row left.
        viewHolder.mTemplateMessageTextView.setVisibility(View.VISIBLE);
        viewHolder.mCloseImageView.setVisibility(View.VISIBLE);
        // 닫기 버튼
        viewHolder.mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRowItemClickListener.onClick(v, position, null);
                GoogleAnalyticsManager.trackEvent(mContext, "Data", "MainTemplate", "delete", null);
            }
        });
        // 행 클릭 표시 (리플 완료 시 처리)
        viewHolder.mRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(mRowItemClickListener);
            }
        });
        // 행 길게 누르기
        viewHolder.mRowLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setTag(mRowItemLongClickListener);
                mRowItemLongClickListener.onLongClick(v, position, null);
                return true;
            }
        });
        // Ripple 클릭 결과
        viewHolder.mRowLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView v) {
                if (v.getTag() instanceof AdapterRowItemClickListener) {
                    mRowItemClickListener.onClick(v, position, null);
                }
                // Clearing the tag means a later ripple that was not preceded by a tap calls
                // nothing.
                v.setTag(null);
            }
        });

        return convertView;
    }

    public View getRepeatView(final int position, View convertView, final ViewGroup parent) {
        RepeatViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.event_list_item_repeat, parent, false);
            viewHolder = new RepeatViewHolder(convertView);
            convertView.setTag(viewHolder);

            CommonUtil.setGlobalFont(mContext, (ViewGroup) convertView);
        } else {
            viewHolder = (RepeatViewHolder) convertView.getTag();
        }
        final DdayExpand data = mData.get(position);

        ImageLoader.getInstance().displayImage(data.getDday().getImagePath(),
                viewHolder.mTemplateImageView,
                CommonUtil.getDisplayImageOptions(new ColorDrawable(DdayDefine.PlaceHolderColor[position % 2]),
                        DdayDefine.OfflineImage[new Random().nextInt(3)]));

        String dateString = data.getDday().getDateString();
        viewHolder.mDateCountTextView.setVisibility(View.VISIBLE);
        viewHolder.mDateTextView.setVisibility(View.VISIBLE);

        String title = data.getDday().getTitle();
        viewHolder.mTitleTextView.setText(title);
        viewHolder.mDateTextView.setText(CompareDate.addDot(dateString));

        String curDateString = CompareDate.DefaultdateFormatString(new Date());
        // countDateDay is the signed day distance to the event: 0 prints "D-day", a positive value
        // counts days left, and a negative value counts days since.
        int countDateDay = CompareDate.getDiffDayCount(curDateString, dateString);
        if (countDateDay == 0) {
            viewHolder.mDateCountTextView.setText("D-day");
        } else {
            String textFormat = null;
            // With start-from-zero the distance is shown as is, so 5 days ago reads 5 "since" and
            // 5 days ahead reads 5 "left". Only the absolute value is formatted into the text.
            if (data.getDday().isStartFromZero()) {
                int pluralRes = R.plurals.list_day_left;
                if (countDateDay > 0) {
                    pluralRes = R.plurals.list_day_left;
                } else {
                    pluralRes = R.plurals.list_day_since;
                }
                textFormat = mContext.getResources().getQuantityString(pluralRes, countDateDay, Math.abs(countDateDay));
                viewHolder.mDateCountTextView.setText(textFormat);
            } else {
                // Zero was handled above, so only past dates are changed here. The day of the
                // event counts as day 1, so 5 days ago becomes -6 and is shown as 6 "since".
                // Future counts stay unchanged.
                if (countDateDay <= 0) {
                    countDateDay--;
                }
                int pluralRes = R.plurals.list_day_left;
                if (countDateDay > 0) {
                    pluralRes = R.plurals.list_day_left;
                } else {
                    pluralRes = R.plurals.list_day_since;
                }
                textFormat = mContext.getResources().getQuantityString(pluralRes, countDateDay, Math.abs(countDateDay));
                viewHolder.mDateCountTextView.setText(textFormat);
            }
        }
        // 다가오는 기념일 표시
        if (countDateDay < 0 && (data.getDday().isFlagYear() || data.getDday().isFlag100())) {
            viewHolder.mUpcomingLayout.setVisibility(View.VISIBLE);
            // The upcoming distance is precomputed on DdayExpand rather than derived from
            // dateString here. It is formatted like the main count and appended in parentheses
            // after getUpcomingText().
            int countDateUpcomming = data.getUpcomingCountDate();
            String textFormat = "D-day";
            int pluralRes = R.plurals.list_day_left;
            if (countDateUpcomming == 0) {
                textFormat = "D-day";
            } else {
                if (countDateUpcomming > 0) {
                    pluralRes = R.plurals.list_day_left;
                } else {
                    pluralRes = R.plurals.list_day_since;
                }
                textFormat = mContext.getResources().getQuantityString(pluralRes, countDateUpcomming, Math.abs(countDateUpcomming));
            }
            viewHolder.mUpcomingTextView.setText(data.getUpcomingText() + " (" + textFormat + ")");
        } else {
            // The section is hidden explicitly so that a recycled view never keeps a milestone
            // line from an earlier row.
            viewHolder.mUpcomingLayout.setVisibility(View.GONE);
        }

        // 행 클릭 표시 (리플 완료 시 처리)
        viewHolder.mRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(mRowItemClickListener);
            }
        });
        // 행 길게 누르기
        viewHolder.mRowLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setTag(mRowItemLongClickListener);
                mRowItemLongClickListener.onLongClick(v, position, null);
                return true;
            }
        });
        // Ripple 클릭 결과
        viewHolder.mRowLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView v) {
                if (v.getTag() instanceof AdapterRowItemClickListener) {
                    mRowItemClickListener.onClick(v, position, null);
                }
                v.setTag(null);
            }
        });

        return convertView;
    }

    /**
     * Builds rows the same way as getRepeatView, including the start-from-zero adjustment, but
     * this layout has no upcoming-milestone section to fill or hide.
     */
    public View getNonRepeatView(final int position, View convertView, final ViewGroup parent) {
        NonRepeatViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.event_list_item_non_repeat, parent, false);
            viewHolder = new NonRepeatViewHolder(convertView);
            convertView.setTag(viewHolder);

            CommonUtil.setGlobalFont(mContext, (ViewGroup) convertView);
        } else {
            viewHolder = (NonRepeatViewHolder) convertView.getTag();
        }
        final DdayExpand data = mData.get(position);
        ImageLoader.getInstance().displayImage(data.getDday().getImagePath(),
                viewHolder.mTemplateImageView,
                CommonUtil.getDisplayImageOptions(new ColorDrawable(DdayDefine.PlaceHolderColor[position % 2]),
                        DdayDefine.OfflineImage[new Random().nextInt(3)]));

        String dateString = data.getDday().getDateString();
        viewHolder.mDateCountTextView.setVisibility(View.VISIBLE);
        viewHolder.mDateTextView.setVisibility(View.VISIBLE);

        String title = data.getDday().getTitle();
        viewHolder.mTitleTextView.setText(title);
        viewHolder.mDateTextView.setText(CompareDate.addDot(dateString));

        String curDateString = CompareDate.DefaultdateFormatString(new Date());
        int countDateDay = CompareDate.getDiffDayCount(curDateString, dateString);
        if (countDateDay == 0) {
            viewHolder.mDateCountTextView.setText("D-day");
        } else {
            if (data.getDday().isStartFromZero()) {
                int pluralRes = R.plurals.list_day_left;
                if (countDateDay > 0) {
                    pluralRes = R.plurals.list_day_left;
                } else {
                    pluralRes = R.plurals.list_day_since;
                }
                String textFormat = mContext.getResources().getQuantityString(pluralRes, countDateDay, Math.abs(countDateDay));
                viewHolder.mDateCountTextView.setText(textFormat);
            } else {
                // As in getRepeatView: 3 days ago gives -3, which becomes -4 and reads 4 "since"
                // unless the entry starts from zero.
                if (countDateDay <= 0) {
                    countDateDay--;
                }
                int pluralRes = R.plurals.list_day_left;
                if (countDateDay > 0) {
                    pluralRes = R.plurals.list_day_left;
                } else {
                    pluralRes = R.plurals.list_day_since;
                }
                String textFormat = mContext.getResources().getQuantityString(pluralRes, countDateDay, Math.abs(countDateDay));
                viewHolder.mDateCountTextView.setText(textFormat);
            }
        }

        // 행 클릭 표시 (리플 완료 시 처리)
        viewHolder.mRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(mRowItemClickListener);
            }
        });
        // 행 길게 누르기
        viewHolder.mRowLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setTag(mRowItemLongClickListener);
                mRowItemLongClickListener.onLongClick(v, position, null);
                return true;
            }
        });
        // Ripple 클릭 결과
        viewHolder.mRowLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView v) {
                if (v.getTag() instanceof AdapterRowItemClickListener) {
                    mRowItemClickListener.onClick(v, position, null);
                }
                v.setTag(null);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        private RippleView mRowLayout;
        private TextView mTitleTextView;
        private TextView mDateTextView;
        private TextView mDateCountTextView;
        private ImageView mCloseImageView;
        private TextView mTemplateMessageTextView;
        private ImageView mTemplateImageView;
        private ViewGroup mUpcomingLayout;
        private TextView mUpcomingTextView;

        private ViewHolder(View convertView) {
            mRowLayout = (RippleView) convertView.findViewById(R.id.row_layout);
            mTitleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
            mDateTextView = (TextView) convertView.findViewById(R.id.date_text_view);
            mDateCountTextView = (TextView) convertView.findViewById(R.id.date_count_text_view);
            mCloseImageView = (ImageView) convertView.findViewById(R.id.close_image_view);
            mTemplateMessageTextView = (TextView) convertView.findViewById(R.id.template_message);
            mTemplateImageView = (ImageView) convertView.findViewById(R.id.template_image_view);
            mUpcomingLayout = (ViewGroup) convertView.findViewById(R.id.upcoming_layout);
            mUpcomingTextView = (TextView) convertView.findViewById(R.id.upcoming_text_view);
        }
    }

    /**
     * Views are looked up once when the layout is inflated. event_list_item_repeat must contain
     * every id read here, or the builder fails when it touches the missing view.
     */
    private static class RepeatViewHolder {
        private RippleView mRowLayout;
        private TextView mTitleTextView;
        private TextView mDateTextView;
        private TextView mDateCountTextView;
        private ImageView mTemplateImageView;
        private ViewGroup mUpcomingLayout;
        private TextView mUpcomingTextView;

        private RepeatViewHolder(View convertView) {
            mRowLayout = (RippleView) convertView.findViewById(R.id.row_layout);
            mTitleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
            mDateTextView = (TextView) convertView.findViewById(R.id.date_text_view);
            mDateCountTextView = (TextView) convertView.findViewById(R.id.date_count_text_view);
            mTemplateImageView = (ImageView) convertView.findViewById(R.id.template_image_view);
            mUpcomingLayout = (ViewGroup) convertView.findViewById(R.id.upcoming_layout);
            mUpcomingTextView = (TextView) convertView.findViewById(R.id.upcoming_text_view);
        }
    }

    /**
     * Holds the subset of views that event_list_item_non_repeat provides. There are no close,
     * message or upcoming views, and getNonRepeatView touches none of them.
     */
    private static class NonRepeatViewHolder {
        private RippleView mRowLayout;
        private TextView mTitleTextView;
        private TextView mDateTextView;
        private TextView mDateCountTextView;
        private ImageView mTemplateImageView;

        private NonRepeatViewHolder(View convertView) {
            mRowLayout = (RippleView) convertView.findViewById(R.id.row_layout);
            mDateTextView = (TextView) convertView.findViewById(R.id.date_text_view);
            mDateCountTextView = (TextView) convertView.findViewById(R.id.date_count_text_view);
            mTitleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
            mTemplateImageView = (ImageView) convertView.findViewById(R.id.template_image_view);
        }
    }

    /**
     * Holds the views of event_list_item_template. There are no date views; the close button and
     * the message text appear only in this layout.
     */
    private static class TemplateViewHolder {
        private RippleView mRowLayout;
        private TextView mTitleTextView;
        private ImageView mCloseImageView;
        private TextView mTemplateMessageTextView;
        private ImageView mTemplateImageView;

        private TemplateViewHolder(View convertView) {
            mRowLayout = (RippleView) convertView.findViewById(R.id.row_layout);
            mTitleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
            mCloseImageView = (ImageView) convertView.findViewById(R.id.close_image_view);
            mTemplateMessageTextView = (TextView) convertView.findViewById(R.id.template_message);
            mTemplateImageView = (ImageView) convertView.findViewById(R.id.template_image_view);
        }
    }
}
