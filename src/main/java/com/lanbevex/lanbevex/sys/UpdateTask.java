/*
 * Uploads locally changed collections, pages and collection-to-page links to the server on one
 * background thread, one database row per step. The worker loop calls updateCollection, updatePage
 * and updateCollectionPageList in that order; each returns true only when its query finds no
 * pending row, so the thread stops itself once all three are idle. Each step marks its row's
 * UpdateState (1 while uploading, 0 on success, 2 on failure), and its queries skip rows in state
 * 2 (and 3 for pages), so a failed row does not block the rows behind it. Progress is sent to the
 * UI as UploadInfo broadcasts. The static fields let pausePage, pauseStart and isUpdating, called
 * from other threads, see which page the worker is handling and ask it to pause.
 */
package com.lanbevex.lanbevex.sys;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.PS;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.UpdateCollectionPageListReq;
import com.lanbevex.lanbevex.ps.UpdateCollectionPageListRsp;
import com.lanbevex.lanbevex.ps.UpdateCollectionReq;
import com.lanbevex.lanbevex.ps.UpdateCollectionRsp;
import com.lanbevex.lanbevex.ps.UpdateInfo;
import com.lanbevex.lanbevex.ps.UpdatePageReq;
import com.lanbevex.lanbevex.ps.UpdatePageRsp;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

//Start and stop update thread
public class UpdateTask implements E.Profile, E.DataBase 
{
	private static final String TAG = "UpdateTask";
	/**
	 * Static, so at most one worker is tracked across all UpdateTask instances; start() uses it to
	 * avoid launching a second thread while one is alive.
	 */
	private static UpdateThread mThread = null;
	/**
	 * Local id of the page updatePage is processing, or 0 when it is not inside that step;
	 * pausePage and isUpdating compare against it.
	 */
	private static int mUpdatePageLocalId = 0;
	/**
	 * Set by pausePage for the page in progress and cleared by the worker once it acts on it, or
	 * by pauseStart.
	 */
	private static boolean mPauseCurrent = false;
	/**
	 * Used by the inner worker for every content provider query, so the worker uses the context of
	 * the UpdateTask that started it.
	 */
	private Context mContext = null;
	
	/**
	 * Worker whose loop keeps running while mRunning is true; stopping only clears the flag, so a
	 * pass already under way finishes its current step first.
	 */
	class UpdateThread extends Thread implements E.ContentProvider, E.DataBase, E.PS
	{
		private static final String TAG = "UpdateThread";		
		private boolean mRunning = false;
		
		//////////////////////////////////////////////////////////////////////////////////
		public synchronized boolean startThread()
		{
			boolean ok = true;
					
			// The flag is set before start() so run() does not see false and exit at once;
			// Thread.start throws if the thread was already started, which is reported as false.
			mRunning = true;					
			try
			{
				start();
			}
			catch(Throwable e)
			{
				DebugBase.Log(TAG, "startThread e[" + e.toString() + "]");
				ok = false;
			}
			
			return ok;
		}
		
		//////////////////////////////////////////////////////////////////////////////////
		public synchronized boolean stopThread()
		{
			boolean ok = true;
	
			// No interrupt or join: run() checks mRunning only at the top of each pass.
			mRunning = false;
			return ok;
		}
		
		//////////////////////////////////////////////////////////////////////////////////
		@Override
		public void run()
		{
			// Each step runs only when the previous one has nothing left to upload
			while(mRunning)
			{
				// Because of short-circuit evaluation, a step that handled a row returns false and
				// the pass restarts from updateCollection, so collections are always uploaded
				// before pages and pages before link lists.
				if(updateCollection() && updatePage() && updateCollectionPageList())
					stopThread();
			}
		}

