/*
 * Runs a keyword search for collections and shows the results in a pull-to-refresh list, one page
 * at a time. search() reads the text box and decides the page index, then sends a SearchReq whose
 * reply arrives later in mHandler. The handler uses the page index carried in that request to
 * decide whether to clear the shared list before appending, then refreshes the adapter and ends
 * the refresh indicator. mSearchString and mCurrentIndex carry state between calls: a changed
 * keyword always restarts at page 1, and pull-up asks for the next page. Tapping a row opens that
 * collection's page list.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.CollectionAdapter;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.SearchReq;
import com.lanbevex.lanbevex.ps.SearchRsp;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.EditTextBase;
import com.lanbevex.lanbevex.ui.TextWatcherBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.CollectionList;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

public class StrollSearchActivity extends ActivityBase
{
    private static final String TAG = "StrollSearchActivity";
    
    // 界面资源
    private PullToRefreshListView mListView = null;
    /**
     * Stays null if the layout fails to load in onCreate, as does mListView.
     */
    private EditTextBase          mEdit     = null;
    
    // 收藏列表
    private CollectionList mList = new CollectionList();
    
    // 收藏列表适配器
    private CollectionAdapter mAdapter = null;
    
    // 当前下标
    private int mCurrentIndex = 1;
    // 搜索关键字
    private String mSearchString = "";
    
    /**
     * onCreate 方法。
     * 
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The handler is passed to the base class so that server replies reach handleMessage
        // below. mHandler is a field initializer, so it is already set when onCreate runs.
        super.onCreate(savedInstanceState, mHandler);
        
        // Views, listeners and the adapter are set up only when the layout loads; otherwise the
        // screen stays empty.
        if(setContentViewCatchException(R.layout.stroll_search))
        {
            // 获取界面资源
            mEdit = (EditTextBase)findViewById(R.id.stroll_search_edit);
            mListView = (PullToRefreshListView) findViewById(R.id.stroll_search_collection_list);
            
            // 设置输入框属性
            mEdit.addTextChangedListener(new TextWatcherBase(mEdit, 10));
            mEdit.setEmojiText("");
            
            // 初始化收藏列表适配器
            mAdapter = new CollectionAdapter(this, mList, true, false, false, false);
            
            // 设置列表刷新监听器
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
            {
                // Pull-down always asks for page 1, which clears the list inside search().
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    // 下拉刷新
                    search(1);
                }
                
                // mCurrentIndex is raised before the call, so after page 1 the first pull-up
                // requests page 2. If the keyword was edited in between, search() still forces the
                // index back to 1.
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
                {
                    // 上拉获取更多
                    search(++mCurrentIndex);
                }
            });
            
            // 设置列表适配器
            mListView.getRefreshableView().setAdapter(mAdapter);
            
            // 添加选择列表监听器
            mListView.getRefreshableView().setOnItemClickListener(

            new AdapterView.OnItemClickListener()
            {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    DebugBase.Log(TAG, "onItemClick position["+position+"]");
                    
                    // 直接进入收藏
                    if(position > 0 && position <= mAdapter.getCount())
                    {
                        // The list's position counts the pull-to-refresh header row, so position 1
                        // maps to adapter item 0; the range check above excludes the header and
                        // anything past the last item.
                        CollectionInfo collection = (CollectionInfo)mAdapter.getItem(position - 1);
                        PageListActivity.showActivity(
                            StrollSearchActivity.this,
                            collection.getLocalId(),
                            2,
                            collection.getUserId(),
                            true);
                    }
                }
            });
            
            // Lets the user keep scrolling the results while a request is still pending.
            mListView.setScrollingWhileRefreshingEnabled(true);
        }
    }
    
    /**
     * 显示活动。
     * 
     * @param from from
     */
    public static void showActivity(Context from)
    {
        Intent it = new Intent(from, StrollSearchActivity.class);
        from.startActivity(it);
    }
    
    /**
     * 勋章按钮点击，暂无处理。
     * 
     * @param view 界面控件
     */
    public void medalOnClick(View view)
    {
    
    }
    
    /**
     * 搜索。
     * 
     * @param view 界面控件
     */
    public void searchOnClick(View view)
    {
        // Search button handler; like a pull-down, it always starts from page 1.
        search(1);
    }
    
    /**
     * 消息处理当前Activity。
     */
    private BaseHandler mHandler = new BaseHandler()
    {
        // Only network replies to a search request are acted on; every other message is handled by
        // the base class alone.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            // The request is first read as PSUACBase, only to get its AId and pick the request
            // type.
            case MESSAGE_ID_NET_SEND_RSP:
            {
                // 获取消息
                MessageBase sendRsp = (MessageBase)msg.obj;
                
                // 获取发送请求
                PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
                
                // 判断AppId
                switch (sendUac.getAId())
                {
                case PS_AID_SEARCH_REQ:
                {
                    // 判断网络结果
                    if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult())
                    {
                        // 获取响应
                        SearchReq searchReq = (SearchReq)sendRsp.getReq();
                        // The request comes back with the reply, so the page it asked for is known
                        // even if mCurrentIndex has moved on since.
                        SearchRsp searchRsp = (SearchRsp)sendRsp.getRsp();
                        
                        // 判断是否有错误
                        if (searchRsp.getErrorId() == 0)
                        {
                            // 获取收藏列表
                            CollectionInfo[] list = searchRsp.getList();
                            
                            // 如果是第一页，清空列表
                            if (1 == searchReq.getPageIndex())
                            {
                                // Clearing depends on the page that was requested, not on the page
                                // currently shown.
                                mList.clear();
                            }
                            
                            // A null list and an empty list both show the "no new" toast and leave
                            // the list as it is. For example, a page 3 reply with no items keeps
                            // the pages already loaded.
                            if(list != null)
                            {
                                int count = list.length;
                                if(count == 0)
                                    ToastBase.show(R.string.no_new);
                                else
                                {
                                    // 遍历收藏数据
                                    for(int i = 0; i < count; i++)
                                    {
                                        // 添加该收藏
                                        CollectionInfo info = list[i];
                                        // Items are appended in the order the server sent them.
                                        mList.add(info);
                                    }
                                }
                            }
                            else
                                ToastBase.show(R.string.no_new);
                            
                            // 通知刷新
                            mAdapter.notifyDataSetChanged();
                        }
                        else
                            showErrorInfo(searchRsp.getErrorId());
                    }
                    else
                        ToastBase.show(R.string.get_fail);
                    
                    // 停止刷新
                    mListView.onRefreshComplete();
                    // The refresh indicator stops on success, on a server error and on a network
                    // failure alike.
                    break;
                }
                default:
                    break;
                }
            }
            // After the inner switch ends, control falls through to this default, which only
            // breaks.
            default:
                break;
            
            }
        }
    };

    /**
     * 搜索。
     * 
     * @param index 页面序号
     */
    private void search(int index)
    {
        String search = mEdit.getEmojiText();
        
        // 判断控件内容
        if (Util.isEmptyString(search))
        {
            // An empty box sends no request. The refresh is still marked complete so that a pull
            // gesture does not leave the indicator spinning.
            ToastBase.show(R.string.empty);
            mListView.onRefreshComplete();
        }
        else
        {
            // 隐藏键盘
            Util.hideSystemKeyBoard(mEdit);
            
            DebugBase.Log(TAG, "search search["+search+"] mSearchString["+mSearchString+"] index["+index+"]");
            
            // 如果是新的搜索
            if(!search.equals(mSearchString))
                index = 1;
            
            // 如果序号是1，清空列表
            if (1 == index)
            {
                // The adapter is notified right away so old results disappear before the reply
                // comes back.
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }

            // 保存搜索状态
            mSearchString = search;
            // The keyword and index are saved before sending, so the next pull-up asks for this
            // index plus one. The request carries the keyword, a page size of 50 and the page
            // index.
            mCurrentIndex = index;
            
            // 发送请求
            sendMsgToServer(new MessageBase(new SearchReq(mSearchString, 50, mCurrentIndex), mActivityMessenger));
        }
    }
}
