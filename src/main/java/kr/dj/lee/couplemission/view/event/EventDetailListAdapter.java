/*
 * Shows one row per map entry with its title, the date with dots and a day count from today.
 * setmData takes the map, and upComingInit rebuilds the key list and finds the first row dated
 * today or later; binding reads each row through that key list. isSelected switches between two
 * highlight modes: a manual selection (row 0 at first) and the upcoming mode set by setUpcoming,
 * in which binding the upcoming row tints it and reports it to the row click listener. Tapping any
 * other row, or any row while in upcoming mode, returns to manual mode on that row.
 */
package kr.dj.lee.couplemission.view.event;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.view.base.AdapterRowItemClickListener;

/**
 * Rows follow the key list, built from the map's key order.
 */
public class EventDetailListAdapter extends RecyclerView.Adapter<EventDetailListAdapter.MyViewHolder>  {

    /**
     * Caches the row views and applies the global font once per holder, not on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitleTextView;
        private TextView mCountTextView;
        private TextView mDateTextView;
        private ViewGroup mUpComingLayout;
        private RippleView mRowLayout;

        public MyViewHolder(View view) {
            super(view);
            mTitleTextView = view.findViewById(R.id.title_text_view);
            mDateTextView = view.findViewById(R.id.date_text_view);
            mCountTextView = view.findViewById(R.id.count_text_view);
            mUpComingLayout = view.findViewById(R.id.upcoming_view_layout);
            mRowLayout = view.findViewById(R.id.row_layout);
            CommonUtil.setGlobalFont(mContext, (ViewGroup) view);
        }
    }



    private LayoutInflater mInflater;
    private Map<String, String> mData;
    /**
     * -1 when no key is today or later.
     */
    private int mUpComingPosition = -1;
    private int mSelectPosition = 0;



    /**
     * True for the manual selection highlight, false for upcoming mode.
     */
    private boolean isSelected = true;

    public int getUpcomingPostion(){
        return mUpComingPosition;
    }

    /**
     * Needs an upcoming row; with -1, ArrayList.get throws.
     */
    public String getUpcomingData(){
        return key.get(mUpComingPosition);
    }

    /**
     * Takes effect only on the next bind.
     */
    public void setUpcoming(){
        isSelected = false;
    }

    private boolean isStarted0 = false;
    private ArrayList<String> key = new ArrayList<>();
    private AdapterRowItemClickListener mRowItemClickListener;
    private Context mContext;

    public EventDetailListAdapter(Context context) {
        // An empty map keeps the item count at 0 until setmData is called.
        mData = new HashMap<>();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSelectPosition = 0;
        // No upcoming row yet, and row 0 is the manual selection.
        mUpComingPosition = -1;
        isSelected = true;
        upComingInit();
    }

    /**
     * Keeps the caller's map itself, so later changes to it reach the rows only after another
     * setmData call rebuilds the key list.
     */
    public void setmData(Map<String, String> addData, boolean isStarted0){
        mData = addData;
        this.isStarted0 = isStarted0;
        mData = addData;
        upComingInit();
    }

    /**
     * Picks the first key on or after today, which relies on ascending keys. If none qualifies,
     * there is no upcoming row (-1).
     */
    private void upComingInit(){
        mUpComingPosition = -1;
        key.clear();
        key.addAll(mData.keySet());
        for(int i=0; i<key.size(); i++){
            // Keys must be numeric strings, or valueOf throws; e.g. keys 20230101 and 20250301
            // with today 20240615 give position 1.
            if(Integer.valueOf(key.get(i)) >= Integer.valueOf(CompareDate.nowDate())) {
                mUpComingPosition = i;
                break;
            }
        }

    }


    public void setRowClickListener(AdapterRowItemClickListener rowItemClickListener){
        mRowItemClickListener = rowItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_detail_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Reads the key list, so the map must go through setmData after each change.
        final String keyValue = key.get(position);
        holder.mTitleTextView.setText(mData.get(keyValue));
        holder.mDateTextView.setText(CompareDate.addDot(keyValue));

        // Day difference from today to this row's date, of which only the "days" entry is shown.
        Map<String, String> diffDays = CompareDate.getDiffDayString(mContext, CompareDate.DefaultdateFormatString(new Date()), keyValue, isStarted0);


        holder.mDateTextView.setText(CompareDate.addDot(keyValue));
        holder.mCountTextView.setText(diffDays.get("days"));
        // Holders are reused, so the marker, background and title width are reset before the row's
        // own state is applied.
        holder.mUpComingLayout.setVisibility(View.GONE);
        holder.mRowLayout.setBackgroundColor(Color.WHITE);
        holder.mTitleTextView.setMaxWidth(Integer.MAX_VALUE);
        if(mUpComingPosition == position) {
            holder.mUpComingLayout.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // Limits the title to the screen width minus 217 dp, e.g. 1080 px at density 3 gives
            // 1080 - 651 = 429 px.
            holder.mTitleTextView.setMaxWidth(metrics.widthPixels - CommonUtil.dpToPx(mContext, 217));
            if(!isSelected) {
                holder.mRowLayout.setBackgroundColor(Color.parseColor("#faf4f4"));
                // In upcoming mode, each bind of the upcoming row reports it again, so a row click
                // listener must be set before the rows are bound.
                mRowItemClickListener.onClick(holder.mRowLayout.getRootView(), position, keyValue);
            }
        }

        if(mSelectPosition == position && isSelected) {
            holder.mRowLayout.setBackgroundColor(Color.parseColor("#faf4f4"));
        }

        holder.mRowLayout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // A tap on the row already highlighted is ignored. Otherwise the whole list is
                // refreshed to move the highlight.
                if(mSelectPosition != position || !isSelected) {
                    isSelected = true;
                    mSelectPosition = position;
                    mRowItemClickListener.onClick(rippleView, position, keyValue);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if(mData == null)
            return 0;
        return mData.size();
    }
}
