/*
 * Lets the user create or edit an anniversary, with a title, a date, a counting mode, two switches
 * and a background image, and saves it as a Dday through FirebaseManager. onCreate reads the TYPE,
 * EVENT_ID and DDAY_ALBUM extras, then viewInit fills the views from the stored event or from
 * defaults. Every date change goes through compareDate, which redraws the date and day count and
 * keeps isStarted0 in step. Template and gallery picks return through onActivityResult. The done
 * button runs CheckEvent, which validates and hands off to createEvent or editEvent.
 */
package kr.dj.lee.couplemission.view.event;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.firebase.Scheme.DdayAlbum;
import kr.dj.lee.couplemission.firebase.Scheme.DdayTemplate;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.utils.GoogleAnalyticsManager;
import kr.dj.lee.couplemission.utils.PushManager;
import kr.dj.lee.couplemission.view.base.BaseActivity;
import kr.dj.lee.couplemission.view.base.MaDialogDatePickerYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogDatePickerYesNoCallback;
import kr.dj.lee.couplemission.view.base.MaDialogInputYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogInputYesNoCallback;
import kr.dj.lee.couplemission.view.template.TemplateGalleryActivity;
import kr.dj.lee.couplemission.view.template.TemplateListActivity;

/***
 * 
 * @Class CreateEventActivity				desc : 이벤트 작성 수정
 */
public class CreateEventActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	//컨텐츠
	private Dday mEventContent;
	/**
	 * Album passed in as DDAY_ALBUM. For a new event its image is used ahead of a random preloaded
	 * album.
	 */
	private DdayAlbum mPresentAlbum;
	/**
	 * URL of the background shown now. viewInit and the template and gallery results replace it,
	 * and save writes it into the Dday.
	 */
	private String mEventImagePath = "https://photos.example/photo_01.png";
	/**
	 * Only the value EDIT is tested, and it changes only the toolbar. CheckEvent chooses edit or
	 * create from mEventContent.
	 */
	private String mEventInputType = "CREATE";

	//매년 반복 기념일 표시
	private String EVERY_YEAR_ANNIVERSARY_TYPE = "0000";
	//미리 로드된 앨범
	private List<DdayAlbum> mDdayPreloadAlbum = FirebaseManager.getAlbumPreloadedList();

	//날짜 설정
	private boolean isStarted0 = false;

	//컨트롤 버튼 및 텍스트
	private ImageView mGalleryImageView, mInputTitleImageView, mCalendarImageView, mTemplateImageView;
	private ImageView mTempateBackgroundImageView;
	private TextView mTitleTextView, mDateTextView, mWhenTextView, mCountDateTextView;
	private SwitchCompat mFlagYearSwitch, mFlag100Switch;

	//클릭 이벤트
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
@Override
		public void onClick(View v) 
		{
			// One listener serves every clickable view. Several ids fall through to a shared
			// branch, so an icon and the text beside it act alike.
			switch(v.getId())
			{
				case R.id.close_image_view:						//기념일 작성 페이지 닫기
					finish();
					break;

				// The dialog is seeded with the title view's hint and text. Yes only writes the
				// text back into the view; nothing is saved until CheckEvent runs.
				case R.id.title_image_view :
				case R.id.event_title_text_view :			//기념일 제목 설정
					String mPositiveBtnStr = getResources().getString(R.string.common_ok);
					String mNegativeBtnStr = getResources().getString(R.string.common_cancel);
					String mSubject = getString(R.string.anniversary_name);
					String mHint =  mTitleTextView.getHint().toString();
					String mContent = mTitleTextView.getText().toString();
					MaDialogInputYesNoCallback  mCallBack = new MaDialogInputYesNoCallback()
					{
@Override
						public void onSelectYes(String vInputText)
						{
							mTitleTextView.setText(vInputText);
						}

@Override
						public void onSelectNo() {}
					};
					new MaDialogInputYesNo(CreateEventActivity.this, 
							mSubject, mHint, mContent, mPositiveBtnStr, 
							mNegativeBtnStr, mCallBack).show();
					break;

				case R.id.calendar_image_view :
				case R.id.event_date_text_view :
				case R.id.date_text_view :
				case R.id.when_text_view:						//기념일 날짜 설정
					String mdialogTitle = getResources().getString(R.string.anniversary);
					String eventYear = null;
					String eventMonth = null;
					String eventDay = null;
					if(!TextUtils.isEmpty(mDateTextView.getText().toString()))
					{
						// Dots are stripped so the shown date parses back into a Date. The dialog
						// gets the full year (getYear counts from 1900), the zero-based month from
						// getMonth and the day of month, so a March date passes month "2".
						Date mValue = CompareDate.DefaultdateFormat(mDateTextView.getText().toString().replace(".", ""));
						eventYear = String.valueOf( (mValue.getYear() + 1900) );
						eventMonth = String.valueOf( mValue.getMonth() );
						eventDay = String.valueOf( mValue.getDate() );
					}

					boolean InitStarted0 = isStarted0;
					MaDialogDatePickerYesNoCallback mDatePickerCallBack = new MaDialogDatePickerYesNoCallback() 
					{
						@Override
						public void onSelectYes(boolean vStarted0, String value) {
							// The chosen counting mode is kept for saving, and the date, when text
							// and day count are redrawn from the picked value.
							isStarted0 = vStarted0;
							compareDate(value, isStarted0);
						}

						@Override
						public void onSelectNo() {}
					};

					new MaDialogDatePickerYesNo(CreateEventActivity.this, mdialogTitle, eventYear, eventMonth, eventDay, InitStarted0, false, mDatePickerCallBack).show();
					break;

				// The chosen template comes back in onActivityResult under REQUEST_CODE_TEMPLATE.
				case R.id.template_image_view:			//템플릿 선택
					Intent toTemplateList = new Intent(CreateEventActivity.this, TemplateListActivity.class);
					startActivityForResult(toTemplateList, DdayDefine.REQUEST_CODE_TEMPLATE);
					GoogleAnalyticsManager.trackEvent(CreateEventActivity.this, "Screen", "SelectTemplate", null, null);
					break;

				// Both views open the photo picker, whose imageUrl result replaces
				// mEventImagePath.
				case R.id.background_image_view:
				case R.id.gallery_image_view:			//배경 바꾸기
					Intent toGallery = new Intent(CreateEventActivity.this, TemplateGalleryActivity.class);
					startActivityForResult(toGallery, DdayDefine.REQUEST_CODE_TEMPLATE_GALLERY);
					GoogleAnalyticsManager.trackEvent(CreateEventActivity.this, "Screen", "SelectPhoto", null, null);
					break;

				case R.id.menu_button_text_view:	//작성 완료 또는 수정 완료
					CheckEvent();
					break;
			}
		}
	};

