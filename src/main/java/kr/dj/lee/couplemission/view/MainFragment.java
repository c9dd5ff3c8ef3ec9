/*
 * Shows the stored anniversary entries as a list and rebuilds it from FirebaseManager's entry list
 * when the fragment resumes, when an update notification arrives, or when a started screen returns
 * RESULT_OK. EventInit passes the entries through sortList, which picks the count and label to
 * show for each dated entry and puts undated entries last, then hands the result to the adapter.
 * The list, adapter, list view and context are static, so every instance and the static EventInit
 * share them. newInstance must set mContext before sortList or onViewCreated read resources
 * through it. A tap on a row opens a detail or create screen, and a long press asks before
 * deleting.
 */
package kr.dj.lee.couplemission.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.utils.GoogleAnalyticsManager;
import kr.dj.lee.couplemission.utils.PushManager;
import kr.dj.lee.couplemission.utils.RateDialogManager;
import kr.dj.lee.couplemission.view.base.AdapterRowItemClickListener;
import kr.dj.lee.couplemission.view.base.AdapterRowItemLongClickListener;
import kr.dj.lee.couplemission.view.base.BaseFragment;
import kr.dj.lee.couplemission.view.base.DdayExpand;
import kr.dj.lee.couplemission.view.base.MaDialogYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogYesNoCallback;
import kr.dj.lee.couplemission.view.base.material.button.FloatingActionButton;
import kr.dj.lee.couplemission.view.base.material.button.ScrollDirectionListener;
import kr.dj.lee.couplemission.view.event.CreateEventActivity;
import kr.dj.lee.couplemission.view.event.EventDetailActivity;

public class MainFragment extends BaseFragment {

    private static EventListAdapter mEventListAdapter;
    private static ListView mEventListView;
    /**
     * Shared by the adapter and both row listeners. Adapter positions index into it, and EventInit
     * replaces it with a new list on each rebuild.
     */
    private static List<DdayExpand> mEventArrayList = new ArrayList<>();
    /**
     * A date string that starts with this prefix is handled like an empty one: it gets no count,
     * it goes after the sorted entries, and a tap on it opens the create screen.
     */
    private static String EVERY_YEAR_ANNIVERSARY_TYPE = "0000";
    /**
     * Set only by newInstance; sortList and onViewCreated read strings and drawables through it.
     */
    public static Context mContext;
    private FloatingActionButton mAddEventButton;
    private Dday mDdayItem;
    /**
     * Set by a handled tap or long press and cleared 500 ms later, so a second touch in that
     * window is ignored by both listeners.
     */
    private Boolean isClicked = false;

    public MainFragment() {
    }

    /**
     * The context goes into a static field shared by all instances instead of into fragment
     * arguments.
     */
    public static MainFragment newInstance(Context context) {
        MainFragment fragment = new MainFragment();
        mContext = context;
        return fragment;
    }


    /**
     * Before onViewCreated has built the adapter, only the static list is replaced, and the
     * adapter's constructor picks it up later.
     */
    public static void EventInit() {
        mEventArrayList = sortList(FirebaseManager.getDdayList());
        if (mEventListAdapter != null) {
            mEventListAdapter.setData(mEventArrayList);
            mEventListAdapter.notifyDataSetChanged();
        }
    }

