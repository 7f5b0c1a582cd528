/*
 * Shows a paged news list under a row of category tabs, with a focus-picture gallery added as an
 * extra list header while the first tab is selected. onCreate asks the server for the tab names
 * and the gallery items in parallel. The tab reply builds the tab buttons and selects tab 0, which
 * sends the first list request. Each request is a CommTask whose handleMessage routes the reply by
 * request type to a parser, and the parsers fill the fields that the two inner adapters read on
 * each getView. Pull-to-refresh reloads the current tab from its first page, load-more fetches the
 * page pageInf has advanced to, and isLoadingBool and listTask let only the latest list request
 * take effect.
 */
package com.g.lc.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.InformationInf;
import com.selvador.interfaces.NaviInf;
import com.selvador.interfaces.PhotoNewsInf;
import com.brireren.lazyloaddemo.cache.ImageLoader;
import com.http.bbs.CommToolkit;

import java.util.ArrayList;

import me.maxwin.view.GuideGallery;
import me.maxwin.view.PageIndicatorView;
import me.maxwin.view.SegButton;
import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the list view's pull-to-refresh and load-more callbacks itself, because initXListView
 * registers it as the listener.
 */
public class InformationListActivity extends BaseActivity implements XListView.IXListViewListener{

	/**
	 * Index into both mNaviList and segViewArray of the tab shown; it stays -1 until the tab reply
	 * selects tab 0.
	 */
	private int selectedButtonIndex = -1;
	/**
	 * Only this tab gets the focus gallery as a list header and the different header offset in the
	 * row click handler.
	 */
	private int Head_Page_Index = 0; // 焦点图的导航按钮索引
	/**
	 * Filled from the tab reply in server order; a tab's index here matches its button's index in
	 * segViewArray.
	 */
	private ArrayList<NaviInf> mNaviList = new ArrayList<NaviInf>();
	/* 焦点图 */
	private RelativeLayout focusPicView = null;
	private GuideGallery gallery; // 焦点图
	private ImageAdapter focusImgAdapter; // 焦点图ImageAdapter
	private TextView title_focus_TextView; // 标题文本框
	private HorizontalScrollView btnHorizontalScrollView;
	private LinearLayout linear_navi;
	private ArrayList<SegButton> segViewArray =new ArrayList<SegButton>();
	private XListView informationListView; // 数据列表
	private InformationInf informationInf = new InformationInf();
	private PhotoNewsInf photoNewsInf = new PhotoNewsInf();
	private MyAdapter_home mAdapter_home; // 数据列表适配器
	/**
	 * Next page to request; buttonSelect resets it to Default_Page and parserInfList advances it
	 * by one after each non-empty page.
	 */
	private int pageInf = CommToolkit.Default_Page; // 网络连接请求的页数
	/**
	 * Set when a list request is sent and cleared by isOnLoad, so a load-more fired while a
	 * request is pending sends nothing.
	 */
	private boolean isLoadingBool = false; // 用于防止重复加载下一页
	/**
	 * The list request whose reply is awaited; the reply of an earlier one, e.g. for a tab left
	 * before it answered, is dropped.
	 */
	private CommTask listTask = null;

	private ImageLoader mImageLoader; // 图片加载器

    /**
     * 网络连接类型：H_Default,H_Navi:获取导航栏，H_InfList:获取列表，H_PHOTO_NEWS:获取焦点图
     */
	private enum InforHttpType{
		/**
		 * Only the ordinal travels with a request: commAsyncGet receives it and
		 * CommTask.handleMessage compares getRequestType against it.
		 */
		H_Default,H_Navi,H_InfList,H_PHOTO_NEWS
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_list_activity);
		// One loader serves the thumbnails of both adapters.
		mImageLoader = new ImageLoader(this);

		Button userButton = (Button)findViewById(R.id.bn_ret);
	    userButton.setOnClickListener(new View.OnClickListener() {  
	           public void onClick(View v) {
	        	   Android11773GameActivity.tabSelectAction();
	           }
	    });

