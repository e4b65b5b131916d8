/*
 * Lets the user write or edit one page (title, event time, weather, privacy toggle and HTML
 * content with inline images) and save it to the local database with the collections it belongs
 * to. onCreate fills the fields with defaults, then with the stored page when a local id is
 * passed, then with any profile draft for the same page id. A timer and onSaveInstanceState write
 * that draft through saveTemp, and finish clears it. Saving runs through the collection popup,
 * whose OK button calls savePage; the save then tells the service through MESSAGE_ID_DATA_UPDATE,
 * and the update broadcast drives the progress popup. Images arrive in onActivityResult, and doc
 * or txt files are read on a background task that hands text and pictures back to the editor in
 * order.
 */
package com.lanbevex.lanbevex.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.WeatherAdapter;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.FileBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.net.NetBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.GetCollectionListReq;
import com.lanbevex.lanbevex.ps.GetCollectionListRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.UpdateInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.sys.UpdateTask;
import com.lanbevex.lanbevex.sys.UploadInfo;
import com.lanbevex.lanbevex.ui.DateTimeDialog;
import com.lanbevex.lanbevex.ui.EditTextBase;
import com.lanbevex.lanbevex.ui.OpenFileDialog;
import com.lanbevex.lanbevex.ui.PopupCollectionList;
import com.lanbevex.lanbevex.ui.PopupProgress;
import com.lanbevex.lanbevex.ui.SpinnerBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.ui.TextWatcherBase;
import com.lanbevex.lanbevex.ui.ToggleButtonBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.util.CollectionList;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.ObjectParcelable;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;
import com.lanbevex.lanbevex.util.WeatherInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableIterator;
import org.apache.poi.hwpf.usermodel.TableRow;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EditPageActivity extends ActivityBase {
    private static final String TAG = "EditPageActivity";

    /**
     * Interval of the draft autosave: 1 * 60 * 1000 = 60000 ms, used both as the first delay and
     * as the repeat period.
     */
    private static final long AUTO_SAVE_TEMP_PERIOD = 1L * 60L * 1000L;
    
    /**
     * Picker over mList with a check per collection; its OK button leads to savePage, and mHandler
     * ends its refresh and redraws it.
     */
    private PopupCollectionList mPopupCollection = null;    
    /**
     * Progress popup shown after a save made online while logged in; the update broadcast moves it
     * and finishes the activity once the page reaches 100.
     */
    private PopupProgress mProgress = null;

    /**
     * Collections offered in the picker; their checked flags are the membership savePage reads.
     * onCreate fills it, and mHandler and the receiver add, remove and re-sort entries later.
     */
    private CollectionList mList = new CollectionList();
    
    private EditTextBase mPageTitle = null;
    /**
     * Title bar text, set to the collection's name when the editor is opened from a collection.
     */
    private TextViewBase mTitle = null;
    /**
     * Shown instead of the spinner while spinner position 0 is selected; the spinner listener
     * swaps the two.
     */
    private TextViewBase mWeather = null;
    private SpinnerBase mWeatherSpinner = null;

    private TextViewBase mEventTime = null;
    private EditTextBase mContent = null;
    private ToggleButtonBase mPrivacy = null;

    /**
     * Camera output path from Util.takePhoto; onActivityResult deletes the file after use, unless
     * compression returned this very path and the image was inserted from it.
     */
    private String mTakePhotoFullName = null;
    /**
     * Output path set by Util.cropImage when an image must be cropped; request 15 compresses and
     * inserts it, then deletes both temp files.
     */
    private String mCropImageFullName = null;

    /**
     * 0 means a new page; a positive id loads that row in onCreate. It is also the key a saved
     * draft must match in restoreTemp.
     */
    private int mPageLocalId = 0;
    /**
     * Collection the editor was opened from, or 0. For a new page it alone is preselected, and it
     * is passed to insertPage on save.
     */
    private int mCollectionLocalId = 0;
    /**
     * Stored page loaded in onCreate, or the page just saved; null for a new unsaved page. Its
     * collection ids decide checks and which membership changes savePage records, and the receiver
     * matches upload updates by its local id.
     */
    private PageInfo mPageInfo = null;

    private WeatherAdapter mWeatherAdapter = null;

    /**
     * Working event time kept as a string; it defaults to today's date followed by 00:00:00 and
     * only the date dialog, the stored page or a draft change it.
     */
    private String mTempEventTime = "";

    /**
     * Autosave timer; cancelled and set to null in both finish and onDestroy, and the null check
     * keeps the second of those from touching it again.
     */
    private Timer mTimer = new Timer();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mHandler is a field initializer, so it already exists when it is handed to the base
        // class here.
        super.onCreate(savedInstanceState, mHandler);

        // Register this broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastLogin");
        filter.addAction("BroadcastLogout");
        filter.addAction("BroadcastEditCollecion");
        filter.addAction("BroadcastUpdate");
        // Registered before the layout check, so the unregister in onDestroy always has a matching
        // registration even if the layout fails.
        registerReceiver(mBroadcastListener, filter);

        // Everything below runs only when the layout inflated; otherwise no fields are read, no
        // views are bound and no autosave is scheduled.
        if (setContentViewCatchException(R.layout.edit_page)) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // A key missing from the extras reads as 0, which the code treats as a new page or no
            // collection; showActivity always puts both.
            mPageLocalId = bundle.getInt("PageLocalId");
            mCollectionLocalId = bundle.getInt("CollectionLocalId");
            DebugBase.Log(TAG, "onCreate mPageLocalId[" + mPageLocalId + "] mCollectionLocalId[" + mCollectionLocalId + "] savedInstanceState[" + savedInstanceState + "]");

            mTitle = (TextViewBase)findViewById(R.id.edit_page_title);
            mPageTitle = (EditTextBase)findViewById(R.id.edit_page_edit_title);
            mEventTime = (TextViewBase)findViewById(R.id.edit_page_event_time);
            mWeather = (TextViewBase)findViewById(R.id.edit_page_weather);
            mWeatherSpinner = (SpinnerBase)findViewById(R.id.edit_page_weather_spinner);
            mContent = (EditTextBase)findViewById(R.id.edit_page_content);
            mPrivacy = (ToggleButtonBase)findViewById(R.id.edit_page_privacy);

            mWeatherAdapter = new WeatherAdapter(this);
            mWeatherSpinner.setAdapter(mWeatherAdapter);
            mWeatherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    DebugBase.Log(TAG, "mWeatherSpinner onItemSelected position[" + position + "]");
                    // Position 0 hides the spinner and shows the weather text view in its place;
                    // any other choice shows the spinner itself with the selected weather.
                    if (position == 0) {
                        mWeatherSpinner.setVisibility(View.INVISIBLE);
                        mWeather.setVisibility(View.VISIBLE);
                    } else {
                        mWeatherSpinner.setVisibility(View.VISIBLE);
                        mWeather.setVisibility(View.INVISIBLE);                        
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    
                }
            });

            mPageTitle.addTextChangedListener(new TextWatcherBase(mPageTitle, 20));
            // Caps the content at 10000 characters with the standard LengthFilter.
            mContent.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(10000)
            });

            // Default value
            mPageTitle.setEmojiText("");
            // Defaults come first so a new page, or an id with no row, still has valid values; the
            // stored page and then the draft overwrite them.
            mTempEventTime = Util.getCurrentDateTime("yyyy-MM-dd");
            mTempEventTime += " 00:00:00";
            mContent.setHtmlText("");
            mPrivacy.setChecked(false);

            // Real value
            if (mPageLocalId > 0) {
                String selection = "PageLocalId=" + mPageLocalId;
                Cursor cursor = getContentResolver().query(CONTENT_PROVIDER_URI_PAGE, new String[] {"*"}, selection, null, null);
                // If no row matches, mPageInfo stays null and the collection checks below follow
                // the new-page branch.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    mPageInfo = new PageInfo(cursor);
                    // Loads the page's collection memberships into mPageInfo; isInCollection reads
                    // them below, in savePage and in mHandler.
                    DBBase.getInstance().getPageCollectionIds(mPageInfo, mCollectionLocalId);
                    // Values are copied only on a fresh start; after recreation
                    // onRestoreInstanceState applies the draft written by onSaveInstanceState.
                    if (savedInstanceState == null) {
                        mPageTitle.setEmojiText(mPageInfo.getTitle());
                        mContent.setHtmlText(mPageInfo.getContent());
                        // Privacy is stored inverted against the toggle: 0 means checked, any
                        // other value unchecked. saveTemp and savePage write 0 when checked and 1
                        // otherwise.
                        mPrivacy.setChecked(mPageInfo.getPrivacy() == 0);
                        
                        mTempEventTime = mPageInfo.getEventTime();
                        mEventTime.setText(Util.formatTimeForPage(mTempEventTime));

                        // The page stores a weather id; getWeatherIndex maps it to a spinner
                        // position, and the selection fires the visibility switch above.
                        mWeatherSpinner.setSelection(WeatherInfo.getWeatherIndex(mPageInfo.getWeather()));
                    }
                }
                cursor.close();
            }

            if (savedInstanceState == null) {
                // A fresh start also takes a draft left by an earlier run for the same page id,
                // overriding the stored values just loaded.
                restoreTemp();
            }

            getCollectionListFromDB(mList, ApplicationBase.getLoginUserId(), false);
            // With a stored page its memberships decide every check; for a new page opened from a
            // collection only that collection is checked; otherwise the checks are left as loaded.
            if (mPageInfo != null) {
                for (CollectionInfo collection : mList) {
                    if (mPageInfo.isInCollection(collection.getLocalId())) {
                        collection.setChecked(true);
                    } else {
                        collection.setChecked(false);
                    }
                }
            } else if (mCollectionLocalId > 0) {
                for(CollectionInfo collection : mList) {
                    if (collection.getLocalId() == mCollectionLocalId) {
                        collection.setChecked(true);
                    } else {
                        collection.setChecked(false);
                    }
                }
                if (savedInstanceState == null) {
                    // On a fresh start a new page takes the collection's privacy, 0 meaning
                    // checked. This runs after restoreTemp, so it replaces a draft's privacy.
                    int privacy = DBBase.getInstance().getCollectionPrivacy(mCollectionLocalId);
                    mPrivacy.setChecked(privacy == 0);
                }
            }
            if (mCollectionLocalId > 0) {
                String collectionName = DBBase.getInstance().getCollectionName(mCollectionLocalId);
                mTitle.setEmojiText(collectionName);
            }
            // Created after mList is filled and shares that same list object, so later changes to
            // mList show after notifyDataSetChanged.
            mPopupCollection = new PopupCollectionList(this, mList, ApplicationBase.getLoginUserId(), R.layout.popup_edit_page_collection_list, false);
            // Must follow the popup's creation, as it sets the popup's refresh mode.
            loginStateChange();

            mContent.setSingleLine(false);
            
            mProgress = new PopupProgress(this);
            // Leaves the upload running without the editor: it closes the popup and finishes,
            // which also clears the draft.
            mProgress.setBackgroundOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastBase.show(R.string.background_hint);
                    mProgress.dismiss();
                    finish();
                }
            });
            mProgress.setControlOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugBase.Log(TAG, "mProgress Control onClick mPageInfo[" + mPageInfo + "]");
                    // Acts only after a save has set mPageInfo: pauses the page if UpdateTask
                    // reports it updating, otherwise marks it to start, notifies the service and
                    // puts the popup into its upload state.
                    if (mPageInfo != null) {
                        int localId = mPageInfo.getLocalId();
                        if (UpdateTask.isUpdating(localId)) {
                            UpdateTask.pausePage(localId);
                        } else {
                            UpdateTask.pauseStart(localId);
                            sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);
                            mProgress.uploadStart();
                        }
                    }
                }
            });

            // Show event time dialog if the page is new
            mContent.post(new Runnable() {
                @Override
                public void run() {
                    if (mPageLocalId == 0) {
                        showDateTimeDialog();
                    }
                }
            });

            // First autosave one period after creation, then one every period until finish or
            // onDestroy cancels the timer.
            mTimer.schedule(new TimerTask() {    
                @Override    
                public void run() {        
                    saveTemp();
                }    
            }, AUTO_SAVE_TEMP_PERIOD, AUTO_SAVE_TEMP_PERIOD);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the unconditional register in onCreate. The timer is also cancelled here for the
        // case where the activity ends without finish being called.
        unregisterReceiver(mBroadcastListener);

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugBase.Log(TAG, "onActivityResult requestCode[" + requestCode + "] resultCode[" + resultCode + "] data[" + data + "]");
        // Request 2 reads the path kept from Util.takePhoto, 3 the picker started by
        // Util.selectFile, and 15 the pending crop in mCropImageFullName.
        switch (requestCode) {
        case 2:
        case 3:
            if (resultCode == RESULT_OK) {
                String file = null;
                if (2 == requestCode) {
                    file = mTakePhotoFullName;
                } else if (3 == requestCode) {
                    // The picked image's path is read from the provider's _data column; a null
                    // cursor or an empty result leaves file null and nothing is inserted.
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            int fileIndex = cursor.getColumnIndexOrThrow("_data");
                            file = cursor.getString(fileIndex);
                        }
                        cursor.close();
                    }
                }
                DebugBase.Log(TAG, "onActivityResult image file[" + file + "]");
                if (file != null) {
                    // Insert special image directly
                    switch(FileBase.getFileType(file)) {
                    case 2:
                        // Max 200k.
                        if (FileBase.getFileSize(file) <= 200 * 1024) {
                            mContent.insertImage(file);
                        } else {
                            ToastBase.show(R.string.file_too_large);
                        }
                        break;
                    case 0:
                        // compressImage returns either the input path or another file; null sends
                        // the image to cropping instead of inserting it.
                        String temp = ImageUtil.compressImage(this, file);
                        if (temp != null) {
                            mContent.insertImage(temp);
                            // A photo small enough is inserted as it is, so it is not deleted
                            // below.
                            if (temp.equalsIgnoreCase(mTakePhotoFullName)) {
                                mTakePhotoFullName = null;
                            }
                        } else {
                            mCropImageFullName = Util.cropImage(this, file);
                        }
                        break;
                    default:
                        if (FileBase.getFileSize(file) <= 200 * 1024) {
                            mContent.insertImage(file);
                        } else {
                            mCropImageFullName = Util.cropImage(this, file);
                        }
                        break;
                    }
                }
                // With no crop pending the camera file is no longer needed; when a crop was
                // started it is kept until request 15 runs.
                if (mCropImageFullName == null) {
                    if (2 == requestCode) {
                        FileBase.deleteFile(mTakePhotoFullName);
                        mTakePhotoFullName = null;
                    }
                }
            }
            break;
        case 15:
            DebugBase.Log(TAG, "onActivityResult ACTIVITY_REQUEST_CODE_IMAGE_CROP mCropImageFullName[" + mCropImageFullName + "]");
            if (resultCode == RESULT_OK) {
                // The cropped file is compressed before insertion; if compression returned that
                // same path the field is nulled so the deletion below keeps the inserted file.
                if (mCropImageFullName != null) {
                    String temp = ImageUtil.compressImage(this, mCropImageFullName);
                    if (temp != null) {
                        if (temp.equalsIgnoreCase(mCropImageFullName)) {
                            // Not need to delete mCropImageFullName.
                            mCropImageFullName = null;
                        }
                        mContent.insertImage(temp);
                    } else {
                        ToastBase.show(R.string.insert_error);
                    }
                }
            }
            // Runs whatever the result code, so a cancelled crop also drops both temp files, and
            // both fields are reset for the next image.
            FileBase.deleteFile(mTakePhotoFullName);
            FileBase.deleteFile(mCropImageFullName);
            mTakePhotoFullName = null;
            mCropImageFullName = null;
            break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            DebugBase.Log(TAG, "dispatchKeyEvent KEYCODE_BACK");
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (Util.isEmptyString(mPageTitle.getEmojiText()) && Util.isEmptyString(mContent.getText().toString())) {
                    result = super.dispatchKeyEvent(event);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.exit_edit);
                    builder.setMessage(R.string.exit_edit_hint);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Discards the edits; finish also cancels the timer and clears the
                            // draft.
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            DebugBase.Log(TAG, "dispatchKeyEvent KEYCODE_BACK onCancel");
                        }
                    });
                    builder.show();
                }
            } else {
                result = super.dispatchKeyEvent(event);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the draft so a recreated activity can bring it back in onRestoreInstanceState.
        saveTemp();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DebugBase.Log(TAG, "onRestoreInstanceState savedInstanceState[" + savedInstanceState + "]");
        if (savedInstanceState != null) {
            // Only a recreated instance restores here; a fresh start restores inside onCreate
            // instead.
            restoreTemp();
        }
    }

    @Override
    public void finish() {
        super.finish();
        DebugBase.Log(TAG, "finish");

        // Every exit through finish clears the draft, so a draft outlives the activity only when
        // it ends without finish.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        clearTemp();
    }

    /**
     * Writes the whole editor state under the Temp* profile keys, with TempSaved as the flag
     * restoreTemp checks and TempPageLocalId binding the draft to one page (0 for a new page).
     */
    private void saveTemp() {
        DebugBase.Log(TAG, "saveTemp ");
        ProfileBase profile = ProfileBase.getInstance();
        profile.setBoolean("TempSaved", true);
        profile.setInt("TempPageLocalId", mPageLocalId);
        profile.setString("TempPageEventTime", mTempEventTime);
        // The weather is stored as an id, not a list position; restoreTemp maps it back to a
        // position.
        profile.setInt("TempPageWeather", WeatherInfo.getWeatherId(mWeatherSpinner.getSelectedItemPosition()));
        // Same inverted privacy rule as the stored page: a checked toggle is saved as 0.
        profile.setInt("TempPagePrivacy", mPrivacy.isChecked() ? 0 : 1);

        String title = mPageTitle.getEmojiText();
        String content = mContent.getHtmlText();
        profile.setString("TempPageTitle", title);
        profile.setString("TempPageContent", content);
    }

    /**
     * Applies the draft only when it is flagged and its page id equals mPageLocalId; a draft for
     * another page is left in place. Missing keys fall back to today at 00:00:00, weather id 0,
     * privacy 1 and empty text.
     */
    private void restoreTemp() {
        ProfileBase profile = ProfileBase.getInstance();
        boolean saved = profile.getBoolean("TempSaved", false);
        int pageLocalId = profile.getInt("TempPageLocalId", 0);
        DebugBase.Log(TAG, "restoreTemp saved[" + saved + "] pageLocalId[" + pageLocalId + "] mPageLocalId[" + mPageLocalId + "]");
        if (saved && (mPageLocalId == pageLocalId)) {
            DebugBase.Log(TAG, "restoreTemp restore");
            mTempEventTime = profile.getString("TempPageEventTime", Util.getCurrentDateTime("yyyy-MM-dd") + " 00:00:00");
            mEventTime.setText(Util.formatTimeForPage(mTempEventTime));
            mWeatherSpinner.setSelection(WeatherInfo.getWeatherIndex(profile.getInt("TempPageWeather", 0)));
            mPrivacy.setChecked(profile.getInt("TempPagePrivacy", 1) == 0);
            
            String title = profile.getString("TempPageTitle", "");
            String content = profile.getString("TempPageContent", "");
            mPageTitle.setEmojiText(title);
            mContent.setHtmlText(content);
        }
    }

    /**
     * Lowers the TempSaved flag and blanks every other Temp* key, so restoreTemp finds nothing to
     * apply.
     */
    private void clearTemp() {
        DebugBase.Log(TAG, "clearTemp ");
        ProfileBase profile = ProfileBase.getInstance();
        profile.setBoolean("TempSaved", false);
        profile.setInt("TempPageLocalId", 0);
        profile.setString("TempPageEventTime", "");
        profile.setInt("TempPageWeather", 0);
        profile.setInt("TempPagePrivacy", 1);
        profile.setString("TempPageTitle", "");
        profile.setString("TempPageContent", "");
    }
    
    /**
     * Pass 0 as pageLocalId for a new page and 0 as the collection id when the editor is not
     * opened from a collection.
     */
    public static void showActivity(Context from, int pageLocalId, int collectoinLocalId) {
        Intent it = new Intent(from, EditPageActivity.class);
        it.putExtra("PageLocalId", pageLocalId);
        it.putExtra("CollectionLocalId", collectoinLocalId);
        from.startActivity(it);
    }
        
    @Override
    public void TitleButtonBackOnClick(View view) {
        if (Util.isEmptyString(mPageTitle.getEmojiText()) && Util.isEmptyString(mContent.getText().toString())) {
            super.TitleButtonBackOnClick(view);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.exit_edit);
            builder.setMessage(R.string.exit_edit_hint);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DebugBase.Log(TAG, "dispatchKeyEvent KEYCODE_BACK onCancel");
                }
            });
            builder.show();
        }
    }

    /**
     * Saving does not write yet: with a nonempty title or content it opens the collection picker,
     * whose OK button calls savePage.
     */
    public void TitleButtonSaveOnClick(View view) {
        if (Util.isEmptyString(mPageTitle.getEmojiText()) && Util.isEmptyString(mContent.getText().toString())) {
            ToastBase.show(R.string.edit_page_empty);
        } else {
            Util.hideSystemKeyBoard(view);
            mPopupCollection.show(view);
        }
    }

    /**
     * Builds a new PageInfo from the editor and passes it to DBBase.insertPage. mPageLocalId is
     * copied as its local id, and a creation time is set only when that id is 0.
     */
    private void savePage(View view) {
        String title = mPageTitle.getEmojiText();
        String html = mContent.getHtmlText();
        // The test uses the content's plain text, the same one the Back and Save buttons use.
        if (!Util.isEmptyString(title) || !Util.isEmptyString(mContent.getText().toString())) {
            PageInfo pageInfo = new PageInfo();
            pageInfo.setLocalId(mPageLocalId);
            pageInfo.setOperation((byte) 0);
            pageInfo.setUserId(0);
            
            String currentDataTime = Util.getCurrentDateTime();
            if (mPageLocalId == 0) {
                pageInfo.setCreateTime(currentDataTime);
            }
            pageInfo.setUpdateTime(currentDataTime);
            pageInfo.setEventTime(mTempEventTime);

            pageInfo.setTitle(title);
            pageInfo.setWeather(WeatherInfo.getWeatherId(mWeatherSpinner.getSelectedItemPosition()));
            pageInfo.setContent(html);

            // The summary is the first 100 characters of the content's emoji text; shorter content
            // is taken whole, e.g. 40 characters gives substring(0, 40).
            String content = mContent.getEmojiText();
            int sumLen;
            if (content.length() > 100) {
                sumLen = 100;
            } else {
                sumLen = content.length();
            }
            pageInfo.setSummary(content.substring(0, sumLen));
    
            // Get summary image
            pageInfo.setSumImg("");
            // Jsoup parses the HTML, and the first img with a nonempty src becomes the summary
            // image; with none the summary image stays empty.
            Elements elements = Jsoup.parse(pageInfo.getContent()).select("img");
            for (Element element : elements) {
                String imgSrc = element.attr("src");
                if (!Util.isEmptyString(imgSrc)) {
                    pageInfo.setSumImg(imgSrc);
                    break;
                }
            }
            DebugBase.Log(TAG, "TitleButtonSaveOnClick getSumImg[" + pageInfo.getSumImg() + "]");
            pageInfo.setPrivacy(mPrivacy.isChecked() ? 0 : 1);
            pageInfo.setOwner(1);
            pageInfo.setChangeState(1);
            pageInfo.setUpdateState(0);
    
            // Membership changes are stored as UpdateInfo entries, state 0 for a newly checked
            // collection and 1 for a newly unchecked one. For a page in A and B, unchecking B and
            // checking C gives B with 1 and C with 0, and A gives nothing; for a new page every
            // checked collection gets 0.
            if (mList.size() > 0) {
                if (mPageInfo != null) {
                    for (CollectionInfo collection : mList) {
                        if (mPageInfo.isInCollection(collection.getLocalId())) {
                            if (!collection.getChecked()) {
                                UpdateInfo updateInfo = new UpdateInfo();
                                updateInfo.mKeyLocalId = collection.getLocalId();
                                updateInfo.mState = 1;
                                pageInfo.mCollectionIds.add(updateInfo);
                            }
                        } else {
                            if (collection.getChecked()) {
                                UpdateInfo updateInfo = new UpdateInfo();
                                updateInfo.mKeyLocalId = collection.getLocalId();
                                updateInfo.mState = 0;
                                pageInfo.mCollectionIds.add(updateInfo);
                            }
                        }
                    }
                } else {
                    for(CollectionInfo collection : mList) {
                        if (collection.getChecked()) {
                            UpdateInfo updateInfo = new UpdateInfo();
                            updateInfo.mKeyLocalId = collection.getLocalId();
                            updateInfo.mState = 0;
                            pageInfo.mCollectionIds.add(updateInfo);
                        }
                    }
                }
            }
    
            // After a successful insert the edit is broadcast and the service told; online and
            // logged in shows the progress popup and keeps the editor open, while logged out or
            // offline shows a toast and finishes.
            if (DBBase.getInstance().insertPage(pageInfo, mCollectionLocalId, 0, true, 1, true)) {
                pageInfo.setUpdateView(true);
                ApplicationBase.sendEditPageBroadcast(pageInfo);
                sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);
                if (NetBase.isNetworkConnected()) {
                    if (ApplicationBase.isLogin()) {
                        mPopupCollection.dismiss();
                        mProgress.setProgress(0);
                        mProgress.show(view);
                    } else {
                        ToastBase.show(R.string.save_success);
                        finish();
                    }
                } else {
                    ToastBase.show(R.string.save_fail_no_net);
                    finish();
                }

                // Real value
                mPageInfo = pageInfo;
            } else {
                ToastBase.show(R.string.save_fail);
            }

            // Blanks the draft fields but leaves TempSaved and TempPageLocalId as they were;
            // finish clears those as well.
            ProfileBase profile = ProfileBase.getInstance();
            profile.setString("TempPageEventTime", "");
            profile.setInt("TempPageWeather", 0);
            profile.setInt("TempPagePrivacy", 1);
            profile.setString("TempPageTitle", "");
            profile.setString("TempPageContent", "");
        } else {
            ToastBase.show(R.string.edit_page_empty);
        }
    }

    public void importOnClick(View view) {
        // Request 13 filters the file dialog to .doc, .docx and .txt.
        openFile(13);
    }

    public void eventTimeOnClick(View view) {
        DebugBase.Log(TAG, "eventTimeOnClick");
        showDateTimeDialog();
    }

    /**
     * Only OK copies the dialog's value into mTempEventTime and its formatted label; Cancel leaves
     * both as they were.
     */
    public void showDateTimeDialog() {
        final DateTimeDialog dialog = new DateTimeDialog(this, Util.getResString(R.string.set_event_time_title)); 
        dialog.setDateTime(mTempEventTime);
        dialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTempEventTime = dialog.getDateTime();
                mEventTime.setText(Util.formatTimeForPage(mTempEventTime));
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
    
    public void weatherOnClick(View view) {
        // Opens the spinner's list even while it is hidden for position 0.
        mWeatherSpinner.performClick();
    }
    
    public void insertPhotoOnClick(View view) {
        // Keeps the camera output path so request 2 in onActivityResult can insert and later
        // delete that file.
        mTakePhotoFullName = Util.takePhoto(this);
    }
    
    public void insertPictureOnClick(View view) {
        // The result comes back as request 3 in onActivityResult.
        Util.selectFile(this, 3);
    }
    
    public void collectionOnClick(View view) {
        Util.hideSystemKeyBoard(view);
        mPopupCollection.show(view);
    }

    public void popupCreateCollectionOnClick(View view) {
        EditCollectionActivity.showActivity(this, 0);
    }
    
    public void popupCollectionListOkOnClick(View view) {
        // Closes the picker and saves with the checked flags as they stand in mList.
        mPopupCollection.dismiss();
        savePage(view);
    }
    
    /**
     * Reads the chosen file off the UI thread and hands each piece to publishProgress, so
     * onProgressUpdate inserts them into mContent in the order read; a waiting popup covers the
     * whole run.
     */
    private class ImportAsyncTask extends AsyncTask<String, UpdateParam, Boolean> {

        @Override
        protected void onPreExecute() {
            showWaitingPopupWindow(mContent);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = true;
            String fileName = params[0];
            // Only the doc, docx and txt suffixes are read; with any other suffix nothing is read
            // and the result stays true.
            String suffix = FileBase.getSuffix(fileName);
            try {
                if (suffix.equalsIgnoreCase("doc") ||
                    suffix.equalsIgnoreCase("docx")) {
                    Word word = new Word(fileName);
                    result = word.read();
                } else if (suffix.equalsIgnoreCase("txt")) {
                    // The text encoding is detected first, and each line is published with a
                    // newline added back, since readLine strips it.
                    String encode = FileBase.getTxtEncode(fileName);

                    File file = new File(fileName);
                    FileInputStream fstream = new FileInputStream(file);
                    BufferedReader br = new BufferedReader(new InputStreamReader(fstream, encode));
                    String strLine;
                    //Read File Line By Line
                    while ((strLine = br.readLine()) != null)   {
                      publishProgress(new UpdateParam(UpdateParam.TYPE_TEXT, strLine + "\n"));
                    }
                }
            } catch (Throwable e) {
                // Any error ends the import with false; pieces already published stay in the
                // editor.
                DebugBase.Log_e(TAG, "doInBackground e[" + e + "]");
                result = false;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(UpdateParam... values) {
            if (values[0].mType == UpdateParam.TYPE_TEXT) {
                // Imported text replaces the current selection, so it lands at the cursor in order
                // of arrival; a selection made backwards has its ends ordered first.
                int start = mContent.getSelectionStart();
                int end = mContent.getSelectionEnd();
                mContent.getText().replace(Math.min(start, end), Math.max(start, end), values[0].mText);
            } else if (UpdateParam.TYPE_IMAGE == values[0].mType) {
                mContent.insertImage(values[0].mText);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                ToastBase.show(R.string.import_success);
            } else {
                ToastBase.show(R.string.import_fail);
            }
            dismissWaitingPopupWindow();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task does not reach onPostExecute, so the waiting popup is closed here
            // too.
            dismissWaitingPopupWindow();
        }

        /**
         * Walks an HWPF document paragraph by paragraph and publishes its text and pictures in
         * reading order. Pictures are taken from the document's picture table one by one,
         * mPresentPicture being the index of the next one to use.
         */
        private class Word {
            private String mFileName = null;
            private int mPresentPicture = 0;
            private List<Picture> mPictures = null;

            public Word(String fileName) {
                mFileName = fileName;
            }
            
            public boolean read() {
                boolean result = true;
                try {
                    FileInputStream in = new FileInputStream(mFileName);
                    POIFSFileSystem pfs = new POIFSFileSystem(in);
                    HWPFDocument hwpf = new HWPFDocument(pfs);
                    Range range = hwpf.getRange();

                    // All pictures are fetched up front; writePicture uses them in list order.
                    mPictures = hwpf.getPicturesTable().getAllPictures();

                    TableIterator tableIterator = new TableIterator(range);
                    int numParagraphs = range.numParagraphs();
                    // Besides the loop's own increment, the table branch moves i past the
                    // paragraphs it consumes, so table cells are not written a second time as
                    // plain paragraphs.
                    for (int i = 0; i < numParagraphs; i++) {
                        Paragraph p = range.getParagraph(i);
                        if (p.isInTable()) {
                            // Each paragraph that starts a table takes the next table from the
                            // iterator and writes it whole, row by row.
                            if (tableIterator.hasNext()) {
                                Table table = (Table) tableIterator.next();
                                int rows = table.numRows();
                                for (int r = 0; r < rows; r++) {
                                    TableRow row = table.getRow(r);
                                    int cols = row.numCells();
                                    int rowNumParagraphs = 0;
                                    int colsNumParagraphs = 0;
                                    rowNumParagraphs = row.numParagraphs();
                                    for (int c = 0; c < cols; c++) {
                                        TableCell cell = row.getCell(c);
                                        // A cell's paragraphs are read from the range starting at
                                        // i, each followed by a tab, with i moving past each one.
                                        // E.g. cells of 1 and 2 paragraphs write p(i), tab,
                                        // p(i+1), tab, p(i+2), tab.
                                        int max = i + cell.numParagraphs();
                                        colsNumParagraphs += cell.numParagraphs();
                                        for (int cp = i; cp < max; cp++) {
                                            Paragraph p1 = range.getParagraph(cp);
                                            writeParagraphContent(p1);
                                            publishProgress(new UpdateParam(UpdateParam.TYPE_TEXT, "\t"));
                                            i++;
                                        }
                                    }
                                    // Paragraphs the row holds beyond its cells' total are skipped
                                    // by advancing i; e.g. a row of 4 paragraphs whose cells hold
                                    // 3 moves i on by 1.
                                    int max = i + rowNumParagraphs;
                                    for (int m = i + colsNumParagraphs; m < max; m++) {
                                        i++;
                                    }

                                    // A newline ends each row, and another ends the whole table.
                                    publishProgress(new UpdateParam(UpdateParam.TYPE_TEXT, "\n"));
                                }

                                publishProgress(new UpdateParam(UpdateParam.TYPE_TEXT, "\n"));
                            }
                        } else {
                            // Paragraphs outside tables are written run by run and end with a
                            // newline.
                            writeParagraphContent(p);

                            publishProgress(new UpdateParam(UpdateParam.TYPE_TEXT, "\n"));
                        }
                    }
                } catch (Throwable e) {
                    DebugBase.Log_e(TAG, "doInBackground doc e[" + e + "]");
                    result = false;
                }
                return result;
            }
            
            /**
             * Each character run is a picture slot or text: a picOffset of 0 or of at least 1000
             * takes the next picture while any remain and publishes nothing once all are used;
             * other runs publish their text.
             */
            public void writeParagraphContent(Paragraph paragraph) {
                Paragraph p = paragraph;
                int pnumCharacterRuns = p.numCharacterRuns();
                for (int j = 0; j < pnumCharacterRuns; j++) {
                    CharacterRun run = p.getCharacterRun(j);
                    String s;
                    if (run.getPicOffset() == 0 || run.getPicOffset() >= 1000) {
                        if (mPresentPicture < mPictures.size()) {
                            writePicture();
                            continue;
                        }
                    } else {
                        try {
                            s = run.text();
                            publishProgress(new UpdateParam(UpdateParam.TYPE_TEXT, s));
                        } catch (Throwable ex) {
                            // A run whose text fails is logged and skipped, so the rest of the
                            // paragraph still imports.
                            DebugBase.Log_e(TAG, "writeParagraphContent e[" + ex.toString() + "]");
                        }
                        continue;
                    }
                }
            }
    
            public void writePicture() {
                try {
                    Picture picture = mPictures.get(mPresentPicture);
                    byte[] pictureBytes = picture.getContent();
                    // The index moves on once the bytes are read, so a failure while compressing
                    // does not hold back later pictures; only a nonempty file path is published.
                    mPresentPicture++;

                    String file = ImageUtil.compressImage(pictureBytes);
                    if (!Util.isEmptyString(file)) {
                        publishProgress(new UpdateParam(UpdateParam.TYPE_IMAGE, file));
                    }
                } catch (Throwable e) {
                    DebugBase.Log_e(TAG, "writePicture e[" + e.toString() + "]");
                }
            }
            
        }
    }

    /**
     * One piece handed from the import thread to the UI thread: TYPE_TEXT carries text spliced in
     * at the cursor, TYPE_IMAGE a file path passed to insertImage.
     */
    private class UpdateParam {
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_IMAGE = 0x01;

        public int mType;
        public String mText;

        public UpdateParam(int type, String text) {
            mType = type;
            mText = text;
        }
    }

    private void openFile(int request) {
        String suffix = "";
        // Maps a request code to a semicolon-separated suffix list for the file dialog; an unknown
        // code leaves it empty. The chosen path is read by a new ImportAsyncTask.
        switch (request) {
        case 8:
            suffix = ".doc;.docx;";
            break;
        case 9:
            suffix = ".pdf;";
            break;
        case 10:
            suffix = ".txt;";
            break;
        case 13:
            suffix = ".doc;.docx;.txt;";
            break;
        }

        showOpenFileDialog(getResources().getString(R.string.import_file), new OpenFileDialog.CallbackBundle() {
            @Override
            public void callback(Bundle bundle) {
                dismissOpenFileDialog();
                String filepath = bundle.getString("Path");
                DebugBase.Log(TAG, "showOpenFileDialog filepath[" + filepath + "]");
                new ImportAsyncTask().execute(filepath);
            }
        }, suffix);
    }

    private void loginStateChange() {
        // Refresh in both directions on the collection popup is allowed only while logged in; it
        // is set at setup and again on the login and logout broadcasts.
        if (ApplicationBase.isLogin()) {
            mPopupCollection.setMode(PullToRefreshBase.Mode.BOTH);   
        } else {
            mPopupCollection.setMode(PullToRefreshBase.Mode.DISABLED);   
        }        
    }

    /**
     * Of the messages it gets beyond the base class, only the response to the collection-list
     * request is acted on here.
     */
    private BaseHandler mHandler = new ActivityBase.BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MESSAGE_ID_NET_SEND_RSP:
                MessageBase sendRsp = (MessageBase)msg.obj;
                PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
                switch (sendUac.getAId()) {
                case PS_AID_GET_COLLECTION_LIST_REQ:
                    if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
                        GetCollectionListReq getCollectionListReq = (GetCollectionListReq)sendRsp.getReq();
                        GetCollectionListRsp getCollectionListRsp = (GetCollectionListRsp)sendRsp.getRsp();
                        // Error id 0 means success. When the request's direction is 1 or the
                        // response's isContinue is 0, entries with owner 2 are removed first, so
                        // this response replaces them; otherwise its entries are added to those
                        // already listed.
                        if (getCollectionListRsp.getErrorId() == 0) {
                            CollectionInfo[] list = getCollectionListRsp.getNList();
                            if (1 == getCollectionListReq.getDirection() ||
                                    getCollectionListRsp.getIsContinue() == 0) {
                                mList.removeByOwner(2);
                            }
                            // Entries are walked from last to first: operation 1 removes the entry
                            // with that server id, and the rest are added with checks taken from
                            // mPageInfo (left as received for a new page). The list is re-sorted
                            // at the end, so the walk order does not decide the display order.
                            for(int i = list.length - 1; i >= 0;  i--){
                                CollectionInfo collectionInfo = list[i];
                                if (1 == collectionInfo.getOperation()) {
                                    mList.removeByServerId(collectionInfo.getServerId());                                        
                                } else {
                                    if (mPageInfo != null) {
                                        if (mPageInfo.isInCollection(collectionInfo.getLocalId())) {
                                            collectionInfo.setChecked(true);
                                        } else {
                                            collectionInfo.setChecked(false);
                                        }
                                    }
                                    mList.add(collectionInfo);
                                }
                            }
                            mList.sort(3, false);
                            mPopupCollection.notifyDataSetChanged();
                        } else {
                            showErrorInfo(getCollectionListRsp.getErrorId());
                        }
                    } else {
                        ToastBase.show(R.string.get_collection_fail);
                    }
                    // Ends the popup's refresh state in every case: success, server error id or
                    // failed send.
                    mPopupCollection.onRefreshComplete();
                    break;
                }
                break;
            }
        };
    };

    /**
     * Registered in onCreate for four actions; runs on the main thread, so it updates views and
     * mList directly.
     */
    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BroadcastLogin")) {
                DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGIN");
                loginStateChange();
            } else if (intent.getAction().equals("BroadcastLogout")) {
                DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGOUT");
                loginStateChange();
            } else if (intent.getAction().equals("BroadcastEditCollecion")) {
                DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_COLLECTION");
                Bundle bundle = intent.getExtras();
                CollectionInfo collectionInfo = bundle.getParcelable("CollectionInfo");
                // Only the current user's collections are added to the picker; a new one has
                // user id 0 until it is synced, as getCollectionListFromDB counts it.
                if (collectionInfo != null && (ApplicationBase.isOwner(collectionInfo.getUserId())
                        || 0 == collectionInfo.getUserId())) {
                    mList.add(collectionInfo);
                    mList.sort(3, false);
                    mPopupCollection.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("BroadcastUpdate")) {
                DebugBase.Log(TAG, "mBroadcastListener BROADCAST_UPDATE");
                Bundle bundle = intent.getExtras();
                // Upload updates are used only while the progress popup is open and only for the
                // page whose local id equals mPageInfo's. Update state 1 shows the progress with a
                // Pause label, 3 sets the label to Start, 2 shows the failure, and 0 at progress
                // 100 closes both popups, shows a toast and finishes.
                if (mProgress.isShowing()) {
                    UploadInfo upload = bundle.getParcelable("UpdateInfo");
                    ObjectParcelable obj = upload.getObject();
                    if (obj instanceof PageInfo) {
                        PageInfo page = (PageInfo)obj;
                        if (mPageInfo != null && mPageInfo.getLocalId() == page.getLocalId()) {
                            if (1 == page.getUpdateState()) {
                                mProgress.setProgress(upload.getProgress());
                                mProgress.setControlText(R.string.pause);
                            } else if (3 == page.getUpdateState()) {
                                mProgress.setControlText(R.string.start);
                            } else if (2 == page.getUpdateState()) {
                                mProgress.uploadFail();
                            } else if (0 == page.getUpdateState()) {
                                // State 0 below 100 changes nothing on screen.
                                if (100 == upload.getProgress()) {
                                    mPopupCollection.dismiss();
                                    mProgress.dismiss();
                                    ToastBase.show(R.string.upload_success);
                                    finish();
                                }
                            }
                        }
                    }
                }
            }
        }
    };
}
