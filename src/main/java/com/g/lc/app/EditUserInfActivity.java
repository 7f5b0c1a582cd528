/*
 * When created, it fetches the stored user's profile as request type 1; handleMessage parses the
 * reply into baseLoginInf, and updateViewInf binds the send button and fields and prefills them.
 * Tapping send builds a path of only the non-empty fields and sends it as request type 0. A reply
 * with status "1" shows its message and closes the screen; any other status only shows the
 * message. The request type passed to commAsyncGet and read back by getRequestType is what tells
 * the two replies apart.
 */
package com.g.lc.app;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.selvador.interfaces.BaseLoginInf;
import com.selvador.interfaces.UserLogin;
import com.http.bbs.CommToolkit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

//修改用户基本信息
public class EditUserInfActivity extends BaseActivity{
	
	private UserLogin userLogin; 
	/**
	 * Null until the profile reply parses; editUserInf does nothing until then.
	 */
	private BaseLoginInf baseLoginInf;
	private LinearLayout backLineLayout,send_linearLayout;
	private EditText nicknameText,emailText,connectText,addressText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_inf_activity);
		backLineLayout = (LinearLayout)findViewById(R.id.back_linearLayout);
		// Only the back button is bound here; the send button and fields are bound once the
		// profile arrives.
		backLineLayout.setOnClickListener(listener);
		getBaseInf();
	}
	
	private void getBaseInf(){
		userLogin = UserLogin.readAccessToken(getApplicationContext());
		CommTask task = new CommTask();
		// The int argument is the request type that handleMessage branches on; the URL path
		// carries the token, and the user id follows.
		task.commAsyncGet(getApplicationContext(),1, CommToolkit.GET_E_U_B_INF_URL+"/"+CommToolkit.getToken(),"/uid/"+userLogin.userid);
	}
	private void editUserInf(){
		if(baseLoginInf!=null){
			// Each non-empty field adds a /key/value segment; a nickname of "Tom Lee" with the
			// other fields empty gives "/nickname/Tom%20Lee". A field cleared to empty is not
			// sent.
			String editString = "";
			if(nicknameText.getText().toString().length()!=0){
				editString += "/nickname/"+urlEncode(nicknameText.getText().toString());
			}
			if(emailText.getText().toString().length()!=0){
				editString += "/email/"+urlEncode(emailText.getText().toString());
			}
			if(connectText.getText().toString().length()!=0){
				editString += "/phone/"+urlEncode(connectText.getText().toString());
			}
			if(addressText.getText().toString().length()!=0){
				editString += "/place/"+urlEncode(addressText.getText().toString());
			}
			// Nothing is sent when every field is empty.
			if(editString.length()!=0){
				userLogin = UserLogin.readAccessToken(getApplicationContext());
				CommTask task = new CommTask();
				task.commAsyncGet(getApplicationContext(),0, CommToolkit.EDIT_U_B_INF_URL+"/"+CommToolkit.getToken(),"/uid/"+userLogin.userid+editString);
			}
		}
	}
	
	private String urlEncode(String value){
		try {
			// URLEncoder turns spaces into '+', while a literal '+' becomes %2B, so the replace
			// only affects spaces: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc". If encoding
			// fails, the raw value is returned.
			value = URLEncoder.encode(value, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Before the profile arrives, send_linearLayout is null and equals returns false, so
			// only the back check can match.
			if(v.equals(backLineLayout)){
				finish();
			}
			if(v.equals(send_linearLayout)){
				editUserInf();
			}
		}
	};
	
	/**
	 * Runs only after a parsed profile reply; a field is prefilled only when the server value is
	 * non-null and non-empty.
	 */
	private void updateViewInf(){
		backLineLayout = (LinearLayout)findViewById(R.id.back_linearLayout);
		backLineLayout.setOnClickListener(listener);
		
		send_linearLayout = (LinearLayout)findViewById(R.id.send_linearLayout);
		send_linearLayout.setOnClickListener(listener);
		
		nicknameText = (EditText)findViewById(R.id.name_text);
		emailText = (EditText)findViewById(R.id.email_text);
		connectText = (EditText)findViewById(R.id.connect_text);
		addressText = (EditText)findViewById(R.id.live_text);
		
		if(baseLoginInf.nickname!=null&&baseLoginInf.nickname.length()!=0){
			nicknameText.setText(baseLoginInf.nickname);
		}
		
		if(baseLoginInf.email!=null&&baseLoginInf.email.length()!=0){
			emailText.setText(baseLoginInf.email);
		}
		if(baseLoginInf.phone!=null&&baseLoginInf.phone.length()!=0){
			connectText.setText(baseLoginInf.phone);
		}
		if(baseLoginInf.place!=null&&baseLoginInf.place.length()!=0){
			addressText.setText(baseLoginInf.place);
		}
	
	}
	
	private class CommTask extends CommToolkit{
		@Override
		public boolean handleMessage(Message msg) {
			Bundle b = msg.getData();
			String result = b.getString("result");
			System.out.println("t"+result);
			// Messages with any other what value are ignored.
			if (msg.what == 1) {
            	if(this.getRequestType()==1){
            		try {
						JSONObject jsonobject = new JSONObject(result);
						baseLoginInf = new BaseLoginInf();
						baseLoginInf.parserNode(jsonobject);
						updateViewInf();
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}
            	if(this.getRequestType()==0){
            		try {
						JSONObject jsonobject = new JSONObject(result);
						com.selvador.interfaces.Result resultP = new com.selvador.interfaces.Result();
						resultP.parserNode(jsonobject);
						// Compared case-insensitively, so "1" is the only accepted value; on
						// success the toast uses the application context so it outlives finish().
						if(resultP.status.equalsIgnoreCase("1")){
							Toast.makeText(getApplication(), resultP.message, Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(getApplication(), resultP.message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}
            }
			return false;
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
