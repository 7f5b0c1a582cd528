/*
 * Inflates one recommended-game item layout into itself and exposes its label and image views as
 * public fields for callers to fill. The inflated layout fills this view in both directions.
 */
package me.maxwin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.RecyclingImageView;
import com.g.lc.app.R;

public class RecommendGameView extends LinearLayout {
	public LinearLayout linearLayout;
	public TextView buttonText;
	public RecyclingImageView gameImageView;
	
	public RecommendGameView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tj_game_item, null);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		addView(linearLayout);	
		// findViewById searches the children of this view, so these lookups work only after
		// addView.
		buttonText = (TextView) findViewById(R.id.seg_btn_text);
		// Non-clickable, so the label does not take clicks itself.
		buttonText.setClickable(false);
		gameImageView = (RecyclingImageView) findViewById(R.id.brand_image);
	}
	public void setTextInf(String str){
		buttonText.setText(str);
	}
}
