/*
 * Serves as a base for screens that talk to the portal API: it holds the endpoint URLs, builds a
 * signed request token, and runs HTTP GET or POST calls off the UI thread. A subclass calls one of
 * the commAsync methods, which records a request type, assembles the URL and starts an AsyncTask.
 * The task performs the blocking request in doInBackground and turns any exception into a string
 * prefixed with "Error:". Its onPostExecute packs the outcome into a Message, with what 1 and a
 * "result" string or what 0 and an "error" string, and passes it straight to the subclass's
 * handleMessage on the UI thread.
 */
package com.http.bbs;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class CommToolkit implements Handler.Callback{
	private int	lastType; 
	private int requestType = 0;
	public static final int URL_TYPE_NEWS_YUANCHUANG = 0;
	public static int Default_Page = 1;
	public static String app_type = "";
	
	/**
	 * Blocking GET; a fresh client is built per call and its connection manager is shut down in
	 * finally, so connections are released even when execute or reading the body throws.
	 */
	private static String commHTTPGetBlock(String url, Hashtable<String, String> params)
			 throws Exception {
		HttpClient client = new DefaultHttpClient();  
         
        HttpGet getMethod = new HttpGet(url);
         
        try {
        	HttpResponse response = client.execute(getMethod);
        	return EntityUtils.toString(response.getEntity());
        } finally {
        	client.getConnectionManager().shutdown();
        }
	 }
	 
	/**
	 * Blocking POST: each params entry becomes a form field, encoded as UTF-8
	 * application/x-www-form-urlencoded; with null params the request goes out with no body.
	 * Hashtable enumeration order is unspecified, so field order can vary between calls.
	 */
	private static String commHTTPPostBlock(String url,String uname,String pwd,Hashtable<String,String> params)
			 throws Exception {
		
		 AbstractHttpClient client = new DefaultHttpClient();  
		HttpPost postMethod = new HttpPost(url);
     
     //将参数表转换为一个Parts
     List <NameValuePair> nvps = new ArrayList <NameValuePair>();
   	 if(params!=null){
      			Enumeration<String> keys = params.keys();
      	        while (keys.hasMoreElements()) {
      	            String k = keys.nextElement();
      	            String v = params.get(k);
      	            nvps.add(new BasicNameValuePair(k, v));
      	        }
              
              UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
              
              postMethod.setEntity(entity);
   	 }
   	 
     try {
    	 HttpResponse response = client.execute(postMethod); //执行POST方法  
    	 return EntityUtils.toString(response.getEntity());
     } finally {
    	 client.getConnectionManager().shutdown();
     }
	}
	
	public static String ActLogin = "login";
	
    public static int SUCCESS_STATUS = 10001;
    
    public static int POP_TO_SELECTED_ACTIVITY = 1212;
	
	public static String MODE = "/mobile/android_app";
	
	/**
	 * The base address comes from the gameportal.address system property when it is set, else from
	 * the built-in default; it is read once, when the class loads.
	 */
	public static String ADDRESS_IP = System.getProperty("gameportal.address", "http://api.gameportal.example");
	
	public static String APP_NAME = "gameportal";
	
	public static String APP_VERSION = "1.0";
	
	public static String DEVICE = "android";
	
	public static String apiUrl(String url){
		return ADDRESS_IP + MODE + APP_NAME + "_" + APP_VERSION + "_" + DEVICE + url;
	}

    /**
     * These URLs are computed once during static initialization, in declaration order, so
     * ADDRESS_IP, MODE, APP_NAME, APP_VERSION and DEVICE must stay declared above them.
     * Reassigning those fields later does not change URLs already built.
     */
    public static String GET_NEWS_TYPE = apiUrl("/news/getTypes");
	
	public static String GET_NEWS_BY_TYPE = apiUrl("/news/getNewsByType");
	
	public static String T_NEWS_DETAIL = apiUrl("/news/getNewsContent");
	
	public static String PL_NEWS_LIST_URL = apiUrl("/news/getCmsBaseComment");
	
	public static String SEND_PL_ARTICLE_URL = apiUrl("/news/submitCms");
	
	public static String PHOTONEWS_LIST_URL = apiUrl("/news/photoNews");
	
	public static String SEND_PL_GAME_URL = apiUrl("/apps/submitApp");
	
	public static String WZ_ADD_SAVE_URL = apiUrl("/user/collectArticle");
	
	public static String GAME_LIST_URL = apiUrl("/apps/getList");
	
	public static String GAME_LIST_FL_URL = apiUrl("/apps/appsCategory");
		
	public static String GAME_DETAIL_URL = apiUrl("/apps/getAppsInfoTitle");
	
	public static String GAME_DETAIL_XQ_URL = apiUrl("/apps/getAppsInfo");
	
	public static String GAME_DETAIL_PL_URL = apiUrl("/apps/getAppComment");
	
	public static String GAME_DETAIL_GL_URL = apiUrl("/apps/getAppsGonglve");
	
	public static String GAME_DETAIL_LB_URL = apiUrl("/apps/getGiftsById");
	
	public static String ADD_SAVE_GAME_URL = apiUrl("/user/setCollect");
	
	public static String GIFT_LIST_URL = apiUrl("/gifts/getAppsgift");
	
	public static String GIFT_DETAIL_WEB_URL = apiUrl("/gifts/giftIndex");
		
	public static String GIFT_DETAIL_INF_URL = apiUrl("/gifts/getDetialById");
	
	public static String GIFT_DETAIL_LQ_URL = apiUrl("/user/setGiftCollect");
	
	public static String GET_E_U_B_INF_URL = apiUrl("/user/getUserInfo");
	
	public static String EDIT_U_B_INF_URL = apiUrl("/user/changeUserInfo");
	
    public static String LOGIN_OTHER_URL = apiUrl("/userLogin/login");
	
	public static String USER_BASE_INF_URL = apiUrl("/user/getUserIndex");
	
	public static String SAVED_GAME_LIST_URL = apiUrl("/user/appsCollect");
	
	public static String MY_LB_LIST_URL = apiUrl("/user/giftsCollect");
	
	public static String GAME_PL_LIST_URL = apiUrl("/user/getUserIndex");
	
	public static String SAVED_WZ_LIST_URL = apiUrl("/user/listArticle");
	
	public static String MY_PL_LIST_WZ_URL = apiUrl("/user/articleComment");
	
	public static String MY_PL_LIST_GAME_URL = apiUrl("/user/appsComment");
	
	public static String NUMBER_FL_GAME_URL = apiUrl("/apps/countAppsByCondition");
	
	public static String GET_SHARE_NEWS_URL = apiUrl("/news/shareArticle");
	
	public static String GET_SHARE_GAME_URL = apiUrl("/apps/shareApp");
       
    
    // Builds the signed "timestamp_signature_nonce" token appended to request URLs
    public static String getToken(){
		    
    	String key = "YOUR_SIGN_KEY"; 
    	String nonce = ""; 
    	// Seconds since the epoch, as a decimal string, form the time part of the token.
    	Long timeLong = System.currentTimeMillis()/1000;
    	 
    	String time1 = timeLong.toString(); 
    	              
    	int monlen = time1.length();
    	 
    	if (monlen != 0) { 
    	   time1 = time1; 
    	} else { 
    	   time1 = "0123456789"; 
    	} 
    	
    	final String base = "0123456789abcdefghijklmnopqrstuvwxyz";
    	
    	// Builds an 8-character nonce. Math.random() is below 1, so number runs from 0 to 35 and
    	// substring(number, number+1) always picks one valid character.
    	for (int i=0; i<8; i++){ 
        int number = (int)(Math.random() * base.length());
        nonce += base.substring(number, number+1);     
    	} 
    	
        // Only nonce characters 3 to 7 enter the first hash. Worked example: with time1 "123" and
        // nonce "abcdefgh", the first input is key + "defgh"; signature is MD5 of key + that hash
        // + "123"; the token returned is "123_" + signature + "_abcdefgh".
        String md51 = key + nonce.substring(3,nonce.length());       
    	String nonceHash = MD5(md51); 
        String md52 = key + nonceHash + time1; 
        String signature = MD5(md52); 
    	return time1 + "_" + signature + "_" + nonce; 
	} 
     
     /**
      * Returns the 32-character lowercase hex MD5 of s, or an empty string if the MD5 algorithm
      * cannot be obtained.
      */
     public static String MD5(String s) {         
    	 MessageDigest md5 = null; 
 	   	try{ 
	 	   	md5 = MessageDigest.getInstance("MD5"); 	   	   
 	   	}catch(Exception ex){ 
 			ex.printStackTrace(); 
 			return ""; 
 		} 
 	   	char[] charArray = s.toCharArray(); 
 	   	// Each char is cast to a byte, keeping only its low 8 bits. ASCII input therefore hashes
 	   	// the same as its UTF-8 bytes, while other characters are truncated rather than encoded.
 	   	byte[] byteArray = new byte[charArray.length]; 
 	   	for (int i = 0; i < charArray.length; i++) { 
 	   		byteArray[i] = (byte) charArray[i]; 
 	   	}     
 	   	byte[] digest = md5.digest(byteArray); 
 	   	StringBuffer hexValue = new StringBuffer(); 
 	   	for (int i = 0; i < digest.length; i++) { 
 	   		// Masking with 0xff maps the signed byte to 0 to 255. Values below 16 get a leading
 	   		// zero so every byte contributes two digits; for example, 10 becomes "0a" instead of
 	   		// "a".
 	   		int val = digest[i] & 0xff; 
 	   		if (val < 16) 
 	   			hexValue.append("0");     		
 	   		hexValue.append(Integer.toHexString(val)); 
 	   	} 
 	   	return hexValue.toString();          
    }  
       
	
	 public int getRequestType() {
		 return requestType;
	 }

	 public void setRequestType(int requestType) {
		 this.requestType = requestType;
	 }

	 public void setLastType(int type) {
		 lastType = type;
	}

	public int getLastType() {
		return lastType;
	}
	
	/**
	 * The default does nothing; subclasses override it to receive every GET and POST outcome. The
	 * tasks ignore the return value.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	

		
	/**
	 * url and page are joined as is, with no separator or encoding. page must start with "/" if a
	 * new path segment is meant, and must carry already-encoded values.
	 */
	public void commAsyncGet(Context ctx, int nType, String url,String page){		
		this.setRequestType(nType);	
		String urls = url+page;

		MyGetTask getTask = new MyGetTask();		
		getTask.execute(urls);		
	}
	
	public void commAsyncGet(Context ctx, int nType, int lastRequest, String url,String page){		
		this.setRequestType(nType);	
		String urls = url+page;	
		MyGetTask getTask = new MyGetTask();		
		getTask.execute(urls);
	}
	
	/**
	 * Appends each entry as /key/value, with the value percent-encoded by Uri.encode and the key
	 * used raw; for example, {id: "a b"} adds /id/a%20b. Entry order follows Hashtable
	 * enumeration, which is unspecified.
	 */
	public void commAsyncGet(Context ctx, String url,Hashtable<String,String> params, int nType){		
		this.setRequestType(nType);				
		String urls = url;	
		if(params!=null){
			Enumeration<String> keys = params.keys();
			while (keys.hasMoreElements()) {
				String k = keys.nextElement();
				urls += "/" + k + "/" + Uri.encode(params.get(k));
			}
		}
		MyGetTask getTask = new MyGetTask();		
		getTask.execute(urls);
	}
	
	
	/**
	 * The URL is url + pathSuffix joined as is; params travel in the form body, not in the URL.
	 */
	public void commAsyncPostParams(Context ctx, int nType, String url, String pathSuffix, Hashtable<String, String> params){		
		this.setRequestType(nType);		
		String urls = url+pathSuffix;
		MyPostTask postTask = new MyPostTask();
		postTask.setParams(params);		
		postTask.execute(urls);
	}
	
	/**
	 * Unlike the overload above, this leaves requestType unchanged, so handleMessage sees whatever
	 * type the previous request set.
	 */
	public void commAsyncPostParams(Context ctx, String url, Hashtable<String, String> params){		
		MyPostTask postTask = new MyPostTask();
		postTask.setParams(params);		
		postTask.execute(url);
	}
	
	public void commAsyncPostImgParams(final String urlString, final Map<String,Object> params,final byte[] image ,final String img){
		
    } 
	
	/**
	 * The retry count travels to the task as a string and is parsed back there.
	 */
	public void commAsyncLogGet(Context ctx, String url,int reTryCount){		
		MyLogGetTask getTask = new MyLogGetTask();		
		getTask.execute(url,reTryCount+"");
	}
	
	private class MyGetTask extends AsyncTask<String,Integer,String> {

		/**
		 * Runs on a background thread. Any exception, including a network failure, becomes
		 * "Error:" plus the exception's toString, so onPostExecute can tell it apart from a
		 * response body.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = commHTTPGetBlock(params[0],
						null);
			} catch (Exception e) {

				String error = e.toString();
				result = "Error:" + error;
			}
			return result;
		}

		/**
		 * Runs on the UI thread. A body of exactly "1" or "0" is wrapped as {"status":"1"} or
		 * {"status":"0"} so JSON-parsing subclasses can read it; any other body is passed on
		 * unchanged.
		 */
		@Override
		protected void onPostExecute(String result) {
			Bundle b = new Bundle();
			Message m = new Message();
			if (result != null && !result.startsWith("Error:")) {
				m.what = 1;
				if("1".equals(result)){
					b.putString("result", "{\"status\":\"1\"}");
				}
				else if("0".equals(result)){
					b.putString("result", "{\"status\":\"0\"}");
				}else{
					b.putString("result", result);
				}
				m.setData(b);
			} else {
				m.what = 0;
				// substring(6) strips the six-character "Error:" prefix, leaving the exception
				// text.
				if (result.startsWith("Error:"))
					b.putString("error", result.substring(6));
				else
					b.putString("error", "Unknown Error");
				m.setData(b);
			}
			// The message is handed to handleMessage directly rather than through a Handler queue,
			// so it runs immediately inside onPostExecute.
			handleMessage(m);
		}
	}
	
	private class MyLogGetTask extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			// Five attempts are made unless params[1] parses as an integer; a count of zero or
			// less skips the loop entirely.
			int retries = 5;
			
			try{
				retries = Integer.parseInt(params[1]);
			}catch(Exception ex){}
			
			
			for(int i=0;i<retries;i++){
				try{
					String u = params[0];
					URL url = new URL(u);
					URLConnection urlc = url.openConnection();
					// Each attempt waits up to 5 s to connect and 10 s between reads; any
					// exception moves straight to the next attempt, with no delay.
					urlc.setReadTimeout(10000);
					urlc.setConnectTimeout(5000);
					try (InputStream is = urlc.getInputStream()) {
					
						BufferedReader in = new BufferedReader(new InputStreamReader(is));
						StringBuffer buff = new StringBuffer();
						String strLine = null;
					
						// readLine drops line breaks, so a multi-line body comes back joined into
						// one line.
						while (( strLine = in.readLine() ) != null ) {
							buff.append(strLine);
						}

						return buff.toString();
					}

				}catch(Exception ex){
					continue;
				}
			}
			
			return params[0].substring(params[0].lastIndexOf("/"),params[0].length());
		}
		
	}
	
	private class MyPostTask extends AsyncTask<String,Integer,String>{
		
		/**
		 * Must be set through setParams before execute, because doInBackground reads it on the
		 * worker thread.
		 */
		private Hashtable<String, String> mParams;
		
		public void setParams(Hashtable<String, String> params){
			mParams = params;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String url = params[0];			
				result = commHTTPPostBlock(url, "", "", mParams);
			} catch (Exception e) {
				String error = e.toString();
				result = "Error:" + error;
			}
			return result;
		}

		/**
		 * Same message shape as the GET task, except that the body is passed on unchanged, with no
		 * rewriting of a bare "1" or "0".
		 */
		@Override
		protected void onPostExecute(String result) {
			Bundle b = new Bundle();
			Message m = new Message();
			if (result != null && !result.startsWith("Error:")) {
				m.what = 1;
				
				b.putString("result", result);
				m.setData(b);
			} else {
				m.what = 0;
				if (result.startsWith("Error:"))
					b.putString("error", result.substring(6));
				else
					b.putString("error", "Unknown Error");
				m.setData(b);
			}
			handleMessage(m);
		}
		
	}
}
