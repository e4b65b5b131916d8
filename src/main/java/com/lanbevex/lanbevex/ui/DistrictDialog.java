/*
 * A dialog for choosing a province and then a city from two spinners backed by DistrictAdapter.
 * Selecting a province builds a new city adapter from that province's mId, so the city list
 * follows the province spinner. Ok and Cancel forward clicks to listeners stored by the setters,
 * and the two getters read the mId of each spinner's selected entry.
 */
package com.lanbevex.lanbevex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.DistrictAdapter;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.DistrictInfo;

public class DistrictDialog extends Dialog{
	
	/**
	 * Kept so the selection listener can build city adapters after init returns.
	 */
	private Context mContext = null;
	
	private Spinner mProvince = null;
	private Spinner mCity = null;
	
	private ButtonBase mOk = null;
	private ButtonBase mCancel = null;
	
	private View.OnClickListener mOkOnClickListener = null;
	private View.OnClickListener mCancelOnClickListener = null;
	private static final String TAG = "DistrictDialog";
	
	private DistrictAdapter mProvinceAdapter = null;
	/**
	 * Replaced on each province selection and null until the first one, so getCityIndex depends on
	 * a selection having happened.
	 */
	private DistrictAdapter mCityAdapter = null;
	
	public DistrictDialog(Context context) {
		super(context);
		
		init(context);
	}
	
	public DistrictDialog(Context context, int theme){
		super(context, theme);
		
		init(context);
	}
	
	protected DistrictDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.district_dialog);
		
		mProvince = (Spinner) findViewById(R.id.district_province);
		mCity = (Spinner) findViewById(R.id.district_city);
		mOk = (ButtonBase) findViewById(R.id.district_ok);
		mCancel = (ButtonBase) findViewById(R.id.district_cancel);
		
		// Built with 0 as its second argument, whereas city adapters get the selected province's
		// mId there.
		mProvinceAdapter = new DistrictAdapter(mContext, 0);
		mProvince.setAdapter(mProvinceAdapter);
		mProvince.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						DebugBase.Log(TAG, "mProvince onItemSelected position["+ position +"]");
						// The spinner position maps to the adapter entry, whose mId then keys the
						// city list.
						DistrictInfo info = (DistrictInfo) mProvinceAdapter.getItem(position);
						
						// 根据所选省份重新加载城市列表
						mCityAdapter = new DistrictAdapter(mContext, info.mId);
						// A fresh adapter is built on every selection rather than refilling the
						// old one.
						mCity.setAdapter(mCityAdapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				}
		);
		
		mOk.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Looked up at click time, so the setter may be called after construction;
						// clicking does not close the dialog here.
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
	 * get province index
	 */
	public int getProvinceIndex(){
		// Returns the selected entry's mId, not its spinner position.
		DistrictInfo info = (DistrictInfo) mProvinceAdapter.getItem(mProvince.getSelectedItemPosition());
		return info.mId;
	}
	
	/**
	 * get city index
	 */
	public int getCityIndex(){
		// Like getProvinceIndex but for the city list, so it needs mCityAdapter to have been built
		// by a province selection.
		DistrictInfo info = (DistrictInfo) mCityAdapter.getItem(mCity.getSelectedItemPosition());
		return info.mId;
	}
}