@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_event);

		// Without extras the activity finishes, yet the rest of onCreate still runs with type
		// CREATE, no event and no album.
		if(getIntent().getExtras() != null){
			mEventInputType = (String)getIntent().getExtras().get("TYPE");
			mEventContent = FirebaseManager.getDday(getIntent().getStringExtra("EVENT_ID"));
			mPresentAlbum = (DdayAlbum)getIntent().getExtras().getSerializable("DDAY_ALBUM");
		}else{
			finish();
		}

		TextView titleTextView = (TextView)findViewById(R.id.title_text_view);
		TextView menuButtonTextView = (TextView)findViewById(R.id.menu_button_text_view);
		ImageView closeImageView = (ImageView)findViewById(R.id.close_image_view);
		closeImageView.setOnClickListener(mClickListener);
		menuButtonTextView.setOnClickListener(mClickListener);

		// EDIT only swaps the close icon for a back icon and sets the edit hint on the toolbar
		// title.
		if(mEventInputType.equals("EDIT")){		//이벤트 수정
			closeImageView.setBackgroundResource(R.drawable.button_action_back_w_selector);
			titleTextView.setHint(getResources().getString(R.string.anniversary_edit));
		}

		viewInit();
	}

	private void viewInit(){
		mTempateBackgroundImageView = (ImageView)findViewById(R.id.background_image_view);
		mTitleTextView = (TextView)findViewById(R.id.event_title_text_view);
		mDateTextView = (TextView)findViewById(R.id.event_date_text_view);
		mWhenTextView = (TextView)findViewById(R.id.when_text_view);
		mCountDateTextView = (TextView)findViewById(R.id.date_text_view);

		mTempateBackgroundImageView.setOnClickListener(mClickListener);
		mTitleTextView.setOnClickListener(mClickListener);
		mDateTextView.setOnClickListener(mClickListener);
		mWhenTextView.setOnClickListener(mClickListener);
		mCountDateTextView.setOnClickListener(mClickListener);

		mGalleryImageView = (ImageView)findViewById(R.id.gallery_image_view);
		mInputTitleImageView = (ImageView)findViewById(R.id.title_image_view);
		mCalendarImageView = (ImageView)findViewById(R.id.calendar_image_view);
		mTemplateImageView = (ImageView)findViewById(R.id.template_image_view);

		mGalleryImageView.setOnClickListener(mClickListener);
		mInputTitleImageView.setOnClickListener(mClickListener);
		mCalendarImageView.setOnClickListener(mClickListener);
		mTemplateImageView.setOnClickListener(mClickListener);

		mFlagYearSwitch = (SwitchCompat)findViewById(R.id.flag_year_switch);
		mFlag100Switch = (SwitchCompat)findViewById(R.id.flag_100_switch);

		// The counting mode and both switches come from the stored event first, so compareDate
		// below uses the stored isStarted0.
		if(mEventContent != null)
		{
			isStarted0 = mEventContent.isStartFromZero();
			mFlagYearSwitch.setChecked(mEventContent.isFlagYear());
			mFlag100Switch.setChecked(mEventContent.isFlag100());

			//이미지 
			mEventImagePath = mEventContent.getImagePath();
			// Loads into the background view with PlaceHolderColor[0] and an OfflineImage entry
			// picked at random from indices 0 to 2 as display options.
			ImageLoader.getInstance().displayImage(mEventImagePath, 
					mTempateBackgroundImageView, 
					CommonUtil.getDisplayImageOptions(
							new ColorDrawable(DdayDefine.PlaceHolderColor[0]),
							DdayDefine.OfflineImage[new Random().nextInt(3)]));

			// A date starting with 0000 repeats yearly. The prefix becomes the current year, so
			// 0000MMDD turns into this year's MMDD. CheckEvent saves that concrete date from
			// mDateTextView, so the 0000 form is not written back.
			if(!TextUtils.isEmpty(mEventContent.getDateString()) && mEventContent.getDateString().toString().startsWith(EVERY_YEAR_ANNIVERSARY_TYPE))
			{
				mTitleTextView.setText(mEventContent.getTitle());
				Calendar calendar = Calendar.getInstance();
				String newDate = mEventContent.getDateString().replace(EVERY_YEAR_ANNIVERSARY_TYPE, String.valueOf(calendar.get(Calendar.YEAR)));

				mDateTextView.setText(CompareDate.addDot(newDate));
				compareDate(newDate, isStarted0);
			}else if(!TextUtils.isEmpty(mEventContent.getDateString())){
				mTitleTextView.setText(mEventContent.getTitle());
				mDateTextView.setText(CompareDate.addDot(mEventContent.getDateString()));
				compareDate(mEventContent.getDateString(), isStarted0);				
			}else{
				//날짜가 없으면 오늘 날짜로 계산
				mTitleTextView.setText(mEventContent.getTitle());
				// With no stored date, counting starts from today. compareDate also puts today
				// into the date view, so CheckEvent finds a date.
				compareDate(CompareDate.DefaultdateFormatString(new Date()), isStarted0);
			}

		}else{
			mFlagYearSwitch.setChecked(true);
			mFlag100Switch.setChecked(true);

			// The passed album comes first, then a random preloaded album, then the fixed default.
			// The catch keeps the default when the list is null or empty, since nextInt(0) throws.
			if(mPresentAlbum != null){
				mEventImagePath = mPresentAlbum.getImagePath();
			}else{
				mEventImagePath = "https://photos.example/photo_01.png";
				try{
					DdayAlbum ItemStyle = mDdayPreloadAlbum.get(new Random().nextInt(mDdayPreloadAlbum.size()));
					mEventImagePath = ItemStyle.getImagePath();
				}catch (Exception e) {e.printStackTrace();}
			}
			
			ImageLoader.getInstance().displayImage(mEventImagePath, 
					mTempateBackgroundImageView, 
					CommonUtil.getDisplayImageOptions(
							new ColorDrawable(DdayDefine.PlaceHolderColor[0]),
							DdayDefine.OfflineImage[new Random().nextInt(3)]
							));

			String stringDate = CompareDate.DefaultdateFormatString(new Date());
			compareDate(stringDate, isStarted0);			//날짜 및 함께한 시간 등 계산
		}
	}

	/**
	 * mDate must be in the digit-only form DefaultdateFormatString produces, because it is
	 * compared with today's string in that form. The map's when and days entries fill the two
	 * labels. isStarted0 is stored so a later save uses the same counting mode.
	 */
	private void compareDate(String mDate, boolean vStarted0) 
	{
		mDateTextView.setText(CompareDate.addDot(mDate));
		isStarted0 = vStarted0;

		Map<String, String> dayInfo = 
				CompareDate.getDiffDayString(
						CreateEventActivity.this, 
						CompareDate.DefaultdateFormatString(new Date()), 
						mDate, 
						vStarted0);

		mWhenTextView.setText(dayInfo.get("when"));
		mCountDateTextView.setText(dayInfo.get("days"));
	}

	private void CheckEvent()
	{
		String mTitle = mTitleTextView.getText().toString();
		// A title equal to the default anniversary_name text counts as unset, as does an empty
		// one.
		if(TextUtils.isEmpty(mTitle) || mTitle.equals(getResources().getString(R.string.anniversary_name)))
		{
			Toast.makeText(CreateEventActivity.this, getResources().getString(R.string.anniversary_error_msg_title), Toast.LENGTH_SHORT).show();
			return ;
		}

		String mDate = mDateTextView.getText().toString().replace(".", "");
		if(TextUtils.isEmpty(mDate))
		{
			Toast.makeText(CreateEventActivity.this, getResources().getString(R.string.anniversary_error_msg_date), Toast.LENGTH_SHORT).show();
			return ;
		}

		// Edit needs both a loaded event and its id. Otherwise a new Dday is created, even when
		// the screen was opened as EDIT.
		if(mEventContent != null && !TextUtils.isEmpty(mEventContent.getId())){
			editEvent(mTitle, mDate);
		}else{
			createEvent(mTitle, mDate);
		}
	}

	/**
	 * The event is saved before the push, so the message can carry the id that setDday returns.
	 * RESULT_OK reports the save to the caller before the screen closes.
	 */
	private void createEvent(String mTitle, String mDate)
	{
		Dday content = new Dday();
		content.setTitle(mTitle);
		content.setDateString(mDate.replace(".", ""));
		content.setImagePath(mEventImagePath);
		content.setIsStartFromZero(isStarted0);
		content.setFlag100(mFlag100Switch.isChecked());
		content.setFlagYear(mFlagYearSwitch.isChecked());

		String eventID = FirebaseManager.setDday(content);
		PushManager.sendMessage(getBaseContext(), "push_msg_new_anniversary", eventID,
				FirebaseManager.getPartnerUser().getOnesignalPushId());

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Writes the form values into the loaded mEventContent object itself rather than into a new
	 * Dday. The push uses the edit message key.
	 */
	private void editEvent(String mTitle, String mDate)
	{
		Dday content = mEventContent;
		content.setTitle(mTitle);
		content.setDateString(mDate.replace(".", ""));
		content.setImagePath(mEventImagePath);
		content.setIsStartFromZero(isStarted0);
		content.setFlag100(mFlag100Switch.isChecked());
		content.setFlagYear(mFlagYearSwitch.isChecked());

		String eventId = FirebaseManager.setDday(content);
		PushManager.sendMessage(getBaseContext(), "push_msg_edit_anniversary", eventId,
				FirebaseManager.getPartnerUser().getOnesignalPushId());

		setResult(RESULT_OK);
		finish();
	}

@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returns true without inflating a menu. The done action is menu_button_text_view in the
		// layout.
		return true;
	}

