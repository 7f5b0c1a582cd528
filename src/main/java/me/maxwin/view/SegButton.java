/*
 * A segment button that inflates the seg_button layout at wrapped width and full height and
 * exposes its label. The label is made non-clickable so it does not take clicks itself.
 */
package me.maxwin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g.lc.app.R;

public class SegButton extends LinearLayout {
	public LinearLayout linearLayout;
	public TextView buttonText;
	
	public SegButton(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.seg_button, null);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		addView(linearLayout);	
		buttonText = (TextView) findViewById(R.id.seg_btn_text);
		buttonText.setClickable(false);
	}
	
	public void setText(String str){
		buttonText.setText(str);
	}
	
	public void beginButton(int gap){
	
	}
	
	public void endButton(int gap){
	}
	
	/**
	 * Expects a color resource id, not a color value, and colors only the label, so the background
	 * of this view itself stays unchanged.
	 */
	@Override
	public void setBackgroundColor(int color){
		buttonText.setBackgroundColor(getResources().getColor(color));
	}
}
