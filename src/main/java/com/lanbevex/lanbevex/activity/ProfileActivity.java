/*
 * Shows one user's profile, fetched from the server by the id passed in the launching intent, and
 * lets the owner change their own fields while other viewers can chat, send a friend action or
 * edit remarks. onCreate reads the id and binds the views, then posts getProfileFromServer; the
 * reply reaches mHandler, which stores mUserInfo and calls showProfile to fill the views. Most
 * edits copy mUserInfo, change one field and run UpdateAsyncTask, which uploads a local portrait
 * file if needed and then sends a SetUserInfoReq whose reply mHandler applies. Portrait changes
 * pass through onActivityResult in the order camera or gallery, crop, upload. mUserInfo stays null
 * until the first reply, and the click handlers that read it expect it to be set by then.
 */
package com.lanbevex.lanbevex.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ScrollView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.FriendActionReq;
import com.lanbevex.lanbevex.ps.FriendActionRsp;
import com.lanbevex.lanbevex.ps.GetUserInfoReq;
import com.lanbevex.lanbevex.ps.GetUserInfoRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.SetUserInfoReq;
import com.lanbevex.lanbevex.ps.SetUserInfoRsp;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.DistrictDialog;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.PopupAddFriend;
import com.lanbevex.lanbevex.ui.PopupInsertPicture;
import com.lanbevex.lanbevex.ui.RelativeLayoutBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Owner and visitor modes are decided by comparing mUserId with ApplicationBase.isOwner, each time
 * it is needed rather than once.
 */
public class ProfileActivity extends ActivityBase {
	private static final String TAG = "ProfileActivity";
	
	/**
	 * Stored in mEditorType before the editor opens, so the editor result in onActivityResult
	 * knows which single view to refresh.
	 */
	private static final int EDITOR_TYPE_NICK		= 0;
	private static final int EDITOR_TYPE_INTRODUCE	= 1;
	private static final int EDITOR_TYPE_REMARKS	= 2;
	
	/**
	 * Taken from the "UserId" extra; it drives the server request, the local database fallback and
	 * every owner check.
	 */
	private int 		mUserId 			= 0;
	/**
	 * Last known profile. Replaced by the GET reply or the database, and otherwise changed in
	 * place by the SET and friend-action replies and the editor result.
	 */
	private UserInfo	mUserInfo			= null;
	private ButtonBase	mSave				= null;
	private ButtonBase	mAdd				= null;
	private ImageViewBase mPortrait 		= null;
	private RelativeLayoutBase mChangePassword	= null;
	private ImageViewBase mPasswordDivider 	= null;
	private TextViewBase mNick 				= null;
	private TextViewBase mId 				= null;
	private TextViewBase mCredit 			= null;
	private TextViewBase mPhone 			= null;
	private TextViewBase mGender 			= null;
	private TextViewBase mBirthday 			= null;
	private TextViewBase mLocation 			= null;
	private TextViewBase mHometown 			= null;
	private TextViewBase mIntroduce 		= null;
	private TextViewBase mRemarks 			= null;
	private RelativeLayoutBase mRemarksLayout = null;
	private ButtonBase mSendMessage 		= null;
	
	private ImageViewBase mGenderArrow		= null;
	private ImageViewBase mBirthdayArrow	= null;
	private ImageViewBase mLocationArrow	= null;
	private ImageViewBase mHometownArrow	= null;
	private ImageViewBase mIntroduceArrow	= null;
	
	private int			mEditorType			= EDITOR_TYPE_NICK;
	
	private PopupInsertPicture mPopupInsert	= null;
	/**
	 * Path returned by Util.takePhoto; read and cleared when request code 2 comes back.
	 */
	private String				mTakePhotoFullName	= null;
	/**
	 * Output path from Util.cropImage, kept between the pick result and the crop result (code 15),
	 * then cleared.
	 */
	private String				mCropImageFullName	= null;
	
