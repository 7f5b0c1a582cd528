/*
 * Extends an XListView to show one list at a time: articles from an InformationInf, gift packs
 * from a GiftListInf as text or image rows, or the user's own gifts from that same GiftListInf.
 * Callers hand in data through transferGLInf or transferLBInf and then call showListInf with the
 * type. showListInf attaches the matching inner adapter, nulls the other adapter fields, and uses
 * the page counters to stop load-more and scroll to the top. The adapters read the shared data
 * fields directly, and all of them share one lazily created ImageLoader for thumbnails.
 */
package me.maxwin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvador.interfaces.GiftListInf;
import com.selvador.interfaces.InformationInf;
import com.example.android.bitmapfun.util.RecyclingImageView;
import com.g.lc.app.R;
import com.brireren.lazyloaddemo.cache.ImageLoader;
import com.http.bbs.CommToolkit;

public class GameDetailXListView extends XListView {
	
	/**
	 * H_GL selects the article list, H_LB and H_LB_IMG the gift list with text or image rows, and
	 * H_LB_MY the user's gifts; H_DE, the starting value, matches no branch in showListInf.
	 */
	public static enum Inf_Type{ H_DE, H_LB, H_LB_IMG, H_GL, H_LB_MY}
	public Inf_Type infType = Inf_Type.H_DE;
	/**
	 * Replaced as a whole by the transfer methods, so each adapter reads whichever object was
	 * handed in last.
	 */
	private InformationInf glListInf = new InformationInf();
	private GiftListInf giftListInf = new GiftListInf();
	/**
	 * Created on the first bound row that has a thumbnail or needs clearing, then shared by all
	 * three adapters.
	 */
	private ImageLoader mImageLoader ;
	public MyAdapter_GL gl_Adapter;
	public MyAdapter_LB lb_Adapter;
	public MyAdapter_MY_LB lb_my_Adapter;
	
	public GameDetailXListView(Context context) {
		super(context);
	}

	public GameDetailXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GameDetailXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	public void showListInf(Inf_Type inf_Type, Context context){
		Log.e("type__", "inf__"+inf_Type);
		// The gift rows' layout follows the type, so a change between the two gift types needs a
		// fresh adapter.
		if (infType != inf_Type) {
			lb_Adapter = null;
		}
		infType = inf_Type;
		if (infType == Inf_Type.H_GL) {
			setGLAdapter_GL(context);	
			// Page counters are strings parsed on every call, so a non-numeric value throws
			// NumberFormatException. When the current page reaches or passes the total, for
			// example page 3 of 3, the footer switches to having no more to load.
			if (Integer.parseInt(glListInf.currentPage) >= Integer.parseInt(glListInf.pageAll)) {
				setFooterViewNotLoadMore();
			}
			// Current page equal to CommToolkit.Default_Page means the first page was just loaded,
			// so the list jumps back to the top.
			if (Integer.parseInt(glListInf.currentPage)==CommToolkit.Default_Page) {
				Log.e("s_s", "gl__");
				setSelection(0);
				}
		}else if (infType == Inf_Type.H_LB || infType == Inf_Type.H_LB_IMG) {
			// Both gift types share one adapter, which picks the row layout from infType when it
			// inflates a row.
			setLBAdapter_LB(context);
			if (Integer.parseInt(giftListInf.currentPage) >= Integer.parseInt(giftListInf.pageAll)) {
				setFooterViewNotLoadMore();
			}
			if (Integer.parseInt(giftListInf.currentPage)==CommToolkit.Default_Page) setSelection(0);
		}else if (infType == Inf_Type.H_LB_MY) {
			setMYLBAdapter_LB(context);	
			if (Integer.parseInt(giftListInf.currentPage) >= Integer.parseInt(giftListInf.pageAll)) {
				setFooterViewNotLoadMore();
			}
			if (Integer.parseInt(giftListInf.currentPage)==CommToolkit.Default_Page) setSelection(0);
		}
		
	}
	
