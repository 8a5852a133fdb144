/*
 * Runs a five-image walkthrough in which two stacked ImageViews swap roles, one sliding out while
 * the other slides in. currentimageindex is the shared position, and it is changed by three
 * routes: horizontal flings, the Next button and five direct-jump buttons. When Next is pressed on
 * the last image, the walkthrough either returns to the caller (when opened from the info screen)
 * or opens HomeScreen. onResume also starts a sync through the inherited helper.
 */
package com.zenvotra.flashcards;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.sync.SyncActivity;
import com.zenvotra.flashcards.utilities.OmnitureHelper;

public class Intro extends SyncActivity {
	ImageView slidingimage1;
	ImageView slidingimage2;
	/**
	 * 1-based number of the image on screen, so IMAGE_IDS[currentimageindex - 1] is the current
	 * image. Next and the swipes keep it within 1 to IMAGE_IDS.length.
	 */
	public int currentimageindex = 1;
	/**
	 * Picks which ImageView plays the outgoing role in AnimateandSlideShow.
	 */
	boolean bSlideA = false;
	ImageButton btNext;
	ImageButton wtBtn1, wtBtn2, wtBtn3, wtBtn4, wtBtn5;
	/**
	 * Tags equal the 1-based image number each button jumps to, so they can be compared directly
	 * with currentimageindex.
	 */
	private static final int TAG_WT_BTN1=1;
	private static final int TAG_WT_BTN2=2;
	private static final int TAG_WT_BTN3=3;
	private static final int TAG_WT_BTN4=4;
	private static final int TAG_WT_BTN5=5;

	
	private int[] IMAGE_IDS = {
		R.drawable.wt_1, R.drawable.wt_2, R.drawable.wt_3, R.drawable.wt_4, R.drawable.wt_5
	};
	/**
	 * True only when opened from the info screen's tutorial cell; it decides whether the last Next
	 * press simply finishes or opens HomeScreen.
	 */
	boolean bFromInfo = false;
	
	/**
	 * Pixel and pixel-per-second limits: a fling counts only if it moves more than 120
	 * horizontally, at more than 100 per second, and drifts no more than 250 vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    private GestureDetector gestureDetector = null;
    private View.OnTouchListener gestureListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Both branches return true, so the image views consume every touch and the detector
            // receives the whole gesture it needs to recognise a fling.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            return true;
        }
    };
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Ignore flings that stray too far vertically
                if (!(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)) {
                	Animation slide_out_right = AnimationUtils.loadAnimation(Intro.this, R.anim.slide_out_right);
                	Animation slide_in_left = AnimationUtils.loadAnimation(Intro.this, R.anim.slide_in_left);
                	Animation slide_out_left = AnimationUtils.loadAnimation(Intro.this, R.anim.slide_out);
                	Animation slide_in_right = AnimationUtils.loadAnimation(Intro.this, R.anim.slide_in);

                	// Right-to-left fling, for example from x=400 to x=250 (a 150 move) at 300 per
                	// second, which advances to the next image.
                	if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                		// At the last image a swipe does nothing; only the Next button leaves the
                		// walkthrough.
                		if (currentimageindex < IMAGE_IDS.length) {
                    		// With index 1, wt_1 slides out on image2 and wt_2 slides in on
                    		// image1, and the index then becomes 2.
                    		slidingimage2.setImageResource(IMAGE_IDS[currentimageindex - 1]);
                    		slidingimage1.setImageResource(IMAGE_IDS[currentimageindex]);
	                		
	                		slidingimage2.startAnimation(slide_out_left);
                    		slidingimage1.startAnimation(slide_in_right);
	                		
	                		currentimageindex++;
                		}
	                	
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                    	if (currentimageindex > 1) {
                    		// Going back from 3: the index becomes 2, image1 gets wt_2 and slides
                    		// in, and image2 gets wt_3 and slides out.
                    		currentimageindex--;
                    		slidingimage1.setImageResource(IMAGE_IDS[currentimageindex - 1]);
                    		slidingimage2.setImageResource(IMAGE_IDS[currentimageindex]);
                    		
                    		slidingimage2.startAnimation(slide_out_right);
                    		slidingimage1.startAnimation(slide_in_left);
                    	}
                	}
                }
            } catch (Exception e) {
                // nothing
            }
            return false;
        }

    }
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        setContentView(R.layout.intro);
        
        Intent i = getIntent();
        // Absent unless launched from InfoScreen, in which case bFromInfo keeps its false default.
        if (i.hasExtra(InfoScreen.FROM_INFO)) {
        	bFromInfo = i.getBooleanExtra(InfoScreen.FROM_INFO, false);
        }
        
        slidingimage1 = (ImageView)findViewById(R.id.wtImageView1);
        
        slidingimage2 = (ImageView)findViewById(R.id.wtImageView2);
        btNext = (ImageButton)findViewById(R.id.wtBtn);
        btNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnimateandSlideShow();
			}
		});
        
        wtBtn1 = (ImageButton)findViewById(R.id.wtBtn1);
        wtBtn2 = (ImageButton)findViewById(R.id.wtBtn2);
        wtBtn3 = (ImageButton)findViewById(R.id.wtBtn3);
        wtBtn4 = (ImageButton)findViewById(R.id.wtBtn4);
        wtBtn5 = (ImageButton)findViewById(R.id.wtBtn5);


        wtBtn1.setTag(TAG_WT_BTN1);
        wtBtn2.setTag(TAG_WT_BTN2);
        wtBtn3.setTag(TAG_WT_BTN3);
        wtBtn4.setTag(TAG_WT_BTN4);
        wtBtn5.setTag(TAG_WT_BTN5);
        
        wtBtn1.setOnClickListener(wtBtnListener);
        wtBtn2.setOnClickListener(wtBtnListener);
        wtBtn3.setOnClickListener(wtBtnListener);
        wtBtn4.setOnClickListener(wtBtnListener);
        wtBtn5.setOnClickListener(wtBtnListener);

        
        // Gesture detection
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        slidingimage1.setOnTouchListener(gestureListener);
        slidingimage2.setOnTouchListener(gestureListener);
  
    }
    
    View.OnClickListener wtBtnListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			int tag = (Integer) view.getTag();
			Animation slide_out_right = AnimationUtils.loadAnimation(Intro.this, R.anim.slide_out_right);
        	Animation slide_in_left = AnimationUtils.loadAnimation(Intro.this, R.anim.slide_in_left);
        	Animation slide_out_left = AnimationUtils.loadAnimation(Intro.this, R.anim.slide_out);
        	Animation slide_in_right = AnimationUtils.loadAnimation(Intro.this, R.anim.slide_in);
			
        	// Jumping forward sets the index to one before the target and then slides to the
        	// target. From 1 to tag 4, wt_3 slides out, wt_4 slides in, and the index ends at 4.
        	if (tag > currentimageindex) {
        		currentimageindex = tag - 1;
        		
        		slidingimage2.setImageResource(IMAGE_IDS[currentimageindex - 1]);
        		slidingimage1.setImageResource(IMAGE_IDS[currentimageindex]);
        		slidingimage2.startAnimation(slide_out_left);
        		slidingimage1.startAnimation(slide_in_right);
        		
        		currentimageindex++;
        	} else if (tag < currentimageindex) {
        		currentimageindex = tag;
        		
        		slidingimage1.setImageResource(IMAGE_IDS[currentimageindex - 1]);
        		slidingimage2.setImageResource(IMAGE_IDS[currentimageindex]);
        		slidingimage2.startAnimation(slide_out_right);
        		slidingimage1.startAnimation(slide_in_left);
        	}
        	
		}

	};
    /**
     * Empty callback, so no sync result is acted on here.
     */
    public void didReceiveData() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		OmnitureHelper.startActivity(this);
		
