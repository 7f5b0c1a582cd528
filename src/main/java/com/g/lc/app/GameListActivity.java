/*
 * Shows a paged list of games with four tabs: ranking order, publish-time order and two
 * categories. Tapping a tab, pulling to refresh or scrolling for more calls getGameInfList, which
 * builds a request path; CommTask passes the reply to parserInfList, which fills gameListInf and
 * redraws Game_List_Adapter. The header opens GameFenleiActivity with this activity registered as
 * listener. A saved filter arrives in BackFenLeiInf and replaces the tab path until a tab is
 * tapped again. selectedNumber, pageInf and isLoadingBool are shared by all these paths, and
 * replies for a tab other than the current one are dropped.
 */
package com.g.lc.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.GameListInf;
import com.selvador.interfaces.InformationInf;
import com.selvador.interfaces.NaviInf;
import com.example.android.bitmapfun.util.RecyclingImageView;
import com.brireren.lazyloaddemo.cache.ImageLoader;
import com.http.bbs.CommToolkit;

import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class GameListActivity extends BaseActivity implements XListView.IXListViewListener,GameFenleiActivity.FLStatusListener{
	/**
	 * Next page number to request; reset to Default_Page on every tab selection and advanced by
	 * parserInfList after a non-empty page.
	 */
	private int pageInf=CommToolkit.Default_Page;
	private XListView gameListView;
	private Game_List_Adapter game_List_Adapter;
    /**
     * isLoadingBool lets only one list request start at a time; isFenLeiBool makes fenleiString,
     * not the tab, decide the request path.
     */
    private boolean isLoadingBool=false,isFenLeiBool=false;
    
    private RelativeLayout fenleiReLativeLayout;
    private LinearLayout linearLayout0,linearLayout1,linearLayout2,linearLayout3;
	private Button bu0,bu1,bu2,bu3;
	/**
	 * Filter path from the filter screen, such as "/a/1", to which "/page/<n>" is appended.
	 */
	private String fenleiString="";
	private TextView numberTextView;
	private ImageLoader mImageLoader;
	
	private ArrayList<NaviInf> mNaviList=new ArrayList<NaviInf>();
	private ArrayList<LinearLayout> mLinearLayout=new ArrayList<LinearLayout>();
	private ArrayList<Button> mButtonArray=new ArrayList<Button>();
	/**
	 * Index of the highlighted tab, -1 until initPageButtonView selects tab 0; replies must carry
	 * this index as their request type.
	 */
	private int selectedNumber=-1;
	public GameListInf gameListInf=new GameListInf();
	public ArrayList<InformationInf.InformationListType> mInfoList=new ArrayList<InformationInf.InformationListType>();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_list_activity);
		
		mImageLoader=new ImageLoader(this);
		
		Button userButton=(Button)findViewById(R.id.bn_ret);
		userButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Android11773GameActivity.tabSelectAction();
			}
		});
		gameListView=(XListView)findViewById(R.id.game_list_view);
		initXListView();
		
		linearLayout0 = (LinearLayout) findViewById(R.id.g_line_0);
		bu0 = (Button) findViewById(R.id.g_button_0);
		linearLayout1 = (LinearLayout) findViewById(R.id.g_line_1);
		bu1 = (Button) findViewById(R.id.g_button_1);
		linearLayout2 = (LinearLayout) findViewById(R.id.g_line_2);
		bu2 = (Button) findViewById(R.id.g_button_2);
		
		linearLayout3 = (LinearLayout) findViewById(R.id.g_line_3);
		bu3 = (Button) findViewById(R.id.g_button_3);
		
        mLinearLayout.add(linearLayout0);
        mLinearLayout.add(linearLayout1);
        mLinearLayout.add(linearLayout2);
        mLinearLayout.add(linearLayout3);
        
        mButtonArray.add(bu0);
        mButtonArray.add(bu1);
        mButtonArray.add(bu2);
        mButtonArray.add(bu3);
        initPageButtonView();
	    numberTextView=(TextView)findViewById(R.id.number_game);
	    fenleiReLativeLayout=(RelativeLayout)findViewById(R.id.back_linearLayout);
	    fenleiReLativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFenLeiView();
			}
		});
	}
	
	/**
	 * The listener is registered just before the start, so a save on the filter screen calls
	 * BackFenLeiInf on this instance.
	 */
	private void showFenLeiView(){
		Intent it=new Intent(GameListActivity.this,GameFenleiActivity.class);
		GameFenleiActivity.setFLStatusListener(GameListActivity.this);
		startActivity(it);
	}
	
	private void initPageButtonView() {
		for (int index = 0; index < mLinearLayout.size(); index++) {
			NaviInf naviInf = new NaviInf();
			// id_ is, for tabs 2 and 3, the category number in "/fenlei/<id>" (see getGameInfList).
			if (index == 0) {
				naviInf.id_ = index + "";
				naviInf.name = getResources().getString(R.string.g_list_remen);
			} else if (index == 1) {
				naviInf.id_ = index + "";
				naviInf.name = getResources().getString(R.string.g_list_zuixin);
			}else if(index==2){
				naviInf.id_ = "1";
				naviInf.name = getResources().getString(R.string.g_list_danjin);
			}else if(index==3){
				naviInf.id_ = "2";
				naviInf.name = getResources().getString(R.string.g_list_wangyou);
			}
			mNaviList.add(naviInf);
			// Copied to a final local so each click handler keeps its own index; a tap on a tab
			// drops any active filter before loading.
			final int selected = index;
			mLinearLayout.get(index).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isFenLeiBool=false;
					buttonSelected(selected);
				}
			});
		}
		// Loads the first tab once all four are set up.
		if (mNaviList.size() >= 0) {
			buttonSelected(0);
		}
	}

	public void initXListView(){
		gameListView.setPullLoadEnable(false);
	    gameListView.setXListViewListener(this);
		initXListView(getApplicationContext());
		// The list reports positions one above the data index, so position 3 opens item 2;
		// positions outside the data, such as 0, are ignored. Only the game id goes to the detail
		// screen.
		gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(arg2-1<gameListInf.mInfoList.size()&&
						((arg2-1)>=0)){
					GameListInf.GameList   gameList=
							  gameListInf.mInfoList.get(arg2-1);
					Bundle mBundle=new Bundle();
					mBundle.putString("gameid", gameList.id_);
					Intent it=new Intent(GameListActivity.this,GameDetailActivity.class);
					it.putExtras(mBundle);
					startActivity(it);
				}
			}
		});
	}
	
	public void initXListView(Context context) {
		game_List_Adapter = new Game_List_Adapter(context);
		gameListView.setAdapter(game_List_Adapter);
	}
	/**
	 * The argument is not read; the adapter takes rows straight from gameListInf.mInfoList, so a
	 * redraw is enough.
	 */
	public void transferInformationArray(
			ArrayList<GameListInf.GameList> mInfo) {
		game_List_Adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Rows come from gameListInf at draw time; the click handler also reads gameListInf directly
	 * rather than getItem.
	 */
	private class Game_List_Adapter extends BaseAdapter {
		private Context mcContext = null;

		public Game_List_Adapter(Context mContext) {
			mcContext = mContext;
		}
		@Override
		public int getCount() {
			return gameListInf.mInfoList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
			      LayoutInflater inflater = LayoutInflater.from(mcContext);
			       convertView =  inflater.inflate(R.layout.game_list_item, null);   
			}
			if (position < gameListInf.mInfoList.size()) {
				GameListInf.GameList   gameList=
						  gameListInf.mInfoList.get(position);
				
				TextView titleView=(TextView)convertView.findViewById(R.id.game_name);
				titleView.setText(gameList.title);
				
				TextView gameInfView=(TextView)convertView.findViewById(R.id.game_inf);
				// E.g. size "12M" and type "RPG" give "12M / RPG", size alone gives "12M / ", and
				// neither leaves the text empty.
				String gameInfString="";
				if(gameList.size_str!=null&&
						gameList.size_str.length()!=0){
					gameInfString=gameList.size_str+" / ";
				}
				
				if(gameList.type_str!=null&&
						gameList.type_str.length()!=0){
					gameInfString=gameInfString+gameList.type_str;
				}
				
				if(gameInfString!=null&&
						gameInfString.length()!=0){
					gameInfView.setText(gameInfString);
				}else{
					gameInfView.setText("");
				}
				
				ImageView starImageView=(ImageView)convertView.findViewById(R.id.star_image);
				// Only star values "1" to "5" pick an image; any other value clears it, so a
				// reused row does not keep the previous game's stars.
				Drawable starDrawable=null;
				if(gameList.star.equalsIgnoreCase("1")){
					starDrawable=getResources().getDrawable(R.drawable.star_1);
				}else if(gameList.star.equalsIgnoreCase("2")){
					starDrawable=getResources().getDrawable(R.drawable.star_2);
				}else if(gameList.star.equalsIgnoreCase("3")){
					starDrawable=getResources().getDrawable(R.drawable.star_3);
				}else if(gameList.star.equalsIgnoreCase("4")){
					starDrawable=getResources().getDrawable(R.drawable.star_4);
				}else if(gameList.star.equalsIgnoreCase("5")){
					starDrawable=getResources().getDrawable(R.drawable.star_5);
				}
				
				if(starDrawable!=null){
					starImageView.setImageDrawable(starDrawable);
				}else{
					starImageView.setImageDrawable(null);
				}
				RecyclingImageView  imageView=(RecyclingImageView)convertView.findViewById(R.id.game_image);
				// The placeholder goes in before DisplayImage, so a reused row shows it rather
				// than the previous game's picture until the loader supplies the thumbnail.
				Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.blogo);
				imageView.setImageBitmap(bitmap);
				mImageLoader.DisplayImage(gameList.thumb, imageView, false);
				
			}
			return convertView;
		}
	}

	/**
	 * Flag and path are set before buttonSelected(0), so the reload uses the filter path, with tab
	 * 0 highlighted and 0 as the request type.
	 */
	@Override
	public void BackFenLeiInf(String url) {
		this.isFenLeiBool=true;
		this.fenleiString=url;
		buttonSelected(0);
	}
	/**
	 * Reloads the current tab from the first page, keeping any active filter.
	 */
	@Override
	public void onRefresh() {
		buttonSelected(selectedNumber);
	}
	/**
	 * Requests pageInf, already past the last loaded page; does nothing while another request is
	 * pending.
	 */
	@Override
	public void onLoadMore() {
		getGameInfList(mNaviList.get(selectedNumber),selectedNumber);
	}
	
	/**
	 * The range check makes the first call, with selectedNumber still -1, a no-op for the old
	 * button.
	 */
	private void setPageButtonStatus(boolean isSelected, int index) {
		if (index >= 0 && index < mButtonArray.size()) {
			Button button = mButtonArray.get(index);
			if (isSelected) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.categroybtnact);
				button.setBackgroundDrawable(drawable);
				button.setTextColor(getResources().getColor(R.color.white));
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.categroybtn);
				button.setBackgroundDrawable(drawable);
				button.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}
	
	
	/**
	 * isOnLoad clears isLoadingBool, so a tab switch can send its request while an older one is
	 * still pending; the older reply is then dropped by the type check in CommTask.
	 */
	public void buttonSelected(int index) {
		gameListView.setSelection(0);
		if (selectedNumber != index) {
			setPageButtonStatus(false, selectedNumber);
		}
		setPageButtonStatus(true, index);
		selectedNumber = index;
		if (index < mNaviList.size()) {
			pageInf=CommToolkit.Default_Page;
			isOnLoad();
			getGameInfList(mNaviList.get(index), index);
		}
	}
	private class CommTask extends CommToolkit{
		@Override
		public boolean handleMessage(Message msg) {
			stopLoading();
			isLoadingBool=false;
			String result = msg.getData().getString("result");
			System.out.println("t"+result);
			// A response counts only when its type matches the current tab's index, so late replies
			// for another tab are dropped. isLoadingBool is cleared either way.
			if(msg.what==1&&this.getRequestType()==
					selectedNumber){
				parserInfList(result);
			}
			return false;
		}
	}
	
	/**
	 * Ends both pull states and clears the pending flag; runs on tab switch and after each parsed
	 * reply.
	 */
	private void isOnLoad(){
		isLoadingBool=false;
		gameListView.stopRefresh();
		gameListView.stopLoadMore();
		gameListView.setRefreshTime();  
	}
	
	private void parserInfList(String result){
		isOnLoad();
		try {
			JSONObject dataInf_ = new JSONObject(result);
			if(gameListInf==null){
				gameListInf=new GameListInf();
			}
			// pageInf goes with the parsed data, and it only advances when the page is non-empty.
			if(gameListInf.transferListInf(pageInf, dataInf_)>0){
				pageInf++;
			}
			transferInformationArray(gameListInf.mInfoList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The count line wraps gameListInf.total in two string resources and is set even when
		// parsing failed.
		String textString=getResources().getString(R.string.gong_text)+
				gameListInf.total+getResources().getString(R.string.kuanyx_text);
		numberTextView.setText(textString);
		// E.g. with pageAll "3", loading page 3 moves pageInf to 4, which exceeds 3, so the footer
		// stops offering more.
		gameListView.setPullLoadEnable(true);
		if(pageInf > Integer.parseInt(gameListInf.pageAll)){
			gameListView.setFooterViewNotLoadMore();
		}
	}
	
	/**
	 * Without a filter, tab 0 uses ranking order, tab 1 publish time, and tabs 2 and 3 their
	 * category id; e.g. tab 3 at page 2 gives "/fenlei/2/page/2". The tab index is also the
	 * request type checked in CommTask.
	 */
	private void getGameInfList(NaviInf naviinf,int selected){
		if(!isLoadingBool){
			isLoadingBool=true;
			String baseurl="";
			if(isFenLeiBool){
				baseurl=fenleiString+"/page/"+pageInf;
			}else{
				if(selected == 0){
					baseurl="/order/ranking/page/"+pageInf;
				}else if(selected == 1){
					baseurl="/order/publish_time/page/"+pageInf;
				}else{
					baseurl="/fenlei/"+naviinf.id_+"/page/"+pageInf;
				}
			}
			CommTask task=new CommTask();
			task.commAsyncGet(getApplicationContext(),
					selected, CommToolkit.GAME_LIST_URL+"/"+CommToolkit.getToken(), baseurl);
			// The full loading indicator shows only for a first page, while later pages use the
			// list footer; stopLoading runs on every reply.
			if(pageInf==CommToolkit.Default_Page){
				startLoading();
			}
			
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this); // 统计时长
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The filter screen no longer holds this activity once it is gone.
		GameFenleiActivity.setFLStatusListener(null);
	}
}
