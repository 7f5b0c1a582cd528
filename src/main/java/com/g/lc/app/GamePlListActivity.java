/*
 * Shows the signed-in user's games page by page in a pull-to-refresh XListView, and opens a game's
 * detail screen when a row is tapped. getListInf sends one async GET for page pageInf. The reply
 * comes back through CommTask.handleMessage, which ends the loading state and passes successful
 * text to parserInfList. parserInfList hands the parsed page to gameListInf.transferListInf,
 * advances pageInf when that returns a positive count, and refreshes the adapter, which reads
 * gameListInf.mInfoList directly. isLoadingBool allows only one request at a time; onRefresh
 * restarts from the first page and onLoadMore continues from pageInf.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.GameListInf;
import com.selvador.interfaces.UserLogin;
import com.example.android.bitmapfun.util.RecyclingImageView;
import com.brireren.lazyloaddemo.cache.ImageLoader;
import com.http.bbs.CommToolkit;

import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private Game_List_Adapter game_List_Adapter;
	private XListView listView;
	/**
	 * Next page to request; onRefresh resets it to CommToolkit.Default_Page and parserInfList
	 * raises it by one after each reply that adds entries.
	 */
	private int pageInf = CommToolkit.Default_Page;
	/**
	 * True from the moment getListInf starts a request until the reply or the no-user branch
	 * clears it; while it is true, further refresh or load-more calls do nothing.
	 */
	private boolean isLoadingBool = false;
	private String pageStr = CommTask.Default_Page + "";
	/**
	 * Shared list model: the adapter and the item click handler both read its mInfoList, and
	 * parserInfList recreates it if it is null.
	 */
	public GameListInf gameListInf = new GameListInf();
	private UserLogin userLogin;
	private LinearLayout backLineLayout;
    private ImageLoader mImageLoader;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_pl_list_activity);
		listView = (XListView) findViewById(R.id.list_view);
		initXListView();

		backLineLayout = (LinearLayout) findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);
		TextView titleTextView = (TextView) findViewById(R.id.title_bar_view);
		titleTextView.setText(R.string.my_game_pl);

		userLogin = UserLogin.readAccessToken(getApplicationContext());
		getListInf();
        mImageLoader = new ImageLoader(this);
	}

	/**
	 * Needs a stored user id. Example: user id 7 and pageInf 2 give the path suffix /uid/7/page/2
	 * after the token segment, and 10 is the request id passed to commAsyncGet.
	 */
	private void getListInf() {
		if (!isLoadingBool) {
			isLoadingBool = true;
			if (userLogin != null && userLogin.userid != null
					&& userLogin.userid.length() != 0) {
				// The full-screen loading indicator is shown only when fetching the first page;
				// handleMessage hides it on every reply.
				if (pageInf == CommToolkit.Default_Page) {
					startLoading();
				}
				pageStr = String.valueOf(pageInf);
				CommTask commTask = new CommTask();
				commTask.commAsyncGet(
						getApplicationContext(),
						10,
						CommToolkit.MY_PL_LIST_GAME_URL + "/"
								+ CommToolkit.getToken(), "/uid/"
								+ userLogin.userid + "/page/" + pageStr);
			} else {
				// No reply will come to end this load, so it ends here.
				isOnLoad();
			}
		}

	}

	/**
	 * Returns the list to idle: clears the busy flag, ends both the pull-down and load-more
	 * animations and stamps the refresh time.
	 */
	private void isOnLoad() {
		isLoadingBool = false;
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime();
	}

	/**
	 * Called only for replies whose what is 1.
	 */
	private void parserInfList(String node) {
		isOnLoad();
		try {
			JSONObject dataInf_ = new JSONObject(node);
			if (gameListInf == null) {
				gameListInf = new GameListInf();
			}
			// Only a positive count from transferListInf moves pageInf on, so an empty page is
			// requested again on the next load-more.
			if (gameListInf.transferListInf(pageInf, dataInf_) > 0) {
				pageInf++;
			}
			transferInformationArray(gameListInf.mInfoList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Load-more stays off until the first reply has been parsed, because initXListView
		// disables it.
		listView.setPullLoadEnable(true);

		// pageAll must hold a decimal integer, or parseInt throws. With pageInf 4 and pageAll 3,
		// the footer switches to its no-more state.
		if (pageInf > Integer.parseInt(gameListInf.pageAll)) {
			listView.setFooterViewNotLoadMore();
		}
	}

	/**
	 * The infoList argument is not read; the adapter already draws from gameListInf.mInfoList, so
	 * notifying it is enough.
	 */
	public void transferInformationArray(
			ArrayList<GameListInf.GameList> infoList) {
		game_List_Adapter.notifyDataSetChanged();
	}

	public void initXListView() {
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		initXListView(getApplicationContext());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// XListView positions run one ahead of mInfoList indices; this check maps them
				// back and ignores taps outside the list, such as position 0.
				if (position - 1 < gameListInf.mInfoList.size()
						&& (position -1) >= 0) {
					GameListInf.GameList gameList = gameListInf.mInfoList
							.get(position - 1);
					Bundle mBundle = new Bundle();
					mBundle.putString("gameid", gameList.id_);
					Intent it = new Intent(GamePlListActivity.this,
							GameDetailActivity.class);
					it.putExtras(mBundle);
					startActivity(it);
				}
			}
		});
	}

	public void initXListView(Context context) {
		game_List_Adapter = new Game_List_Adapter(context);
		listView.setAdapter(game_List_Adapter);
	}

	@Override
	public void onRefresh() {
		// Resetting to the first page makes a pull-down reload from the start; if a load is
		// already running, getListInf ignores the call, but pageInf has still been reset.
		pageInf = CommToolkit.Default_Page;
		getListInf();
	}

	@Override
	public void onLoadMore() {
		getListInf();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(backLineLayout)) {
				finish();
			}
		}
	};

	/**
	 * Handles each reply to a request from this activity; the reply text is read from the message
	 * bundle under the key result.
	 */
	private class CommTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			// Every reply, failed or not, hides the loading indicator and returns the list to idle
			// before anything is parsed.
			stopLoading();
			isLoadingBool = false;
			isOnLoad();
			String result = msg.getData().getString("result");
			if (msg.what == 1) {
				parserInfList(result);
			}

			return false;
		}

	}

	/**
	 * Rows are built from gameListInf.mInfoList; getItem and getItemId are not used by the click
	 * handler, which indexes the list itself.
	 */
	private class Game_List_Adapter extends BaseAdapter {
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
			// Row views are inflated once and then reused, so every field below is set on each
			// call, including clearing the star and resetting the images, to avoid showing a
			// previous row's values.
			if (convertView == null) {
				convertView = LayoutInflater.from(mcContext).inflate(
						R.layout.my_game_pl_list_item, null);
			}
			if (position < gameListInf.mInfoList.size()) {
				GameListInf.GameList gameList = gameListInf.mInfoList
						.get(position);
				TextView name_View = (TextView) convertView
						.findViewById(R.id.t_name_title);
				name_View.setText(gameList.name);

				TextView content_View = (TextView) convertView
						.findViewById(R.id.t_content_title);
				content_View.setText(gameList.content);

				TextView titleView = (TextView) convertView
						.findViewById(R.id.game_name);
				titleView.setText(gameList.title);

				TextView gameInfView = (TextView) convertView
						.findViewById(R.id.game_inf);
				// Size and type are joined as size / type. With only a size, the text ends in the
				// separator, for example 12M /, and with neither, the text is cleared.
				String gameInfString = "";
				if (gameList.size_str != null
						&& gameList.size_str.length() != 0) {
					gameInfString = gameList.size_str + " / ";
				}

				if (gameList.type_str != null && gameList.type_str.length() != 0) {
					gameInfString = gameInfString + gameList.type_str;
				}

				if (gameInfString != null && gameInfString.length() != 0) {
					gameInfView.setText(gameInfString);
				} else {
					gameInfView.setText("");
				}

				ImageView starImageView = (ImageView) convertView
						.findViewById(R.id.star_image);
				Drawable starDrawable = null;
				// star must be non-null. Values "1" to "5" choose a drawable; anything else shows
				// no star.
				if (gameList.star.equalsIgnoreCase("1")) {
					starDrawable = getResources().getDrawable(R.drawable.star_1);
				} else if (gameList.star.equalsIgnoreCase("2")) {
					starDrawable = getResources().getDrawable(R.drawable.star_2);
				} else if (gameList.star.equalsIgnoreCase("3")) {
					starDrawable = getResources().getDrawable(R.drawable.star_3);
				} else if (gameList.star.equalsIgnoreCase("4")) {
					starDrawable = getResources().getDrawable(R.drawable.star_4);
				} else if (gameList.star.equalsIgnoreCase("5")) {
					starDrawable = getResources().getDrawable(R.drawable.star_5);
				}
				if (starDrawable != null) {
					starImageView.setImageDrawable(starDrawable);
				} else {
					starImageView.setImageDrawable(null);
				}
				

                RecyclingImageView imageView = (RecyclingImageView) convertView.findViewById(R.id.brand_image);
                // The bundled logo is set first as a placeholder on both images, then the avatar
                // and thumb URLs are handed to ImageLoader for the same views.
                Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blogo);
                imageView.setImageBitmap(rawBitmap);
                mImageLoader.DisplayImage(gameList.avatar,
                    imageView, false);

                RecyclingImageView gameImage = (RecyclingImageView) convertView
                        .findViewById(R.id.game_image);
                gameImage.setImageBitmap(rawBitmap);
                mImageLoader.DisplayImage(
                        gameList.thumb, gameImage, false);
                
			}

			return convertView;
		}

		private Context mcContext = null;

		public Game_List_Adapter(Context context) {
			mcContext = context;
		}

	}

	/**
	 * StatService is told when this screen resumes and pauses.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
