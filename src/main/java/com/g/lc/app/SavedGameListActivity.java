/*
 * Shows a paged list of the games saved by the user id from the launching intent, and opens a
 * game's detail screen on tap. getGameInfList sends one GET at a time for page pageInf;
 * CommTask.handleMessage takes the reply, and parserInfList hands it to gameListInf, advances
 * pageInf and tells the adapter to redraw. The adapter and the click handler both read
 * gameListInf.mInfoList directly, so that object is the list the screen shows. Pull-to-refresh
 * restarts at the first page and load-more asks for the next.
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
import com.selvador.interfaces.InformationInf;
import com.example.android.bitmapfun.util.RecyclingImageView;
import com.brireren.lazyloaddemo.cache.ImageLoader;
import com.http.bbs.CommToolkit;

import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedGameListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView gameListView;

	public ArrayList<InformationInf.InformationListType> mInfoList = new ArrayList<InformationInf.InformationListType>();

	/**
	 * Next page to request; reset by refresh and raised by one after a reply whose transfer
	 * returns a positive value.
	 */
	private int pageInf = CommToolkit.Default_Page;

	private LinearLayout backLineLayout;

	private Game_List_Adapter game_List_Adapter;

	private ImageLoader mImageLoader;

	private String userid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.saved_game_list_activity);

		Bundle extras = this.getIntent().getExtras();
		userid = extras.getString("userid");

		gameListView = (XListView) findViewById(R.id.game_list_view);
		this.initXListView();
		backLineLayout = (LinearLayout) findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);

		TextView titleTextView = (TextView) findViewById(R.id.title_bar_view);
		titleTextView.setText(R.string.saved_yx_inf);

		this.getGameInfList();

		mImageLoader = new ImageLoader(SavedGameListActivity.this);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.equals(backLineLayout)) {
				SavedGameListActivity.this.finish();
			}
		}
	};

	public void initXListView() {
		// Load-more stays off until the first reply has been parsed.
		gameListView.setPullLoadEnable(false);
		gameListView.setXListViewListener(this);
		initXListView(getApplicationContext());
		gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (((position - 1) < gameListInf.mInfoList.size())
						&& ((position - 1) >= 0)) {
					// Positions are shifted by one, so position 1 opens entry 0; the detail screen
					// receives only the game's id.
					GameListInf.GameList gameList = gameListInf.mInfoList
							.get(position - 1);
					Bundle mBundle = new Bundle();
					mBundle.putString("gameid", gameList.id_);
					Intent it = new Intent(SavedGameListActivity.this,
							GameDetailActivity.class);
					it.putExtras(mBundle);
					SavedGameListActivity.this.startActivity(it);
				}
			}
		});
	}

	public void initXListView(Context context) {
		game_List_Adapter = new Game_List_Adapter(context);
		gameListView.setAdapter(game_List_Adapter);
	}

	@Override
	public void onRefresh() {
		// This reset is not guarded by isLoadingBool: it happens even while a request is pending,
		// in which case the fetch below does nothing.
		pageInf = CommToolkit.Default_Page;
		this.getGameInfList();
	}

	@Override
	public void onLoadMore() {
		this.getGameInfList();
	}

	private boolean isLoadingBool = false;

	private void getGameInfList() {
		if (!isLoadingBool) {
			// Only the first page shows the blocking spinner.
			if (pageInf == CommToolkit.Default_Page) {
				startLoading();
			}
			isLoadingBool = true;

			CommTask task = new CommTask();
			// The request is SAVED_GAME_LIST_URL, "/", the token, then
			// "/uid/<userid>/page/<pageInf>", e.g. user 7 on page 3 ends in "/uid/7/page/3".
			task.commAsyncGet(getApplicationContext(),
					1,
					CommToolkit.SAVED_GAME_LIST_URL + "/"
							+ CommToolkit.getToken(), "/uid/" + userid
							+ "/page/" + pageInf);
		}
	}

	private class CommTask extends CommToolkit {

		@Override
		public boolean handleMessage(Message msg) {
			stopLoading();
			// The busy flag is cleared here as well as in isOnLoad, because isOnLoad only runs
			// when the reply is parsed.
			isLoadingBool = false;
			String result = msg.getData().getString("result");
			System.out.println("t" + result);
			if (msg.what == 1) {
				parserInfList(result);
			}
			return false;
		}
	}

	/**
	 * Created eagerly, so the adapter's count and the click handler can read its list before the
	 * first reply arrives.
	 */
	public GameListInf gameListInf = new GameListInf();

	private void parserInfList(String node) {
		isOnLoad();
		try {
			JSONObject dataInf_ = new JSONObject(node);
			// Only a reassignment of the public field to null makes this branch run, since the
			// field is set at construction.
			if (null == gameListInf) {
				gameListInf = new GameListInf();
			}
			// E.g. a reply for page 1 that returns 20 moves pageInf to 2, while a return of 0
			// keeps asking for page 1.
			if (gameListInf.transferListInf(pageInf, dataInf_) > 0) {
				pageInf++;
			}
			transferInformationArray(gameListInf.mInfoList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		gameListView.setPullLoadEnable(true);
		// pageAll must be a decimal integer string, or Integer.parseInt throws. Once pageInf
		// passes it, the footer shows there is nothing more.
		if (pageInf > Integer.parseInt(gameListInf.pageAll)) {
			gameListView.setFooterViewNotLoadMore();
		}
	}

	/**
	 * Only asks for a redraw, since the adapter reads gameListInf.mInfoList itself.
	 */
	public void transferInformationArray(ArrayList<GameListInf.GameList> infoList) {
		game_List_Adapter.notifyDataSetChanged();
	}

	/**
	 * Clears the busy flag, ends both pull indicators and stamps the refresh time; parserInfList
	 * calls it before parsing, so they end even when the JSON is bad.
	 */
	private void isOnLoad() {
		isLoadingBool = false;
		gameListView.stopRefresh();
		gameListView.stopLoadMore();
		gameListView.setRefreshTime();
	}

	private class Game_List_Adapter extends BaseAdapter {
		private Context mcContext = null;

		public Game_List_Adapter(Context context) {
			mcContext = context;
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
			if (null == convertView) {
				convertView = LayoutInflater.from(mcContext).inflate(
						R.layout.game_list_item, null);
			}

			// Rows past the end of the list are returned as they are, recycled content included.
			if (position < gameListInf.mInfoList.size()) {
				GameListInf.GameList gameList = gameListInf.mInfoList.get(position);

				TextView titleView = (TextView) convertView
						.findViewById(R.id.game_name);
				titleView.setText(gameList.title);

				TextView gameInfView = (TextView) convertView
						.findViewById(R.id.game_inf);
				// Joins size and type as "size / type", e.g. "12M" and "RPG" give "12M / RPG"; a
				// missing type leaves "12M / " and a missing size gives just "RPG".
				String gameInfString = "";
				if ((null != gameList.size_str)
						&& (gameList.size_str.length() != 0)) {
					gameInfString = gameList.size_str + " / ";
				}
				if ((null != gameList.type_str)
						&& (gameList.type_str.length() != 0)) {
					gameInfString = gameInfString + gameList.type_str;
				}
				if ((null != gameInfString) && (gameInfString.length() != 0)) {
					gameInfView.setText(gameInfString);
				} else {
					gameInfView.setText("");
				}

				ImageView starImageView = (ImageView) convertView
						.findViewById(R.id.star_image);
				Drawable starDrawable = null;
				// Only star values "1" to "5" pick a drawable; any other value shows no star.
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

				if (null != starDrawable) {
					starImageView.setImageDrawable(starDrawable);
				} else {
					starImageView.setImageDrawable(null);
				}

				RecyclingImageView imageView = (RecyclingImageView) convertView
						.findViewById(R.id.game_image);

				// The bundled blogo image fills the slot until DisplayImage replaces it; unlike
				// the saved-article rows, an empty thumb is passed to the loader the same way.
				Bitmap rawBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.blogo);
				imageView.setImageBitmap(rawBitmap);
				mImageLoader.DisplayImage(gameList.thumb, imageView, false);
			}

			return convertView;
		}
	}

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
