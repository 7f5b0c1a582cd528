/*
 * Lists the gift codes of the user whose id arrives in the launch extras, page by page, and copies
 * a tapped code to the clipboard. getGiftList sends an asynchronous GET through the inner
 * CommTask; its handleMessage clears the loading state and, on success, calls parserGameLBInf.
 * That method merges the reply into ListInf and hands ListInf to the GameDetailXListView, which
 * shows it as the H_LB_MY type. isLoadingBool allows one request at a time, and pageInf advances
 * only after a non-empty result.
 */
package com.g.lc.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.GiftListInf;
import com.http.bbs.CommToolkit;

import me.maxwin.view.GameDetailXListView;
import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLBListActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private int pageInf = CommToolkit.Default_Page;
	
	private GameDetailXListView lbListView;
	private LB_List_Adapter lb_List_Adapter;
	private LinearLayout backLineLayout;
	
	private boolean isLoadingBool = false;
	public GiftListInf ListInf = new GiftListInf();
	private String userid = "";
	
	ClipboardManager mClipboard = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.my_lb_list_activity);
		Bundle mBundle = getIntent().getExtras();
		// The id read here goes into every request path this screen sends.
		userid = mBundle.getString("userid");
		
		lbListView = (GameDetailXListView) findViewById(R.id.list_view);
		initXListView();
		
		backLineLayout = (LinearLayout) findViewById(R.id.back_linearLayout);
        backLineLayout.setOnClickListener(listener);
        
        TextView titleView = (TextView) findViewById(R.id.title_bar_view);
        titleView.setText(R.string.my_lb_inf);
        
        getGiftList();
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (v.equals(backLineLayout)) {
				finish();
			}
		}
	};
	
	private void getGiftList() {
	 
		// Drops any call while a request is pending; the reply handler clears the flag.
		if (isLoadingBool == true)
			return;
		
		// Only the first page shows the full loading view; later pages use the footer animation.
		if (pageInf == CommToolkit.Default_Page) {
			
			startLoading();
		}
		
		isLoadingBool = true;
		CommTask mCommTask = new CommTask();
		// Path example: user 7 on page 1 gives /uid/7/page/1 after the base URL and token.
		mCommTask.commAsyncGet(getApplicationContext(),1,CommToolkit.MY_LB_LIST_URL+"/"+CommToolkit.getToken(), "/uid/"+userid+"/page/"+pageInf);
	}
	
	private class CommTask extends CommToolkit {

		@Override
		public boolean handleMessage(Message msg) {
			
			// Loading state is cleared before parsing, so a malformed reply cannot leave the guard
			// set; a reply whose what is not 1 ends here with nothing parsed.
			stopLoading();
			isOnLoad();
			isLoadingBool = false;
			
			String result = msg.getData().getString("result");
			if (msg.what == 1) {	
				
				try {
					parserGameLBInf(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		
	}
	
	public void initXListView(Context context) {
		
		lb_List_Adapter = new LB_List_Adapter(context);
		lbListView.setAdapter(lb_List_Adapter);
	}
	
	/**
	 * The clipboard manager is fetched on the first copy and reused; the toast repeats the copied
	 * code after the confirmation text.
	 */
	public void copyLBInf(GiftListInf.My_LB_List my_lb_list) {
		
		if (mClipboard == null) {
			
			mClipboard =  (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
		}
		 
		ClipData clip = ClipData.newPlainText("LB_my Inf", my_lb_list.lbInf);
		mClipboard.setPrimaryClip(clip);
		
		String showString = getResources().getString(R.string.y_copy_inf) + " " + my_lb_list.lbInf;
		
		Toast.makeText(this, showString, Toast.LENGTH_LONG).show();
	}
	
	@SuppressWarnings("deprecation")
	public void initXListView() {

		lbListView.setPullLoadEnable(false);
		lbListView.setXListViewListener(this);

		lbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
		
				// Positions count the header row, so the first code arrives as 1 and maps to index
				// 0; the header and rows past the data are rejected.
				arg2 = arg2 - 1;
				
				if (arg2 >= ListInf.m_LBMyInfoList.size() || arg2 < 0) 
					return;
				
				GiftListInf.My_LB_List my_lb_list = ListInf.m_LBMyInfoList.get(arg2);
				copyLBInf(my_lb_list);
			}
		});
		
		lbListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			
			}
		});
	}
	
	/**
	 * Counts ListInf.m_LBMyInfoList but inflates rows without filling them; getItem and getItemId
	 * return placeholders.
	 */
	private class LB_List_Adapter extends BaseAdapter {
		
		private Context mcContext = null;

		public LB_List_Adapter(Context context) {
			mcContext = context;
		}

		@Override
		public int getCount() {

			return ListInf.m_LBMyInfoList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int id) {
	
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			
			if (view == null) {
				
				LayoutInflater inflater = LayoutInflater.from(mcContext);	
				view = inflater.inflate(R.layout.information_list_item, null);
			}
			
			
			return view;
		}
	}
	
	@Override
	public void onRefresh() {
		// A refresh during a load is ignored outright and leaves pageInf unchanged.
		if (isLoadingBool)
			return;
		pageInf = CommToolkit.Default_Page;
		getGiftList();
	}

	
	@Override
	public void onLoadMore() {
		getGiftList();
	}
	
	private void isOnLoad() {
		isLoadingBool = false;
		lbListView.stopRefresh();
		lbListView.stopLoadMore();
		lbListView.setRefreshTime();
	}
	
	private void parserGameLBInf(String result) throws JSONException {
		
		if (ListInf == null) { 
			ListInf = new GiftListInf();
		}
		
		
		try {
			// Load-more turns on before parsing, so it is enabled even when the reply is not valid
			// JSON.
			lbListView.setPullLoadEnable(true);
			JSONObject dataInf_ = new JSONObject(result);
			ListInf.transferMyLBInf(pageInf,dataInf_);
			
			// currentPage records the page just loaded before pageInf moves on: loading page 1
			// sets it to "1", then pageInf becomes 2 if the list has rows.
			ListInf.currentPage = String.valueOf(pageInf);
			lbListView.transferLBInf(ListInf);
			lbListView.showListInf(GameDetailXListView.Inf_Type.H_LB_MY, getApplicationContext());
			if (ListInf.m_LBMyInfoList.size() > 0) {
				
				pageInf = pageInf + 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Statistics reporting is paired with the onPause call below.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
