/*
 * A dialog with a date picker, a 24-hour time picker, an optional title and a hint line that
 * cycles through a fixed list once per second. Every constructor runs init to build the views.
 * onStart starts a Timer whose ticks post message 1 to mHandler, which updates the hint, and
 * onStop cancels the timer and drops pending ticks. setDateTime and getDateTime convert between a
 * string and the pickers, and the Ok and Cancel buttons forward clicks to listeners set through
 * the setters.
 */
package com.lanbevex.lanbevex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DateTimeDialog extends Dialog{
     
	private static final String TAG = "DateTimeDialog";
	
	private TextViewBase mTitle = null;
	private TextViewBase mHint = null;
	private DatePicker mDate = null;
	private TimePicker mTime = null;
	private ButtonBase mOk = null;
	private ButtonBase mCancel = null;
	
	private View.OnClickListener mOkOnClickListener = null;
	private View.OnClickListener mCancelOnClickListener = null;
	
	/**
	 * Shown one per tick in array order; the index wraps, so the list repeats for as long as the
	 * dialog is shown.
	 */
	private String[] mHints = {
			"一",
			"一年",
			"一年前",
			"一年前...",
			
			"二",
			"二年",
			"二年前",
			"二年前...",
			
			"三",
			"三年",
			"三年前",
			"三年前...",
			
			"五",
			"五年",
			"五年前",
			"五年前...",
			
			"十",
			"十年",
			"十年前",
			"十年前..."
	};
	
	/**
	 * The next hint to show; onStart does not reset it, so reopening the dialog resumes the cycle
	 * where it stopped.
	 */
	private int mHintIndex = 0;
	
	private Timer mTimer = null;
	
	/**
	 * Receives the timer's ticks; only what == 1 changes anything, and any other code falls
	 * through to the empty default.
	 */
	private ActivityBase.BaseHandler mHandler = new ActivityBase.BaseHandler(){
		
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				
			case 1:
				mHint.setText(mHints[mHintIndex]);
				
				mHintIndex++;
				// Wraps to the start: with the 20 entries, index 19 is shown and then the index
				// returns to 0.
				if( mHintIndex >= mHints.length ){
					mHintIndex = 0;
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	public DateTimeDialog(Context context) {
		super(context);
		
		init(context, null);
	}

	public DateTimeDialog(Context context, int theme) {
		super(context, theme);
		
		init(context, null);
	}
	
	public DateTimeDialog(Context context, String title){
		super(context);
		
		init(context, title);
	}

	protected DateTimeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
		init(context, null);
	}

	private void init(Context context, String title){
		// requestWindowFeature has to run before setContentView, so these two steps cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.date_time_dialog);
		
		mTitle = (TextViewBase) findViewById(R.id.date_time_dialog_title);
		mHint = (TextViewBase) findViewById(R.id.date_time_dialog_hint);
		mDate = (DatePicker) findViewById(R.id.date_time_dialog_date);
		mTime = (TimePicker) findViewById(R.id.date_time_dialog_time);
		mOk = (ButtonBase) findViewById(R.id.date_time_dialog_ok);
		mCancel = (ButtonBase) findViewById(R.id.date_time_dialog_cancel);
		
		// When Util.isEmptyString accepts the title, the view is set to GONE so it takes no space,
		// rather than showing a blank line.
		if( Util.isEmptyString(title) ){
			mTitle.setVisibility(View.GONE);
		}else{
			mTitle.setText(title);
			mTitle.setVisibility(View.VISIBLE);
		}
		
		// A fixed starting date with no change listener; setDateTime overwrites it.
		mDate.init(2013, 0, 29, null);
		
		mTime.setIs24HourView(true);
		
		mOk.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener is read at click time, so the setter may be called after
						// construction; the dialog does not dismiss itself on either button.
						if( mOkOnClickListener != null ){
							mOkOnClickListener.onClick(v);
						}
					}
				}
		);
		
		mCancel.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if( mCancelOnClickListener != null ){
							mCancelOnClickListener.onClick(v);
						}
					}
				}
		);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// 每秒切换一次提示文字
		// First tick fires at once, then every 1000 ms, while the dialog shows; onStop cancels it.
		mTimer = new Timer();
		mTimer.schedule(
			new TimerTask() {
				
				@Override
				public void run() {
					mHandler.sendEmptyMessage(1);
				}
			}, 0, 1000);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		if( mTimer != null ){
			mTimer.cancel();
			mTimer = null;
		}
		// Removes ticks already queued before the cancel, so the hint cannot change after the
		// dialog stops.
		mHandler.removeMessages(1);
	}
	
	/**
	 * 设置确定按钮回调
	 * @param okOnClickListener
	 */
	public void setOkOnClickListener(View.OnClickListener okOnClickListener){
		mOkOnClickListener = okOnClickListener;
	}
	
	/**
	 * 设置取消按钮回调
	 * @param cancelOnClickListener
	 */
	public void setCancelOnClickListener(View.OnClickListener cancelOnClickListener){
		mCancelOnClickListener = cancelOnClickListener;
	}
	
	/**
	 * 设置日期及时间
	 */
	public void setDateTime(String time){
		
		try{
			// A parse failure from Util.getDate, or a null date hitting the log line below, is
			// caught and logged before any picker is touched.
			Date date = Util.getDate(time);
			
			DebugBase.Log(TAG, "setDateTime date["+ date +"]");
			DebugBase.Log(TAG, "setDateTime getYear["+ date.getYear() +"] getMonth["+ date.getMonth() +"] getDate["+ date.getDate() +"]");
			
			// Date.getYear counts from 1900 while the picker takes the full year, so 113 becomes
			// 2013; both number months from 0.
			mDate.updateDate(date.getYear() + 1900, date.getMonth(), date.getDate());
			
			mTime.setCurrentHour(date.getHours());
			mTime.setCurrentMinute(date.getMinutes());
			
		}catch(Throwable e){
			DebugBase.Log_e(TAG, "setDateTime e["+ e.toString() +"]");
		}
	}
	
	/**
	 * 获取日期及时间
	 */
	public String getDateTime(){
		
		
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());       
        // This Date constructor takes the year minus 1900, so a picker year of 2013 is passed as
        // 113; no seconds are set, so they always format as 00.
        Date date = new Date(   
        		mDate.getYear() - 1900,   
        		mDate.getMonth(),   
        		mDate.getDayOfMonth(),
        		mTime.getCurrentHour(),
        		mTime.getCurrentMinute()
        );       
        
        return formatter.format(date);   
	}
}
