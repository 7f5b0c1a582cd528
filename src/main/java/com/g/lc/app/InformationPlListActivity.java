/*
 * Shows the signed-in user's comment list one page at a time in a pull-to-refresh list. getListInf
 * sends an asynchronous GET through the inner CommTask with the stored user id and page. Its
 * handleMessage hides the loading view, then either parses the reply or just ends the list
 * animations. parserInfList merges the JSON into informationInf, advances pageStr and redraws the
 * adapter, which reads informationInf.mInfoList directly. isLoadingBool is set before each send
 * and cleared by isOnLoad, so at most one request is in flight; tapping a row opens
 * InformationDetailActivity for that entry.
 */
package com.g.lc.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.GiftListInf;
import com.selvador.interfaces.InformationInf;
import com.selvador.interfaces.UserLogin;
import com.example.android.bitmapfun.util.RecyclingImageView;
import com.example.android.bitmapfun.util.Utils;
import com.brireren.lazyloaddemo.cache.ImageLoader;
import com.http.bbs.CommToolkit;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationPlListActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private XListView listView;
	private LinearLayout backLineLayout;
	private ImageLoader mImageLoader;
	private MyAdapter_home mAdapter_home;
	
	/**
	 * Next page to request, kept as a string and parsed to int wherever it is compared or
	 * incremented; it starts at the default page and onRefresh resets it there.
	 */
	private String pageStr = String.valueOf(CommTask.Default_Page);
	
	private boolean isLoadingBool = false;
	public GiftListInf ListInf = new GiftListInf();
	
	/**
	 * Holds every loaded row plus pageAll; the adapter and the item-click listener both read its
	 * mInfoList.
	 */
	private InformationInf informationInf = new InformationInf();
	
	private UserLogin userLogin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.wz_pl_my_list_activity);
		
		listView = (XListView) findViewById(R.id.list_view);
		initXListView();
		
		backLineLayout = (LinearLayout) findViewById(R.id.back_linearLayout);
        backLineLayout.setOnClickListener(listener);
        
        TextView titleView = (TextView) findViewById(R.id.title_bar_view);
        titleView.setText(R.string.wz_pl_inf);
        
        // Read only here, before the first getListInf, which needs its userid.
        userLogin = UserLogin.readAccessToken(getApplicationContext());
        
		getListInf();
		mImageLoader = new ImageLoader(this);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (v.equals(backLineLayout)) {
				finish();
			}
		}
	};
	
	private void getListInf() {
	 	
		// This returns before isLoadingBool is set, so with no user id the list stays empty and
		// every later pull also returns here.
		if (userLogin == null || userLogin.userid == null ||userLogin.userid.length() == 0)
			return;
		
		// A pull made while a page is still loading sends nothing.
		if (isLoadingBool)
			return;
		
		// Only a first-page request shows the full loading view; later pages rely on the list
		// footer's own animation.
		if (pageStr.equalsIgnoreCase(String.valueOf(CommToolkit.Default_Page))) {
			startLoading();
		}
		
		// Set before sending so a second pull is dropped until isOnLoad clears it.
		isLoadingBool = true;
		CommTask mCommTask = new CommTask();
		// The URL is the list base plus the token, and the path appends user id and page: user 42
		// on page 2 gives /uid/42/page/2.
		mCommTask.commAsyncGet(getApplicationContext(),10,CommToolkit.MY_PL_LIST_WZ_URL+"/"+CommToolkit.getToken(), "/uid/"+userLogin.userid+"/page/"+pageStr);
	}
	
	private class CommTask extends CommToolkit {

		@Override
		public boolean handleMessage(Message msg) {
			
			// Runs for every reply, success or not, so the loading view shown for page one is
			// always hidden again.
			stopLoading();
			String result = msg.getData().getString("result");
			if (msg.what == 1) {
				parserInfList(result);
			} else {
				// A failed request also ends the refresh and load-more animations.
				isOnLoad();
			}
			return false;
		}
		
	}
	
	private void parserInfList(String node) {
		
		// Clears the guard and stops the animations before parsing, so a malformed reply still
		// leaves the list able to request again.
		isOnLoad();
		
		try {
			JSONObject dataInf_ = new JSONObject(node);
			if(informationInf == null) {
				informationInf = new InformationInf();
			}
			
			informationInf.transferListInf(Integer.parseInt(pageStr),dataInf_);
			// The page advances only when the list holds rows after the merge; an empty list keeps
			// pageStr, so the next pull asks for the same page.
			if(informationInf.mInfoList.size() > 0) {
				pageStr = String.valueOf(Integer.parseInt(pageStr) + 1);
			}
			mAdapter_home.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Load-more stays off from initXListView until the first reply reaches here, and it is
		// turned on even when parsing threw.
		listView.setPullLoadEnable(true);
		
		// After the increment, pageStr is the next page to fetch. For example, with pageAll "3",
		// loading page 3 moves pageStr to "4" and the footer switches to its no-more state.
		if (Integer.parseInt(pageStr) > Integer.parseInt(informationInf.pageAll)) {
			listView.setFooterViewNotLoadMore();
		}
	}
	
	/**
	 * Shared end of each reply: clears the guard, stops both the refresh header and the load-more
	 * footer, and stamps the refresh time.
	 */
	private void isOnLoad() {
		isLoadingBool = false;
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime();
	}
	
	/**
	 * The adapter reads informationInf through the activity on each call, so an object recreated
	 * in parserInfList still shows in the list.
	 */
	public void initXListView(Context context) {
		
		mAdapter_home = new MyAdapter_home(context);
		listView.setAdapter(mAdapter_home);
	}
	
	@SuppressWarnings("deprecation")
	public void initXListView() {

		// Load-more starts disabled so no later page can be requested before the first reply
		// arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		initXListView(getApplicationContext());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
		
				// Positions count the list's header row, so the first entry arrives as 1 and maps
				// to index 0; the header (now -1) and any row past the data are rejected below.
				arg2 = arg2 -1;
				
				if (arg2 >= informationInf.mInfoList.size() || arg2 < 0) 
					return;
				
				InformationInf.InformationListType informationListInf =  informationInf.mInfoList.get(arg2);
				
				Bundle mBundle = new Bundle();
				// The detail screen receives the entry's url, content id and comment count under
				// these keys.
				mBundle.putString("urlstr", informationListInf.url);
				mBundle.putString("articleid", informationListInf.contentid);
				mBundle.putString("commnumber", informationListInf.comments);
				
				Intent it = new Intent(InformationPlListActivity.this, InformationDetailActivity.class);
				it.putExtras(mBundle);
				startActivity(it);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

					if (Utils.hasHoneycomb()) {

					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			
			}
		});
	}
	
	/**
	 * Draws rows straight from informationInf.mInfoList; getItem and getItemId return
	 * placeholders, so item clicks work from the position instead.
	 */
	private class MyAdapter_home extends BaseAdapter {
		
		private Context mcContext = null;

		public MyAdapter_home(Context context) {
			mcContext = context;
		}

		@Override
		public int getCount() {

			return informationInf.mInfoList.size();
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
			
			// Rows are recycled, so each view below is set on every call rather than only when the
			// row is first inflated.
			if (view == null) {
				
				LayoutInflater inflater = LayoutInflater.from(mcContext);	
				view = inflater.inflate(R.layout.my_wz_pl_list_item, null);
			}
			
			InformationInf.InformationListType informationListInf =  informationInf.mInfoList.get(position);
			
			TextView nameView = (TextView)view.findViewById(R.id.t_name_title);
			nameView.setText(informationListInf.name);
			
			TextView plInf = (TextView)view.findViewById(R.id.t_content_title);
			plInf.setText(informationListInf.content);
			
			ImageView typeImageView = (ImageView) view.findViewById(R.id.type_image);
			
			TextView titleView = (TextView)view.findViewById(R.id.information_title);
			TextView timeView = (TextView)view.findViewById(R.id.time_title);
			
			titleView.setText(informationListInf.title);
			timeView.setText(informationListInf.date);
			
			// Icon names are matched ignoring case; any value not listed clears the background so
			// a reused row drops its old badge.
			if (informationListInf.icon.equalsIgnoreCase("video")) {
				
				Resources res = getResources();
				Drawable drawable = res.getDrawable(R.drawable.video);
				typeImageView.setBackgroundDrawable(drawable);
			}
			
			else if (informationListInf.icon.equalsIgnoreCase("pingce")) {
				
				Resources res = getResources();
				Drawable drawable = res.getDrawable(R.drawable.pingce);
				typeImageView.setBackgroundDrawable(drawable);
			}
			
			else if (informationListInf.icon.equalsIgnoreCase("dujia")) {
				
				Resources res = getResources();
				Drawable drawable = res.getDrawable(R.drawable.dujia);
				typeImageView.setBackgroundDrawable(drawable);
			}
			
			else if (informationListInf.icon.equalsIgnoreCase("zhuangqu")) {
				
				Resources res = getResources();
				Drawable drawable = res.getDrawable(R.drawable.zhuanqu);
				typeImageView.setBackgroundDrawable(drawable);
			}
			
			else {
				
				typeImageView.setBackgroundDrawable(null);
				
			}

			//获取头像和商标
		    if (informationListInf.thumb.length() != 0) {
		    	
				RecyclingImageView imageView = (RecyclingImageView) view.findViewById(R.id.user_image);
				// Both images first show the same placeholder bitmap, decoded from resources on
				// each call, until the loader supplies the avatar and the thumbnail.
				Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blogo);
				imageView.setImageBitmap(rawBitmap);
				mImageLoader.DisplayImage(informationListInf.avatar, imageView, false);
				
				ImageView brandImageView = (ImageView) view.findViewById(R.id.brand_image);
				brandImageView.setImageBitmap(rawBitmap);
				mImageLoader.DisplayImage(informationListInf.thumb, brandImageView, false);
		    } else {
		    	// No thumbnail shows none; the empty url also makes the loader drop a load the
		    	// recycled view still waits for.
		    	ImageView brandImageView = (ImageView) view.findViewById(R.id.brand_image);
		    	brandImageView.setImageDrawable(null);
		    	mImageLoader.DisplayImage(informationListInf.thumb, brandImageView, false);
		    }
			return view;
		}
	}

	@Override
	public void onRefresh() {
		// Only an idle list resets to the first page; during a load getListInf returns at its
		// guard anyway.
		if (!isLoadingBool) {
			pageStr =  String.valueOf(CommToolkit.Default_Page);
		}
		getListInf();
	}

	@Override
	public void onLoadMore() {
		// Requests pageStr as last advanced by parserInfList.
		getListInf();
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
