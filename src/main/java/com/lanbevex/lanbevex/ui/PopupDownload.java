/*
 * Downloads a package file over HTTP inside a full-screen popup, showing the percentage as it
 * arrives, and lets one button cancel, retry or pass the finished file to the system installer.
 * show stores the URL and starts a DownloadThread. The thread streams the response into a new file
 * in the download folder and posts progress and a final result code to mHandler. The handler
 * updates the bar, text and button label, and the click listener reads the thread's state and
 * result to stop, restart or install. Closing the popup runs the caller's callback.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.interfaces.VoidCallBack;
import com.lanbevex.lanbevex.io.FileBase;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.PhoneInfoBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PopupDownload extends PopupBase implements E.MessageIDBase, E.PS{
	private static final String TAG = "PopupDownload";
	/*消息id下载结果*/
	private static final int MESSAGE_ID_ERROR = 1;
	/*消息id下载百分比*/
	private static final int MESSAGE_ID_PROGRESS = 2;
	/**
	 * Bundle key for the single int that each message carries: a percentage for progress messages,
	 * or one of the ERROR_ID codes for result messages.
	 */
	private static final String MESSAGE_PARAMETER = "Parameter";
	
	/**
	 * Only ERROR_ID_NONE counts as success, and it is also the starting result of every new
	 * thread.
	 */
	private static final int ERROR_ID_NONE = 0;
	private static final int ERROR_ID_CONNECT_ERROR = 1;
	private static final int ERROR_ID_FILE_SIZE_ERROR = 2;
	
	private ActivityBase mActivity = null;
	private ViewGroup mRootView = null;
	private ProgressBarBase mProgressBar = null;
	private ButtonBase mControl = null;
	private TextViewBase mProgress = null;
	private String mUrl = null;
	private DownloadThread mDownloadThread = null;
	private VoidCallBack mCallBack = null;
	
	/**
	 * The worker thread posts its messages here, and this handler changes the bar, the percentage
	 * text and the button label during a download.
	 */
	private ActivityBase.BaseHandler mHandler = new ActivityBase.BaseHandler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) 
			{
				case MESSAGE_ID_ERROR:
					int para = msg.getData().getInt(MESSAGE_PARAMETER);
					switch (para) 
					{
						// On success the bar is forced to 100 and the button reads install, so the
						// next click opens the file instead of downloading again.
						case ERROR_ID_NONE:
							ToastBase.show(R.string.download_finish);
							setProgress(100);
							mControl.setText(R.string.install);
							break;
							
						// Any nonzero code, including a cancelled download, labels the button
						// retry; since that thread has ended, a click starts a fresh one.
						default:
							ToastBase.show(R.string.download_fail);
							mControl.setText(R.string.retry);
							break;
					}
					
					break;
					
				case MESSAGE_ID_PROGRESS:
					int progress = msg.getData().getInt(MESSAGE_PARAMETER);
					setProgress(progress);
					break;

				default:
					break;
			}
			
		}
	};

	public PopupDownload(ActivityBase activity) {
		super(activity);
		
		mActivity = activity;
		mRootView = (ViewGroup)((LayoutInflater)activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_download, null);
		mProgressBar = (ProgressBarBase)mRootView.findViewById(R.id.popup_download_progressbar);
		mControl = (ButtonBase)mRootView.findViewById(R.id.popup_download_control);
		mProgress = (TextViewBase)mRootView.findViewById(R.id.popup_download_progress);
		setContentView(mRootView);
		
		mControl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no thread yet, a click does nothing. While the thread runs, a click only
				// asks it to stop; a later click, once the thread has finished, acts on its
				// result.
				if(mDownloadThread != null)
				{
					if(mDownloadThread.isStoped())
					{
						if(mDownloadThread.getResult() == ERROR_ID_NONE)
						{
							install();
						}
						else
						{
							startDownload();
						}
					}
					else
					{
						mDownloadThread.stopThread();
					}
				}
				
			}
		});
		
		ButtonBase close = (ButtonBase)mRootView.findViewById(R.id.popup_close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if(mCallBack != null)
		{
			mCallBack.callback();
		}
	}

	/**
	 * Nothing happens when v is null, and an empty URL only shows a toast without opening the
	 * popup; any Throwable is logged, not thrown.
	 */
	public void show(View v, String url, VoidCallBack callback)
	{
		try
		{
			if(v != null)
			{
				if(Util.isEmptyString(url))
				{
					ToastBase.show(R.string.download_url_error);
				}
				else
				{
					// Flags an earlier download to stop before the reference is dropped for the
					// new one.
					if(mDownloadThread != null)
					{
						mDownloadThread.stopThread();
						mDownloadThread = null;
					}
					
					mUrl = url;
					startDownload();
					
					mCallBack = callback;
			        preShow();
			        
			        int screenWidth = Util.getScreenWidth();
			        int screenHeight = Util.getScreenHeight();
			        int x = 0;
			        int y = 0;
			        int width = screenWidth;
			        int height = screenHeight;
			        
					if (this.mWindow.isShowing()) {
						this.mWindow.update(x, y, width, height);
					} else {
						this.mWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
						this.mWindow.update(width, height);
					}
				}
			}
		}
		catch(Throwable e)
		{
			DebugBase.Log_e(TAG, "show e[" + e.toString() + "]");
		}
		
	}
	
	public void setProgress(int progress)
	{
		DebugBase.Log(TAG, "setProgress progress[" + progress + "]");
		mProgressBar.setProgress(progress);
		mProgress.setText(progress + "%");
	}
	
	/**
	 * Resets the bar to 0 and labels the button cancel before the thread runs. A new thread is
	 * made each time because a Java Thread can be started only once.
	 */
	private void startDownload()
	{
		setProgress(0);
		mDownloadThread = new DownloadThread(mUrl);
		mControl.setText(R.string.cancel);
		mDownloadThread.start();	
	}
	
	/**
	 * Dismisses first, so the caller's callback runs before the installer opens. The intent views
	 * the last downloaded file with the package-archive MIME type; failures are logged and shown
	 * as a toast.
	 */
	private void install()
	{
		try
		{
			dismiss();
			if(mDownloadThread != null)
			{
				Intent intent = new Intent();        
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
				intent.setAction(android.content.Intent.ACTION_VIEW); 
				String type = "application/vnd.android.package-archive";
				intent.setDataAndType(Uri.fromFile(new File(mDownloadThread.getFileFullName())),type);
				mActivity.startActivity(intent);
			}
		}
		catch(Throwable e)
		{
			DebugBase.Log_e(TAG, "install e[" + e.toString() + "]");
			ToastBase.show(R.string.install_fail);
		}
		
	}
	
	public void uploadFail()
  	{
     	mProgress.setText(R.string.upload_fail);
     	mControl.setText(R.string.retry);
  	}
	
	/**
	 * One download attempt. Its fields are written on the worker thread and read by the click
	 * listener once isStoped is true.
	 */
	private class DownloadThread extends Thread
	{
		private boolean mIsStop = false;
		private int mFileSize = 0;
		private int mOffset = 0;
		private String mFileFullName = null;
		private int mResult = ERROR_ID_NONE;

		/**
		 * This class has no url field, so this assigns the popup's mUrl, which run reads.
		 */
		public DownloadThread(String url)
		{
			mUrl = url;
		}
		
		@Override
		public void start() 
		{
			DebugBase.Log(TAG, "DownloadThread start mIsStop[" + mIsStop + "]");
			mIsStop = false;
			super.start();
		}
		
		/**
		 * Only sets the flag. run checks it on entry and after each chunk is written, so a cancel
		 * takes effect at the next chunk boundary.
		 */
		public void stopThread() 
		{
			DebugBase.Log(TAG, "DownloadThread stopThread mIsStop[" + mIsStop + "]");
			mIsStop = true;
		}
		
		/**
		 * True once the download has ended, not as soon as a stop is asked for: only then is the
		 * result final.
		 */
		public boolean isStoped()
		{
			DebugBase.Log(TAG, "DownloadThread getResult mIsStop[" + mIsStop + "]");
			return !isAlive();
		}
		
		public int getResult()
		{
			DebugBase.Log(TAG, "DownloadThread getResult mResult[" + mResult + "]");
			return mResult;
		}
		
		public String getFileFullName()
		{
			DebugBase.Log(TAG, "DownloadThread getFileFullName mFileFullName[" + mFileFullName + "]");
			return mFileFullName;
		}

		/**
		 * Posts one int under MESSAGE_PARAMETER to mHandler, so the worker never touches the views
		 * itself.
		 */
		private void sendMsg(int messgeId, int para)
		{
			Message msg = new Message();
			msg.what = messgeId;
			msg.getData().putInt(MESSAGE_PARAMETER, para);
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void run() 
		{
			DebugBase.Log(TAG, "DownloadThread run mIsStop[" + mIsStop + "] mUrl["
					+ mUrl + "]");
			// If the flag is already set when run begins, nothing is downloaded and no result
			// message is sent.
			if (!mIsStop) {
				try {
					// 删除原来的文件
					FileBase.deleteFile(ApplicationBase.getDownloadFolder());

					URL url = new URL(mUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 由于得到http的输入流需要一定的时间，则需要设定一个超时时间，
					// 时间超过这设定值，将抛出一个InterruptedIOException
					conn.setConnectTimeout(5 * 1000);
					// 设置通过POST或GET方法从服务器获取数据
					conn.setRequestMethod("GET");
					// 客户端浏览器对资源的接受程度
					conn.setRequestProperty("Accept",
							"image/gif, image/jpeg, image/pjpeg, image/pjpeg, applicati"
									+ "on/x-shockwave-flash, application/xaml+xml, "
									+ "application/vnd.ms-xpsdocument, application/x-ms-xbap,"
									+ " application/x-ms-application, application/vnd.ms-excel,"
									+ " application/vnd.ms-powerpoint, application/msword, */*");
					// 客户端浏览器的语言
					conn.setRequestProperty("Accept-Language", "zh-CN");
					// 客户端所在页面的地址
					conn.setRequestProperty("Referer", mUrl);
					// 客户端使用的字符集
					conn.setRequestProperty("Charset", "UTF-8");
					// 用于指示浏览器的相关信息，包括：浏览器、操作系统、语言等信息
					conn.setRequestProperty("User-Agent", PhoneInfoBase
							.getUserAgent());
					// 用于指示http协议的连接方式
					conn.setRequestProperty("Connection", "Keep-Alive");

					// 打开所指定的输入流
					conn.connect();
					int responseCode = conn.getResponseCode();
					DebugBase.Log(TAG, "DownloadThread run getResponseCode["
							+ responseCode + "]");
					
					// 如果服务器对于请求是成功的网络连接状态
					if (responseCode == HttpURLConnection.HTTP_OK) {
						// 获取文件大小
						mFileSize = conn.getContentLength();
						// getContentLength returns -1 when the length is unknown, so a missing or
						// zero length becomes a size error and no file is written.
						if (mFileSize > 0) {
							InputStream is = conn.getInputStream();
							String folder = ApplicationBase
									.getDownloadFolder();
							String fileName = FileBase.getNewFileName(folder,
									"apk");
							mFileFullName = folder + fileName;

							File file = new File(mFileFullName);
							file.createNewFile();
							OutputStream fos = new FileOutputStream(file);

							int length = 20 * 1024;
							byte[] b = new byte[length];
							// 每次读取的size
							int size = 0;
							int progress = 0;
							mOffset = 0;
							while ((size = is.read(b)) != -1) {
								mOffset += size;
								fos.write(b, 0, size);
								// The long cast keeps mOffset * 100 from overflowing an int beyond
								// about 21 MB. Example: 10240 of 40960 bytes gives 1024000 / 40960
								// = 25 percent. One progress message is sent per chunk.
								progress = (int) (((long) mOffset * 100) / mFileSize);
								sendMsg(MESSAGE_ID_PROGRESS, progress);
								// Checked after the chunk is written, so a cancelled file keeps
								// the bytes read so far and then fails the size check below.
								if(mIsStop)
								{
									break;
								}
							}

							fos.flush();
							fos.close();
							// Success needs the byte count to equal Content-Length exactly, so
							// both a cancel and a short stream end here as a size error.
							if(mOffset != mFileSize)
							{
								// 下载文件大小与实际文件大小不一致
								mResult = ERROR_ID_FILE_SIZE_ERROR;
							}
							else
							{
								mResult = ERROR_ID_NONE;
							}
						} else {
							// 文件大小无效
							mResult = ERROR_ID_FILE_SIZE_ERROR;
						}
					} else {
						// 服务器端连接失败
						mResult = ERROR_ID_CONNECT_ERROR;
					}
				} catch (Throwable e) {
					DebugBase.Log_e(TAG, "DownloadThread run e[" + e.toString() + "]");
					// Malformed URLs, timeouts and I/O errors are all reported as connection
					// errors.
					mResult = ERROR_ID_CONNECT_ERROR;
				}
				
				// Sent after every attempt that passed the stop check, whether it worked or
				// failed, so the button always leaves its cancel label.
				sendMsg(MESSAGE_ID_ERROR, mResult);
				
				mIsStop = true;
				
				DebugBase.Log(TAG, "DownloadThread run mResult[" + mResult + "]");
			}
		}
	}
}
