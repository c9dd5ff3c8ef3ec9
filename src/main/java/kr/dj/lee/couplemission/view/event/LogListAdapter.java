/*
 * Shows one D-day's memo entries as a vertical timeline in a RecyclerView. The constructor takes
 * the entry list and the D-day, and reads the current user and partner from FirebaseManager once.
 * Each bind builds a day-count label against the D-day's date. It hides a date that repeats the
 * previous row's, and picks the profile image and "by" label by checking the entry's author
 * against the partner's UUID. Taps on a row's ripple view go to the listener given to
 * setRowClickListener. The view type picks the layout: a header for the first row and extra bottom
 * padding for the last.
 */
package kr.dj.lee.couplemission.view.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.firebase.Scheme.DdayLog;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.view.base.AdapterRowItemClickListener;

public class LogListAdapter extends RecyclerView.Adapter<LogListAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this empty list, and setData may later set it to null, which
     * getItemCount treats as zero rows.
     */
    private List<DdayLog> mData = new ArrayList<>();
    private Dday mDdayItem;
    private User mUser;
    /**
     * Stays null when there is no current user. A null partner puts every row into the solo branch
     * of onBindViewHolder.
     */
    private User mPartner;

    public LogListAdapter(Context context, List<DdayLog> data, Dday dday) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mDdayItem = dday;
        mUser = FirebaseManager.getUser();
        if (mUser != null) {
            mPartner = FirebaseManager.getPartnerUser();
        }
    }

    /**
     * Invoked with the bound position and a null third argument. It is not null-checked, so it
     * must be set before any row's ripple finishes.
     */
    private AdapterRowItemClickListener mRowItemClickListener;

    public void setRowClickListener(AdapterRowItemClickListener mRowItemClickListener) {
        this.mRowItemClickListener = mRowItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for the first row, 1 for the last and 2 for the rest. With three entries the
        // types are 0, 2, 1. With one entry, position 0 matches first, so that row gets the header
        // layout and no bottom padding.
        if (position == 0) {
            return 0;
        } else if (position == mData.size() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        Log.d("aaaa", String.valueOf(viewType));
        if (viewType == 0) {
            // The header and row layouts must both contain every id the holder looks up, because
            // the same MyViewHolder serves both.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.log_list_header_item, parent, false);
            return new MyViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.log_list_item, parent, false);
            //마지막 아이템 하단 패딩
            view.setPadding(0, 0, 0, CommonUtil.dpToPx(mContext, 30));
            return new MyViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.log_list_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Positions map directly onto entries, so the header row still shows entry 0 rather than
        // separate header data.
        final DdayLog logItem = mData.get(position);
        holder.mLogTextView.setText(logItem.getText());
        // Holders are recycled, so the date visibility and line height are reset on each bind
        // before the rules below change them.
        holder.mDateTextView.setVisibility(View.VISIBLE);
        holder.mLineImageView.setMinimumHeight(CommonUtil.dpToPx(mContext, 60));

        // The map's "days" entry is the relative day label. LogActivity also reads a "when" entry
        // from the same call.
        Map<String, String> strMap = CompareDate.getDiffDayString(mContext, logItem.getDateString()
                , mDdayItem.getDateString(), mDdayItem.isStartFromZero());
        holder.mDateTextView.setText(strMap.get("days"));

        //날짜 중복제거 처리
        if ((position - 1 >= 0) && logItem.getDateString().equals(mData.get(position - 1).getDateString())) {
            holder.mDateTextView.setVisibility(View.GONE);
        }
        //날짜 클릭시 텍스트 변경기능
        holder.mDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //선택되었을때
                if (view.isActivated()) {
                    view.setActivated(false);
                    Map<String, String> strMap = CompareDate.getDiffDayString(mContext, logItem.getDateString()
                            , mDdayItem.getDateString(), mDdayItem.isStartFromZero());
                    holder.mDateTextView.setText(strMap.get("days"));
                    holder.mDateTextView.setTextSize(13);
                    //선택되지 않았을때
                } else {
                    holder.mDateTextView.setTextSize(13);
                    holder.mDateTextView.setText(CompareDate.addDot(logItem.getDateString()));
                    view.setActivated(true);
                }
            }
        });

        holder.mLineImageView.setVisibility(View.VISIBLE);
        // The connector line is hidden on the last row so the timeline ends there.
        if (mData.size() - 1 == position) {
            //선 그리지 않음
            holder.mLineImageView.setVisibility(View.GONE);
        }

        holder.mMoreView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The position is captured when the row is bound, not read when the tap happens.
                mRowItemClickListener.onClick(rippleView, position, null);
            }
        });

        //Layout Listener
        holder.mRowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Replaces the 60dp minimum set above with the measured row height, so the
                // connector line spans tall rows. Runs once per bind; the next bind adds it anew.
                holder.mRowLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (holder.mLineImageView.getMinimumHeight() != holder.mRowLayout.getHeight()) {
                    holder.mLineImageView.setMinimumHeight(holder.mRowLayout.getHeight());
                }
            }
        });

        //profile & author textview
        if (mPartner == null || TextUtils.isEmpty(mPartner.getCurrentUUID())) {
            int drawableId = R.drawable.profile_default_memo_female;
            //프로필 사진 로딩
            if (mUser.getGender().equals("MALE")) {
                drawableId = R.drawable.profile_default_memo_male;
            }
            // The gender-based default drawable is passed as both image options arguments.
            ImageLoader.getInstance().displayImage(FirebaseManager.getUser().getProfilePhotoUrl()
                    , holder.mProfileImageView
                    , CommonUtil.getDisplayImageOptions(drawableId, drawableId));
            //파트너 없는 유저는 생성자 이름 표시 안함
            holder.mAuthorTextView.setVisibility(View.GONE);
        } else {
            holder.mAuthorTextView.setVisibility(View.VISIBLE);
            // Any author that does not equal the partner's UUID, including an unknown one, is
            // shown as the current user.
            if (logItem.getAuthor().equals(mUser.getPartnerUUID())) {
                int drawableId = R.drawable.profile_default_memo_female;
                if (mPartner.getGender().equals("MALE")) {
                    drawableId = R.drawable.profile_default_memo_male;
                }
                //프로필 사진 로딩
                ImageLoader.getInstance().displayImage(FirebaseManager.getPartnerUser().getProfilePhotoUrl()
                        , holder.mProfileImageView
                        , CommonUtil.getDisplayImageOptions(drawableId, drawableId));
                //글 작성자 처리
                holder.mAuthorTextView.setText("by " + mContext.getResources().getString(R.string.memo_writer_partner));
                if (!TextUtils.isEmpty(mPartner.getName())) {
                    holder.mAuthorTextView.setText("by " + mPartner.getName());
                }
            } else {
                int drawableId = R.drawable.profile_default_memo_female;
                if (mUser.getGender().equals("MALE")) {
                    drawableId = R.drawable.profile_default_memo_male;
                }
                //프로필 사진 로딩
                ImageLoader.getInstance().displayImage(FirebaseManager.getUser().getProfilePhotoUrl()
                        , holder.mProfileImageView
                        , CommonUtil.getDisplayImageOptions(drawableId, drawableId));
                //글 작성자 처리
                holder.mAuthorTextView.setText("by " + mContext.getResources().getString(R.string.memo_writer_me));
                if (!TextUtils.isEmpty(mUser.getName())) {
                    holder.mAuthorTextView.setText("by " + mUser.getName());
                }
            }
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup mRowLayout;
        private TextView mLogTextView;
        private TextView mDateTextView;
        private ImageView mProfileImageView;
        private TextView mAuthorTextView;
        private ImageView mLineImageView;
        private RippleView mMoreView;

        public MyViewHolder(View view) {
            super(view);
            mRowLayout = (ViewGroup) view.findViewById(R.id.row_layout);
            mLogTextView = (TextView) view.findViewById(R.id.log_text_view);
            mDateTextView = (TextView) view.findViewById(R.id.date_text_view);
            mProfileImageView = (ImageView) view.findViewById(R.id.profile_image_view);
            mAuthorTextView = (TextView) view.findViewById(R.id.author_text_view);
            mLineImageView = (ImageView) view.findViewById(R.id.line2_image_view);
            mMoreView = (RippleView) view.findViewById(R.id.more_ripple_view);
            // The app font is applied to every view in the row once, when the holder is created.
            CommonUtil.setGlobalFont(mContext, (ViewGroup) view);
        }
    }

    /**
     * Only swaps the reference. Callers must notify the adapter themselves for the list to redraw.
     */
    public void setData(List<DdayLog> data) {
        mData = data;
    }

    @Override
    public int getItemCount() {
        return (null == mData ? 0 : mData.size());
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
