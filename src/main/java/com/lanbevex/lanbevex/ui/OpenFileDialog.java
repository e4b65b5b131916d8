/*
 * Builds a dialog that browses the file system from the external storage directory and reports the
 * file the user picks. FileSelectView lists the directory in mPath through refreshFileList.
 * Clicking a folder, the root row or the parent row changes mPath and lists again. Clicking a file
 * hands its path and name to the CallbackBundle in a Bundle. createDialog wraps one such view in
 * an AlertDialog with the given title.
 */
package com.lanbevex.lanbevex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.FileBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OpenFileDialog {
	private final static String mRoot = File.separator;
	private final static String mParent = "..";
	private final static String mFolder = ".";
	public final static String ITEM_NAME = "Name";
	public final static String ITEM_PATH = "Path";
	public final static String ITEM_IMAGE = "Image";

	private static String TAG = "OpenFileDialog";
	
	private static final String mEmpty = "";
	/**
	 * Receives the chosen file as a Bundle holding the path under ITEM_PATH and the name under
	 * ITEM_NAME.
	 */
	public static interface CallbackBundle {
		public void callback(Bundle bundle);
	}

	static class FileSelectView extends ListView implements
			AdapterView.OnItemClickListener {
		/**
		 * Maps the root, parent and folder markers and lowercase extensions to icons; the empty
		 * key is the fallback getImageId uses for any other extension.
		 */
		private static Map<String, Integer> mImageMap = new HashMap<String, Integer>();
		static {
			mImageMap.put(mRoot, R.drawable.open_file_dialog_root);
			mImageMap.put(OpenFileDialog.mParent, R.drawable.open_file_dialog_folder_up);
			mImageMap.put(mFolder, R.drawable.open_file_dialog_folder);
			mImageMap.put("doc", R.drawable.open_file_dialog_word);
			mImageMap.put("docx", R.drawable.open_file_dialog_word);
			mImageMap.put("pdf", R.drawable.open_file_dialog_pdf);
			mImageMap.put("txt", R.drawable.open_file_dialog_txt);
			mImageMap.put(mEmpty, R.drawable.open_file_dialog_root);
		}

		private CallbackBundle mCallback = null;
		private String mPath = FileBase.getExternalStorageDir();
		private List<Map<String, Object>> mList = null;
		/**
		 * A file passes when "." plus its extension plus ";" appears in this string, so
		 * ".txt;.pdf;" allows both types; an empty value allows every file.
		 */
		private String mSuffix = null;

		public FileSelectView(Context context, CallbackBundle callback,
				String suffix) {
			super(context);
			
			DebugBase.Log(TAG, "FileSelectView suffix[" + suffix + "]");

			// Null becomes empty, which turns filtering off; lowercasing here and on each
			// extension makes the match ignore case.
			mSuffix = (suffix == null ? "" : suffix).toLowerCase(Locale
					.getDefault());

			mCallback = callback;
			setOnItemClickListener(this);
			refreshFileList();
		}

		/**
		 * Falls back to the empty-key icon, so an unknown extension such as "zip" shows the root
		 * icon; returns 0 only if neither key is present.
		 */
		private int getImageId(String s) {
			int imageId = 0;
			
			if (mImageMap != null) {
				if (mImageMap.containsKey(s)) {
					imageId = mImageMap.get(s);
				} else if (mImageMap.containsKey(mEmpty)) {
					imageId = mImageMap.get(mEmpty);
				}
			}

			return imageId;
		}

		/**
		 * Returns the count of every entry listFiles gave, filtered or not. If listing fails it
		 * shows a toast and returns -1, and the previous rows and adapter stay in place.
		 */
		private int refreshFileList() {
			DebugBase.Log(TAG, "refreshFileList mPath[" + mPath + "]");
			
			File[] files = null;
			try {
				files = new File(mPath).listFiles();
			} catch (Throwable e) {
				DebugBase.Log_e(TAG, "refreshFileList e[" + e + "]");
			}
			if (files == null) {
				ToastBase.show(R.string.open_file_error);
				return -1;
			}

			// The same list object is reused across refreshes because onItemClick reads rows from
			// it by position.
			if (mList != null) {
				mList.clear();
			} else {
				mList = new ArrayList<Map<String, Object>>(files.length);
			}

			ArrayList<Map<String, Object>> lfolders = new ArrayList<Map<String, Object>>();
			ArrayList<Map<String, Object>> lfiles = new ArrayList<Map<String, Object>>();

			// Below the root, two upward rows are added: the root row stores "/" and the parent
			// row stores the current path, and onItemClick takes the parent of either.
			if (!mPath.equals(mRoot)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(ITEM_NAME, mRoot);
				map.put(ITEM_PATH, mRoot);
				map.put(ITEM_IMAGE, getImageId(mRoot));
				mList.add(map);
				map = new HashMap<String, Object>();
				map.put(ITEM_NAME, OpenFileDialog.mParent);
				map.put(ITEM_PATH, mPath);
				map.put(ITEM_IMAGE, getImageId(OpenFileDialog.mParent));
				mList.add(map);
			}

			// Folders are gathered apart from files so that every folder is listed first, each
			// group in listFiles order; a folder whose own listing returns null is left out.
			for (File file : files) {
				if (file.isDirectory() && file.listFiles() != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(ITEM_NAME, file.getName());
					map.put(ITEM_PATH, file.getPath());
					map.put(ITEM_IMAGE, getImageId(mFolder));
					lfolders.add(map);
				} else if (file.isFile()) {
					// If FileBase.getSuffix yields "PDF" for "a.PDF", the lowercase "pdf" is
					// sought as ".pdf;", so the filter ".txt;.pdf;" accepts it; an empty extension
					// never passes a non-empty filter.
					String sf = FileBase.getSuffix(file.getName()).toLowerCase(Locale.getDefault());
					if (mSuffix == null
							|| mSuffix.length() == 0
							|| (sf.length() > 0 && mSuffix
									.indexOf("." + sf + ";") >= 0)) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(ITEM_NAME, file.getName());
						map.put(ITEM_PATH, file.getPath());
						map.put(ITEM_IMAGE, getImageId(sf));
						lfiles.add(map);
					}
				}
			}

			mList.addAll(lfolders);
			mList.addAll(lfiles);

			SimpleAdapter arrayAdapter = new SimpleAdapter(getContext(), mList,
					R.layout.open_file_dialog_item, new String[] { ITEM_IMAGE,
							ITEM_NAME, ITEM_PATH }, new int[] {
							R.id.open_file_dialog_img,
							R.id.open_file_dialog_name,
							R.id.open_file_dialog_path });

			this.setAdapter(arrayAdapter);
			return files.length;
		}

		@Override
		public void onItemClick(AdapterView<?> listview, View view,
				int position, long id) {
			String pt = (String) mList.get(position).get(ITEM_PATH);
			String fn = (String) mList.get(position).get(ITEM_NAME);
			// For both upward rows, "/sdcard/Docs" via ".." becomes "/sdcard", while the root
			// row's "/" has no parent, so mPath becomes "/".
			if (fn.equals(mRoot) || fn.equals(OpenFileDialog.mParent)) {
				File fl = new File(pt);
				String ppt = fl.getParent();
				if (ppt != null) {
					mPath = ppt;
				} else {
					mPath = mRoot;
				}
			} else {
				File fl = new File(pt);
				// Picking a file ends navigation: the callback gets the Bundle and no refresh
				// follows. mCallback must be non-null at this point.
				if (fl.isFile()) {
					Bundle bundle = new Bundle();
					bundle.putString(OpenFileDialog.ITEM_PATH, pt);
					bundle.putString(OpenFileDialog.ITEM_NAME, fn);
					mCallback.callback(bundle);
					return;
				}
				if (fl.isDirectory()) {
					mPath = pt;
				}
			}
			refreshFileList();
		}
	}

	/**
	 * Each call builds a new view, so browsing starts again at the external storage directory.
	 */
	public static Dialog createDialog(Context ctx, String title,
			CallbackBundle callback, String suffix) {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		b.setView(new FileSelectView(ctx, callback, suffix));
		Dialog dialog = b.create();
		dialog.setTitle(title);
		return dialog;
	}
}