@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}

@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(resultCode == RESULT_OK)
		{	
			if(requestCode == DdayDefine.REQUEST_CODE_TEMPLATE){		//템플릿 리스트

				// A template overwrites the title, both switches and the image. Its counting mode
				// goes to compareDate, which stores it in isStarted0.
				DdayTemplate Item = (DdayTemplate)data.getExtras().get("TEMPLATE_ITEM");
				mTitleTextView.setText(Item.getTitle());
				mFlag100Switch.setChecked(Item.isFlag100());
				mFlagYearSwitch.setChecked(Item.isFlagYear());
				mEventImagePath = Item.getImagePath();
				ImageLoader.getInstance().displayImage(mEventImagePath, 
						mTempateBackgroundImageView,
						CommonUtil.getDisplayImageOptions(
								new ColorDrawable(DdayDefine.PlaceHolderColor[0]),
								DdayDefine.OfflineImage[new Random().nextInt(3)]));

				//매년 반복 기념일
				if(!TextUtils.isEmpty(Item.getDateString()) && Item.getDateString().toString().startsWith(EVERY_YEAR_ANNIVERSARY_TYPE)){
					// A yearly template gets this year's date. Any other template resets the date
					// to today, so the template's own fixed date is not used.
					Calendar calendar = Calendar.getInstance();
					String newDate = Item.getDateString().replace(EVERY_YEAR_ANNIVERSARY_TYPE, String.valueOf(calendar.get(Calendar.YEAR)));
					mDateTextView.setText(CompareDate.addDot(newDate));
					compareDate(newDate, Item.isStartFromZero());
				}else{
					compareDate(CompareDate.DefaultdateFormatString(new Date()), Item.isStartFromZero());
				}

			}else if(requestCode == DdayDefine.REQUEST_CODE_TEMPLATE_GALLERY){	//갤러리 리스트
				// The gallery result replaces only the background. The title, date and switches
				// stay as they were.
				mEventImagePath = data.getStringExtra("imageUrl");
				ImageLoader.getInstance().displayImage( mEventImagePath, 
						mTempateBackgroundImageView, 
						CommonUtil.getDisplayImageOptions(
								new ColorDrawable(DdayDefine.PlaceHolderColor[0]),
								DdayDefine.OfflineImage[new Random().nextInt(3)]
								));
			}
		}
		// super runs for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

/**
 * The switch states are read directly at save time, so nothing happens on toggle.
 */
@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
}
