/*
 * Shows a full-screen web page in a WebView and sends most of the links it follows to other apps.
 * onCreate checks for a network, styles the action bar, sets up the WebView and loads the start
 * page. The WebViewClient opens audio, video, market and web links through ACTION_VIEW intents,
 * and loads only other addresses inside the WebView. Page script can call Android.urllink;
 * ShareBridge posts the work through the shared handler to open a share chooser. The back key
 * walks the WebView history before leaving.
 */
package com.evvelio.synthdumptrialver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class EvvelioApp extends AppCompatActivity {
	
	private WebView webView;
	/**
	 * Created on the main thread along with the activity, so runnables posted here from the
	 * JavaScript bridge run on the main thread.
	 */
	private final Handler handler = new Handler(); 
	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
   			 WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
	    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
	    // A null active network means no connection, so a toast is shown and finish() is called.
	    // The Wi-Fi and mobile branches do nothing, so any connected network continues the same
	    // way.
	    if (networkInfo != null) {
	        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	            //wifi
            
	        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
	           //3g
	        }            
	    }else{        
            Toast.makeText(this, "The network is not connected!!", Toast.LENGTH_SHORT).show();
	        finish();    
	    }
        setContentView(R.layout.synthkoreaapp);
        setTitle("Launched Tonebase APP");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  

        Resources res = getResources();           
        // The bitmap is wrapped with the resources so the action bar background is scaled for the
        // screen density.
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.actionbar_bg);             
        BitmapDrawable bd = new BitmapDrawable(res, bitmap);  
    
        getSupportActionBar().setBackgroundDrawable(bd);
        
        webView = findViewById(R.id.webView);
        webView.getSettings().setLoadWithOverviewMode(true); 
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);        		
        // Page script sees ShareBridge as the global object Android, and can call only its
        // @JavascriptInterface methods.
        webView.addJavascriptInterface(new ShareBridge(), "Android"); 
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false); 
        webView.getSettings().setTextZoom(100);               
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);      
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());                   
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setBuiltInZoomControls(true); // sets whether the WebView should use its built-in zoom mechanisms
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        
        // Replaces the plain client set above, and decides where tapped links open.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                Intent intent=null;
                
                String url = request.getUrl().toString();
                if(url.endsWith(".mp3"))
                {              	            
                   intent = new Intent(Intent.ACTION_VIEW); 
                   Uri uri = Uri.parse(url);
                   intent.setDataAndType(uri,"audio/*" );
                                		     
                } else
                  if(url.endsWith(".mp4")||url.endsWith(".3gp")){
                       intent = new Intent(Intent.ACTION_VIEW);
                       Uri uri = Uri.parse(url); 
                       intent.setDataAndType(uri, "video/*");  
                   }
                		else if (url.contains( "market://")) {
                   		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                   		
                   }else if (url.contains( "http://")) {
                               intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                   }
                   else if (url.contains( "https://")){
                               intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                   } else{
                   		view.loadUrl(url);
                   		return true;
                   }
        	          
        	    // Only branches that built an intent reach here. The BROWSABLE category, with the
        	    // component and selector cleared, lets only activities that accept browsable links
        	    // receive it.
        	    intent.addCategory(Intent.CATEGORY_BROWSABLE);
        	    intent.setComponent(null);
        	    intent.setSelector(null);
        	    webView.getContext().startActivity(intent, null);
               // True keeps the WebView from loading the address itself, since another app now
               // handles it.
               return true;
            }
    	});  
        
        webView.loadUrl("https://tonebaseapp.example/m/tonebaseappeng.asp");
        
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history while there is any, and only on the first page falls
        // to the default key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private class ShareBridge {	
    	public ShareBridge(){		
		}    

    	@JavascriptInterface
	    public void urllink(final String subjectText, final String bodyText) {    				
		    	handler.post(new Runnable() {     	    		
		    	 public void run() {
                   	 Intent sendIntent = new Intent();
        		     sendIntent.setAction(Intent.ACTION_SEND);       		   
        		     sendIntent.setType("text/plain"); 		 
       
        		     sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
        		     sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
        		     Intent chooser = Intent.createChooser(sendIntent, "App sharing");
        		     startActivity(chooser);	
        		 }       
			 });    
	    }	
    }
      
}