	public void transferGLInf(InformationInf inf){
		Log.e("content___", "inf  "+inf);
		// Only swaps the reference; rows change only after showListInf notifies the adapter.
		glListInf = inf;
	}
	
	public void transferLBInf(GiftListInf _giftListInf){
		giftListInf = _giftListInf;
		
	}
	/**
	 * Clearing the other adapters means a later switch to either list builds and attaches a fresh
	 * adapter. While the type stays, the adapter is attached once and after that only notified.
	 */
	public void setGLAdapter_GL(Context context){
		lb_Adapter = null;
		lb_my_Adapter = null;
		if (gl_Adapter==null) {
			gl_Adapter = new MyAdapter_GL(context);	
			setAdapter(gl_Adapter);
		}
		gl_Adapter.notifyDataSetChanged();
	}
	
	public void setLBAdapter_LB(Context context){
		gl_Adapter = null;
		lb_my_Adapter = null;
		if (lb_Adapter==null) {
			lb_Adapter = new MyAdapter_LB(context);	
			setAdapter(lb_Adapter);
		}
		lb_Adapter.notifyDataSetChanged();
	}
	public void setMYLBAdapter_LB(Context context){
		gl_Adapter = null;
		lb_Adapter = null;
		if (lb_my_Adapter==null) {
			lb_my_Adapter = new MyAdapter_MY_LB(context);	
			setAdapter(lb_my_Adapter);
		}
		lb_my_Adapter.notifyDataSetChanged();
	}
	/**
	 * Binds each article to a row with title, date, a type badge chosen from its icon string, and
	 * a thumbnail. getItem returns null and getItemId returns 0 for every position.
	 */
	private class MyAdapter_GL extends BaseAdapter{
	private Context mcContext = null;
	public MyAdapter_GL(Context context){
		mcContext = context;
	}
	public int getCount() {
		return glListInf.mInfoList.size();
	}