		//////////////////////////////////////////////////////////////////////////////////
		private boolean updateCollection()
		{
			// Becomes false as soon as a row is found and is never set back, so true means only
			// that no collection was pending.
			boolean ok = true;
			ContentResolver cr;
			String strWhere;
			Cursor cursor;						
        	boolean flag;
        	String strUrl;
        	String strFile;
        	CollectionInfo item;
        	UploadInfo uploadInfo;
        	UpdateCollectionReq req;
        	String strJson;
        	UpdateCollectionRsp rsp;
        	boolean deleteFlag;
        	
    		cr = mContext.getContentResolver();
    		
			strWhere = "ChangeState<>0 AND UpdateState<>2";
			// Oldest change first by CollectionUpdateTime; only the first row is handled per call.
			cursor = cr.query(CONTENT_PROVIDER_URI_COLLECTION, new String[]{"*"}, strWhere, null, "CollectionUpdateTime ASC");			
        	if(cursor.getCount() > 0)				
        	{
        		ok = false;
        		
        		// Get current item
        		cursor.moveToFirst();
        		item = new CollectionInfo(cursor);
        		
        		// Set update state as uploading
        		item.setUpdateState(1);
        		// Writing state 1 here lets the UI, which receives the broadcast below, show the
        		// collection as uploading.
        		DBBase.getInstance().updateCollection(item.getLocalId(), item.getServerId(), item.getUpdateState(), item.getCoverURL());
        		
        		// Send broadcast to update ui
        		uploadInfo = new UploadInfo(item);        		
        		ApplicationBase.sendUpdateBroadcast(uploadInfo);
        		
        		// Update image file
				flag = true;
				// ChangeState 2 is handled as a deletion: no cover upload, and the request carries
				// the delete flag 1.
				if(2 == item.getChangeState())
				{
					deleteFlag = true;
					strUrl = null;
				}
				else
				{
					deleteFlag = false;
					
					// Upload local cover image and replace it with the server url
					strUrl = item.getCoverURL();
					if(strUrl.startsWith("file:///"))
					{
						strFile = strUrl.substring("file:///".length());
						DebugBase.Log(TAG, "updateCollection cover file[" + strFile + "]");
						
						// A local cover is uploaded first; on success the returned server URL
						// replaces it and the pair is recorded in the file cache with type 3, the
						// same type updatePage uses to look up summary images.
						strUrl = Util.updateFile(strFile, (byte) 2);
						if(strUrl != null)
						{
							item.setCoverURL(strUrl);
							DBBase.getInstance().insertFileCache(strUrl, strFile, 3, 0);
						}
						else
						{
							flag = false;
						}
					}
					
					// Update progress as upload end
					uploadInfo.setProgress(50);
					ApplicationBase.sendUpdateBroadcast(uploadInfo);
				}
										
				// Send update collection request.  And process response.
				if(flag)
				{				
					req = new UpdateCollectionReq(item.getServerId(), item.getName(), item.getCoverURL(), null, item.getPrivacy(), deleteFlag?(byte) 1:(byte) 0);
					strJson = PS.send(ServiceBase.getServerAddress(req), req);
					if(strJson == null)
					{
						DebugBase.Log_e(TAG, "updateCollection json null");
						ok = false;														
						
						// State 2 removes this row from the next query, so the loop moves on
						// instead of retrying it immediately.
						item.setUpdateState(2);
        	        	DBBase.getInstance().updateCollection(item.getLocalId(), item.getServerId(), item.getUpdateState(), item.getCoverURL());
					}
					else
					{
						rsp = new UpdateCollectionRsp(req.getTId(), strJson);
						if(rsp.getErrorId() == 0)
						{
							item.setUpdateState(0);
							if(deleteFlag)
    	        			{
    	        				DBBase.getInstance().deleteCollection(item.getLocalId());
    	        			}
    	        			else
    	        			{
    	        				// The response's id is stored as the server id, so a new
    	        				// collection gets its server id here.
    	        				DBBase.getInstance().updateCollection(item.getLocalId(), rsp.getNoteId(), item.getUpdateState(), item.getCoverURL());
    	        			}																
						
							// Update progress as upload finished
							uploadInfo.setProgress(100);
						}
						else
						{
							DebugBase.Log_e(TAG, "updateCollection getErrorId[" + (int) rsp.getErrorId() + "]");
							ok = false;							
	        	        	
	        	        	item.setUpdateState(2);
	        	        	DBBase.getInstance().updateCollection(item.getLocalId(), item.getServerId(), item.getUpdateState(), item.getCoverURL());
	        	        	
	        	        	Util.processError(rsp.getErrorId());
						}
					}
				}
				else
				{
					DebugBase.Log_e(TAG, "updateCollection updateImage[" + flag + "]");
					ok = false;
					
					item.setUpdateState(2);
        			DBBase.getInstance().updateCollection(item.getLocalId(), item.getServerId(), item.getUpdateState(), item.getCoverURL());
				}				
			
				// Send broadcast to update ui
        		ApplicationBase.sendUpdateBroadcast(uploadInfo);
        	}        	
        	cursor.close();
			
			return ok;
		}
		
