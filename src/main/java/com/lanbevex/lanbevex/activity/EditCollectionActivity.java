package com.lanbevex.lanbevex.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.ui.EditTextBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.PopupInsertPicture;
import com.lanbevex.lanbevex.ui.RadioGroupBase;
import com.lanbevex.lanbevex.ui.TextWatcherBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

public class EditCollectionActivity extends ActivityBase{
	private static final String TAG = "EditCollectionActivity";
	
	/**
	 * Local id taken from the "CollectionLocalId" extra; only a value above zero causes a stored
	 * record to be loaded into the form.
	 */
	private int mCollectionLocalId;
	
	private EditTextBase mTitle;
	private RadioGroupBase mPravicy;
	private ImageViewBase mCover;
	
	private String mCoverString;
	
	/**
	 * Path returned by Util.takePhoto, read when camera result 2 arrives.
	 */
	private String mTakePhotoFullName;
	/**
	 * Output path from Util.cropImage, kept across the crop round trip and reset after result 15
	 * whether or not cropping succeeded.
	 */
	private String mCropImageFullName;
	
	private PopupInsertPicture mPopupInsert;
	
	public EditCollectionActivity() {
		mCollectionLocalId = 0;
		mTitle = null;
		mPravicy = null;
		mCover = null;
		mCoverString = Util.getDefaultResourceString(R.drawable.collection_cover_default);
		mTakePhotoFullName = null;
		mCropImageFullName = null;
		mPopupInsert = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hands mHandler to the base activity along with the saved state.
		super.onCreate(savedInstanceState, mHandler);
		
		// If the layout cannot be set, no views are looked up and mPopupInsert stays null.
		if(setContentViewCatchException(R.layout.edit_collection)) {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			mCollectionLocalId = bundle.getInt("CollectionLocalId");
			
			mTitle = (EditTextBase) findViewById(R.id.edit_collection_title);
			mPravicy = (RadioGroupBase) findViewById(R.id.edit_collection_pravicy);
			mCover = (ImageViewBase) findViewById(R.id.edit_collection_cover);
			
			mTitle.addTextChangedListener(new TextWatcherBase(mTitle, 20));
			mTitle.setEmojiText("");
			
			if(mCollectionLocalId>0){
				CollectionInfo collectionInfo = DBBase.getInstance().getCollectionInfo(mCollectionLocalId);
				
				if(collectionInfo!=null){
					mTitle.setEmojiText(collectionInfo.getName());
					mTitle.setSelection(mTitle.getText().length());
					
					// Privacy 0 selects the private button and any other value selects public;
					// save applies the reverse mapping (private to 0, otherwise 1).
					if(collectionInfo.getPrivacy()==0){
						mPravicy.check(R.id.edit_collection_private);
					}
					else{
						mPravicy.check(R.id.edit_collection_public);
					}
					
					mCoverString = collectionInfo.getCoverURL();
					refreshCover();
				}
			}
			
			mPopupInsert = new PopupInsertPicture(EditCollectionActivity.this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		DebugBase.Log(TAG, "onActivityResult requestCode[" + requestCode + "] resultCode[" + resultCode + "] data[" + data + "]");

		switch(requestCode){
		case 2:
		case 3:
			// A cancelled camera or album result leaves the cover unchanged.
			if (resultCode == RESULT_OK) {
				String path = null;
				
				// 2: photo taken with the camera, 3: picture picked from the album
				if (2 == requestCode) {
					path = mTakePhotoFullName;
					// Cleared once used so a later result cannot pick up a stale photo path.
					mTakePhotoFullName = null;
				} else if (3 == requestCode) {
					Uri originalUri = data.getData();
					// Turns the picked content URI into a file path through the MediaStore DATA
					// column; with a null or empty cursor the path stays null and no crop is
					// started.
					Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
			         
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					}
				}
				
				DebugBase.Log(TAG, "onActivityResult image file[" + path + "]");
				
				if(path!=null){
					// Crops to 435 by 600 and keeps the output path so the later crop result can
					// find the file.
					mCropImageFullName = 
						Util.cropImage(this, path, 435, 600);
				}
			}
			break;
		case 15:
			DebugBase.Log(TAG, "onActivityResult ACTIVITY_REQUEST_CODE_IMAGE_CROP mCropImageFullName[" + mCropImageFullName + "]");
			
			if((resultCode == RESULT_OK) && (mCropImageFullName!=null)){
				mCoverString = "file:///"+mCropImageFullName;
				refreshCover();
			}
			mCropImageFullName = null;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pass 0 to open an empty form with the default cover, or a stored local id to edit that
	 * collection.
	 */
	public static void showActivity(Context context, int localId) {
		Intent it = new Intent(context, EditCollectionActivity.class);
		it.putExtra("CollectionLocalId", localId);
        context.startActivity(it);
	}
	
	private BaseHandler mHandler = new BaseHandler(){
		@Override
		public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            
            int msgId = msg.what;
		};
	};
	
	public void TitleButtonSaveOnClick(View v){
		DebugBase.Log(TAG, "TitleButtonSaveOnClick");
		
		CollectionInfo collectionInfo = new CollectionInfo();
		
		collectionInfo.setLocalId(mCollectionLocalId);
		collectionInfo.setUserId(0);
		collectionInfo.setName(mTitle.getEmojiText());
		collectionInfo.setCoverURL(mCoverString);
		
		if(R.id.edit_collection_private==mPravicy.getCheckedRadioButtonId()){
			collectionInfo.setPrivacy(0);
		}
		else{
			collectionInfo.setPrivacy(1);
		}
		
		// Create time, update time and version all receive the same current timestamp.
		collectionInfo.setCreateTime(Util.getCurrentDateTime());
		collectionInfo.setUpdateTime(collectionInfo.getCreateTime());
		collectionInfo.setVersion(collectionInfo.getCreateTime());
		collectionInfo.setOwner(1);
		collectionInfo.setChangeState(1);
		collectionInfo.setUpdateState(0);
		
		// On success the service is told data changed, the saved record is broadcast and the
		// screen closes; on failure it stays open so the user can retry.
		if(DBBase.getInstance().insertCollection(collectionInfo, true)){
			ToastBase.show(R.string.save_success);
			sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);
			ApplicationBase.sendEditCollectionBroadcast(collectionInfo);
			ToastBase.show(R.string.save_success);
			finish();
		}
		else{
			ToastBase.show(R.string.save_fail);
		}
	}
	
	public void coverOnClick(View v){
		Util.hideSystemKeyBoard(v);
		// The popup's photo, picture and cancel buttons call the three popup handlers below.
		mPopupInsert.show(v);
	}
	
	public void popupPhotoOnClick(View v){
		mPopupInsert.dismiss();
		mTakePhotoFullName = Util.takePhoto(EditCollectionActivity.this);
	}
	
	public void popupPictureOnClick(View v){
		mPopupInsert.dismiss();
		// 3 is the album request code handled in onActivityResult.
		Util.selectFile(EditCollectionActivity.this, 3);
	}
	
	public void popupCancelOnClick(View v){
		mPopupInsert.dismiss();
	}
	
    private void refreshCover(){
    	int id = 0;
    	// A default-resource string maps to a nonzero resource id and is shown directly; anything
    	// else is loaded as an image.
    	if((id=Util.getDefaultResourceId(mCoverString))!=0){
    		mCover.setImageResource(id);
    	}
    	else{
			// Tries a load without a callback first; if that returns null, the placeholder is
			// shown and a second load is requested whose callback swaps in the bitmap once a
			// non-null one arrives.
			Bitmap bitmap = ImageUtil.loadImage(EditCollectionActivity.this, mCover,
					R.drawable.collection_cover_default, 4, 
					mCoverString, mCover.getWidth(), mCover.getHeight(), null);
			
			if(bitmap==null){
				mCover.setImageResource(R.drawable.collection_cover_default); 
				
				ImageUtil.loadImage(EditCollectionActivity.this, mCover,
						R.drawable.collection_cover_default, 4, 
						mCoverString, mCover.getWidth(), mCover.getHeight(), 
						new LoadImageCallback(){
							@Override
							public void callback(String source, Bitmap bitmap) {
								if(bitmap!=null){
									mCover.setImageBitmap(bitmap);
								}
							}
						});
			}
			else{
				mCover.setImageBitmap(bitmap);
			}
    	}
    	
    }
}