	public Object getItem(int position) {		
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mcContext).inflate(R.layout.information_list_item, null);
		}
		// There is no range check here, unlike the gift adapters, so getCount and mInfoList must
		// stay in step.
		InformationInf.InformationListType article = glListInf.mInfoList.get(position);
		ImageView typeImageView = (ImageView) convertView.findViewById(R.id.type_image);
		TextView titleView = (TextView) convertView.findViewById(R.id.information_title);
		TextView timeView = (TextView) convertView.findViewById(R.id.time_title);
		titleView.setText(article.title);
		timeView.setText(article.date);	
		// Icon matching ignores case. Any other value clears the badge, so a recycled row does not
		// keep the previous article's badge.
		if (article.icon.equalsIgnoreCase("video")) {
			Drawable drawable = getResources().getDrawable(R.drawable.video);	
			typeImageView.setBackgroundDrawable(drawable);
		}else if (article.icon.equalsIgnoreCase("pingce")) {
			Drawable drawable = getResources().getDrawable(R.drawable.pingce);	
			typeImageView.setBackgroundDrawable(drawable);
		}else if (article.icon.equalsIgnoreCase("dujia")) {
			Drawable drawable = getResources().getDrawable(R.drawable.dujia);	
			typeImageView.setBackgroundDrawable(drawable);
		}else if (article.icon.equalsIgnoreCase("zhuangqu")) {
			Drawable drawable = getResources().getDrawable(R.drawable.zhuanqu);	
			typeImageView.setBackgroundDrawable(drawable);
		}else{
			typeImageView.setBackgroundDrawable(null);
		}
		//异步加载图片
		if (article.thumb.length()!=0) {
			if (mImageLoader==null) {
				mImageLoader = new ImageLoader(mcContext);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.brand_image);
			// The bundled logo is decoded and shown at once, and the loader then fills in the
			// image from the thumb address.
			Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blogo);
			imageView.setImageBitmap(rawBitmap);
			mImageLoader.DisplayImage(article.thumb, imageView,false);
		}else{
			ImageView imageView = (ImageView) convertView.findViewById(R.id.brand_image);
			imageView.setImageDrawable(null);
			// Drops a load still pending for the item this row showed before.
			if (mImageLoader!=null) {
				mImageLoader.DisplayImage(article.thumb, imageView,false);
			}
		}
		return convertView;
	}
}
	private class MyAdapter_LB extends BaseAdapter{
		private Context mcContext = null;
		public MyAdapter_LB(Context context){
			mcContext = context;
		}
		public int getCount() {
			return giftListInf.mInfoList.size();
		}

		public Object getItem(int position) {		
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Only the two gift types inflate a row. A recycled row keeps the layout it was
				// inflated with, which is why showListInf drops this adapter when the type
				// changes.
				if (infType == Inf_Type.H_LB_IMG) {
					convertView = LayoutInflater.from(mcContext).inflate(R.layout.gift_list_image_item, null);
				}else if (infType == Inf_Type.H_LB) {
					convertView = LayoutInflater.from(mcContext).inflate(R.layout.gift_list_item, null);
				}
				
			}
			Log.e("position", "number___"+position);
			// A position past the list leaves the row as it was and returns it unbound.
			if (position<giftListInf.mInfoList.size()) {
				GiftListInf.GiftList giftList = giftListInf.mInfoList.get(position);
				TextView nameView = (TextView) convertView.findViewById(R.id.name_textview);
				TextView yysView = (TextView) convertView.findViewById(R.id.name_yys_text);	
				TextView numberView = (TextView) convertView.findViewById(R.id.number_text);
				nameView.setText(giftList.name);
				yysView.setText(giftList.company);
				// The count gets the 个 suffix, so 5 shows as "5个".
				numberView.setText(giftList.remaining+"个");
				
				//异步加载图片
				if (giftList.thumb!=null) {
					if (giftList.thumb.length()!=0) {
						if (mImageLoader==null) {
							mImageLoader = new ImageLoader(mcContext);
						}
						// Cast to RecyclingImageView, so both gift layouts must declare
						// brand_image with that class.
						RecyclingImageView imageView = (RecyclingImageView) convertView.findViewById(R.id.brand_image);
						Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blogo);
						imageView.setImageBitmap(rawBitmap);
						mImageLoader.DisplayImage(giftList.thumb, imageView,false);
					}
				}
				// A row without a thumbnail shows the logo it was inflated with, also when recycled.
				if (giftList.thumb==null || giftList.thumb.length()==0) {
					ImageView imageView = (ImageView) convertView.findViewById(R.id.brand_image);
					imageView.setImageResource(R.drawable.blogo);
					if (mImageLoader!=null) {
						mImageLoader.DisplayImage(giftList.thumb, imageView,false);
					}
				}
				
			}
			return convertView;
		}
	}
	
	/**
	 * Binds the user's gift entries from m_LBMyInfoList as name, the lbInf text in number_text,
	 * and end date, with no image.
	 */
	private class MyAdapter_MY_LB extends BaseAdapter{
		private Context mcContext = null;
		public MyAdapter_MY_LB(Context context){
			mcContext = context;
		}
		public int getCount() {
			return giftListInf.m_LBMyInfoList.size();
		}

		public Object getItem(int position) {		
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mcContext).inflate(R.layout.my_gift_list_item, null);
			}
			if (position<giftListInf.m_LBMyInfoList.size()) {
				GiftListInf.My_LB_List giftList = giftListInf.m_LBMyInfoList.get(position);
				TextView nameView = (TextView) convertView.findViewById(R.id.name_title);
				TextView cdkeyView = (TextView) convertView.findViewById(R.id.number_text);	
				TextView endDateView = (TextView) convertView.findViewById(R.id.time_title);
				nameView.setText(giftList.name);
				cdkeyView.setText(giftList.lbInf);
				endDateView.setText(giftList.end_date);
			}
			return convertView;
		}
	}
}