		//////////////////////////////////////////////////////////////////////////////////
		private boolean updatePage()
		{
			// Handles one page per call: rewrites local image sources in the HTML content to
			// uploaded URLs, then sends the page, or sends a delete request when ChangeState is 2;
			// result becomes the page's stored UpdateState.
			boolean ok = true;
			final int UPDATE_RESULT_OK = 0;
			final int UPDATE_RESULT_UPLOADING = 1;
			final int UPDATE_RESULT_FAIL = 2;
			final int UPDATE_RESULT_PAUSE = 3;
			ContentResolver cr;
			String strWhere;
			Cursor cursor;
			Document doc;
			Elements imgs;
			int count;
			int i;
			Element img;
			String src;
			String strFile;
			int percent;
			PageInfo item;
			UploadInfo uploadInfo;
			ArrayList<UpdateInfo> collectionIds;
			boolean getIdsFlag;
			UpdatePageReq req;
			String strJson;
			int result = UPDATE_RESULT_OK;
			UpdatePageRsp rsp;
        			
			cr = mContext.getContentResolver();
			
			// Get one item
			strWhere = "ChangeState<>0 AND (UpdateState<>2 AND UpdateState<>3)";			
			// Rows in state 3 (paused) are skipped as well as failed ones until pauseStart puts
			// them back to 0.
			cursor = cr.query(CONTENT_PROVIDER_URI_PAGE, new String[]{"*"}, strWhere, null, null);
			DebugBase.Log(TAG, "updatePage getCount[" + cursor.getCount() + "]");
        	if(cursor.getCount() > 0)				
        	{
        		ok = false;
        		
        		cursor.moveToFirst();        		
        		item = new PageInfo(cursor);
        		// Published before any upload so pausePage and isUpdating can recognise this page
        		// while images are being sent.
        		mUpdatePageLocalId = item.getLocalId();     
        		
        		DebugBase.Log(TAG, "updatePage mUpdatePageLocalId[" + mUpdatePageLocalId + "] getServerId[" + item.getServerId() + "]");
        		
        		// Set page update state as uploading
        		item.setUpdateState(1);
        		DBBase.getInstance().setPageUpdateState(item.getLocalId(), item.getUpdateState());
        		
        		// Send broadcast to update ui
        		uploadInfo = new UploadInfo(item);
        		ApplicationBase.sendUpdateBroadcast(uploadInfo);
        		
        		DebugBase.Log(TAG, "run begin mUpdatePageLocalId[" + mUpdatePageLocalId + "] mPauseCurrent[" + mPauseCurrent + "]");
        		
        		// Process image tag
        		if(2 != item.getChangeState())
        		{
	        		doc = Jsoup.parse(item.getContent());
	        		imgs = doc.select("img");
	        		result = UPDATE_RESULT_UPLOADING;
	        		count = imgs.size();
					for(i = 0; i < count; i++)
	        		{
						// The pause flag is checked before each image, so a pause stops between
						// uploads rather than during one.
						if(mPauseCurrent)
						{
							result = UPDATE_RESULT_PAUSE;
							mPauseCurrent = false;
							break;
						}
						
	        			img = imgs.get(i);
	        			src = img.attr("src");
	        			if(src != null && src.startsWith("file:///"))
	        			{
	        				strFile = src.substring("file:///".length());
	        				
	        				DebugBase.Log(TAG, "run img file[" + strFile + "]");
	        				
	        				// Any single failed image upload aborts the loop with FAIL; images
	        				// already replaced keep their server URLs in doc.
	        				src = Util.updateFile(strFile, (byte) 1);
	        				if(src == null)
	        				{
	        					result = UPDATE_RESULT_FAIL;
	        					break;
	        				}
	        				img.attr("src", src);
	        				
	        				DBBase.getInstance().insertFileCache(src, strFile, 3, 0);
	        			}
	        			
	        			// Update progress
	        			percent = (i + 1) * 100 / (count + 1);
	        			// Dividing by count + 1 keeps the last image below 100 until the server
	        			// accepts the page; with 3 images the progress goes 25, 50, 75.
	        			uploadInfo.setProgress(percent);
	        			ApplicationBase.sendUpdateBroadcast(uploadInfo);
	        		}
					DebugBase.Log(TAG, "updatePage end upload_state[" + result + "] mPauseCurrent[" + mPauseCurrent + "]");
					// Update item content
					item.setContent(doc.body().html());
					
					// Catches a pause requested after the last image was checked, so the page is
					// not sent.
					if(mPauseCurrent)
					{
						result = UPDATE_RESULT_PAUSE;
						mPauseCurrent = false;
					}
					
					// Send update item request.  And process response.
					if(UPDATE_RESULT_UPLOADING == result)
					{
						collectionIds = new ArrayList<UpdateInfo>();
						// The collection list must be read successfully or the page is marked
						// failed without being sent.
						getIdsFlag = DBBase.getInstance().getPageUpdateCollectionIds(item.getLocalId(), collectionIds);
						
						if(item.getSumImg().startsWith("file:///"))
        				{
    	        			// The local summary image is mapped to its uploaded URL through the
    	        			// file cache entry written while uploading the content images.
    	        			item.setSumImg(DBBase.getInstance().getUrlFromFileCache(item.getSumImg().substring("file:///".length()), 3));
        				}
						
						DebugBase.Log(TAG, "updatePage getSumImg[" + item.getSumImg() + "] result[" + getIdsFlag + "] collectionIds[" + collectionIds + "]");
	        			if(getIdsFlag)
	        			{							
							req = new UpdatePageReq(item.getServerId(), item.getTitle(), item.getContent(), collectionIds, item.getEventTime(), item.getSummary(), item.getSumImg(), item.getWeather(), item.getPrivacy(), (byte) 0);
							strJson = PS.send(ServiceBase.getServerAddress(req), req);
							if(strJson == null)
							{
								DebugBase.Log_e(TAG, "updatePage json null");
								ok = false;
								result = UPDATE_RESULT_FAIL;
							}
							else
							{
								rsp = new UpdatePageRsp(req.getTId(), strJson);
								if(rsp.getErrorId() == 0)
								{
									// Only a new page (server id 0) takes the id returned by the
									// server; an existing id is kept.
									if(item.getServerId() == 0)
									{
										item.setServerId(rsp.getPageId());
									}
									result = UPDATE_RESULT_OK;
									item.setContent(doc.body().html());
									item.setChangeState(0);
									item.setUpdateState(0);
									item.setOperation((byte) 0);
									item.setUpdateView(true);
								
									// Update progress as upload end
									uploadInfo.setProgress(100);
								}
								else
								{
									DebugBase.Log_e(TAG, "updatePage getErrorId[" + (int) rsp.getErrorId() + "]");
									ok = false;
									result = UPDATE_RESULT_FAIL;							
			
									Util.processError(rsp.getErrorId());
								}
							}
	        			}		
						else
						{
							DebugBase.Log_e(TAG, "updatePage getPageUpdateCollectionIds result[" + getIdsFlag + "]");
							ok = false;
							result = UPDATE_RESULT_FAIL;
						}
					}     					
					
					// Stores OK, FAIL or PAUSE; the content rewritten above is passed to
					// insertPage on every outcome, not only on success.
					item.setUpdateState(result);
					DBBase.getInstance().insertPage(item, 0, 0, false, 0, false);
					
					if(UPDATE_RESULT_FAIL == result)
					{
						ServiceBase.sendPageUpdateFail();
					}					
        		}
        		else
        		{
        			// A deletion sends only the server id and event time with the delete flag 1;
        			// the local page is removed only after the server returns no error.
        			req = new UpdatePageReq(item.getServerId(), null, null, null, item.getEventTime(), null, null, 0, 0, (byte) 1);
					strJson = PS.send(ServiceBase.getServerAddress(req), req);
					if(strJson == null)
					{
						ok = false;
						
						item.setUpdateState(2);
	        			DBBase.getInstance().setPageUpdateState(item.getLocalId(), item.getUpdateState());
					}
					else
					{
						rsp = new UpdatePageRsp(req.getTId(), strJson);
						if(rsp.getErrorId() == 0)
						{
							item.setUpdateState(0);
		        			DBBase.getInstance().deletePage(item.getLocalId());
						}
						else
						{							
							ok = false;
							item.setUpdateState(2);
		        			DBBase.getInstance().setPageUpdateState(item.getLocalId(), item.getUpdateState());
		        			
							Util.processError(rsp.getErrorId());
						}
					}
					
					// Update progress as upload end
					uploadInfo.setProgress(100);
					
					// Send broadcast to update ui
	        		ApplicationBase.sendUpdateBroadcast(uploadInfo);
        		}
        		
        		// Send broadcast to update ui
        		ApplicationBase.sendUpdateBroadcast(uploadInfo);
        	}
        	
        	// Cleared after every call, so isUpdating reports false for all pages between steps.
        	mUpdatePageLocalId = 0;
        	cursor.close();
			
			return ok;
		}
		
