/*
 * Lists the logs of one D-day, newest first, and lets the user add, edit or delete them. The D-day
 * comes from the fragment arguments; onViewCreated subscribes to its logs through FirebaseManager,
 * and each update replaces the contents of mLogArray, sorts it with setComparatorLogList and
 * refreshes the adapter that shares that same list. Tapping a row opens a menu whose options
 * depend on whether the log's author is the partner. deleteLog removes a log through the kept
 * database reference and pushes a notice to the partner. The subscription lasts from onViewCreated
 * to onDestroyView, and the static setFloatButtonPosition hooks a floating button to the most
 * recent list.
 */
package kr.dj.lee.couplemission.view.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.firebase.Scheme.DdayLog;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.PushManager;
import kr.dj.lee.couplemission.view.base.AdapterRowItemClickListener;
import kr.dj.lee.couplemission.view.base.BaseFragment;
import kr.dj.lee.couplemission.view.base.MaDialogInputYesNoCallback;
import kr.dj.lee.couplemission.view.base.MaDialogYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogYesNoCallback;
import kr.dj.lee.couplemission.view.base.MaListDialog;
import kr.dj.lee.couplemission.view.base.material.button.FloatingActionButton;
import kr.dj.lee.couplemission.view.base.material.button.ScrollDirectionListener;
import kr.dj.lee.couplemission.view.log.LogActivity;

/**
 * Create it with newInstance; onCreate reads the EVENT_CONTENT argument, so an instance built
 * without arguments fails there.
 */
public class LogDetailFragment extends BaseFragment {

    /**
     * The same list object is given to the adapter, so the listener mutates it in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private List<DdayLog> mLogArray = new ArrayList<>();
    /**
     * Static because the static setFloatButtonPosition reads it; it holds the list of the most
     * recently created view.
     */
    private static RecyclerView mRecyclerView;
    private LogListAdapter mAdapter;
    private NestedScrollView mEmptyLayout;
    private ViewGroup mWriteLayout;

    /**
     * Orders logs by date string descending, compared as plain strings, and within an equal date
     * string by updated value descending, e.g. logs with updated 200 and 100 come out 200 first.
     * Any exception during comparison, such as a null date string, is printed and the pair is
     * treated as equal.
     */
    private static final Comparator setComparatorLogList = new Comparator<DdayLog>() {
        @Override
        public int compare(DdayLog o1, DdayLog o2) {
            int retVal = 0;
            try {
                if(o1.getDateString().equals(o2.getDateString())) {
                    if (o1.getUpdated() > o2.getUpdated()) {
                        retVal = -1;
                    } else if (o1.getUpdated() < o2.getUpdated()) {
                        retVal = 1;
                    }
                } else {
                    retVal = o2.getDateString().compareTo(o1.getDateString());
                }
            } catch(Exception e){
                e.printStackTrace();
            }
            return retVal;
        }
    };
    /**
     * Read from the fragment's arguments, so each instance, also one the system recreates, keeps
     * the D-day it was made for.
     */
    private Dday mEventContent = null;
    /**
     * The reference returned by getDdayLog; deleteLog removes from it and onDestroyView detaches
     * the listener from it.
     */
    private DatabaseReference mFireBase;
    /**
     * Kept so onDestroyView can remove exactly the listener that was added.
     */
    private FirebaseManager.OnLogListener mLogListener;