		btnHorizontalScrollView = (HorizontalScrollView)findViewById(R.id.btn_scrollview);
		linear_navi = (LinearLayout)findViewById(R.id.navi_linear);

		informationListView = (XListView) findViewById(R.id.news_list_view);
		// The focus header is inflated here, before the gallery and title are looked up, because
		// both views live inside it and not in the activity layout.
		getFocusView();
		gallery = (GuideGallery) focusPicView.findViewById(R.id.focus_page_view);
		title_focus_TextView = (TextView) focusPicView.findViewById(R.id.title_focus);
		initXListView();
		// The tab and gallery requests go out together; the list request waits for the tab reply,
		// which calls buttonSelect(0).
		getNaviTypes();
		getPhotoNewsListInf();
	}

	@Override
	public void onRefresh() {
		// Re-selecting the current tab resets pageInf and the load guard, so a refresh always
		// reloads from the first page.
		buttonSelect(selectedButtonIndex);
	}

	@Override
	public void onLoadMore() {
		// Requests the page pageInf already points at; load-more stays off until the first list
		// reply turns it on, and by then a tab has been selected.
		getInformationList(mNaviList.get(selectedButtonIndex));
	}

    /**
     * 恢复加载下一页监听
     */
	private void isOnLoad(){
		// Clears the guard and stops both the refresh header and the load-more footer; called on
		// every list reply and before every tab switch.
		isLoadingBool = false;
		informationListView.stopRefresh();
		informationListView.stopLoadMore();
		informationListView.setRefreshTime();
	}

    /**
     * 获取焦点图
     */
	private void getPhotoNewsListInf(){
		// The gallery request leaves isLoadingBool and listTask alone, so its reply is handled
		// whenever it arrives.
		CommTask task = new CommTask();
		task.commAsyncGet(getApplicationContext(), InforHttpType.H_PHOTO_NEWS.ordinal(),
				CommToolkit.PHOTONEWS_LIST_URL + "/" + CommToolkit.getToken(), "");
	}

    /**
     * 获取导航栏
     */
	private void getNaviTypes(){
		//获取导航栏标签和标签对应的url的方法
		startLoading();
		CommTask task = new CommTask();
		task.commAsyncGet(getApplicationContext(), InforHttpType.H_Navi.ordinal(),
				CommToolkit.GET_NEWS_TYPE + "/" + CommToolkit.getToken(), "");
	}

    /**
     * 获取信息列表
     * @param naviinf 导航栏标签
     */
	private void getInformationList(NaviInf naviinf){
		//获取数据列表的方法
		if(pageInf == CommToolkit.Default_Page){
			// The loading indicator is shown only for a first page; later pages rely on the list
			// footer.
			startLoading();
		}
		if(!isLoadingBool){
			isLoadingBool = true;
			CommTask task = new CommTask();
			// Remembered so handleMessage can drop replies from list requests that an earlier tab
			// or refresh started.
			listTask = task;
			// The path suffix carries the tab id and the page, e.g. tab id 5 and page 2 give
			// /type/5/page/2.
			task.commAsyncGet(getApplicationContext(), InforHttpType.H_InfList.ordinal(),
					CommToolkit.GET_NEWS_BY_TYPE + "/" + CommToolkit.getToken(), "/type/"+naviinf.id_+"/page/"+pageInf);
		}
	}


	private void parserNaviInf(String note){
		// An empty reply leaves the tabs unbuilt, and no list request is made.
		if(note.length()!=0){
			try {
				JSONArray obj = new JSONArray(note);
			    if(obj.length() != 0)
			    {
			    	for(int index = 0; index < obj.length(); index++){
			    		JSONObject object = obj.getJSONObject(index);
			    		NaviInf naviInf = new NaviInf();
				    	naviInf.fillDataFromJsonForNaviType(object);
				    	mNaviList.add(naviInf);
			    	}
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even if parsing stopped part way, building buttons for the entries read so far
			// and selecting the first.
			setNaviButtonText();
			buttonSelect(0);
		}
	}

	private void parserInfList(String node){
		// Called first so the load guard is cleared even when the reply does not parse.
		isOnLoad();
		try {
			JSONObject dataInf_ = new JSONObject(node);
			if(informationInf == null ){
				informationInf = new InformationInf();
			}
			informationInf.transferListInf(pageInf,dataInf_);
			// pageInf advances only when the parsed list is not empty, so after an empty reply the
			// next load-more asks for the same page again.
			if(informationInf.mInfoList.size()>0){
				pageInf ++;
			}

			// The activity's list now refers to informationInf.mInfoList itself, which the row
			// adapter reads.
			transferInformationArray(informationInf.mInfoList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Load-more is first enabled here, after the first list reply.
		informationListView.setPullLoadEnable(true);
		// pageInf already points past the page just read; e.g. with pageAll "3", after page 3 it
		// is 4 and the footer stops offering more.
		if(pageInf > Integer.parseInt(informationInf.pageAll)){
			informationListView.setFooterViewNotLoadMore();
		}
	}

	private void parserPhotoNewsInfList(String node){
		try {
			JSONArray dataInf_ = new JSONArray(node);
			// Fills photoNewsInf, which ImageAdapter and the gallery listeners read directly.
			photoNewsInf.transferListInf(dataInf_);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 初始化数据列表，滚动监听，点击监听等
	public  void initXListView()
	{
		// Load-more stays off until parserInfList turns it on.
		informationListView.setPullLoadEnable(false);
		informationListView.setXListViewListener(this);
		initXListView(getApplicationContext());

		informationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position counts the list's headers; without the focus header one header comes
				// first, so position 1 is row 0.
				int index = position - 1;
				if(selectedButtonIndex == Head_Page_Index){
					// With the focus header added, the list has HeadView_Number headers before row
					// 0.
					index = position - informationListView.HeadView_Number;
				}
				// Header and footer positions give an index out of range and open nothing.
				if(index < informationInf.mInfoList.size() && index >= 0)
				{
					InformationInf.InformationListType informationListInf = informationInf.mInfoList.get(index);
					Bundle mBundle = new Bundle();
					// The detail screen receives the url, article id and comment count under these
					// keys.
					mBundle.putString("urlstr", informationListInf.url);
					mBundle.putString("articleid", informationListInf.contentid);
					mBundle.putString("commnumber", informationListInf.comments);
					Intent it =new Intent(InformationListActivity.this, InformationDetailActivity.class);  
					it.putExtras(mBundle);
					startActivity(it);
				}
			}
		});

		informationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
        });
	}

	// 处理按钮、列表和焦点图的状态，加载数据
    public void buttonSelect(int index) {
        // Runs with the previous selectedButtonIndex, since the index is only updated below; the
        // list reply calls checkFocusStatus again for the new tab.
        checkFocusStatus();
        SegButton cuSegButton = null;//调整按钮的位置
        // The old tab's text goes back to black before the new one turns red.
        if(this.selectedButtonIndex >= 0 && this.selectedButtonIndex < segViewArray.size()){
        	cuSegButton = segViewArray.get(this.selectedButtonIndex);
        	setSegButtonTextColor(false, cuSegButton);
        }
        if(index >= 0 && index <segViewArray.size()){
        	cuSegButton = segViewArray.get(index);
        	setSegButtonTextColor(true, cuSegButton);
        }

        this.selectedButtonIndex = index;

        // Null only when neither the old index nor the new one names a button.
        if(null != cuSegButton){
        	setScrollAnimation(cuSegButton);
        }
		// An index past mNaviList, e.g. after an empty tab reply, changes only the highlight and
		// requests nothing.
		if (index >= 0 && index < mNaviList.size()) {
			pageInf = CommToolkit.Default_Page;
			// Clearing the guard here lets the first page be requested even while a reply for the
			// previous tab is pending; listTask then drops that reply.
			isOnLoad();
			getInformationList(mNaviList.get(index));
		}
    }

    public void setScrollAnimation(SegButton button){
    	// Window coordinates decide the scroll: a button whose centre lies right of the screen
    	// centre may pull its right-hand neighbour into view, one left of it its left-hand
    	// neighbour, and one exactly centred neither.
    	int width = button.getWidth();
    	WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
    	int[] location = new int[2];
    	button.getLocationInWindow(location);
    	boolean right,left;

    	if(location[0] + width/2 >screenWidth/2){ //按钮所在屏幕的偏右侧
    		right = true;
    	}else {
    		right = false;
    	}

    	if(location[0] + width/2 <screenWidth/2){ //按钮所在屏幕的偏左侧
    		left = true;
    	}else {
    		left = false;
    	}

    	if((segViewArray.indexOf(button)-1)>=0 && left){
    		int[] location_prev = new int[2];
    		segViewArray.get(segViewArray.indexOf(button)-1).getLocationInWindow(location_prev);
    		int prev_x = location_prev[0];
    		// If the previous button starts within 10px of the left edge, scroll so it sits 20px
    		// in; e.g. prev_x -30 scrolls by -50.
    		if(prev_x <= 10 ){//按钮的宽度过大并且按钮处在最左侧
    			btnHorizontalScrollView.smoothScrollBy(prev_x - 20, 0);
    		}
    	}

		if((segViewArray.indexOf(button)+1)<segViewArray.size() && right ){
			int[] location_next = new int[2];
			segViewArray.get(segViewArray.indexOf(button)+1).getLocationInWindow(location_next);
			int next_x = location_next[0];
			// If the next button's right edge plus 10px passes 20px from the screen edge, scroll
			// so that edge ends 30px in; e.g. screen 720, next_x 650 and width 100 give 760 > 700
			// and a scroll of 60, leaving the edge at 690.
			if(next_x + 10 + segViewArray.get(segViewArray.indexOf(button)+1).getWidth() > screenWidth - 20 ){//按钮的宽度过大并且按钮处在最右侧
				btnHorizontalScrollView.smoothScrollBy(next_x + 20 + 10 + segViewArray.get(segViewArray.indexOf(button)+1).getWidth() -screenWidth, 0);
			}
		}
    }

    public void setSegButtonTextColor(boolean isSelected,SegButton bu){
    	if(isSelected){
   	    	bu.buttonText.setTextColor(getResources().getColor(R.color.red));
   	    }else {
   	    	bu.buttonText.setTextColor(getResources().getColor(R.color.black));
   	    }
    }

    public void setNaviButtonText(){
    	// Rebuilds from scratch, so buttons and views from a previous call do not remain.
    	segViewArray.clear();
    	linear_navi.removeAllViews();

    	WindowManager wm = this.getWindowManager();
        int widthDevice = wm.getDefaultDisplay().getWidth();//获得屏幕宽度
        int gapWidth = 40;//在屏幕宽度足够的情况下默认按钮之间的间隔
        int addWidth = 0;
        int boundaryGapwidth = 10;//在最左侧和最去侧的留白
        for (int index = 0; index < mNaviList.size(); index++) {
        	NaviInf type = mNaviList.get(index);
        	//根据位置创建背景
        	SegButton segButton = new SegButton(this);
        	// Each button is its text width plus one gap of trailing space, the last one text
        	// only; addWidth adds one gap per button, so addWidth - gapWidth is the row's total
        	// width.
        	int width = setSegButtonStatus(segButton,type.name,index,gapWidth);
        	addWidth = addWidth + width +gapWidth;

        	linear_navi.addView(segButton,index);
        	segViewArray.add(segButton);
        	final int buttonIndex = index;
        	setSegButtonTextColor(false,segButton);
        	segButton.linearLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
               buttonSelect(buttonIndex);
            }  });
        }

		// A row narrower than the screen with at least two tabs gets wider gaps: e.g. screen 720
		// and three 100px labels give addWidth 420, a row of 380, and gap (720 - 340) / 2 = 190,
		// so the row then takes 680px.
		if((addWidth - gapWidth < widthDevice) & (mNaviList.size() > 1)){
	    	//假如总体标签的总长度se小于屏幕宽度且不仅仅只有一个标签重新平分间距
	    	linear_navi.removeAllViews();
			// addWidth - (n-1) * gapWidth is the summed text widths plus one old gap, and integer
			// division drops any remainder.
			gapWidth = (widthDevice - (addWidth - (mNaviList.size() -1) * gapWidth))/(mNaviList.size() - 1);
	    	for (int index = 0; index < mNaviList.size(); index++) {
	        	NaviInf type = mNaviList.get(index);
	        	//根据位置创建背景
	        	SegButton  cuSegButton = segViewArray.get(index);
	        	// Reuses the same buttons, so their click listeners and colours stay; only their
	        	// width and order are set again.
	        	setSegButtonStatus(cuSegButton,type.name,index,gapWidth);
	        	linear_navi.addView(cuSegButton,index);
	    	}
	    }

    	// 10px spacers go at both ends: index 0 sits before all buttons, and mNaviList.size() + 1
    	// comes after the first spacer and every button.
    	LinearLayout begLineLayout = new LinearLayout(this);
    	begLineLayout.setLayoutParams(new ViewGroup.LayoutParams(boundaryGapwidth, ViewGroup.LayoutParams.MATCH_PARENT));
    	linear_navi.addView(begLineLayout,0);

    	LinearLayout endLineLayout = new LinearLayout(this);
    	endLineLayout.setLayoutParams(new ViewGroup.LayoutParams(boundaryGapwidth, ViewGroup.LayoutParams.MATCH_PARENT));
    	linear_navi.addView(endLineLayout,mNaviList.size()+1);
    }

    //视图导航按钮设置文本和长度、间距。
    private int setSegButtonStatus(SegButton editSegButton,String textStr,int index,int gapWidth){
    	editSegButton.setText(textStr);
        TextPaint paint = editSegButton.buttonText.getPaint();
    	// The width comes from the label's own TextPaint, so it follows the button's font size.
    	int width = (int) (paint.measureText(textStr));
    	if(index == (mNaviList.size() - 1)){
    		editSegButton.setLayoutParams(new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.MATCH_PARENT));
    	}else {
    		editSegButton.setLayoutParams(new ViewGroup.LayoutParams(width+gapWidth,ViewGroup.LayoutParams.MATCH_PARENT));
    	}
    	// Returns the text width alone, without the gap given to the layout.
    	return width;
    }

    // 获取焦点图
    private View getFocusView() {
		// Inflated once and reused, so addFocusView and removeFocusView always get the same header
		// instance.
		if(focusPicView == null){
			focusPicView = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.focus_pic_view, null);
		}
		return focusPicView;
	}

    // 处理焦点图
	private void checkFocusStatus(){
		// 判断列表的头部是否是焦点图，以此来处理焦点图的显示和适配
    	if(selectedButtonIndex == Head_Page_Index){ // 首页
    		// Each check on the home tab rebuilds the gallery adapter and listeners.
    		informationListView.addFocusView(getFocusView());
    		setFocusGallery();
    	}else {
    		informationListView.removeFocusView(getFocusView());
    	}
    }

	private void setFocusGallery(){

	   	// setFocusGallery is reached only through checkFocusStatus on the home tab or from a list
	   	// reply, and a fresh adapter picks up the current photoNewsInf.
	   	focusImgAdapter = new ImageAdapter(this);
    	gallery.setAdapter(focusImgAdapter);
    	gallery.setBackgroundColor(getResources().getColor(R.color.black));
    	if(selectedButtonIndex == Head_Page_Index){ // 首页
    		// With no gallery items, no listeners are attached and the page indicator keeps its
    		// old total.
    		if(photoNewsInf.mInfoList !=null && photoNewsInf.mInfoList.size()> 0){
				int length = photoNewsInf.mInfoList.size();
		    	final PageIndicatorView mPageView = (PageIndicatorView)findViewById(R.id.pageView);
		    	mPageView.setTotalPage(length);
		    	gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		    		@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
		    			 // The indicator position and the title follow the selected gallery item.
		    			 mPageView.setCurrentPage(position);
		    			 PhotoNewsInf.PhotoNews focusPicType = photoNewsInf.mInfoList.get(position);
		    			 title_focus_TextView.setText(focusPicType.title);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
		    	});
	    		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					PhotoNewsInf.PhotoNews focusPicType = photoNewsInf.mInfoList.get(position);
					// Ad value "0" marks a site article, opened in the detail screen by id with an
					// empty url; any other value opens the item's url with ACTION_VIEW.
					if(focusPicType.ad.equalsIgnoreCase("0")){
						Bundle mBundle = new Bundle();
						mBundle.putString("urlstr", "");
						mBundle.putString("articleid", focusPicType.contentid);
						mBundle.putString("commnumber", focusPicType.total_comment);
						Intent it =new Intent(InformationListActivity.this, InformationDetailActivity.class);  
						it.putExtras(mBundle);
						startActivity(it);
					}else {
						Intent intent = new Intent();        
			            intent.setAction(Intent.ACTION_VIEW);    
			            Uri content_url = Uri.parse(focusPicType.url);  
			            intent.setData(content_url);   
			            startActivity(intent);
					}
				}
			})   ;
			registerForContextMenu(gallery);
		  }
    	}
	}

	public class ImageAdapter extends BaseAdapter {
	     private Context context;
	     private Integer[] mps={
	       R.drawable.focusbg
	     };
	     public ImageAdapter(Context c) {
	  		context=c;
	  	}

	   public int getCount() {
		   // Counts gallery items straight from photoNewsInf, so new items show once
		   // setFocusGallery sets a fresh adapter.
		   return photoNewsInf.mInfoList == null? 0:photoNewsInf.mInfoList.size();
	   }

	   public Object getItem(int position) {
	     return position;
	   }

	   public long getItemId(int position) {
	     return position;
	   }

	     public View getView(int position, View convertView, ViewGroup parent) {
	    	 if(convertView == null)
	    		
	    	 convertView = LayoutInflater.from(context).inflate(R.layout.focus_pic_imageview,null);
	         ImageView imageview = (ImageView)convertView.findViewById(R.id.focuspicimageview);
	         imageview.setScaleType(ImageView.ScaleType.FIT_XY);
	         PhotoNewsInf.PhotoNews picType = photoNewsInf.mInfoList.get(position);
	         // The placeholder is shown first so a recycled view does not show the previous
	         // picture while the thumbnail loads.
	         Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.focusbg);
	         imageview.setImageBitmap(rawBitmap);
			 mImageLoader.DisplayImage(picType.thumb, imageview, false);
	       return convertView;
	     }
	}

	public void initXListView(Context context){
		mAdapter_home = new MyAdapter_home(context);
		informationListView.setAdapter(mAdapter_home);
	}

	private class MyAdapter_home extends BaseAdapter
	{
		private Context mcContext = null;

		public MyAdapter_home(Context context){
			mcContext =  context;
		}

		@Override
		public int getCount() {
			// Reads the activity's mInfoList on each call, so transferInformationArray only needs
			// to swap the field and notify.
			return mInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			// Row clicks are handled by position in initXListView, so item and id are never read.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(mcContext).inflate(R.layout.information_list_item, null);
			}


			if(position >= 0 && position < mInfoList.size()){
				InformationInf.InformationListType article = mInfoList.get(position);

				ImageView typeImageView = (ImageView) convertView.findViewById(R.id.type_image);
				TextView titleView = (TextView) convertView.findViewById(R.id.information_title);
				TextView timeView = (TextView) convertView.findViewById(R.id.time_title);
				titleView.setText(article.title);
				timeView.setText(article.date);

				// The icon string picks a badge, ignoring case; any other value clears the
				// background, which a recycled row needs.
				if (article.icon.equalsIgnoreCase("video")) {
					Drawable drawable = getResources().getDrawable(R.drawable.video);
					typeImageView.setBackgroundDrawable(drawable);
				}else if(article.icon.equalsIgnoreCase("pingce")){
					Drawable drawable = getResources().getDrawable(R.drawable.pingce);
					typeImageView.setBackgroundDrawable(drawable);
				}else if(article.icon.equalsIgnoreCase("dujia")){
					Drawable drawable = getResources().getDrawable(R.drawable.dujia);
					typeImageView.setBackgroundDrawable(drawable);
				}else if(article.icon.equalsIgnoreCase("zhuangqu")){
					Drawable drawable = getResources().getDrawable(R.drawable.zhuanqu);
					typeImageView.setBackgroundDrawable(drawable);
				}else {
					typeImageView.setBackgroundDrawable(null);
				}

				// A row with an empty thumbnail shows none; the empty url also makes the loader drop
				// a load the recycled view still waits for.
				if (article.thumb.length() != 0) {
					ImageView imageView = (ImageView) convertView.findViewById(R.id.brand_image);
			        // As in the gallery, a placeholder replaces whatever the recycled row showed
			        // before the loader fills it.
			        Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blogo);
			        imageView.setImageBitmap(rawBitmap);
					mImageLoader.DisplayImage(article.thumb, imageView, false);
				}else {
					ImageView imageView = (ImageView) convertView.findViewById(R.id.brand_image);
					imageView.setImageDrawable(null);
					mImageLoader.DisplayImage(article.thumb, imageView, false);
				}

			}

			return convertView;
		}
	}

	public ArrayList<InformationInf.InformationListType> mInfoList = new ArrayList<InformationInf.InformationListType>();

	public void transferInformationArray(ArrayList<InformationInf.InformationListType> infoList){
		// Keeps the reference, not a copy, so later changes to that list show after the next
		// notify.
		mInfoList = infoList;
		mAdapter_home.notifyDataSetChanged();
		// Jumps to the top only after a non-empty first page, when parserInfList has moved pageInf
		// one past Default_Page; later pages keep the scroll position.
		if(pageInf == (CommToolkit.Default_Page + 1)){
			informationListView.setSelection(0);
		}
	}

	private class CommTask extends CommToolkit
	{
		@Override
		public  boolean handleMessage(Message msg) {

			String result = msg.getData().getString("result");
			System.out.println("t"+result);
			// Replies with any msg.what other than 1 are ignored, and the loading indicator is not
			// stopped for them.
			if (msg.what == 1)
			{
				stopLoading();
				// getRequestType is compared with the ordinal passed to commAsyncGet to route the
				// response.
				if(getRequestType() == InforHttpType.H_Navi.ordinal()){
					parserNaviInf(result);
				}else if(getRequestType() == InforHttpType.H_InfList.ordinal() && this == listTask){
					parserInfList(result);
					// Matches the header to the tab now selected, since buttonSelect checked it
					// against the old one.
					checkFocusStatus();
					setFocusGallery();
				}

				// Checked apart from the chain above; on the home tab the header and gallery are
				// rebuilt with the new items.
				if(getRequestType() == InforHttpType.H_PHOTO_NEWS.ordinal()){
					parserPhotoNewsInfList(result);
					checkFocusStatus();
				}

			}
			return false;
		}
	}

	// 百度统计
	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause below are paired with the activity's
		// own lifecycle calls.
		StatService.onResume(this);
	}

	// 百度统计
	@Override
	public void onPause() {
		super.onPause();
	    StatService.onPause(this);
	}
}
