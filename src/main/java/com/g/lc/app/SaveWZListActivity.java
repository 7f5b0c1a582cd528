/*
 * Shows a paged list of saved articles for the user id from the launching intent, and opens an
 * article's detail screen on tap. getInformationList sends one GET at a time for page pageInf,
 * guarded by isLoadingBool. CommTask.handleMessage takes the reply and passes it to parserInfList,
 * which fills the shared InformationInf, advances pageInf and hands the list to the adapter.
 * Pull-to-refresh restarts at the first page and load-more asks for the next, both through the
 * same guarded fetch.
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
import com.selvador.interfaces.InformationInf;
import com.brireren.lazyloaddemo.cache.ImageLoader;
import com.http.bbs.CommToolkit;

import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveWZListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Starts empty so the adapter reports zero rows before the first reply; after a reply it
	 * refers to the same list object that informationInf holds.
	 */
	public ArrayList<InformationInf.InformationListType> mInfoList = new ArrayList<InformationInf.InformationListType>();

	private LinearLayout backLineLayout;

	private XListView informationListView;
	private InformationInf informationInf = null;

	/**
	 * Page number of the next request; it moves up by one after a reply that leaves entries in the
	 * list and goes back to the default on refresh.
	 */
	private int pageInf = CommToolkit.Default_Page;

	private ImageLoader mImageLoader;

	/**
	 * True from the moment a request is sent until its reply is handled; while true, every further
	 * fetch is skipped.
	 */
	private boolean isLoadingBool = false;

	private String userid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.saved_wx_list_activity);

		Bundle extras = this.getIntent().getExtras();
		// Read once; every request for this screen carries it in its uid path segment.
		userid = extras.getString("userid");

		informationListView = (XListView) findViewById(R.id.news_list_view);
		this.initXListView();
		backLineLayout = (LinearLayout) findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);

		TextView titleTextView = (TextView) findViewById(R.id.title_bar_view);
		titleTextView.setText(R.string.saved_wz_inf);

		this.getInformationList();

		mImageLoader = new ImageLoader(SaveWZListActivity.this);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.equals(backLineLayout)) {
				SaveWZListActivity.this.finish();
			}
		}
	};

	public void initXListView() {
		// Load-more stays off until the first reply has been parsed.
		informationListView.setPullLoadEnable(false);
		informationListView.setXListViewListener(this);
		initXListView(getApplicationContext());
		informationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (((position - 1) < informationInf.mInfoList.size())
						&& ((position - 1) >= 0)) {
					// Runs only for taps on rows of informationInf's list: position 3 reads index
					// 2, and a tap on the footer past the last entry does nothing.
					InformationInf.InformationListType informationListInf = informationInf.mInfoList
							.get(position - 1);
					// The detail screen receives the article's url, id and comment count under
					// these keys.
					Bundle mBundle = new Bundle();
					mBundle.putString("urlstr", informationListInf.url);
					mBundle.putString("articleid", informationListInf.contentid);
					mBundle.putString("commnumber", informationListInf.comments);
					Intent it = new Intent(SaveWZListActivity.this,
							InformationDetailActivity.class);
					it.putExtras(mBundle);
					SaveWZListActivity.this.startActivity(it);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from the first page; one made while a page is still loading sends
		// nothing.
		if (!isLoadingBool) {
			pageInf = CommToolkit.Default_Page;
		}
		this.getInformationList();
	}

	@Override
	public void onLoadMore() {
		this.getInformationList();
	}

	private void getInformationList() {
		// Only the first page shows the blocking spinner; later pages load without it.
		if (!isLoadingBool) {
			if (pageInf == CommToolkit.Default_Page) {
				startLoading();
			}
			isLoadingBool = true;

			CommTask task = new CommTask();
			// The request is SAVED_WZ_LIST_URL, "/", the token, then
			// "/uid/<userid>/page/<pageInf>", e.g. user 42 on page 2 ends in "/uid/42/page/2".
			task.commAsyncGet(getApplicationContext(),
					1,
					CommToolkit.SAVED_WZ_LIST_URL + "/"
							+ CommToolkit.getToken(), "/uid/" + userid
							+ "/page/" + pageInf);
		}
	}

	private class CommTask extends CommToolkit {

		@Override
		public boolean handleMessage(Message msg) {
			// The spinner, busy flag and list indicators are cleared before parsing, so they are
			// cleared even when the response is bad or the request failed.
			stopLoading();
			isOnLoad();
			try {
				String result = msg.getData().getString("result");
				// Only replies whose what is 1 are parsed; anything else just ends the loading
				// state. The empty catch also swallows failures in parsing, such as a non-numeric
				// pageAll, so they do not leave this method.
				if (msg.what == 1) {
					parserInfList(result);
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	public void initXListView(Context context) {
		mAdapter_home = new MyAdapter_home(context);
		informationListView.setAdapter(mAdapter_home);
	}

	/**
	 * Switches the adapter's source to the given list and redraws; the list is stored by
	 * reference, not copied.
	 */
	public void transferInformationArray(
			ArrayList<InformationInf.InformationListType> infoList) {
		mInfoList = infoList;
		mAdapter_home.notifyDataSetChanged();
	}

	private MyAdapter_home mAdapter_home;

	/**
	 * Reads the activity's mInfoList on every call, so it shows whatever list
	 * transferInformationArray last installed.
	 */
	private class MyAdapter_home extends BaseAdapter {
		private Context mcContext = null;

		public MyAdapter_home(Context context) {
			mcContext = context;
		}

		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			// Item and id are not used here; row clicks look entries up in informationInf by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old content, so every branch below sets the icon and
			// thumbnail again, including clearing them.
			if (null == convertView) {
				convertView = LayoutInflater.from(mcContext).inflate(
						R.layout.information_list_item, null);
			}

			InformationInf.InformationListType article = mInfoList.get(position);

			ImageView typeImageView = (ImageView) convertView
					.findViewById(R.id.type_image);
			TextView titleView = (TextView) convertView
					.findViewById(R.id.information_title);
			TextView timeView = (TextView) convertView
					.findViewById(R.id.time_title);

			titleView.setText(article.title);
			timeView.setText(article.date);

			final Drawable d;
			// icon is compared without case; values outside these four leave the type image empty.
			if (article.icon.equalsIgnoreCase("video")) {
				d = getResources().getDrawable(R.drawable.video);
				typeImageView.setBackgroundDrawable(d);

			} else if (article.icon.equalsIgnoreCase("pingce")) {
				d = getResources().getDrawable(R.drawable.pingce);
				typeImageView.setBackgroundDrawable(d);

			} else if (article.icon.equalsIgnoreCase("dujia")) {
				d = getResources().getDrawable(R.drawable.dujia);
				typeImageView.setBackgroundDrawable(d);

			}
			else if (article.icon.equalsIgnoreCase("zhuangqu")) {
				d = getResources().getDrawable(R.drawable.zhuanqu);
				typeImageView.setBackgroundDrawable(d);

			} else {
				typeImageView.setBackgroundDrawable(null);
			}

			if (article.thumb.length() != 0) {
				ImageView wz_imageView = (ImageView) convertView
						.findViewById(R.id.brand_image);

				// The bundled blogo image fills the slot until DisplayImage replaces it.
				Bitmap rawBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.blogo);
				wz_imageView.setImageBitmap(rawBitmap);
				mImageLoader.DisplayImage(article.thumb, wz_imageView, false);
			} else {
				// No thumbnail shows none; the empty url also makes the loader drop a load the
				// recycled view still waits for.
				ImageView wz_imageView = (ImageView) convertView
						.findViewById(R.id.brand_image);
				wz_imageView.setImageDrawable(null);
				mImageLoader.DisplayImage(article.thumb, wz_imageView, false);
			}

			return convertView;
		}

	}

	/**
	 * Clears the busy flag, ends both pull indicators and stamps the refresh time. It runs on
	 * every response.
	 */
	private void isOnLoad() {
		isLoadingBool = false;
		informationListView.stopRefresh();
		informationListView.stopLoadMore();
		informationListView.setRefreshTime();
	}

	private void parserInfList(String node) {
		isOnLoad();
		try {
			JSONObject dataInf_ = new JSONObject(node);
			// Created on the first reply and reused afterwards, so each page goes to the same
			// InformationInf along with its page number.
			if (null == informationInf) {
				informationInf = new InformationInf();
			}
			informationInf.transferListInf(pageInf, dataInf_);
			// pageInf advances whenever the held list is non-empty after the transfer, e.g. a
			// first reply with ten entries moves it from the default page to the one after.
			if (informationInf.mInfoList.size() > 0) {
				pageInf++;
			}
			transferInformationArray(informationInf.mInfoList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// From here on load-more is allowed. The footer switches to its end state once pageInf
		// passes pageAll, e.g. pageAll "3" with pageInf 4.
		informationListView.setPullLoadEnable(true);
		if (pageInf > Integer.parseInt(informationInf.pageAll)) {
			informationListView.setFooterViewNotLoadMore();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so the stats library sees each visible period of
		// this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