    public static LogDetailFragment newInstance(Dday eventContent) {
        LogDetailFragment fragment = new LogDetailFragment();
        Bundle args = new Bundle();
        // Stored as a Serializable under EVENT_CONTENT, the key onCreate reads back.
        args.putSerializable("EVENT_CONTENT", eventContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventContent = (Dday) getArguments().getSerializable("EVENT_CONTENT");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log_detail, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.fragment_list_rv);
        // A local copy captured by the listener, so it keeps toggling this view's list even after
        // a newer view replaces the static field.
        final RecyclerView recyclerView = mRecyclerView;
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mWriteLayout = view.findViewById(R.id.write_button);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that content changes don't change its own size, so it can skip
        // re-measuring itself on each update.
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new LogListAdapter(getContext(), mLogArray, mEventContent);
        mRecyclerView.setAdapter(mAdapter);
        // Each update replaces the whole list, re-sorts it and switches between the list and the
        // empty placeholder. The returned reference is kept for deleteLog and onDestroyView.
        mFireBase = FirebaseManager.getDdayLog(mEventContent, mLogListener = new FirebaseManager.OnLogListener() {
            @Override
            public void onUpdated(List<DdayLog> memoArray) {
                mLogArray.clear();
                mLogArray.addAll(memoArray);
                Collections.sort(mLogArray, setComparatorLogList);
                mAdapter.notifyDataSetChanged();
                // A non-empty result shows the list and hides the placeholder; an empty one does
                // the opposite.
                if(mLogArray.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                } else {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure() {

            }
        });
        mAdapter.setRowClickListener(new AdapterRowItemClickListener() {
            @Override
            public void onClick(View v, final int position, String text) {
                // Logs written by the partner only offer deletion
                User partnerUser = FirebaseManager.getPartnerUser();
                User user = FirebaseManager.getUser();
                // The partner counts as linked only when a partner user exists with a non-empty
                // current UUID; otherwise every row gets the owner's menu. The row's author is
                // compared with the user's partner UUID.
                if(partnerUser != null && !TextUtils.isEmpty(partnerUser.getCurrentUUID())) {
                    if(mLogArray.get(position).getAuthor().equals(user.getPartnerUUID())) {
                        showOtherMoreMenu(position);
                    } else {
                        showMyMoreMenu(position);
                    }
                } else {
                    showMyMoreMenu(position);
                }

            }
        });

        mWriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts LogActivity in CREATE mode for this D-day with no log attached; the list
                // itself changes only through the Firebase listener.
                Intent intent = new Intent(getContext(), LogActivity.class);
                intent.putExtra("TYPE", "CREATE");
                intent.putExtra("EVENT_ID", mEventContent.getId());
                startActivityForResult(intent, DdayDefine.REQUEST_CODE_LOG_DETAIL);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener so later updates no longer touch this fragment's destroyed views.
        FirebaseManager.removeDdayLogListener(mFireBase, mLogListener);
    }

    /**
     * Reads the static list of the most recently created view, so it should be called after
     * onViewCreated; both scroll callbacks do nothing.
     */
    public static void setFloatButtonPosition(FloatingActionButton fabButton) {
        fabButton.setAlpha(1);
        fabButton.show();
        /** Attach the button to the RecyclerView */
        fabButton.attachToRecyclerView(mRecyclerView, new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollUp() {
            }
        });
    }


    private void showOtherMoreMenu(final int position) {
        // The tapped log is captured up front, so the dialogs act on it even if a later update
        // reorders mLogArray.
        final DdayLog logItem = mLogArray.get(position);
        final int[] messageArr = new int[] {
                R.string.common_delete2,
        };
        new MaListDialog(getContext(), getResources().getString(R.string.memo_title), messageArr, new MaDialogInputYesNoCallback() {
            @Override
            public void onSelectYes(String result) {
                // The picked entry is recognized by comparing its text with the resource string,
                // so the menu labels must stay distinct.
                if(result.equals(getResources().getString(messageArr[0]))) {
                    String title = getContext().getResources().getString(R.string.memo_delete_title);
                    String msg = getContext().getResources().getString(R.string.memo_delete_msg);
                    String btNoText = getContext().getResources().getString(R.string.common_cancel);
                    String btYesText = getContext().getResources().getString(R.string.common_delete);
                    MaDialogYesNo dialogYesNo = new MaDialogYesNo(getContext(), title, msg, btYesText, btNoText, new MaDialogYesNoCallback() {
                        @Override
                        public void onSelectYes() {
                            deleteLog(logItem);
                        }

                        @Override
                        public void onSelectNo() {

                        }
                    });
                    dialogYesNo.show();
                }
            }

            @Override
            public void onSelectNo() {
            }
        }).show();
    }

    private void showMyMoreMenu(final int position) {
        // The owner's menu offers edit and delete; the log is captured up front, as in
        // showOtherMoreMenu.
        final DdayLog logItem = mLogArray.get(position);
        final int[] messageArr = new int[] {
                R.string.common_edit,
                R.string.common_delete2,
        };
        new MaListDialog(getContext(), getResources().getString(R.string.memo_title), messageArr, new MaDialogInputYesNoCallback() {
            @Override
            public void onSelectYes(String result) {
                // Edit reuses CREATE mode and passes the log under MENO_CONTENT.
                if(result.equals(getResources().getString(messageArr[0]))) {
                    Intent intent = new Intent(getContext(), LogActivity.class);
                    intent.putExtra("TYPE", "CREATE");
                    intent.putExtra("EVENT_ID", mEventContent.getId());
                    intent.putExtra("MENO_CONTENT", logItem);
                    startActivityForResult(intent, DdayDefine.REQUEST_CODE_LOG_DETAIL);
                } else if(result.equals(getResources().getString(messageArr[1]))) {
                    String title = getContext().getResources().getString(R.string.memo_delete_title);
                    String msg = getContext().getResources().getString(R.string.memo_delete_msg);
                    String btNoText = getContext().getResources().getString(R.string.common_cancel);
                    String btYesText = getContext().getResources().getString(R.string.common_delete);
                    MaDialogYesNo dialogYesNo = new MaDialogYesNo(getContext(), title, msg, btYesText, btNoText, new MaDialogYesNoCallback() {
                        @Override
                        public void onSelectYes() {
                            deleteLog(logItem);
                        }

                        @Override
                        public void onSelectNo() {

                        }
                    });
                    dialogYesNo.show();
                }
            }

            @Override
            public void onSelectNo() {
            }
        }).show();
    }

    private void deleteLog(DdayLog delLog) {
        // Removes the log through the reference held since onViewCreated.
        FirebaseManager.deleteDdayLog(mFireBase, delLog);
        User partnerUser = FirebaseManager.getPartnerUser();
        // The push goes out whenever a partner user object exists, sending push_msg_delete_memo
        // with this D-day's id to the partner's push id.
        if(partnerUser != null) {
            PushManager.sendMessage(getActivity(), "push_msg_delete_memo", mEventContent.getId(), partnerUser.getOnesignalPushId());
        }
    }


}