    private static List<DdayExpand> sortList(List<Dday> ddayList) {
        List<DdayExpand> expandDayArrayList = new ArrayList<>();
        List<DdayExpand> expandDayArrayListWithOutDate = new ArrayList<>();
        for (int i = 0; i < ddayList.size(); i++) {
            String upcomingText = null;
            Dday listItem = ddayList.get(i);

            Date today = new Date();
            if (TextUtils.isEmpty(listItem.getDateString()) || listItem.getDateString().startsWith(EVERY_YEAR_ANNIVERSARY_TYPE)) {
                DdayExpand expandDay = new DdayExpand();
                expandDay.setdDay(ddayList.get(i));
                expandDay.setUpcomingText(null);
                // -1 with null text marks an entry that has no computed count; it keeps its raw
                // date string.
                expandDay.setUpcomingCountDate(-1);
                expandDay.setUpcomingDateString(ddayList.get(i).getDateString());
                expandDayArrayListWithOutDate.add(expandDay);
            } else {
                // Both dates are parsed and then formatted the same way so getDiffDayCount
                // compares like with like. Going by the checks below, a negative diffDay means the
                // date has passed.
                Date targetDate = CompareDate.DefaultdateFormat(listItem.getDateString());

                String targetStringDefaultdateFormat = CompareDate.DefaultdateFormatString(targetDate);
                String todayStringDefaultdateFormat = CompareDate.DefaultdateFormatString(today);
                int diffDay = CompareDate.getDiffDayCount(todayStringDefaultdateFormat, targetStringDefaultdateFormat);

                // -1 means no milestone has been chosen yet; if it stays -1, the plain diffDay is
                // used.
                int upcomingCount = -1;
                String resultDateString = listItem.getDateString();
                if (listItem.isFlag100() && diffDay != 0) {
                    if (diffDay < 0) {
                        // Takes the next multiple of 100 strictly above the days passed. For
                        // diffDay -250: 250/100 = 2, plus 1 gives 300, so the count is 300 - 250 =
                        // 50, or 49 when not starting from zero. At exactly -300 the milestone is
                        // 400, not 300.
                        int nextHundred = (-diffDay / 100 + 1) * 100;
                        upcomingCount = nextHundred + diffDay;
                        if (!listItem.isStartFromZero()) {
                            upcomingCount--;
                        }
                        // The label is the milestone number followed by the day-unit string.
                        upcomingText = nextHundred + mContext.getResources().getString(R.string.common_day_unit);

                        // The shown date is today moved forward by the count, not the stored date.
                        resultDateString = CompareDate.addDate(new Date(), upcomingCount);
                    }
                }

                // A date still ahead is its own next anniversary, so only past dates are moved.
                if (listItem.isFlagYear() && diffDay < 0) {
                    // getYear is offset from 1900 on both dates, so the difference is a plain
                    // number of years; setYear(getYear() + n) below likewise moves a date by n
                    // years.
                    int tmpYearCount = today.getYear() - targetDate.getYear();
                    // Same month and day as today: the anniversary is today, so diffYearDay comes
                    // out 0 and the year count stays as computed.
                    if (today.getMonth() + 1 == targetDate.getMonth() + 1 && today.getDate() == targetDate.getDate()) {
                        targetDate.setTime(today.getTime());
                    } else if (today.getMonth() + 1 > targetDate.getMonth() + 1) {
                        // This year's anniversary has already passed, so the date moves one year
                        // further. A date five years and two months back gets tmpYearCount 6 and
                        // lands on next year's date.
                        targetDate.setYear(targetDate.getYear() + ++tmpYearCount);
                    } else if (today.getMonth() + 1 == targetDate.getMonth() + 1 && today.getDate() > targetDate.getDate()) {
                        targetDate.setYear(targetDate.getYear() + ++tmpYearCount);
                    } else {
                        // The month or day is still ahead this year, so the date moves to the
                        // current year and tmpYearCount already equals the years it completes.
                        targetDate.setYear(targetDate.getYear() + tmpYearCount);
                    }
                    String targetYearStringDefaultdateFormat = CompareDate.DefaultdateFormatString(targetDate);
                    int diffYearDay = CompareDate.getDiffDayCount(todayStringDefaultdateFormat, targetYearStringDefaultdateFormat);
                    // The yearly anniversary replaces the hundred-day one only when it is not
                    // later. For a hundred-day count of 50, a yearly date 30 days out wins, while
                    // one 80 days out leaves the hundred-day label.
                    if ((diffYearDay >= 0 && upcomingCount == -1) || (diffYearDay >= 0 && upcomingCount>=diffYearDay)) {
                        upcomingCount = diffYearDay;
                        // Years one to three have their own strings and larger counts use the
                        // formatted string. A count of 0 keeps any label already set.
                        if (tmpYearCount == 1) {
                            upcomingText = mContext.getResources().getString(R.string.common_year_1);
                        } else if (tmpYearCount == 2) {
                            upcomingText = mContext.getResources().getString(R.string.common_year_2);
                        } else if (tmpYearCount == 3) {
                            upcomingText = mContext.getResources().getString(R.string.common_year_3);
                        } else if (tmpYearCount > 3) {
                            upcomingText = String.format(mContext.getResources().getString(R.string.common_year), tmpYearCount);
                        }

                        resultDateString = CompareDate.DefaultdateFormatString(targetDate);
                    }
                }

                DdayExpand expandDay = new DdayExpand();
                expandDay.setdDay(ddayList.get(i));
                expandDay.setUpcomingText(upcomingText);
                // Covers entries with neither flag and also a hundred-day flag with diffDay 0 or
                // positive, since that branch only handles past dates.
                if (upcomingCount == -1) {
                    upcomingCount = diffDay;
                }
                expandDay.setUpcomingCountDate(upcomingCount);
                expandDay.setUpcomingDateString(resultDateString);
                // Entries with neither flag that do not start from zero shift non-positive counts
                // one step further: 0 becomes -1 and -9 becomes -10, while positive counts stay as
                // they are.
                if (!listItem.isFlag100() && !listItem.isFlagYear()) {
                    if (!listItem.isStartFromZero()) {
                        int tmpDday = diffDay;
                        if (tmpDday <= 0) {
                            tmpDday--;
                        }
                        expandDay.setUpcomingCountDate(tmpDday);
                    }
                    expandDayArrayList.add(expandDay);
                } else {
                    expandDayArrayList.add(expandDay);
                }
            }
        }
        // Dated entries are ordered by creation time; entries without a date go last
        Collections.sort(expandDayArrayList, setComparatorDday);
        if (expandDayArrayListWithOutDate.size() > 0) {
            expandDayArrayList.addAll(expandDayArrayListWithOutDate);
        }
        return expandDayArrayList;
    }