		// A sync starts every time the walkthrough becomes visible, using the helper inherited
		// from SyncActivity.
		helper.startSync(false);
	}
	
	@Override
    protected void onPause() {
    	OmnitureHelper.stopActivity(this);
    	super.onPause();
    }
	

		
    /**
     * Next button handler. From index 4 it shows wt_5 and sets the index to 5; pressing again at 5
     * (equal to IMAGE_IDS.length) takes the else branch and leaves the walkthrough.
     */
    private void AnimateandSlideShow() {
    	if (currentimageindex < IMAGE_IDS.length) {
    		Animation slide_out = AnimationUtils.loadAnimation(this, R.anim.slide_out);
    		Animation slide_in = AnimationUtils.loadAnimation(this, R.anim.slide_in);
    		
    		if (bSlideA) {
	    		slidingimage1.setImageResource(IMAGE_IDS[currentimageindex - 1]);
	    		slidingimage2.setImageResource(IMAGE_IDS[currentimageindex]);
	    		slidingimage1.startAnimation(slide_out);
	    		slidingimage2.startAnimation(slide_in);
    		} else {
	    		slidingimage2.setImageResource(IMAGE_IDS[currentimageindex - 1]);
	    		slidingimage1.setImageResource(IMAGE_IDS[currentimageindex]);
	    		
	    		slidingimage2.startAnimation(slide_out);
	    		slidingimage1.startAnimation(slide_in);
    		}


    		currentimageindex++;
    	} else {
    		// From the info screen, finishing returns to it; otherwise HomeScreen is started
    		// before this activity finishes.
    		if (bFromInfo) {
    			finish();
    		} else {
    			Intent i = new Intent(this, HomeScreen.class);
            	startActivity(i);
            	finish();
    		}
        	overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    	}
	}
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Applies the same slide transition as forward navigation after the default back action.
    	overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }
    
    @Override
	protected void onStop() {
    	BugSenseHandler.closeSession(this);
		super.onStop();
	}

}
