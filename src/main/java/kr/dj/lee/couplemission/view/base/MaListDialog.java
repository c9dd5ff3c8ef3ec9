/*
 * Shows a titled dialog that lists string resources, one row per resource id, plus a cancel
 * button. Tapping a row passes that row's resolved string to the callback's onSelectYes and
 * dismisses the dialog. Tapping cancel calls onSelectNo and dismisses. The adapter reads the id
 * array set by the constructor, and onCreate applies the same transparent, dimmed window styling
 * as the yes/no dialog.
 */
package kr.dj.lee.couplemission.view.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.utils.CommonUtil;

public class MaListDialog extends Dialog {
    private static AdapterRowItemClickListener mRowItemClickListener;

    private RippleView mBtnNo;

    private MaDialogInputYesNoCallback mClickListener = null;
    /**
     * Starts empty, so the adapter reports zero rows when the context-only constructor is used.
     */
    private int[] mMessageList = new int[]{};

    /**
     * Only the cancel button is registered here, and any ripple completion it receives dismisses
     * the dialog after the optional onSelectNo call.
     */
    private RippleView.OnRippleCompleteListener mRippleClickListener = new RippleView.OnRippleCompleteListener() {
        @Override
        public void onComplete(RippleView rippleView) {
            if (rippleView == mBtnNo) {
                if (null != mClickListener) {
                    mClickListener.onSelectNo();
                }
            }

            dismiss();
        }
    };

    public MaListDialog(Context context, String title, int[] messageList, MaDialogInputYesNoCallback callback) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Stored before the adapter is attached, so the first getCount call sees the caller's
        // array; an empty array yields a list with no rows.
        mMessageList = messageList;

        ((TextView) findViewById(R.id.title_text_view)).setText(title);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);

        mBtnNo = (RippleView) findViewById(R.id.noButton_view);
        mBtnNo.setOnRippleCompleteListener(mRippleClickListener);

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        CommonUtil.setGlobalFont(context, rootView);

        mClickListener = callback;
    }

    /**
     * Leaves the list empty and the callback and cancel button unset.
     */
    public MaListDialog(Context context) {
        super(context);
    }

    private ListView mListView;

    /**
     * Rows are built from position alone: getItem returns null, getItemId returns 0, and each
     * row's text comes from mMessageList[position].
     */
    public BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mMessageList.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered; a recycled row has its text
            // and listener replaced below.
            if (null == convertView) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.dialog_list_row, parent, false);
            }

            String message = getContext().getResources().getString(mMessageList[position]);

            ((TextView) convertView.findViewById(R.id.text_view)).setText(message);

            // 클릭 리스너
            ((RippleView) convertView.findViewById(R.id.layout)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                // Resolves the string again from the row's captured position, so the callback
                // receives the same text the row shows.
                @Override
                public void onComplete(RippleView rippleView) {
                    mClickListener.onSelectYes(getContext().getResources().getString(mMessageList[position]));

                    dismiss();
                }
            });

            // Reapplies the app font to the whole dialog content each time a row is bound, so
            // newly inflated rows get it too.
            ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            CommonUtil.setGlobalFont(parent.getContext(), rootView);


            return convertView;
        }
    };

    /**
     * Same styling as onCreate in the yes/no dialog: transparent background, full width and a 70%
     * dim behind.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
    }
}