    /**
     * Compares the created values as text with the default-locale Collator, so the order follows
     * their string form rather than their numeric value.
     */
    private static final Comparator setComparatorDday = new Comparator() {
        private final Collator collator = Collator.getInstance();

        public int compare(Object o1, Object o2) {
            DdayExpand p1 = (DdayExpand) o1;
            DdayExpand p2 = (DdayExpand) o2;
            return collator.compare(String.valueOf(p1.getDday().getCreated()), String.valueOf(p2.getDday().getCreated()));
        }
    };

    /**
     * Rebuilds first so the list is current, then listens for updates only while the fragment is
     * resumed. onPause removes the same listener instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventInit();
        FirebaseManager.addDdayListener(mUpdateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        FirebaseManager.removeDdayListener(mUpdateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEventListView = (ListView) view.findViewById(R.id.event_list_view);
        mAddEventButton = (FloatingActionButton) view.findViewById(R.id.fab);
        mAddEventButton.setIcon(mContext.getResources().getDrawable(R.drawable.icon_float_add), false);
        // Both scroll callbacks only write log lines; attaching to the list view is what lets the
        // button react to scrolling.
        mAddEventButton.attachToListView(mEventListView, new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                Log.d("ListViewFragment", "onScrollDown()");
            }

            @Override
            public void onScrollUp() {
                Log.d("ListViewFragment", "onScrollUp()");
            }
        }, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d("ListViewFragment", "onScrollStateChanged()");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("ListViewFragment", "onScroll()");
            }
        });

        // Built with the current static list. The EventInit call at the end of this method
        // replaces that list and pushes it with setData.
        mEventListAdapter = new EventListAdapter(getContext(), mEventArrayList);
        mEventListAdapter.setRowClickListener(new AdapterRowItemClickListener() {
            @Override
            public void onClick(View v, int position, String text) {
                switch (v.getId()) {
                    case R.id.row_layout:
                        if (!isClicked) {
                            isClicked = true;
                            mDdayItem = mEventArrayList.get(position).getDday();
                            // Same test as in sortList: undated entries open the create screen
                            // with their id, and dated ones open the detail screen.
                            if (TextUtils.isEmpty(mDdayItem.getDateString()) || mDdayItem.getDateString().startsWith(EVERY_YEAR_ANNIVERSARY_TYPE)) {
                                Intent intent = new Intent(getContext(), CreateEventActivity.class);
                                intent.putExtra("EVENT_ID", mDdayItem.getId());
                                intent.putExtra("TYPE", "CREATE");
                                startActivityForResult(intent, DdayDefine.REQUEST_CODE_CREATE_EVENT);
                            } else {
                                Intent intent = new Intent(getContext(), EventDetailActivity.class);
                                intent.putExtra("EVENT_ID", mDdayItem.getId());
                                startActivityForResult(intent, DdayDefine.REQUEST_CODE_EVENT_DETAIL);
                            }
                            GoogleAnalyticsManager.trackEvent(getActivity(), "Screen", "AnniInfo", null, null);
                            // The Handler is made inside a click callback, so the reset runs on
                            // the UI thread, where the flag is read.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isClicked = false;
                                }
                            }, 500);
                        }
                        break;
                    case R.id.close_image_view:
                        // The close icon deletes at once, with no confirmation step, unlike the
                        // long press.
                        FirebaseManager.deleteDday(mEventArrayList.get(position).getDday());
                        break;
                }
            }
        });

        mEventListAdapter.setRowLongClickListener(new AdapterRowItemLongClickListener() {
            @Override
            public void onLongClick(View v, int position, String text) {
                // Shares the isClicked guard with taps, so a long press also blocks taps for 500
                // ms.
                if (!isClicked) {
                    isClicked = true;
                    String title = getResources().getString(R.string.anniversary_delete_title);
                    String cancel = getResources().getString(R.string.common_cancel);
                    String OK = getResources().getString(R.string.common_delete);
                    String message = getResources().getString(R.string.anniversary_delete_msg);
                    // The row is taken now: a reload while the dialog is open may move it.
                    final Dday pressedItem = mEventArrayList.get(position).getDday();
                    MaDialogYesNo dialog = new MaDialogYesNo(getContext(), title, message, OK, cancel, new MaDialogYesNoCallback() {
                        @Override
                        public void onSelectYes() {
                            FirebaseManager.deleteDday(pressedItem);
                            // After the delete call, a named push message goes to the partner's
                            // push id, with no extra data.
                            PushManager.sendMessage(getActivity(), "push_msg_delete_anniversary", null, FirebaseManager.getPartnerUser().getOnesignalPushId());
                        }

                        @Override
                        public void onSelectNo() {

                        }
                    });
                    dialog.show();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 500);
                }
            }
        });

        mEventListView.setAdapter(mEventListAdapter);
        // The empty layout is shown in place of the list while the adapter has no rows.
        mEventListView.setEmptyView(view.findViewById(R.id.empty_layout));

        // mClickListener handles only the button's id; the row listeners are set on the adapter
        // above.
        mAddEventButton.setOnClickListener(mClickListener);
        RateDialogManager.sendEvent(getActivity(), RateDialogManager.TYPE_EVENT_ACTIVITY_CREATED);
        EventInit();
        requestTapjoyContents("AnniList");
    }



    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab:
                    // TYPE CREATE with no EVENT_ID starts a new entry, while a tapped undated row
                    // passes its id as well.
                    Intent intent = new Intent(getContext(), CreateEventActivity.class);
                    intent.putExtra("TYPE", "CREATE");
                    startActivityForResult(intent, DdayDefine.REQUEST_CODE_CREATE_EVENT);
                    GoogleAnalyticsManager.trackEvent(getActivity(), "Screen", "AddAnni", null, null);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful create sends the extra rating event; other request codes fall through
        // to the shared refresh.
        switch (requestCode) {
            case DdayDefine.REQUEST_CODE_CREATE_EVENT:
                if (resultCode == Activity.RESULT_OK) {
                    RateDialogManager.sendEvent(getActivity(), RateDialogManager.TYPE_EVENT_CREATED);
                }
                break;
            default:
                break;
        }
        // Any request that returns RESULT_OK rebuilds the list, whatever its code.
        if (resultCode == Activity.RESULT_OK) {
            MainFragment.EventInit();
        }
    }

    /**
     * Registered in onResume and removed in onPause, so updates rebuild the list only while the
     * fragment is resumed.
     */
    private FirebaseManager.OnUpdateListener mUpdateListener = new FirebaseManager.OnUpdateListener() {
        @Override
        public void onUpdated() {
            MainFragment.EventInit();
        }
    };
}
