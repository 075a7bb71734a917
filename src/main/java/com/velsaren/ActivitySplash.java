/*
 * Shows a launch splash screen once per process and then hands over to ActivityNotesMain. Other
 * code calls the static showSplashImage and finishSplash, which wait up to about three seconds for
 * the static instance to be set. showSplashImage shows a random image from the splash subfolder of
 * ClientSettings.databaseFolder, or from the bundled "splash" assets if that fails. finishSplash,
 * or a second onCreate in the same process, clears instance, finishes the splash and starts the
 * main activity.
 */
package com.velsaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrevia.R;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import unnamed.HelpDisplay;

public class ActivitySplash extends Activity {
	
	
	
	
	        
        ImageView splashImage;
        RelativeLayout splashLayout;
        
        /**
         * Static, so once the splash has been shown, any later creation in the same process skips
         * straight to the main activity.
         */
        private static boolean splashShown = false;
        
        /**
         * Set only after the splash views exist and cleared on dismiss or destroy; the static
         * helpers wait for it to be non-null.
         */
        public static ActivitySplash instance;
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
              // Cleared at the start so the waiting helpers cannot reach this activity before its
              // views are found.
              instance = null;  
                
              super.onCreate(savedInstanceState);
              
              // Set in both branches, including the one that skips the splash.
              HelpDisplay.appContext = this;                                     
              
              if (splashShown) dismissSplash();
              else {                  
                  splashShown = true;
                  
                  
                      // Window features are requested before setContentView, because the platform
                      // rejects requests made after content is added.
                      requestWindowFeature(Window.FEATURE_NO_TITLE);
                      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
                      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
                      
                  
                  setContentView(R.layout.activity_splash);
                  setProgressBarIndeterminateVisibility(true);

                  splashLayout = (RelativeLayout) findViewById(R.id.activity_splash_layout);
                  splashImage = (ImageView) findViewById(R.id.activity_splash_image);
                  
                  instance = this;
              }
        }

        public static final void showSplashImage() {
        	int count = 0;
    		// Waits at most 30 × 100 ms = 3 s, blocking the calling thread. An interrupt is
    		// swallowed and still counts as one try.
    		while ((instance == null) &&  count < 30) {
    			try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
    			++count; 
    		}
    		if (instance != null) {
    			// The activity is captured in a local variable so the Runnable keeps using it even
    			// if instance is cleared before the UI thread runs it.
    			final ActivitySplash ins = instance; 
    			ins.runOnUiThread(new Runnable() {
    				@Override
    				public final void run() {
    					boolean imgSet = false;    					    					
                      
    					try {
                              // The folder is created if it is missing. One of its files is then
                              // picked with a time-seeded Random; with 4 files, nextInt gives an
                              // index from 0 to 3.
                              File dir = new File(String.format("%s/splash", ClientSettings.instance.databaseFolder));
                              if (!dir.exists())
                                      dir.mkdirs();
                                                	
                              File[] files = dir.listFiles();                                      
                              if (files.length > 0) {   
                                      
                                      Calendar calendar = Calendar.getInstance();                                         

                                      Random random = new Random(calendar.getTimeInMillis());
                                      int num = random.nextInt(files.length);
                                      File file = files[num];
                                      
                                      Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
                                      ins.splashImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                      ins.splashImage.setImageBitmap(bmp);
                                      ins.splashLayout.requestLayout();
                                      ins.splashLayout.invalidate();
                                      imgSet = bmp != null;
                              }
            		  } catch (Exception ex) {
                      }
            		
            		// Falls back to the assets whenever no image was set: an empty folder, a file that
            		// does not decode, or any exception while listing or decoding.
            		if (!imgSet)
            			try {                                               
                                
                                String[] files = ins.getAssets().list("splash");
                                
                                Calendar calendar = Calendar.getInstance();                                         
                                Random random = new Random(calendar.getTimeInMillis());
                                InputStream stream = ins.getAssets().open(String.format("splash/%s", files[random.nextInt(files.length)]));
                                Bitmap bmp = BitmapFactory.decodeStream(stream);
                                stream.close();
                                ins.splashImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                ins.splashImage.setImageBitmap(bmp);
                                ins.splashLayout.requestLayout();
                                ins.splashLayout.invalidate();
                        } catch (Exception ex) {
                        }
          			  
    				}
    			});
    		}
        }
        
        public static void finishSplash() {
        	int count = 0;
    		while ((instance == null) &&  count < 30) {
    			try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
    			++count; 
    		}
    		
    		// If instance never appears within the wait, nothing is dismissed. The dismissal runs on
    		// the UI thread, which owns the splash views.
    		final ActivitySplash ins = instance;
    		if (ins != null) ins.runOnUiThread(new Runnable() {
    			@Override
    			public final void run() {
    				ins.dismissSplash();
    			}
    		});
        }
        
        
        private final void dismissSplash() {
        	// Cleared first so the static helpers stop acting on this activity.
        	instance = null;        	
        	if (splashImage != null) {
        		// The bitmap is released and the image view is taken out of its parent before the
        		// activity finishes.
        		splashImage.setImageBitmap(null);
        		((ViewGroup)splashImage.getParent()).removeView(splashImage);
        		splashImage = null;
        	}
            finish();
            startActivity(new Intent(ActivitySplash.this, ActivityNotesMain.class));            
        }
        
        @Override
        protected void onDestroy() {
            instance = null;
            super.onDestroy();
        }                                
	
}