		//////////////////////////////////////////////////////////////////////////////////
		private boolean updateCollectionPageList()
		{
			// Returns true only when no collection-to-page row is pending; otherwise it sends the
			// full pending list of one collection per call.
			boolean ok = true;
			ContentResolver cr;
			Cursor cursor;
			int collectionLocalId;
			int serverId;
			int changeState;
			ArrayList<UpdateInfo> tInfos;
			UpdateInfo data;
			boolean tInfosOk;
			UpdateCollectionPageListReq req;
			String strJson;
			UpdateCollectionPageListRsp rsp;
						
			cr = mContext.getContentResolver();
			
			// The query is unordered, so which collection is sent first depends on the provider's
			// row order.
			cursor = cr.query(CONTENT_PROVIDER_URI_COLLECTION_PAGE, new String[]{"*"}, "ChangeState<>0 AND UpdateState<>2", null, null);			
        	if(cursor.getCount() > 0)				
        	{
        		ok = false;
        		
        		// Get one page list
        		cursor.moveToFirst();
        		// The first row's collection decides which rows are gathered; rows of other
        		// collections are left for later calls.
        		collectionLocalId = cursor.getInt(cursor.getColumnIndex("CollectionLocalId"));        
        		
        		// Get page ids        		        		
        		tInfos = new ArrayList<UpdateInfo>();
        		tInfosOk = true;
        		// Walks every remaining row and keeps those of the chosen collection.
        		do
        		{
        			if(collectionLocalId == cursor.getInt(cursor.getColumnIndex("CollectionLocalId")))
        			{
        				data = new UpdateInfo();
        				data.mKeyLocalId = cursor.getInt(cursor.getColumnIndex("PageLocalId"));
        				data.mKeyServerId = DBBase.getInstance().getPageServerId(data.mKeyLocalId);
        				// A page without a server id cannot be referenced yet, so the whole list
        				// is held back and marked failed rather than sent partly.
        				if(data.mKeyServerId > 0)
        				{
        					changeState = cursor.getInt(cursor.getColumnIndex("ChangeState"));
            				// ChangeState 2 marks the link for removal, sent as state 1; any other
            				// change is sent as state 0.
            				if(2 == changeState)
            				{
            					data.mState = 1;
            				}
            				else
            				{
            					data.mState = 0;
            				}
        				}
        				else
        				{
        					tInfosOk = false;
        				}
        				tInfos.add(data);
        			}
        		}while(cursor.moveToNext());    
        		
        		// A collection with no server id also stops the request, so links are sent only
        		// after their collection has been uploaded.
        		serverId = DBBase.getInstance().getCollectionServerId(collectionLocalId);
        		if(serverId == 0)
        		{
        			tInfosOk = false;
        		}
        		
        		// Send update collection to note list request.  And process response.
				if(tInfosOk)
				{
					req = new UpdateCollectionPageListReq(serverId, tInfos);
					strJson = PS.send(ServiceBase.getServerAddress(req), req);
					if(strJson == null)
					{
						DebugBase.Log_e(TAG, "updateCollectionPageList json null");
						
						// Every gathered row gets state 2 together, so the query skips them all on
						// the next pass.
						DBBase.getInstance().updateCollectionPage(collectionLocalId, tInfos, 2);
					}
					else
					{
						rsp = new UpdateCollectionPageListRsp(req.getTId(), strJson);
						if(rsp.getErrorId() == 0)
						{
		        	        DBBase.getInstance().updateCollectionPage(collectionLocalId, tInfos, 0);
						}
						else
						{
							DebugBase.Log_e(TAG, "updateCollectionPageList getErrorId[" + (int) rsp.getErrorId() + "]");
							ok = false;
							
		        	        DBBase.getInstance().updateCollectionPage(collectionLocalId, tInfos, 2);
		        	        
		        	        Util.processError(rsp.getErrorId());
						}
					}
				}
				else
				{
					DebugBase.Log_e(TAG, "updateCollectionPageList updateListOk[" + tInfosOk + "]");
					ok = false;
										
					DBBase.getInstance().updateCollectionPage(collectionLocalId, tInfos, 2);
				}
        	}

        	cursor.close();			
			
			return ok;
		}
	}
		
