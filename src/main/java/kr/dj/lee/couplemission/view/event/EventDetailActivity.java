/*
 * Shows one D-day, looked up by the "EVENT_ID" extra, and closes at once when none is found.
 * updateHeader fills the header from mDday, and the pager holds the milestone page (0) and the
 * memo page (1). Both the floating button's position and what it does follow the page shown. While
 * the screen is resumed, a FirebaseManager listener calls refresh, which reads the D-day again by
 * id and closes the screen with RESULT_OK once it is gone. A RESULT_OK coming back from another
 * screen refreshes the header, redraws the milestone page and passes RESULT_OK on to this screen's
 * caller.
 */
package kr.dj.lee.couplemission.view.event;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Random;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.view.base.BaseActivity;
import kr.dj.lee.couplemission.view.base.material.button.FloatingActionButton;
import kr.dj.lee.couplemission.view.log.LogActivity;

/**
 * The detail of one D-day: a header with its image, title, date and count, and two tabs, the
 * milestone rows and the memos. The milestone list shows a tapped row there through setHeaderTitle.
 */
public class EventDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTextView, mDateTextView, mCountTextView;
    private Dday mDday;
    private ImageView mBackgroundImageView;
    private ViewPager mViewPager;
    private FloatingActionButton mFloatingActionButton;
    private EventDetailFragment mEventDetailFragment;

    /**
     * Needs mDday to be set, because the count uses its isStartFromZero. dateString is in yyyyMMdd
     * and is shown dotted, so "20190307" becomes "2019.03.07". The count is the "days" entry for
     * today against dateString: when dateString is today, it reads "D-day" when counting from zero
     * and "D+1" otherwise.
     */
    public void setHeaderTitle(String title, String dateString) {
        mTitleTextView.setText(title);
        mDateTextView.setText(CompareDate.addDot(dateString));
        mCountTextView.setText(CompareDate.getDiffDayString(mTitleTextView.getContext(), CompareDate.nowDate(), dateString, mDday.isStartFromZero()).get("days"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        // When no D-day is found, finish and return skip all view setup, so the view fields stay
        // null.
        Dday dday = FirebaseManager.getDday(getIntent().getStringExtra("EVENT_ID"));
        if (dday == null) {
            finish();
            return;
        }
        mDday = dday;

        mBackgroundImageView = (ImageView) findViewById(R.id.event_detail_bg_imageview);
        mTitleTextView = (TextView) findViewById(R.id.event_detail_title_textview);
        mDateTextView = (TextView) findViewById(R.id.event_detail_date_textview);
        mCountTextView = (TextView) findViewById(R.id.event_detail_count_textview);
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        mFloatingActionButton.setOnClickListener(this);
        findViewById(R.id.close_imageview).setOnClickListener(this);
        findViewById(R.id.share_imageview).setOnClickListener(this);
        findViewById(R.id.event_detail_tab_dday_textview).setOnClickListener(this);
        findViewById(R.id.event_detail_tab_memo_textview).setOnClickListener(this);
        // Runs after the header views are looked up and mDday is set, since updateHeader and
        // setHeaderTitle use both.
        updateHeader();

        mViewPager = (ViewPager) findViewById(R.id.event_detail_viewpager);
        mEventDetailFragment = new EventDetailFragment().newInstance(mDday);
        // The order of the pages sets the indexes that setFloatButtonPosition and onClick test: 0
        // is the milestone fragment and 1 is the memo list.
        setPages(mViewPager, mEventDetailFragment, LogDetailFragment.newInstance(mDday));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Places the button again on each page change, using the rule of the page now
                // shown.
                setFloatButtonPosition();
            }
        });
        // The fragments' views exist only after the pager's first layout
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                setFloatButtonPosition();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so refresh runs only while
        // the screen is in front.
        FirebaseManager.addDdayListener(mDdayListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirebaseManager.removeDdayListener(mDdayListener);
    }

    private void setFloatButtonPosition() {
        if (mViewPager.getCurrentItem() == 0) {
            // The button is placed by the static method of the fragment class that matches the
            // current page.
            EventDetailFragment.setFloatButtonPosition(mFloatingActionButton);
        } else {
            LogDetailFragment.setFloatButtonPosition(mFloatingActionButton);
        }
    }

    private void updateHeader() {
        // The image is loaded with a ColorDrawable of the first PlaceHolderColor and one of the
        // first three OfflineImage entries, picked at random on each call.
        ImageLoader.getInstance().displayImage(mDday.getImagePath(), mBackgroundImageView, CommonUtil.getDisplayImageOptions(
                new ColorDrawable(DdayDefine.PlaceHolderColor[0]), DdayDefine.OfflineImage[new Random().nextInt(3)]));
        setHeaderTitle(mDday.getTitle(), mDday.getDateString());
    }

    /**
     * Reads the D-day again after an edit or a change from the partner; a deleted one closes the
     * screen.
     */
    private void refresh() {
        // Looks the D-day up again by the id kept from the old object, so a newer copy replaces
        // mDday.
        Dday dday = FirebaseManager.getDday(mDday.getId());
        if (dday == null) {
            // RESULT_OK tells the caller that the D-day changed before this screen goes away.
            setResult(RESULT_OK);
            finish();
        } else {
            mDday = dday;
            updateHeader();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_imageview:
                finish();
                break;
            case R.id.share_imageview:
                Intent shareIntent = new Intent(this, EventDetailShareActivity.class);
                shareIntent.putExtra("imageUrl", mDday.getImagePath());
                // The share screen receives the header's shown strings (dotted date, title, count
                // text), not the raw date.
                shareIntent.putExtra("ddayDate", mDateTextView.getText().toString());
                shareIntent.putExtra("ddayTitle", mTitleTextView.getText().toString());
                shareIntent.putExtra("ddauCount", mCountTextView.getText().toString());
                startActivity(shareIntent);
                break;
            case R.id.event_detail_tab_dday_textview:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.event_detail_tab_memo_textview:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.fab:
                // On the milestone page the button calls the fragment's static setUpcoming and
                // then setPostion. On the memo page it opens LogActivity to create a memo for this
                // D-day.
                if (mViewPager.getCurrentItem() == 0) {
                    EventDetailFragment.setUpcoming();
                    EventDetailFragment.setPostion();
                } else {
                    Intent logIntent = new Intent(this, LogActivity.class);
                    logIntent.putExtra("TYPE", "CREATE");
                    logIntent.putExtra("EVENT_ID", mDday.getId());
                    startActivityForResult(logIntent, DdayDefine.REQUEST_CODE_LOG_DETAIL);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any screen that returns RESULT_OK takes this path.
        if (resultCode == RESULT_OK) {
            refresh();
            // The milestone rows are drawn from the D-day once, with the view: draw them anew
            mEventDetailFragment.newInstance(mDday);
            getSupportFragmentManager().beginTransaction().detach(mEventDetailFragment).attach(mEventDetailFragment).commitNow();
            setFloatButtonPosition();
            // Passes the change on, so the screen that opened this one also sees RESULT_OK.
            setResult(RESULT_OK);
        }
    }

    /**
     * Kept in a field so that onPause removes the same instance that onResume added.
     */
    private FirebaseManager.OnUpdateListener mDdayListener = new FirebaseManager.OnUpdateListener() {
        @Override
        public void onUpdated() {
            refresh();
        }
    };
}
