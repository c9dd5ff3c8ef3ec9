/*
 * Builds and shows a dated list of anniversaries for one Dday event: every 100th day and/or every
 * yearly anniversary, plus the event date itself, keyed by numeric date strings in a TreeMap so
 * the rows come out in ascending date order. onViewCreated reads the event from the arguments,
 * wires the RecyclerView to a new adapter that shares the same map, and calls dateCountInit to
 * fill entries up to a horizon 30 years after the event date, or up to the upcoming date if that
 * is later. The scroll listener moves the horizon 30 more years whenever the end comes near. The
 * static helpers read the static view fields, so they only work once onViewCreated has run.
 */
package kr.dj.lee.couplemission.view.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.view.base.AdapterRowItemClickListener;
import kr.dj.lee.couplemission.view.base.BaseFragment;
import kr.dj.lee.couplemission.view.base.material.button.FloatingActionButton;
import kr.dj.lee.couplemission.view.base.material.button.ScrollDirectionListener;

/**
 * Shows the anniversary rows of one Dday. The view and adapter are static fields, so the static
 * helpers below act on the most recently created view; the event is the fragment's own argument.
 */
public class EventDetailFragment extends BaseFragment {

    /**
     * Copies of the event's yearly and 100-day flags, kept static so setPostion can tell whether
     * the list is shown at all.
     */
    private static boolean mFlagYear;
    private static boolean mFlag100;
    /**
     * Offsets left by the last dateCountInit call; the next call subtracts them from its target
     * count and adds them to its step numbers.
     */
    int mFlag100Idx = 0;
    int mFlagYearIdx = 0;
    private static EventDetailListAdapter mEventDetailListAdapter;
    private Dday mEventContent;
    private static RecyclerView mRecyclerView;
    private static LinearLayoutManager mLinearLayoutManager;
    private static NestedScrollView mEmptyLayout;
    private Date mLastItemDate;
    private ViewGroup mSettingLayout;

    /**
     * Date key to row title; the adapter holds this same reference, and TreeMap keeps the keys
     * ascending, which the adapter's upcoming search depends on.
     */
    private Map<String, String> map = new TreeMap<>();


    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 3; // The minimum amount of items to have below your current scroll position before loading more.
    /**
     * Refreshed on every scroll event by the listener in onViewCreated.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Rows 0 to 2 are aligned to the top, and later rows are placed half the list height down,
     * e.g. row 10 in a 1200 px list starts 600 px below the top, so the upcoming row appears near
     * the middle.
     */
    public static void setPostion() {
        if (mEventDetailListAdapter != null && (mFlagYear || mFlag100)) {
            int adapterPostion = mEventDetailListAdapter.getUpcomingPostion();
            if (adapterPostion < 3) {
                mLinearLayoutManager.scrollToPositionWithOffset(adapterPostion, 0);
            } else {
                mLinearLayoutManager.scrollToPositionWithOffset(adapterPostion, mRecyclerView.getHeight()/2);
            }
        }
    }

    /**
     * Does nothing until a view has been created.
     */
    public static void listScrollTop(){
        if(mLinearLayoutManager != null) {
            mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }


    /**
     * Puts the adapter into upcoming mode; the full rebind then tints the upcoming row and reports
     * it through the row click listener, which updates the activity header.
     */
    public static void setUpcoming() {
        mEventDetailListAdapter.setUpcoming();
        mEventDetailListAdapter.notifyDataSetChanged();
    }

    /**
     * With a list on screen the button is shown and tied to the list's scrolling with empty
     * callbacks; with the empty layout showing it is made fully transparent but stays in the
     * layout.
     */
    public static void setFloatButtonPosition(FloatingActionButton floatingActionButton) {
        if (mEmptyLayout.getVisibility() != View.VISIBLE) {
            floatingActionButton.show();
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton.attachToRecyclerView(mRecyclerView, new ScrollDirectionListener() {
                @Override
                public void onScrollDown() {
                }

                @Override
                public void onScrollUp() {
                }
            });
        }else{
            floatingActionButton.setAlpha(0);
        }
    }


    /**
     * Puts the event in the new fragment's arguments, which onViewCreated reads. Called on a shown
     * fragment, it also puts the event in that fragment's own arguments, for its next view.
     */
    public EventDetailFragment newInstance(Dday eventContent) {
        EventDetailFragment fragment = new EventDetailFragment();

        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putSerializable("EVENT_CONTENT", eventContent);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold the event under this key, as newInstance puts it.
        mEventContent = (Dday) getArguments().getSerializable("EVENT_CONTENT");

        mRecyclerView = view.findViewById(R.id.fragment_list_rv);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Tells the RecyclerView that changes to its items never change its own size, so updates
        // can skip a relayout.
        mRecyclerView.setHasFixedSize(true);

        mEmptyLayout = view.findViewById(R.id.empty_layout);

        mSettingLayout = view.findViewById(R.id.setting_button);

        mEventDetailListAdapter = new EventDetailListAdapter(getContext());
        mEventDetailListAdapter.setmData(map, mEventContent.isStartFromZero());
        mRecyclerView.setAdapter(mEventDetailListAdapter);

        mFlagYear = mEventContent.isFlagYear();
        mFlag100 = mEventContent.isFlag100();

        // With neither flag set, no entries are computed and only the empty layout is shown.
        if(mFlagYear || mFlag100) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);

            // Resets the offsets and the map so a recreated view starts from scratch instead of
            // adding to the entries of an earlier view.
            mFlag100Idx = 0;
            mFlagYearIdx = 0;
            map.clear();
            dateCountInit(mFlagYear, mFlag100, null);
        }else{
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }



        mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor in edit mode for this event, under request code 5.
                Intent intent = new Intent(getContext(), CreateEventActivity.class);
                intent.putExtra("TYPE", "EDIT");
                intent.putExtra("EVENT_ID", mEventContent.getId());
                startActivityForResult(intent, 5);
            }
        });




        mEmptyLayout.setNestedScrollingEnabled(true);
        // Grows the list endlessly: loading stays true until the item count rises above
        // previousTotal, and then the list is extended once the items below the visible ones are
        // no more than first visible plus 3; e.g. total 40, 10 visible, first 27 gives 30 <= 30,
        // so it extends.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //check for scroll down
                visibleItemCount = mRecyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached: extend the list by another 30 years
                    mLastItemDate.setYear(mLastItemDate.getYear()+30);

                    // mLastItemDate has just been moved 30 years forward in place, and it is
                    // passed as useDate so the new horizon is used.
                    dateCountInit(mEventContent.isFlagYear(), mEventContent.isFlag100(), mLastItemDate);
                    // Blocks further extension until the count grows; if an extension adds no
                    // rows, the count never passes previousTotal and no more extensions happen.
                    loading = true;
                }

            }
        });


    }


    /**
     * Sets the horizon, adds the 100-day and yearly entries that fall between the current offsets
     * and that horizon, merges them into the shared map and pushes it to the adapter.
     */
    private void dateCountInit(boolean isFlagYear, boolean isFlag100, Date useDate) {
        Date createDate = CompareDate.DefaultdateFormat(mEventContent.getDateString());


        if(useDate == null) {
            // Date stores years since 1900 and 0-based months, and the constructor takes the same
            // fields, so an event on 2015-03-10 gives a horizon of 2045-03-10.
            mLastItemDate = new Date(createDate.getYear() + 30, createDate.getMonth(), createDate.getDate());

        }else {
            mLastItemDate = useDate;

        }

        String upcomingDate = checkUpcomingDate();
        // A negative day count means the upcoming date lies past the horizon, so the horizon moves
        // to it and the list always reaches the upcoming anniversary; if parsing fails, the
        // horizon stays as it was.
        int upcomingDias = CompareDate.getDiffDayCount(upcomingDate, CompareDate.DefaultdateFormatString(mLastItemDate));
        if (upcomingDias < 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            try {
                mLastItemDate = dateFormat.parse(upcomingDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }



        // Collects this batch before the merge; a later put on the same date replaces an earlier
        // one, so a yearly title wins over a 100-day title, and the event title wins over both.
        Map<String, String> tempMap = new TreeMap<>();
        if (isFlag100) {

            // Counts whole 100-day steps from the event to the horizon; integer division drops the
            // remainder, e.g. 10957 days gives 109 steps.
            int countDays = CompareDate.getDiffDayCount(CompareDate.DefaultdateFormatString(createDate), CompareDate.DefaultdateFormatString(mLastItemDate)) / 100;


            countDays -= mFlag100Idx;

            Date countDate = CompareDate.DefaultdateFormat(mEventContent.getDateString());
            // When not starting from zero, the base moves back one day, so each multiple of 100
            // lands one day earlier than in start-from-zero mode.
            if(!mEventContent.isStartFromZero()){
                countDate.setDate(countDate.getDate()-1);
            }
            for (int i = 0; i < countDays; i++) {
                // Step n is numbered from the offset plus one; its title is n times 100 followed
                // by the day unit, e.g. step 3 gives 300 with the unit.
                tempMap.put(CompareDate.addDate(countDate, (mFlag100Idx + i + 1) * 100), (mFlag100Idx + i + 1) * 100 + getResources().getString(R.string.common_day_unit));
            }

            mFlag100Idx = countDays;
        }

        if (isFlagYear) {
            // Compares year fields only, e.g. an event in 2015 and a horizon in 2045 with offset 0
            // give 30 yearly entries.
            int countYears = (mLastItemDate.getYear() - createDate.getYear()) - mFlagYearIdx;

            for (int i = 0; i < countYears; i++) {

                // Reparsed on each pass because setYear changes the Date in place.
                Date countDate = CompareDate.DefaultdateFormat(mEventContent.getDateString());
                countDate.setYear(countDate.getYear() + (mFlagYearIdx + i + 1));

                String title_string = null;
                // Years 1 to 3 have their own strings, and later years fill their number into a
                // format string.
                if((i + mFlagYearIdx + 1) == 1){
                    title_string = getContext().getResources().getString(R.string.common_year_1);
                }else if ((i + mFlagYearIdx + 1) == 2){
                    title_string = getContext().getResources().getString(R.string.common_year_2);
                }else if ((i + mFlagYearIdx + 1) == 3){
                    title_string = getContext().getResources().getString(R.string.common_year_3);
                }else if((mFlagYearIdx + i + 1) > 3) {
                    title_string = String.format(getContext().getResources().getString(R.string.common_year), mFlagYearIdx + i + 1);
                }

                tempMap.put(CompareDate.DefaultdateFormatString(countDate), title_string);
            }

            mFlagYearIdx = countYears;
        }


        // The event date row is always present and shows the event's title.
        tempMap.put(mEventContent.getDateString(), mEventContent.getTitle());
        map.putAll(tempMap);

        // setmData rebuilds the adapter's key list and upcoming index from the updated map before
        // the redraw; the click listener, set again on each call, needs an EventDetailActivity
        // host and passes it the row's title and date.
        mEventDetailListAdapter.setmData(map, mEventContent.isStartFromZero());
        mEventDetailListAdapter.notifyDataSetChanged();
        mEventDetailListAdapter.setRowClickListener(new AdapterRowItemClickListener() {
            @Override
            public void onClick(View view, int position, String dtData) {
                ((EventDetailActivity) getActivity()).setHeaderTitle(map.get(dtData), dtData);
            }
        });
    }

    // Returns the next upcoming anniversary date (100-day or yearly) as a date string
    private String checkUpcomingDate() {
        Date regDate = CompareDate.DefaultdateFormat(mEventContent.getDateString());
        Date nowDate = new Date();
        // Days from today to the event date; a negative value means the event lies in the past.
        int d = CompareDate.getDiffDayCount(CompareDate.DefaultdateFormatString(nowDate), CompareDate.DefaultdateFormatString(regDate));


        String millDay_string = mEventContent.getDateString();
        // -1 means no 100-day candidate was computed.
        int p_mc = -1;
        if (mEventContent.isFlag100() && d != 0 && d < 0) {
            // Days until the next multiple of 100: for d = -250, 2 + 1 = 3 and 300 - 250 = 50; for
            // d = -300 it gives 100, so a multiple falling today is skipped for the next one.
            p_mc = (d / -100) + 1;
            p_mc = (p_mc * 100) + d;
            if (!mEventContent.isStartFromZero()) {
                p_mc -= 1;
            }

            millDay_string = CompareDate.addDate(new Date(), p_mc);
        }

        if (mEventContent.isFlagYear()) {

            // When the event is today or still ahead (d >= 0), the event date itself is returned.
            if (d < 0) {

                // If today has the same month and day as the event, the anniversary is today; if
                // that date has passed this year, it is next year (p_y + 1); otherwise it is later
                // this year.
                int p_y = nowDate.getYear() - regDate.getYear();

                if ( (nowDate.getMonth() + 1) == (regDate.getMonth() + 1) && nowDate.getDate() == regDate.getDate()) {
                    regDate.setTime(nowDate.getTime());
                } else if (nowDate.getMonth() + 1 > regDate.getMonth() + 1) {
                    p_y += 1;
                    regDate.setYear(regDate.getYear() + p_y);
                } else if ((nowDate.getMonth() + 1 == regDate.getMonth() + 1) && nowDate.getDate() > regDate.getDate()) {
                    p_y += 1;
                    regDate.setYear(regDate.getYear() + p_y);
                } else {
                    regDate.setYear(regDate.getYear() + p_y);
                }


                int daysToYearly = CompareDate.getDiffDayCount(CompareDate.DefaultdateFormatString(nowDate), CompareDate.DefaultdateFormatString(regDate));
                // The yearly date is chosen when there is no 100-day candidate, or when it comes
                // no later than the 100-day date (ties go to the yearly one); otherwise the
                // 100-day date stays.
                if (daysToYearly >= 0 && p_mc == -1) {
                    millDay_string = CompareDate.DefaultdateFormatString(regDate);
                } else if (daysToYearly >= 0 && p_mc >= daysToYearly) {
                    millDay_string = CompareDate.DefaultdateFormatString(regDate);
                }
            }
        }

        // With neither flag set, or with the event still ahead, this is the event date itself.
        return millDay_string;
    }





}