	//////////////////////////////////////////////////////////////////////////////////
	public UpdateTask(Context context)
	{
		// Stored for the worker's content provider queries.
		mContext = context;
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	public void start()
	{
		DebugBase.Log(TAG, "start mThread[" + mThread + "]");
		
		// Starts a worker only when logged in and none is alive; stop() first drops a finished
		// thread's reference.
		if(ApplicationBase.isLogin() && (null == mThread || !mThread.isAlive()))
		{
			// Stop previous thread if any
			stop();
			
        	// Create new thread and start it
			mThread = new UpdateThread();
			mThread.startThread();
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	public void stop()
	{
		DebugBase.Log(TAG, "stop mThread[" + mThread + "]");
				
		if(mThread != null)
		{
			// Only asks the worker to end its loop and forgets it; a step in progress still runs
			// to completion.
			mThread.stopThread();
			mThread = null;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	public static void pauseStart(int pageLocalId)
	{
		// Sets the page back to state 0 so updatePage's query picks it up again.
		DBBase.getInstance().setPageUpdateState(pageLocalId, 0);
		
		if(pageLocalId == mUpdatePageLocalId)
		{
			mPauseCurrent = false;
		}
		
		DebugBase.Log(TAG, "pauseStart mUpdatePageLocalId[" + mUpdatePageLocalId + "] pageLocalId[" + pageLocalId + "] mPauseCurrent[" + mPauseCurrent + "]");
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	public static void pausePage(int pageLocalId)
	{
		// Only the page the worker is handling needs the flag; any other paused page is excluded
		// by its stored state 3 alone.
		if(pageLocalId == mUpdatePageLocalId)
		{
			mPauseCurrent = true;
		}
		
		DBBase.getInstance().setPageUpdateState(pageLocalId, 3);	
		
		DebugBase.Log(TAG, "pauseStart mUpdatePageLocalId[" + mUpdatePageLocalId + "] pageLocalId[" + pageLocalId + "] mPauseCurrent[" + mPauseCurrent + "]");
	}

	//////////////////////////////////////////////////////////////////////////////////
	public static boolean isUpdating(int pageLocalId)
	{
		boolean result;
		
		result = false;
		// True only for the page inside updatePage with no pause request pending.
		if(pageLocalId == mUpdatePageLocalId && !mPauseCurrent)
    	{
			result = true;
    	}
    	
    	DebugBase.Log(TAG, "isUpdating result[" + result + "] mUpdatePageLocalId[" + mUpdatePageLocalId + "] pageLocalId[" + pageLocalId + "] mPauseCurrent[" + mPauseCurrent + "]");
		
		return result;
	}
}
