/*
 * Shows a paged list of account log records fetched through GetAccountLogsTask, starting at page
 * 1. Each page's beans are appended to mArraylist, which backs the adapter, while a footer view
 * shows loading during a request. getmoredata is false from when a request is posted until it
 * succeeds or fails, so the scroll listener asks for the next page only at the bottom with no
 * request pending. The refresh button clears the list and restarts at page 1. Tapping a row,
 * unless doLock reports locked, opens AccountLogsDetailActivity with that bean.
 */
package com.weldera.jincaopan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.bean.AccountLogBean;
import com.weldera.jincaopan.net.BaseTask;
import com.weldera.jincaopan.net.GetAccountLogsTask;
import com.weldera.jincaopan.ui.adapter.AccountLogsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountLogsActivity extends BaseActivity
{
    ListView mLVaccountLogs;
    ArrayList<AccountLogBean> mArraylist;
    View mRefresh;
    View mProgress;
    /**
     * This gates scroll loads. getLogs sets it false and both callbacks set it back to true.
     */
    private boolean getmoredata;
    private AccountLogsAdapter adapter;
    private View moreview;
    private ProgressBar more_progress;
    private TextView moreText;
    /**
     * Page number of the latest request. A scroll load raises it, a failure lowers it, and refresh
     * resets it to 1.
     */
    private int count = 1;
    /**
     * Both saved values are set back to 0 at the end of every idle scroll state.
     */
    private int lastVisiblePosition = 0;
    private int lastVisiblePositionY = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_logs);
        mArraylist = new ArrayList<AccountLogBean>();
        TextView title = (TextView)findViewById(R.id.tv_second_title);
        findViewById(R.id.iv_second_return).setOnClickListener(this);
        title.setText("实盘记录");
        mLVaccountLogs = (ListView)findViewById(R.id.lv_account_logs);
        mRefresh = findViewById(R.id.iv_second_right);
        mProgress = findViewById(R.id.mp_second_right);
        
        moreview = LayoutInflater.from(
                getApplicationContext()).inflate(
                R.layout.more_listview_layout, null);
        moreText = (TextView)moreview.findViewById(R.id.more_list_text);
        more_progress = (ProgressBar)moreview.findViewById(R.id.more_listview_progress);
        // The footer is added before setAdapter so it appears under the list.
        // It is not selectable, so a tap on it is no item click.
        mLVaccountLogs.addFooterView(moreview, null, false); 
        moreview.setClickable(false);
        
        mRefresh.setOnClickListener(this);
        adapter = new AccountLogsAdapter(
                getApplicationContext(),
                mArraylist);
        mLVaccountLogs.setAdapter(adapter);
        // The first page is requested as "1".
        getLogs(count + "");
        mLVaccountLogs.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            
            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // getCount includes the footer, so this checks for the footer row: with 20
                    // logs the count is 21, and the test passes when position 20 is the last one
                    // visible.
                    if (view.getLastVisiblePosition() == view.getCount() - 1)
                    {
                        // The last child on screen is the bottom row, and its absolute y is read
                        // for the check below.
                        View v = view
                                .getChildAt(view.getChildCount() - 1);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
                        int y = location[1];
                        
                        // With both saved values at 0, this requires a nonzero last position, a
                        // nonzero y, and no request pending before the page number is raised and
                        // fetched.
                        if (view.getLastVisiblePosition() != lastVisiblePosition && lastVisiblePositionY != y && getmoredata)
                        {
                            count++;
                            getLogs(count + "");
                        }
                    }
                    lastVisiblePosition = 0;
                    lastVisiblePositionY = 0;
                    
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
            }
        });
        mLVaccountLogs.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                boolean locked = doLock(AccountLogsActivity.this);
                
                if (!locked)
                {
                    // The position indexes mArraylist directly because the list has no header
                    // views, and the unselectable footer never reaches this listener.
                    AccountLogBean bean = mArraylist.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("bean", bean);
                    intent.setClass(AccountLogsActivity.this, AccountLogsDetailActivity.class);
                    startActivity(intent);
                }
                
            }
        });
    }
    
    private void getLogs(String page)
    {
        // While the request runs, the refresh button is hidden, and the progress indicator and
        // footer show loading.
        mRefresh.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        moreview.setVisibility(View.VISIBLE);
        moreText.setText("正在加载...");
        more_progress.setVisibility(View.VISIBLE);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", page);
        // Cleared before posting so that a scroll during the request does not post a second one.
        getmoredata = false;
        new GetAccountLogsTask(map, new BaseTask.Listener()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void doSuccess(Object result)
            {
                // The result is cast to the bean list without a check, so the task must deliver
                // that type.
                ArrayList<AccountLogBean> logs = (ArrayList<AccountLogBean>)result;
                getmoredata = true;
                // An empty page leaves the list and count unchanged. After an empty page 3, the
                // next bottom scroll asks for page 4.
                if (logs.size() > 0)
                {
                    for(int i = 0 ; i < logs.size() ; i++)
                    {
                        mArraylist.add(logs.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    mRefresh.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    moreview.setVisibility(View.GONE);
                }else{
                    moreview.setVisibility(View.GONE);
                    mRefresh.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void doFail(Object result)
            {
                // The failed page is asked for again on the next scroll.
                count--;
                // For example, if page 3 fails, count drops to 2 and the next bottom scroll raises
                // it back to 3.
                getmoredata = true;
                mRefresh.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                moreview.setVisibility(View.GONE);
            }
        }).post();
    }
    
    @Override
    void click(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_second_return:
                finish();
                break;
            
            case R.id.iv_second_right:
                // Old rows vanish before the new request, and count restarts so later scrolls
                // continue from page 2.
                mArraylist.clear();
                adapter.notifyDataSetChanged();
                count = 1;
                getLogs("1");
                break;
            
            default:
                break;
        }   
    }
    
    @Override
    protected void onResume()
    {
        // The Baidu StatService resume and pause calls are paired so the page's visit is recorded.
        StatService.onResume(this);
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        StatService.onPause(this);
        super.onPause();
    }
}