	private PopupAddFriend mPopupAddFriend 	= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mHandler is a field initializer, so it is already built when the base class receives it
		// here.
		super.onCreate(savedInstanceState, mHandler);
		// If the layout fails to inflate, nothing below runs and every view field stays null.
		if (setContentViewCatchException(R.layout.profile)) {
			Intent intent = getIntent();
			// getExtras() returns null when the intent has no extras, so this screen must be
			// started with "UserId" set, as showActivity does.
			mUserId = intent.getExtras().getInt("UserId");
			
			DebugBase.Log(TAG, "onCreate mUserId[" + mUserId + "]");
			
			mSave = (ButtonBase)findViewById(R.id.profile_title_button_save);
			mAdd = (ButtonBase)findViewById(R.id.profile_title_button_add_friend);
			mPortrait = (ImageViewBase)findViewById(R.id.profile_portrait);
			mChangePassword = (RelativeLayoutBase)findViewById(R.id.profile_password_layout);
			mPasswordDivider = (ImageViewBase)findViewById(R.id.profile_password_divider);
			mNick = (TextViewBase)findViewById(R.id.profile_nick_name);
			mId = (TextViewBase)findViewById(R.id.profile_id);
			mCredit = (TextViewBase)findViewById(R.id.profile_credit);
			mPhone = (TextViewBase)findViewById(R.id.profile_phone_number);
			mGender = (TextViewBase)findViewById(R.id.profile_gender);
			mBirthday = (TextViewBase)findViewById(R.id.profile_birthday);
			mLocation = (TextViewBase)findViewById(R.id.profile_location);
			mHometown = (TextViewBase)findViewById(R.id.profile_hometown);
			mIntroduce = (TextViewBase)findViewById(R.id.profile_introduce);
			mRemarks = (TextViewBase)findViewById(R.id.profile_remarks);
			mRemarksLayout = (RelativeLayoutBase)findViewById(R.id.profile_remarks_layout);
			mGenderArrow = (ImageViewBase)findViewById(R.id.profile_gender_arrow);
			mBirthdayArrow = (ImageViewBase)findViewById(R.id.profile_birthday_arrow);
			mLocationArrow = (ImageViewBase)findViewById(R.id.profile_location_arrow);
			mHometownArrow = (ImageViewBase)findViewById(R.id.profile_hometown_arrow);
			mIntroduceArrow = (ImageViewBase)findViewById(R.id.profile_introduce_arrow);
			mSendMessage = (ButtonBase)findViewById(R.id.profile_send_message);
			
			// Shows the id at once, before the server reply fills in the rest.
			mId.setText("" + mUserId);
			
			initWaitingPopupWindow();
			
			// Posted to the view's queue so the request and its waiting popup start after the view
			// is attached, not during onCreate.
			mPortrait.post(new Runnable() {
				@Override
	            public void run() {
					getProfileFromServer();
	            }
	        });
			
			// Only the owner sees change-password and the edit arrows. Visitors get the
			// send-message button. Save is hidden in both modes.
			if (ApplicationBase.isOwner(mUserId)) {
				mChangePassword.setVisibility(View.VISIBLE);
				mPasswordDivider.setVisibility(View.VISIBLE);
				mSave.setVisibility(View.GONE);
				mSendMessage.setVisibility(View.GONE);
				showArrow(true);
			} else {
				mChangePassword.setVisibility(View.GONE);
				mPasswordDivider.setVisibility(View.GONE);
				mSave.setVisibility(View.GONE);
				mSendMessage.setVisibility(View.VISIBLE);
				showArrow(false);
			}
			
			// Remarks and the friend button depend on the relation field, so they stay hidden
			// until showProfile has the profile.
			mRemarksLayout.setVisibility(View.GONE);
			mAdd.setVisibility(View.GONE);
			
			mPopupInsert = new PopupInsertPicture(this);
			mPopupAddFriend = new PopupAddFriend(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a popup that may still be open from a pending request before the window goes
		// away.
		dismissWaitingPopupWindow();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugBase.Log(TAG, "onActivityResult requestCode[" + requestCode + "] resultCode[" + resultCode + "] data[" + data + "]");
		// Codes handled: 2 is the camera shot, 3 is the gallery pick (Util.selectFile(this, 3)),
		// 11 is an "EditorResult" profile and 15 is the crop result.
		switch (requestCode) {
			case 2:
			case 3: {
				if (resultCode == RESULT_OK) {
					String file = null;
					
					if (2 == requestCode) {
						file = mTakePhotoFullName;
						mTakePhotoFullName = null;
					} else if (3 == requestCode) {
						// The gallery returns a content Uri. The file path is read from its
						// MediaStore DATA column. With no rows, file stays null and no crop
						// starts.
						Uri uri = data.getData();
						Cursor cursor = getContentResolver().query(uri, null, null, null, null);
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								file = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
							}
						}
					}
					
					DebugBase.Log(TAG, "onActivityResult image file[" + file + "]");
					
					if (file != null) {
						// Starts a 320 by 320 crop; its output path is saved so case 15 can upload
						// it.
						mCropImageFullName = Util.cropImage(this, file, 320, 320);
					}
				}
			}break;
			
			case 11: {
				if (RESULT_OK == resultCode) {
					UserInfo user = data.getParcelableExtra("EditorResult");
					if (user != null) {
						// Merges the edited profile, then refreshes only the view matching
						// mEditorType. For example, after introduceOnClick mEditorType is 1, so
						// only mIntroduce is redrawn.
						mUserInfo.update(user);
						
						if (mEditorType == EDITOR_TYPE_NICK) {
							mNick.setEmojiText(mUserInfo.getNickName());
						}else if (EDITOR_TYPE_INTRODUCE == mEditorType){
							mIntroduce.setEmojiText(mUserInfo.getIntroduce());
						}else if (EDITOR_TYPE_REMARKS == mEditorType) {
							mRemarks.setEmojiText(mUserInfo.getRemarks());
						}
					}
				}
			}break;
			
			case 15: {
				DebugBase.Log(TAG, "onActivityResult ACTIVITY_REQUEST_CODE_IMAGE_CROP mCropImageFullName[" + mCropImageFullName + "]");
				if (resultCode == RESULT_OK) {
					if (mCropImageFullName != null) {
						ScrollView layout = (ScrollView)findViewById(R.id.profile_layout);
						// The popup stays up through the upload and the SetUserInfoReq round trip;
						// mHandler or the failed-upload branch closes it.
						showWaitingPopupWindow(layout);
						
						// A "file:///" portrait is uploaded first by UpdateAsyncTask
						UserInfo user = new UserInfo();	
						user.update(mUserInfo);
						user.setPortraitUrl("file:///" + mCropImageFullName);
						new UpdateAsyncTask().execute(user);
					}
				}
				// Cleared on success and on cancel, so a later crop result can't reuse an old
				// path.
				mCropImageFullName = null;
			}break;
		}
	}

	/**
	 * Entry point for other screens; it supplies the "UserId" extra that onCreate requires.
	 */
	public static void showActivity(Context from, int userId) {
		Intent it = new Intent(from, ProfileActivity.class);
		it.putExtra("UserId", userId);
		from.startActivity(it);
	}
	
	public void getProfileFromServer() {
		ScrollView layout = (ScrollView)findViewById(R.id.profile_layout);
		showWaitingPopupWindow(layout);
		
		// The reply comes back to mHandler through mActivityMessenger as MESSAGE_ID_NET_SEND_RSP
		// with action PS_AID_GET_USER_INFO_REQ.
		sendMsgToServer(new MessageBase(new GetUserInfoReq(mUserId), mActivityMessenger));
	}
	
	private void showProfile(UserInfo info) {
		DebugBase.Log(TAG, "showProfile info[" + info + "]");
		
		// First tries loadImage without a callback. A bitmap returned at once is rounded and
		// shown. Otherwise the default drawable is shown and the load runs again with a callback
		// that rounds and sets the bitmap when it arrives.
		Bitmap bmp = ImageUtil.getRoundedBitmap(ImageUtil.loadImage(this, mPortrait, R.drawable.setting_profile_portrait_default, 
				2, info.getPortraitUrl(), mPortrait.getWidth(), mPortrait.getHeight(), null));
		if (bmp == null) {
			mPortrait.setImageResource(R.drawable.setting_profile_portrait_default);
			ImageUtil.loadImage(this, mPortrait, R.drawable.setting_profile_portrait_default,
				2, info.getPortraitUrl(), mPortrait.getWidth(), mPortrait.getHeight(), new LoadImageCallback() {
				@Override
				public void callback(String key, Bitmap bitmap) {
					DebugBase.Log(TAG, "callback bitmap[" + bitmap + "]");
					bitmap = ImageUtil.getRoundedBitmap(bitmap);
					if (bitmap != null) {
						mPortrait.setImageBitmap(bitmap);
					}
				}
			});
		} else {
			mPortrait.setImageBitmap(bmp);
		}
		
		mNick.setEmojiText(info.getNickName());
		mRemarks.setEmojiText(info.getRemarks());
		mId.setText("" + info.getUserId());
		mCredit.setText("" + info.getCredit());
		mPhone.setText(info.getPhoneNumber());
		// Gender is a resource id looked up by code; location and hometown are city names looked
		// up by province and city ids.
		mGender.setText(Util.getGenderStringId(info.getGender()));
		mBirthday.setText(info.getBirthday());
		mLocation.setText(Util.getCity(info.getLocatedProID(), info.getLocatedCityID()));
		mHometown.setText(Util.getCity(info.getHomeProID(), info.getHomeCityID()));
		mIntroduce.setEmojiText(info.getIntroduce());
		
		// Relation 0 gives the "sub" button look and shows remarks. Any other value shows the
		// "add" look and hides remarks. TitleButtonAddFriendOnClick branches on the same value.
		if (ApplicationBase.isOwner(mUserId)) {
			mAdd.setVisibility(View.GONE);
			mRemarksLayout.setVisibility(View.GONE);
		}else {
			mAdd.setVisibility(View.VISIBLE);
			if (info.getRelation() == 0) {
				mAdd.setBackgroundResource(R.drawable.button_title_bar_sub);
				mRemarksLayout.setVisibility(View.VISIBLE);
			} else {
				mAdd.setBackgroundResource(R.drawable.button_title_bar_add);
				mRemarksLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private void showArrow(boolean isShow) {
		if (isShow) {
			mGenderArrow.setVisibility(View.VISIBLE);
			mBirthdayArrow.setVisibility(View.VISIBLE);
			mLocationArrow.setVisibility(View.VISIBLE);
			mHometownArrow.setVisibility(View.VISIBLE);
			mIntroduceArrow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so rows keep the same layout whether or not arrows show.
			mGenderArrow.setVisibility(View.INVISIBLE);
			mBirthdayArrow.setVisibility(View.INVISIBLE);
			mLocationArrow.setVisibility(View.INVISIBLE);
			mHometownArrow.setVisibility(View.INVISIBLE);
			mIntroduceArrow.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Only closes the screen; nothing is saved here, because each edit is sent to the server as it
	 * is made.
	 */
	public void TitleButtonSaveOnClick(View view) {
		finish();
	}
	
	public void changePasswordOnClick(View view) {
		ChangePasswordActivity.showActivity(this);
	}
	
	public void nickOnClick(View view) {
		// Visitors can't edit the nickname; the click does nothing for them.
		if (ApplicationBase.isOwner(mUserId)) {
			mEditorType = EDITOR_TYPE_NICK;
			EditorActivity.showActivity(this, mNick.getEmojiText(), R.string.nick, R.string.nick_hint, 32, true, false, 2,mUserInfo,false);
		}
	}
	
	public void genderOnClick(View view) {
		if (ApplicationBase.isOwner(mUserId)) {
			// The array order is the gender code: the chosen index `which` is stored directly as a
			// byte, so entry 0 saves 0, entry 1 saves 1 and entry 2 saves 2.
			String [] areas = {
				Util.getResString(R.string.gender_man),
				Util.getResString(R.string.gender_woman),
				Util.getResString(R.string.gender_other)
			};
			new AlertDialog.Builder(this).setTitle(R.string.gender).setItems(areas, new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface dialog, int which) {
			    	DebugBase.Log(TAG, "genderOnClick onClick which[" + which + "]");
			    	
			    	// Choosing the current gender sends nothing and just closes the dialog.
			    	if (which != mUserInfo.getGender()) {
			    		ScrollView layout = (ScrollView)findViewById(R.id.profile_layout);
				        showWaitingPopupWindow(layout);

				        // Edits a copy so mUserInfo only changes after the server accepts the
				        // request; mHandler then copies the request fields back.
				        UserInfo user = new UserInfo();	
				        user.update(mUserInfo);
				        user.setGender((byte)which);
				        new UpdateAsyncTask().execute(user);
			    	}
			        dialog.dismiss();
			    }
			}).show();
		}
	}
	
	public void birthdayOnClick(View view) {
		if (ApplicationBase.isOwner(mUserId)) {
			// Parses the stored birthday to preset the picker; if it can't be parsed, the picker
			// opens on today.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date date;
			try {
				date = sdf.parse(mUserInfo.getBirthday());
			} catch (ParseException e) {
				date = new Date();
			}
			Calendar cd = Calendar.getInstance();
			cd.setTime(date);
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Builds the string without zero padding and with the month made one-based.
					// Year 1990, monthOfYear 2, day 5 gives "1990-3-5".
					String day = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					// Only a string different from the stored one triggers an update.
					if (!day.equals(mUserInfo.getBirthday())) {
						ScrollView layout = (ScrollView)findViewById(R.id.profile_layout);
				        showWaitingPopupWindow(layout);

				        UserInfo user = new UserInfo();	
				        user.update(mUserInfo);
				        user.setBirthday(day);
				        new UpdateAsyncTask().execute(user);
					}
				}	
			},cd.get(Calendar.YEAR),cd.get(Calendar.MONTH),cd.get(Calendar.DAY_OF_MONTH)).show();
		}
	}
	
	public void locationOnClick(View view) {
		if (ApplicationBase.isOwner(mUserId)) {
			final DistrictDialog dialog = new DistrictDialog(this);
			dialog.setOkOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends an update only if the province or the city index differs; the dialog
					// is dismissed either way.
					if (mUserInfo.getLocatedProID() != dialog.getProvinceIndex() ||
							mUserInfo.getLocatedCityID() != dialog.getCityIndex()) {
						ScrollView layout = (ScrollView)findViewById(R.id.profile_layout);
				        showWaitingPopupWindow(layout);

				        UserInfo user = new UserInfo();	
				        user.update(mUserInfo);
				        user.setLocatedProID(dialog.getProvinceIndex());
				        user.setLocatedCityID(dialog.getCityIndex());
				        new UpdateAsyncTask().execute(user);
					}
					
					dialog.dismiss();
				}
			});
			dialog.setCancelOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
		    });
			dialog.show();
		}
	}
	
	public void hometownOnClick(View view) {
		if (ApplicationBase.isOwner(mUserId)) {
			final DistrictDialog dialog = new DistrictDialog(this);
			dialog.setOkOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same flow as locationOnClick, but for the home province and city fields.
					if (mUserInfo.getHomeProID() != dialog.getProvinceIndex() ||
							mUserInfo.getHomeCityID() != dialog.getCityIndex()) {
						ScrollView layout = (ScrollView)findViewById(R.id.profile_layout);
				        showWaitingPopupWindow(layout);

				        UserInfo user = new UserInfo();	
				        user.update(mUserInfo);
				        user.setHomeProID(dialog.getProvinceIndex());
				        user.setHomeCityID(dialog.getCityIndex());
				        new UpdateAsyncTask().execute(user);
					}
					
					dialog.dismiss();
				}
			});
			dialog.setCancelOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
		    });
			dialog.show();
		}
	}

	public void introduceOnClick(View view) {
		if (ApplicationBase.isOwner(mUserId)) {
			mEditorType = EDITOR_TYPE_INTRODUCE;
			EditorActivity.showActivity(this, mIntroduce.getEmojiText(), R.string.introduce, R.string.introduce_hint, 200, false, true, 3,mUserInfo,false);
		}
	}
	
	public void remarksOnClick(View view) {
		// Remarks are the reverse of the other fields: only a visitor may edit them.
		if (!ApplicationBase.isOwner(mUserId)) {
			mEditorType = EDITOR_TYPE_REMARKS;
			EditorActivity.showActivity(this, mRemarks.getEmojiText(), R.string.remarks, R.string.remarks_hint, 200, false, true, 4,mUserInfo,false);
		}
	}
	
	public void sendMessageOnClick(View view) {
		ChatActivity.showActivity(this, mUserId);
	}
	
	public void TitleButtonAddFriendOnClick(View view) {
		// With relation 0 the action-4 request goes out at once. Any other relation opens the
		// popup, whose OK button sends action 1 with the typed text.
		if (mUserInfo.getRelation() == 0) {
			sendMsgToServer(new MessageBase(new FriendActionReq(mUserId, 4, null), mActivityMessenger));
		} else {
			mPopupAddFriend.show(view);
		}
	}
	
	public void popupAddFriendOkOnClick(View view) {
		// Sends the popup's text with action type 1; the popup is closed only when the reply
		// succeeds.
		sendMsgToServer(new MessageBase(new FriendActionReq(mUserId, 1, mPopupAddFriend.getEditString()), mActivityMessenger));
	}
	
	public void pupupCloseOnClick(View view) {
		mPopupAddFriend.dismiss();
	}
	
	public void portraitOnClick(View view) {
		if (ApplicationBase.isOwner(mUserId)) {
			mPopupInsert.show(view);
		}
	}
	
	public void popupPhotoOnClick(View view) {
		mPopupInsert.dismiss();
		
		mTakePhotoFullName = Util.takePhoto(this);
	}
	
	public void popupPictureOnClick(View view) {
		mPopupInsert.dismiss();
		
		// Request code 3 matches the gallery branch of onActivityResult.
		Util.selectFile(this, 3);
	}
	
	public void popupCancelOnClick(View view) {
		mPopupInsert.dismiss();
	}

	/**
	 * Runs the portrait upload off the UI thread, then sends the profile update on the UI thread.
	 * mUserTemp carries the edited copy from doInBackground to onPostExecute.
	 */
	private class UpdateAsyncTask extends AsyncTask<UserInfo, Boolean, Boolean> {
		private UserInfo mUserTemp = null;
		
		@Override
		protected Boolean doInBackground(UserInfo... params) {
			boolean result = true;
			mUserTemp = params[0];
			DebugBase.Log(TAG, "UpdateAsyncTask mPortraitUrl[" + mUserTemp.getPortraitUrl() + "]");
			if (mUserTemp.getPortraitUrl().startsWith("file:///")) {
				String file = mUserTemp.getPortraitUrl().substring("file:///".length());
				// Uploads the local file and gets back its remote URL, or null on failure.
				String url = Util.updateFile(file, (byte)0);
				if (url != null) {
					mUserTemp.setPortraitUrl(url);
					// Records the remote URL with the local file path in the database file cache.
					DBBase.getInstance().insertFileCache(url, file, 2, 0);
				} else {
					result = false;
				}
				DebugBase.Log(TAG, "UpdateAsyncTask mPortraitUrl file[" + file + "] result[" + result + "]");
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Every profile field is sent, not just the edited one, so the request fully
				// describes the new profile.
				sendMsgToServer(new MessageBase(new SetUserInfoReq(mUserTemp.getPortraitUrl(), 
						mUserTemp.getNickName(), mUserTemp.getRemarks(), 
						mUserTemp.getGender(), mUserTemp.getBirthday(), mUserTemp.getLocatedProID(), 
						mUserTemp.getLocatedCityID(), mUserTemp.getHomeProID(), mUserTemp.getHomeCityID(), mUserTemp.getIntroduce(), 
						mUserTemp.getUserId()), mActivityMessenger));
			} else {
				// No request goes out on failure, so the popup must be closed here instead of in
				// mHandler.
				dismissWaitingPopupWindow();
				ToastBase.show(R.string.update_image_fail);
			}
		}
	}
	
	/**
	 * Receives the reply for every request this screen sends and dispatches on the action id of
	 * the original request.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case MESSAGE_ID_NET_SEND_RSP: {
					MessageBase sendRsp = (MessageBase)msg.obj;
					PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
					switch (sendUac.getAId()) {
						case PS_AID_GET_USER_INFO_REQ: {
							// Closed before any branch, so the popup goes away on success, server
							// error and network error alike.
							dismissWaitingPopupWindow();
							if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
								GetUserInfoRsp getUserInfoRsp = (GetUserInfoRsp)sendRsp.getRsp();
								if (0 == getUserInfoRsp.getErrorId()) {
									DebugBase.Log(TAG, "handleMessage getDateTime[" + 
											Util.getDateTime(getUserInfoRsp.getUserInfoVersion() / 10000L) + 
											"]");
									mUserInfo = getUserInfoRsp.getUserInfo();
									// Tells the rest of the app about a fresh copy of the owner's
									// own profile.
									if (ApplicationBase.isOwner(mUserInfo.getUserId())) {
										ApplicationBase.sendEditUserBroadcast(mUserInfo);
									}
								} else {
									ActivityBase.showErrorInfo(getUserInfoRsp.getErrorId());
									// On a server or network error, falls back to the locally
									// stored profile; if there is none either, the screen
									// finishes.
									mUserInfo = DBBase.getInstance().getUserInfo(mUserId);
								}
							} else {
								ToastBase.show(R.string.net_error);
								mUserInfo = DBBase.getInstance().getUserInfo(mUserId);
							}
							
							if (null == mUserInfo) {
								finish();
							} else {
								showProfile(mUserInfo);
							}
						}break;
						
						case PS_AID_SET_USER_INFO_REQ: {
							dismissWaitingPopupWindow();
							if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
								SetUserInfoReq setUserInfoReq = (SetUserInfoReq)sendRsp.getReq();
								SetUserInfoRsp setUserInfoRsp = (SetUserInfoRsp)sendRsp.getRsp();
								if (0 == setUserInfoRsp.getErrorId()) {									
									// The values come from the request, not the reply, so
									// mUserInfo takes on exactly what was sent.
									mUserInfo.setPortraitUrl(setUserInfoReq.getPortraitUrl());
									mUserInfo.setNickName(setUserInfoReq.getNickName());
									mUserInfo.setRemarks(setUserInfoReq.getRemarks());
									mUserInfo.setGender(setUserInfoReq.getGender());
									mUserInfo.setBirthday(setUserInfoReq.getBirthday());
									mUserInfo.setLocatedProID(setUserInfoReq.getLocatedProID());
									mUserInfo.setLocatedCityID(setUserInfoReq.getLocatedCityID());
									mUserInfo.setHomeProID(setUserInfoReq.getHomeProID());
									mUserInfo.setHomeCityID(setUserInfoReq.getHomeCityID());
									mUserInfo.setIntroduce(setUserInfoReq.getIntroduce());
									
									// Redraws every view from the updated mUserInfo, including the
									// portrait and the friend button.
									showProfile(mUserInfo);
								} else {
									ActivityBase.showErrorInfo(setUserInfoRsp.getErrorId());
								}
							} else {
								ToastBase.show(R.string.net_error);
							}
						}break;
						
						// No waiting popup is shown for friend actions, so none is dismissed here.
						case PS_AID_FRIEND_ACTION_REQ:{
							if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
								FriendActionReq friendActionReq = (FriendActionReq)sendRsp.getReq();
								FriendActionRsp friendActionRsp = (FriendActionRsp)sendRsp.getRsp();
								if (0 == friendActionRsp.getErrorId()) {
									// Action 1 sets relation 1 and action 4 sets relation -6;
									// other action types leave it unchanged.
									if (1 == friendActionReq.getActionType()) {
										mUserInfo.setRelation((byte)1);
									} else if (4 == friendActionReq.getActionType()) {
										mUserInfo.setRelation((byte)-6);
									} 
									// The new relation is saved, broadcast and redrawn before the
									// toast, so other screens and the database agree with the
									// view.
									DBBase.getInstance().insertUser(mUserInfo);
									ApplicationBase.sendEditUserBroadcast(mUserInfo);
									showProfile(mUserInfo);
									ToastBase.show(R.string.friend_action_sended);
									mPopupAddFriend.dismiss();
								} else {
									ActivityBase.showErrorInfo(friendActionRsp.getErrorId());
								} 
							}else {
								ToastBase.show(R.string.net_error);
							}
						}break;
						
					}
				}break;
				
			}
		}
	};
	
}
