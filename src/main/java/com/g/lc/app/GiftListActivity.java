/*
 * Shows a paged list of gifts split over three tabs, each mapped to a type id "0", "1" or "2".
 * Selecting a tab resets the page and sends an asynchronous GET. The CommTask handler parses the
 * JSON into the shared giftListInf, hands it to the list view and advances the page when items
 * came back. isLoadingBool allows one request at a time, and a response is dropped unless its
 * request type still equals selectedId. Pull-to-refresh reselects the current tab, and load-more
 * asks for the next page.
 */
package com.g.lc.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.GiftListInf;
import com.http.bbs.CommToolkit;

import me.maxwin.view.GameDetailXListView;
import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	
	/**
	 * Type ids are sent in the request path and also parsed with Integer.parseInt as the request
	 * type, so they must stay numeric strings.
	 */
	private static String lg_default_id = "0";   //手游礼包
	private static String yd_default_id = "1";   //预定礼包
	private static String th_default_id = "2";   //淘号礼包
	
	/**
	 * Set just before a request is sent and cleared by isOnLoad or by the response handler; while
	 * it is true, getGiftList returns without sending.
	 */
	private boolean isLoadingBool = false;   //是否正在加载获取数据
	private String selectedId = "";          //当前选中按钮id号码
	/**
	 * Next page to request, kept as a decimal string; reset to the default page on each tab
	 * selection and advanced after a response with items.
	 */
	private String page = "";                //当前选中的页码
	private GameDetailXListView xlistView = null;
	public GiftListInf giftListInf = null;
	private Button selectedButton ;
	
	/**
	 * Indexed by the same 0 to 2 position as bu0, bu1 and bu2 in setButtonStatus, so this array
	 * and pressResources need three entries in tab order.
	 */
	private int []normalResources = new int[]{
			R.drawable.lh,
			R.drawable.yd,
			R.drawable.th
	};
	
	private int []pressResources = new int[]{
			R.drawable.lh_h,
			R.drawable.yd_h,
			R.drawable.th_h

	};
	
	
    private LinearLayout linearLayout0, linearLayout1, linearLayout2;
	private Button bu0, bu1, bu2;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.gift_list_activity);
    	
    	Button backButton = (Button)findViewById(R.id.bn_ret);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Android11773GameActivity.tabSelectAction();
			}
		});
		
    	xlistView = (GameDetailXListView)findViewById(R.id.list_view);
    	initXListView();
    	
        // Clicks are taken on the surrounding layouts rather than the buttons; each one selects
        // its matching button.
        linearLayout0 = (LinearLayout) findViewById(R.id.g_line_0);
        linearLayout0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonSelected(bu0);
				
			}
		});
        
        bu0 = (Button) findViewById(R.id.g_button_0);
        
        linearLayout1 = (LinearLayout) findViewById(R.id.g_line_1);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonSelected(bu1);
				
			}
		});
        bu1 = (Button) findViewById(R.id.g_button_1);
        
        linearLayout2 = (LinearLayout) findViewById(R.id.g_line_2);
        linearLayout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonSelected(bu2);
				
			}
		});
        bu2 = (Button) findViewById(R.id.g_button_2);
        // The first tab is selected at start, which also sends the first request.
        buttonSelected(bu0);
        
    }
    
	
	public void initXListView(){
		// Load-more stays off until the first response has been parsed.
		xlistView.setPullLoadEnable(false);
		xlistView.setXListViewListener(this);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// the list has a header view, so list positions are shifted by one
				int index = position - 1;
				
				// The bounds check ignores rows outside the data, such as the header, and clicks
				// made before any data exists.
				if(giftListInf != null && index < giftListInf.mInfoList.size() && index >= 0){
					GiftListInf.GiftList giftList = giftListInf.mInfoList.get(index);
					
					Bundle mBundle = new Bundle(); 
					mBundle.putString("giftid", giftList.gid);
					mBundle.putString("gifttype", giftList.giftType);
					mBundle.putString("gameid", giftList.gameId);
					
					Intent it = new Intent(GiftListActivity.this, GiftDetailActivity.class);
					it.putExtras(mBundle);
					startActivity(it);

				}
				
			}	
			 
		});
		xlistView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
		});

	}
	
	@Override
	public void onRefresh() {
		// Reselecting the current tab resets the page and reloads from the first page.
		buttonSelected(selectedButton);

	}
	
	@Override
	public void onLoadMore() {
		// Keeps the current page, which parsing has already moved past the last page received.
		getGiftList(selectedButton);
	}
	
	/**
	 * Clears the loading flag and ends any pull animations; buttonSelected calls this first, so a
	 * tab switch is never blocked by a request still in flight.
	 */
	private void isOnLoad(){
		isLoadingBool = false;
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime();
	}
	
	
	public void buttonSelected(Button cu_button){
		
		isOnLoad();
		selectedButton = cu_button;
		page = CommToolkit.Default_Page + "";
		
		// All three buttons are drawn in their normal state first, then only the chosen one gets
		// its pressed image.
		setButtonStatus(0, bu0, false);
		setButtonStatus(1, bu1, false);
		setButtonStatus(2, bu2, false);
		
		// A button other than these three leaves selectedId at its previous value but still
		// reloads.
		if(cu_button.equals(bu0)){
			selectedId = lg_default_id;
			setButtonStatus(0, bu0, true);
			
		}else if (cu_button.equals(bu1)){
			selectedId = yd_default_id;
			setButtonStatus(1, bu1, true);
			
		}else if (cu_button.equals(bu2)){
			selectedId = th_default_id;
			setButtonStatus(2, bu2, true);
			
		}
		getGiftList(cu_button);
	}
	
	
	
	
	private void setButtonStatus(int index, Button bu_View ,boolean isSelected){
		Drawable drawable = null;
		if(isSelected){
			 drawable = getResources().getDrawable(pressResources[index]);
			 bu_View.setBackgroundDrawable(drawable);
		}else{
			drawable = getResources().getDrawable(normalResources[index]);
			bu_View.setBackgroundDrawable(drawable);
		}
	
	}
	
	private void setPageButtonStatus(boolean isSelected, Button button){
	}
	
	
	
	private  void parserGameLBInf(String result)throws JSONException{
		
		if(giftListInf == null){
			giftListInf = new GiftListInf();
		}

		try{
			
			xlistView.setPullLoadEnable(true);
			JSONObject dataInf_ = new JSONObject(result);
			// The page number tells GiftListInf which page these items belong to. With page "3", a
			// response with items moves page to "4", while an empty one leaves it at "3", so the
			// next load-more asks for the same page again.
			giftListInf.transferListInf(Integer.parseInt(page), dataInf_);
			giftListInf.currentPage = page;
			
			xlistView.transferLBInf(giftListInf);
			xlistView.showListInf(GameDetailXListView.Inf_Type.H_LB_IMG, this);
			
			if(giftListInf.mInfoList.size() > 0){
				page = (Integer.parseInt(page)+1)  + "";
			}

			
		}catch (JSONException e){
			e.printStackTrace();
		}

	}
	
	
	
	private void getGiftList(Button cu_button){
		
		
		if( (selectedId == null) || (selectedId.length() == 0)){
			return ;
		}
		
		if(isLoadingBool){
			return ;
			
		}
		// The loading indicator is shown only when the first page is requested.
		if(page.equalsIgnoreCase(CommToolkit.Default_Page + "")){
			startLoading();
		}
		
		isLoadingBool = true;
		
		// The type id is also the request type. For tab "1" at page 2, the path suffix is
		// "/type/1/page/2".
		CommTask task = new CommTask();
		task.commAsyncGet(getApplicationContext(), Integer.parseInt(selectedId), CommToolkit.GIFT_LIST_URL + "/" + CommToolkit.getToken(),
				 "/type/" + selectedId + "/page" + "/" + page);		
		
	}

	
	
	
	private class CommTask extends CommToolkit{



		@Override
		public boolean handleMessage(Message msg) {	
			Bundle data = msg.getData();			
			String result = data.getString("result");
			
			// Loading state is cleared for every response, whatever msg.what is, so a failed
			// request does not leave the list locked.
			stopLoading();
			isOnLoad();
			
			isLoadingBool = false;
			
			if(msg.what == 1) {
				// ignore responses that belong to a previously selected tab
				if(getRequestType() == Integer.parseInt(selectedId)){	
					try{
						parserGameLBInf(result);	
					}catch (JSONException e){
						e.printStackTrace();
					}

				}
				
			}
			
			return false;
		}
	}
	


	
	@Override
	public void onResume(){
		super.onResume();
		// Reports the screen to the Baidu statistics service, paired with the call in onPause.
		StatService.onResume(this);
	}
	
	
	@Override
	public void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	
}
