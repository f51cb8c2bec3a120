/*
 * Shows the patch market page in a portrait WebView and saves sysex patch files from it. The
 * WebViewClient handles taps: sysex links ask before calling downloadFile, zip links and addresses
 * off the market site go to other apps, and market pages load in place. Page script reaches
 * MarketBridge as Android for payments, videos, sharing, restarting and downloads, each posted to
 * the main thread through handler. downloadFile picks a free name in currentDir, which onStart
 * reads from the launching intent. It then shows the shared progressDialog and starts a
 * PatchDownloader thread that writes the file, advances the dialog and offers to open
 * MainActivity.
 */
package com.evvelio.synthdumptrialver;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EvvelioMarket extends AppCompatActivity {	
	
	/**
	 * Shared by two methods: downloadFile creates and shows it, and the PatchDownloader thread
	 * sets its maximum, advances it and dismisses it.
	 */
	ProgressDialog progressDialog;	
	private WebView webView;
	private final Handler handler = new Handler(); 
	/**
	 * Starts true, so seturl downloads straight away. When false, seturl shows an ad prompt
	 * instead.
	 */
	private boolean adWatched = true;
	/**
	 * Folder that downloads are saved into. onStart sets it from the launching intent and
	 * downloadFile reads it.
	 */
	public String currentDir;
	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        
        
        getWindow().setFlags(
       			 WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle(R.string.market_title);
        
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
	    // With no active network a toast is shown and finish() is called. A Wi-Fi or mobile
	    // connection continues the same way.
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
	    
	    setRequestedOrientation
        (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.synthkoreamarket);            
        
        webView = findViewById(R.id.webView); 
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setBuiltInZoomControls(true); // sets whether the WebView should use its built-in zoom mechanisms
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true); 
        webView.getSettings().setJavaScriptEnabled(true);        
        // Page script reaches MarketBridge as the global Android object.
        webView.addJavascriptInterface(new MarketBridge(), "Android"); 
        webView.setVerticalScrollBarEnabled(true); // to scroll vertically Y
        webView.setHorizontalScrollBarEnabled(true); // to scroll horizontally X
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {});        
        
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setSupportMultipleWindows(true);
               
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        
        // Replaces the empty client set above. Every branch returns true, so the WebView never
        // follows a tapped link on its own, and market pages are loaded again through
        // view.loadUrl.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {                   
               String url = request.getUrl().toString();                   
               
               // Ask before downloading a sysex file
               if(url.endsWith("syx") || url.endsWith("SYX")){                    	
            	// The test is on the last three letters, with no dot, and only all-lower or
            	// all-upper case: bank.syx and BANK.SYX ask to download, but Bank.Syx falls
            	// through to the later checks. Yes passes the full link to downloadFile, and No
            	// only closes the dialog.
            	Builder adb = new Builder(EvvelioMarket.this);                   			
            	adb.setTitle(R.string.market_downloadst);                   			
            	adb.setMessage(R.string.market_downloadsm);                   			
                adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
               	{                       				
               		public void onClick(DialogInterface dialog, int whichButton)               			
               		{     
               			downloadFile(url);                    			
           			}                   
            	});                    
               	adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()                		
               	{    
                    	public void onClick(DialogInterface dialog, int which) {                				      
                    	} 
                })
               	.show(); 
               } else
                 if(url.endsWith("zip") || url.endsWith("ZIP")){                    	
            	    // Zip archives go to another app through a browsable VIEW intent, so this
            	    // activity does not save them into currentDir.
            	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
           		    intent.addCategory(Intent.CATEGORY_BROWSABLE);
           		    intent.setComponent(null);
           		    intent.setSelector(null);
           		    webView.getContext().startActivity(intent, null);
                   
                 } else if(!url.startsWith("https://tonebaseapp.example/")){
                    // Pages off the market's own secure site open in the browser, away from the page bridge.
                    startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                 } else{	                   		
                   	// Only addresses that begin with the market site's https prefix stay in the
                   	// WebView, where the bridge is reachable.
                   	view.loadUrl(url);
                   	return true;
               }                   
               return true;              
            }
           	});
        webView.loadUrl("https://tonebaseapp.example/m/patchdown.asp");
	}
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first, and then falls to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private class MarketBridge {
	   	public MarketBridge(){		
		} 
   		
	   	@JavascriptInterface
	    public void payurl(final String url) {
		    	handler.post(new Runnable() {     	    		
		    	 @Override
			   	  public void run() {			    				 
			   		 Intent intent = new Intent(Intent.ACTION_VIEW, 
			   				Uri.parse(url)); 
			   		 webView.getContext().startActivity(intent);					 
		    	}       
		    });       
	    }	   	
	   	
	   	@JavascriptInterface
       	public void youtubeid(final String videoId) {    				
		    	handler.post(new Runnable() {     	    		
		    	 public void run() {
		    		 Intent intent = new Intent(EvvelioMarket.this, YouTubeplayer.class);		    				     	    
   		             intent.putExtra("youtubeid", videoId);		    		 
   		             startActivity(intent);	
			   	}       
			});       
	   	}
	   	
	   	@JavascriptInterface
	   	public void urllink(final String fileName) {    				
		    	handler.post(new Runnable() {     	    		
		    	 public void run() {
		    		 
		    		final String appName = "Korg T3 patch share";
                  	String downLoadPageUrl = "http://tonebase.example/m/sysexrink/korg/T3/shareeng.asp?filename=" + fileName;
                  	 Intent sendIntent = new Intent();
       		         sendIntent.setAction(Intent.ACTION_SEND);       		   
       		         sendIntent.setType("text/plain"); 		 
       		         final String SET_EXTRA_SUBJECT = "Tonebase patch share";
       		         sendIntent.putExtra(Intent.EXTRA_SUBJECT, SET_EXTRA_SUBJECT);
       		         sendIntent.putExtra(Intent.EXTRA_TEXT, downLoadPageUrl);
       		         Intent chooser = Intent.createChooser(sendIntent, appName);
       		         startActivity(chooser);
			   	}       
			});       
	   	}
	   	
	   	@JavascriptInterface
	   	public void paycancel() {    				
		    	handler.post(new Runnable() {     	    		
		    	 public void run() {
		    		 EvvelioMarket.this.finish();
		    		 Intent intent = new Intent(EvvelioMarket.this, EvvelioMarket.class);	   
	                 startActivity(intent);
			   }       
			});       
	   	}
	   	
	    @JavascriptInterface
	    public void seturl(final String url) {
		    	handler.post(new Runnable() {     	    		
		    	 public void run() {	
		    		if(url == null)
		   			{
		   				Toast.makeText(EvvelioMarket.this, "The file is missing or is an error file.", Toast.LENGTH_SHORT).show();
		   				webView.reload();
		   			}else{	        		 		   				   				 		
		   			   if(adWatched)
		   				    downloadFile(url);	
		   			   else{
		   				    Builder adb = new Builder(EvvelioMarket.this);				
			   			    adb.setTitle("Download Alert").setMessage("To download the patch source, you must watch the ad.\nWould you like to see ads?")				
			   			    .setPositiveButton("YES", new DialogInterface.OnClickListener() {        
			   			    public void onClick(DialogInterface dialog, int which) { 		    			
			   		    		}	
			   		    		})	
			   		     .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			   		       public void onClick(DialogInterface dialog, int which) {						         
			   						// do nothing
			   			   }
			   			   }).show();		
		   		    }
		   		}	   
		    	 }
		    });      
	   	}
    }
	
    /**
     * Runs on its own thread. It streams url into path while driving progressDialog, then on the
     * main thread either reports the failure or asks whether to open MainActivity. downloadFile
     * must create and show progressDialog before this thread starts.
     */
    public class PatchDownloader implements Runnable {
        
        String url;    // File url to download
        String path;    // Saving path of file
        
        public PatchDownloader(String url, String path) {
            this.url = url;
            this.path = path;
        }
        
        public void run() {
         
            try {                 
                    URL u = new URL(url);
                    HttpURLConnection urlconnection = (HttpURLConnection) u.openConnection();
                    // Connecting gives up after 3000 ms, and the failure goes to the IOException
                    // branch below.
                    urlconnection.setConnectTimeout(3000);                      
                       
                    // Set Maximum of Progress
                    int len = urlconnection.getContentLength();
                    
                    // Buffer to read file;
                    byte buf[] = new byte[1024]; 
                    int size = 0;
                    
                    // Input / Output
                    InputStream is = urlconnection.getInputStream();
                    // Creates or overwrites the file at path. downloadFile has normally picked a
                    // name not yet in use.
                    FileOutputStream os = new FileOutputStream(path);
                    
                    // The maximum is the server's byte count, so the bar and the bytes label fill
                    // as chunks arrive. getContentLength gives -1 when the length is unknown.
                    progressDialog.setMax(len);
                    
                    // Read file / Write file
                    while (((size = is.read(buf)) > -1)) {
                        try {
                            // Pauses 50 ms per chunk of at most 1024 bytes, so a 100 KB file takes
                            // at least about 5 seconds (100 chunks × 50 ms).
                            Thread.sleep(50);
                        } catch(InterruptedException e) {
                        }                     
                        os.write(buf, 0, size);
                        // The running total lives in the dialog, so getProgress below is the sum
                        // of all sizes written so far.
                        progressDialog.incrementProgressBy(size);
                    
                        //If progress is complete, close files and streams
                        if (progressDialog.getProgress() == len) {
                        
                            // When the total reaches the content length, the loop stops without
                            // waiting for the end of the stream.
                            is.close();
                            os.close();
                            urlconnection.disconnect();  
                            progressDialog.dismiss();
                            break;
                        }
                    }
                    // With no content length (-1) the stream's end ends the loop instead.
                    is.close();
                    os.close();
                    urlconnection.disconnect();
                    
            } catch (IOException ex) {
                // Any I/O failure lands here, including a malformed url, since
                // MalformedURLException is an IOException.
                Log.e("LOG4 error", ex.toString());
                // A failed download says so, instead of the download-complete dialog.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(EvvelioMarket.this, "The file is missing or is an error file.", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            
            // Dismiss progress dialog 
            runOnUiThread(new Runnable() {
         
                public void run() {
                    progressDialog.dismiss();
                    
                    // Shown only after a finished download. Back and outside taps can't cancel it.
                    // No just closes it, and Yes opens MainActivity, reusing it if it is already
                    // on top because of FLAG_ACTIVITY_SINGLE_TOP.
                    Builder adb = new Builder(EvvelioMarket.this);
		    		adb.setTitle(R.string.market_downloadcom);
		    		adb.setMessage(R.string.market_downloadcom2);
		    		adb.setNegativeButton(R.string.no,null);
		    		adb.setCancelable(false);			
		    		adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				Intent nextScreen = new Intent(EvvelioMarket.this, MainActivity.class);					    			
		    				nextScreen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);					    						    			
		    				startActivity(nextScreen);					    					
		    			};
		    		})
					.show();  
                }
            });
            
        }
    }
    
    /**
     * Must run on the main thread, since it builds and shows the dialog. Both callers, the sysex
     * prompt and seturl's posted runnable, run there.
     */
    public void downloadFile(String fileurl) {
       
        if(fileurl.equals(null)){        	
            Toast.makeText(this, "The file is missing or is an error file", Toast.LENGTH_SHORT).show();           
            return;           
        }
        
        int slashAt = fileurl.lastIndexOf("/");
        String fileName = fileurl.substring(slashAt+1);
        String filePath = currentDir + "/" + fileName;

        if(new File(filePath).exists()) {
            String fileNameExt; 
            
            // When that file exists, the name is split at its last dot: bank.syx becomes bank plus
            // .syx. A name with no dot gets an empty extension.
            int dotLoc = fileName.lastIndexOf("."); 
              
            if ( dotLoc != -1 ) { 
        	  fileNameExt = fileName.substring(dotLoc); 
        	  fileName = fileName.substring(0,dotLoc); 
              } else {
        	  fileNameExt = "";
              }
            // Append "(n)" before the extension until the name is free
            int x = 0; 
            // The first pass always runs, because the original path exists, so the tries are
            // bank(1).syx, bank(2).syx and so on. After x reaches 9999 the last candidate is used
            // even if it exists.
            while( new File(filePath).exists() && x < 9999) {
            	x++; 
            	filePath = currentDir + "/" + fileName + "(" + x + ")" + fileNameExt; 
            }          
          
        }
        
        // Each call replaces the field with a new dialog. The horizontal style shows bytes as
        // current/max, and since it can't be cancelled, only PatchDownloader closes it.
        progressDialog = new ProgressDialog(EvvelioMarket.this);
        progressDialog.setProgressNumberFormat("%1d/%2d bytes");
        progressDialog.setMessage("Downloading Patch files...");
        progressDialog.setTitle("Saving download file");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The worker fetches the original url and saves to the free path.
        PatchDownloader pd = new PatchDownloader(fileurl, filePath);                     
        Thread thread = new Thread(pd);
        thread.start();

    }
    
    @Override
    public void onStart() {              
        super.onStart();         
        //Get the current shown directory name
        Intent intent = getIntent();    
        currentDir = intent.getStringExtra("CURRENT_SHOWN_DIR_FRAG_K");        
    }   
}
