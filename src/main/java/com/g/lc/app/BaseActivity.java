/*
 * Base activity that locks the orientation, removes the title bar, and gives subclasses a lazily
 * built progress spinner laid over the window's decor view.
 */
package com.g.lc.app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

public class BaseActivity extends Activity 
{
	public  ProgressBar progressBar = null;
	public  View dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Runs before a subclass's setContentView, which requestWindowFeature requires.
		super.onCreate(savedInstanceState);
		
		//屏幕方向不随传感器旋转
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void startLoading(){
		
		// The spinner is inflated once into the decor view, so it sits above the content; later
		// calls only toggle visibility.
		if (dialog == null) 
		{
			LayoutInflater mInflater = getLayoutInflater();
			dialog = mInflater.inflate(R.layout.progress_bar, (ViewGroup) getWindow().getDecorView());
			progressBar = (ProgressBar)dialog.findViewById(R.id.prog_bar);
		}
		 progressBar.setVisibility(View.VISIBLE);
	}
	
	public void stopLoading() {
		
        // Calling this before startLoading does nothing.
        if (dialog != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
