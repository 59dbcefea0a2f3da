/*
 * Shows a quiz on the lock screen: an English word with its transcription, and two candidate
 * translations, each beside a draggable image on its own side of the screen. A touch on either
 * image reaches onTouch first, which records the grabbed view and sets touchFlag. The root view's
 * listener then moves that image and its word, and on release it checks which side was armed and
 * whether that word equals rightAns. setWordsUI fills the views from the word table in
 * WordsSingletonObject. userAnswered and refreshWords update that table, the statistics and the
 * database.
 */
package com.talvenix.englishlock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.talvenix.englishlock.elClasses.LockScreenHelpers.LockService;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.VibrateService;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.WordsSingletonObject;
import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elDatabase.elStatistic;
import com.talvenix.englishlock.elClasses.elDatabase.elWords;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class elMainLockActivity extends Activity  implements View.OnTouchListener{
	private ImageView img1;
	private ImageView img2;
	private TextView twTime;
	private TextView twDate;
	private TextView questTW;
	private TextView transcriptionTW;

	
	/**
	 * Answer views: tw1 sits with img1 on the left and tw2 with img2 on the right. setWordsUI
	 * picks at random which one holds the right answer.
	 */
	ShimmerTextView tw1;
	ShimmerTextView tw2;
	Shimmer shimmer1;
	Shimmer shimmer2;
	
	/**
	 * Starting sizes are read in onCreate. onPostExecute lowers them one step at a time until the
	 * text fits, and the lowered values carry over to the next word shown.
	 */
	int tw1FontSize;
	int tw2FontSize;
	/**
	 * Layout widths of the answer and question views, which text is fitted against with a 25 px
	 * margin.
	 */
	int twWordWidth;
	int twQuestFontSize;
	int twQuestWidth;
	
	/**
	 * Positions of the answer views, captured in onTouch when a drag starts and used on release to
	 * animate the words back from where they were dragged.
	 */
	float tw1X;
	float tw2X;
	
	/**
	 * Obtained on the first ACTION_DOWN and reused after that, but cleared on each later one so
	 * the velocity reflects only the current gesture.
	 */
	private VelocityTracker vTracker = null;	
	/**
	 * The image grabbed in onTouch. ACTION_MOVE compares its id to choose which image to move, so
	 * it must be set before any move arrives.
	 */
	private View selected_item = null;
	/**
	 * The finger's x inside the grabbed image minus img1's x, captured in onTouch.
	 */
	int touchX = 0;
	int lastVx = 0;
	/**
	 * Horizontal speed in pixels per second above which a drag arms its side however far it has
	 * gone.
	 */
	final int UNLOCK_VELOCITY = 1200;
	int lastPosition;
	/**
	 * Stays 0 until a drag first reaches the word, then 1, so followStartX is captured only once
	 * per gesture. Both are reset on ACTION_UP.
	 */
	int wordFollowCount = 0;
	int followStartX = 0;
	
	private float imgPosX;
	
	/**
	 * Armed during ACTION_MOVE when the image passes the screen centre or is flicked fast.
	 * ACTION_UP treats an armed side as the chosen answer and then disarms both.
	 */
	private boolean leftSlider = false;
	private boolean rightSlider = false;
	/**
	 * Set by onTouch on an image and cleared on ACTION_UP. The root listener ignores every event
	 * while it is false, so touches that did not start on an image drag nothing.
	 */
	private boolean touchFlag = false;
	
	/**
	 * Five density-independent pixels converted to device pixels, restored as the outer padding of
	 * the words when they snap back.
	 */
	int padding_5dp;
	
	String questWord;
	String rightAns;
	String unCorrectAns;
	String transcription;
	
	String rightID;
	String incorrectID;
	
	/**
	 * Set when a correct answer starts its finish animation or an image is pushed past its resting
	 * side. While it is set, ACTION_UP skips the snap-back. onTouch clears it.
	 */
	boolean isFinish = false;
	/**
	 * Cleared after the first wrong pick on this screen. Later answers then record no statistic
	 * and set the correct count to zero.
	 */
	boolean isFirstAnswer = true;
	
	/**
	 * Writable database opened in onCreate and used by skipWord, userAnswered and refreshWords.
	 */
	public SQLiteDatabase sqLiteDatabase;
	/**
	 * Created only when onCreate starts the lock service, so onDestroy unregisters it only in that
	 * case.
	 */
	PhoneStateListener phoneStateListener;
	
	@Override
	protected void onDestroy() {
		// Releases the call state listener that onCreate registered with the service start.
		if(phoneStateListener != null){
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}
    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this window appear above the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locker_activity);
		// Starts LockService only when the splash screen's flag says it is not running. Any
		// exception here is swallowed and the activity carries on.
		if(elSplashScreenActivity.serviceStatus){
			System.out.println("Сервис работает");
		}else{
			try{
				System.out.println("Сервис отключен. Запускаем...");
				Intent serviceIntent = new Intent(this, LockService.class);
				startService(serviceIntent);
				phoneStateListener = new PhoneStateListener();
		        TelephonyManager telephonyManager =((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		        WordsSingletonObject.getInstance().saveServiceIntent(serviceIntent);
			}catch (Exception e) {}
		}
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String strTime = df.format(new Date());
		System.out.println(strTime);
		SimpleDateFormat df2 = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
		String strData = df2.format(new Date());
		System.out.println(strData);
		
		tw1 = (ShimmerTextView)findViewById(R.id.word1);
		tw2 = (ShimmerTextView)findViewById(R.id.word2);
		tw1.setReflectionColor( Color.parseColor( "#c0c0c0" ) );
		tw2.setReflectionColor( Color.parseColor( "#c0c0c0" ) );
		
		shimmer1 = new Shimmer();
		shimmer2 = new Shimmer();
		shimmer2.setDuration( 1500 ).setDirection( Shimmer.ANIMATION_DIRECTION_LTR );
		shimmer1.setDuration( 1500 ).setDirection( Shimmer.ANIMATION_DIRECTION_RTL );

	    questTW = (TextView)findViewById(R.id.translateTW);
	    transcriptionTW = (TextView)findViewById(R.id.transcription);
	    // Widths and sizes are read before any text is set, so the fitting loops in onPostExecute
	    // start from the layout's values.
	    twWordWidth = tw1.getLayoutParams().width;
	    twQuestWidth = questTW.getLayoutParams().width;
	    
	    tw1FontSize = (int)tw1.getTextSize();
	    tw2FontSize = (int)tw2.getTextSize();
	    twQuestFontSize = (int)questTW.getTextSize();
	    
		twDate = (TextView)findViewById(R.id.twDate);
		
		img1 = (ImageView)findViewById(R.id.image1);
		img2 = (ImageView)findViewById(R.id.image2);
		final RelativeLayout layout = (RelativeLayout)findViewById(R.id.lockerback);
		twDate.setText(strData);
		Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.RobotoThin));
		TextClock tw_time = (TextClock)findViewById(R.id.textClock);
		tw_time.setTypeface(font);
		Typeface font2 = Typeface.createFromAsset(getAssets(), getString(R.string.RobotoLight));
		twDate.setTypeface(font2);

		img1.setOnTouchListener(this);
		img2.setOnTouchListener(this);
		
		final Intent vibrateIntent = new Intent(getApplicationContext(), VibrateService.class);
		// Words are loaded only if the check passes. Otherwise checkLearnComplete has already put
		// its own message in the answer views.
		if(checkLearnComplete()){
			Log.i("info", "Вызываю setWordsUI..");
			new setWordsUI().execute();
		}
	
		final float scale = getResources().getDisplayMetrics().density;
		// Rounded to the nearest pixel: at density 3.0, 5*3+0.5 = 15.5 becomes 15.
		padding_5dp = (int) (5 * scale + 0.5f);
		final View root = findViewById(android.R.id.content).getRootView();
		sqLiteDatabase = (new elDatabase(getApplicationContext())).getWritableDB();
		// Handles the gesture once onTouch has set touchFlag, and returns false for every event.
		root.setOnTouchListener(new View.OnTouchListener() {		
			public boolean onTouch(View view, MotionEvent event) {
				
				if(touchFlag == true){
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: 
					System.out.println("Width_tw1 " + tw1.getPaint().measureText(String.valueOf(unCorrectAns)) + " "+ unCorrectAns);			
					System.out.println("Width_tw2 " + tw2.getPaint().measureText(String.valueOf(rightAns)) + " "+ rightAns);
					if(vTracker == null){
						vTracker = VelocityTracker.obtain();
					}else{
						// Сбрасываем, если уже были
						vTracker.clear();
					}
					vTracker.addMovement(event);
					break;
				case MotionEvent.ACTION_MOVE: 
					// New left x of the grabbed image, keeping the grip point. For example,
					// grabbed 40 px in with img1 at 0 gives touchX 40, and a finger at 300 gives
					// imgPosX 260.
					imgPosX = event.getX() + touchX * (-1);
					vTracker.addMovement(event);
					// A 1000 ms unit gives pixels per second, the same scale as UNLOCK_VELOCITY.
					// Only the magnitude is kept, so a flick in either direction counts.
					vTracker.computeCurrentVelocity(1000);
					lastVx = Math.round(Math.abs(vTracker.getXVelocity()));
					boolean fastUnlock = false;
					if(lastVx>UNLOCK_VELOCITY){
						fastUnlock = true;
					}
					int side = img1.getLayoutParams().width;
					int side2 = img2.getLayoutParams().width;
					// The left word starts following once the image's right edge overlaps it, that
					// is, comes within a third of the image width of the word's right edge. After
					// that it moves by the drag distance measured from followStartX.
					if((img1.getX() + side) < (tw1.getMeasuredWidth() + (side / 3))){
						if(wordFollowCount<1){
							followStartX = (int) img1.getX();
							wordFollowCount++;
						}
						// With followStartX 0 and imgPosX -120, the word is placed at -120, moving
						// in step with the image.
						int wordX = (int)(imgPosX - followStartX);
						tw1.setX(wordX);
						lastPosition = (int)imgPosX; 
					}else if(img2.getX() > (root.getWidth() - tw2.getMeasuredWidth()) - (side2/3)){
						if(wordFollowCount<1){
							followStartX = (int) img2.getX();
							wordFollowCount++;
						}
						// Keeps the right word's right edge tied to the image. With a 1080 px
						// root, followStartX = 900, a 300 px word and imgPosX = 950, the word is
						// placed at 950+180-300 = 830.
						int wordX = (int)(imgPosX + (root.getWidth() - followStartX) - tw2.getMeasuredWidth());
						tw2.setX(wordX);
						lastPosition = (int)imgPosX; 
					}
			        // img1 is moved only while imgPosX is negative, left of its rest x of 0. Its
			        // side is armed while its right edge is left of the screen centre or the flick
			        // is fast, and disarmed otherwise, so drifting back before release cancels the
			        // pick.
			        if (selected_item.getId() == img1.getId()) {
			            if(imgPosX < 0) {
			            	selected_item.setX(imgPosX);
			            	if(img1.getX() + side < root.getWidth()/2 || fastUnlock == true){
			            	leftSlider = true;
			            	}else{
			            		leftSlider = false;
			            	}
			            }else if(imgPosX > 10){
			            	isFinish = true;
			            	Animation animImg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.locker_img_left_slide);
			            	img1.startAnimation(animImg);
			            	tw1.startAnimation(animImg);
			            }
			        } else if(selected_item.getId() == img2.getId()) {
			        	// Mirrors the left case: img2 follows only while it is right of its rest x
			        	// (root width minus its own width), and it arms past the centre or on a
			        	// fast flick.
			        	if(imgPosX > (root.getWidth() - img2.getWidth())){
			        		selected_item.setX(imgPosX);
			        		if(img2.getX() > root.getWidth()/2 ||  fastUnlock == true){
			        		rightSlider = true;
			        		}else{
			        		rightSlider = false;
			        		}
			        	}else if(imgPosX < root.getWidth() - img2.getWidth() - 10){
			        		isFinish = true;
			        		Animation animImg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.locker_img_right_slide);
			        		img2.startAnimation(animImg);
			        		tw2.startAnimation(animImg);
			        	}
			        }
					break;
				// On release, an armed side counts as the answer. The two checks are independent
				// of each other.
				case MotionEvent.ACTION_UP: 
					if(leftSlider){
						// A correct pick animates its image and word away and finishes the
						// activity when the animation ends. userAnswered runs right away, not
						// after the animation.
						if(tw1.getText().equals(rightAns)){
			        			isFinish = true;
			        			System.out.println("Правильно");
			        			
			        			Animation animImg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.locker_img_left_finish);
			        			animImg.setAnimationListener(new Animation.AnimationListener(){
								@Override
								public void onAnimationStart(Animation animation) {									
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									img1.setX(-700);
									tw1.setX(-700);
									finish();
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								
								}
			        			});
			        			img1.startAnimation(animImg);
			        			tw1.startAnimation(animImg);
			        			
			        		userAnswered(true);	
	        				
	        			}else{
	        				// The first miss is recorded while isFirstAnswer is still true, and
	        				// only then is the flag cleared. Vibration starts only if the shared
	        				// setting enables it.
	        				System.out.println("Произошла вибрация");
	        				userAnswered(false);
	        				isFirstAnswer = false;
	        				if(WordsSingletonObject.getInstance().getVibrationEnable()){
	        					startService(vibrateIntent);
	        				}	        				
	        			} 
					}
					// Same handling for the right side, whose finish animation ends by parking the
					// views at the root's right edge.
					if(rightSlider){
			        	   if(tw2.getText().equals(rightAns)){
		        			isFinish = true;
		        			System.out.println("Правильно");
		        			Animation animImg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.locker_img_right_finish);
		        			animImg.setAnimationListener(new Animation.AnimationListener(){
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									img2.setX(root.getWidth());
									tw2.setX(root.getWidth());
									finish();
									
								}
								@Override
								public void onAnimationRepeat(Animation animation) {	
								}
		        			});
		        			img2.startAnimation(animImg);
		        			tw2.startAnimation(animImg);
							
							userAnswered(true);
	        			}else{
	        				System.out.println("Неправильно");
	        				System.out.println("Произошла вибрация");
	        				userAnswered(false);
	        				isFirstAnswer = false;
	        				if(WordsSingletonObject.getInstance().getVibrationEnable()){
	        					startService(vibrateIntent);
	        				}	        				
	        			} 
					}
					// Snap-back: each view is set straight to its rest position, and a 400 ms
					// TranslateAnimation from its old offset to zero makes it appear to slide
					// there. For example, an img1 released at -200 animates from -200 to 0 while
					// its x is already 0.
					if(!isFinish){
						float img2RestX = root.getWidth() - img2.getWidth();
						
						TranslateAnimation anim1 = new TranslateAnimation(img1.getX(), 0, 0, 0);
						TranslateAnimation anim2 = new TranslateAnimation(img2.getX() - img2RestX, 0 ,0 ,0);		
						
						// Word offsets are measured from tw1X and tw2X, the positions captured in
						// onTouch.
						TranslateAnimation anim3 = new TranslateAnimation(tw1.getX() - tw1X, 0 ,0 ,0);
						TranslateAnimation anim4 = new TranslateAnimation(tw2.getX() - tw2X, 0 ,0 ,0);
						
						anim1.setDuration(400);
						anim2.setDuration(400);
						anim3.setDuration(400);
						anim4.setDuration(400);
						
						img1.startAnimation(anim1);
						img2.startAnimation(anim2);
						tw1.startAnimation(anim3);
						tw2.startAnimation(anim4);
						img1.setX(0);
						img2.setX(root.getWidth()- img2.getWidth());
						tw1.setX(0);
						tw1.setPadding(padding_5dp, 0, 0, 0);
						
						tw2.setX(root.getWidth()- tw2.getWidth());
						tw2.setPadding(0, 0, padding_5dp, 0);
					}
					
					// Clears per-gesture state so the next drag recaptures followStartX and must
					// again cross the release thresholds.
					followStartX=0;
					wordFollowCount=0;
					rightSlider = false;
					leftSlider = false;
					touchFlag = false;
					
					break;
				default:
					break;
				 }
				}
				return false;
			}
		});
	}
	
	/**
	 * Marks the current word with learn status false, advances the shared index, reloads a batch
	 * when upLastWordNumber returns false, and fills the views again. rightID must hold the
	 * numeric id that setWordsUI stored.
	 */
	public void skipWord(){
		int watchedID = Integer.parseInt(rightID);
		elWords wordsManipulator = new elWords(sqLiteDatabase);
		wordsManipulator.setWordLearnStatus(watchedID, false);
		if(WordsSingletonObject.getInstance().upLastWordNumber() == false){
			Log.i("locker", "Вызываю refreshwords()");
			refreshWords();
		}
		new setWordsUI().execute();
	}
	
	/**
	 * Fails only when the word table is loaded and is null or has fewer than three rows. It then
	 * shows the completion dialog and puts a congratulation in the answer views. Three rows is the
	 * smallest table for which setWordsUI's distractor draw, from 0 to length-2, can always land
	 * on an index other than the current one. If the table is not loaded yet, the check passes.
	 */
	private boolean checkLearnComplete(){
		boolean wordsHasLoad = WordsSingletonObject.getInstance().isWordsHasLoad();
		boolean checkPass = true;
		if(wordsHasLoad && (WordsSingletonObject.getInstance().getWords() == null || WordsSingletonObject.getInstance().getWords().length < 3)){
				checkPass = false;
				Dialog dialog1 = new Dialog(this);
				dialog1.setContentView(R.layout.learn_complete);
				dialog1.setTitle("Изучение набора слов");
				dialog1.show();
				tw1.setText("Поздравляем");
				tw1.setTextSize(20);
				tw2.setText("Вас");
				
		}else{
				Log.i("check", "проверки прошли успешно");
		}
		return checkPass;
	}
	/**
	 * A first-try correct answer adds one to the current row's correct count and a first-try wrong
	 * one sets it to zero. Both log a statistic event with the right id and the distractor id. Any
	 * answer after a miss just sets zero. For example, a stored "2" becomes "3" on a first-try hit
	 * and "0" otherwise. Only a correct answer advances to the next word.
	 */
	private void userAnswered(boolean answer){
		if(checkLearnComplete()){
			int lastNum = WordsSingletonObject.getInstance().getLastWordNumber();
			int correctCount = Integer.parseInt(WordsSingletonObject.getInstance().getWords()[lastNum][elWords.learnWordItems.CORRECT_COUNT]);
			Integer.parseInt(WordsSingletonObject.getInstance().getWords()[lastNum][elWords.learnWordItems.LEARN_LEVEL]);
			elStatistic statistic = new elStatistic(sqLiteDatabase);
			Log.i("locker", "Word: "+ WordsSingletonObject.getInstance().getWords()[lastNum][elWords.learnWordItems.EN_WORD] + "correctCount: " + correctCount);
			if(isFirstAnswer){
				if(answer){
					statistic.addEvent(Integer.parseInt(rightID), Integer.parseInt(incorrectID), elStatistic.answerType.CORRECT);
					correctCount++;
					
					Log.i("locker", "Вы ответили правильно");
				}else{
					statistic.addEvent(Integer.parseInt(rightID), Integer.parseInt(incorrectID), elStatistic.answerType.INCORRECT);
					correctCount = 0;
					Log.i("locker", "Вы ответили неправильно");
				}
			}else{
				correctCount = 0;
			}
			// Written back as text, the form in which the table holds every column.
			WordsSingletonObject.getInstance().getWords()[lastNum][elWords.learnWordItems.CORRECT_COUNT] = "" + correctCount;
			Log.i("locker", "Word: "+ WordsSingletonObject.getInstance().getWords()[lastNum][elWords.learnWordItems.EN_WORD] + "correctCount: " + correctCount);
			if(answer){
				// When upLastWordNumber returns false, the current batch is saved and replaced.
				if(WordsSingletonObject.getInstance().upLastWordNumber() == false){
					Log.i("locker", "Вызываю refreshwords()");
					refreshWords();
				}
			}
		}
	}
	
	/**
	 * Writes the whole shared table back through storeAnswers. Only if that reports success does
	 * it load 10 words of the category saved under learn_cat, defaulting to 1. If storing fails,
	 * the old table stays.
	 */
	private void refreshWords(){
		elWords wordsManipulator = new elWords(sqLiteDatabase);
		elPreferences elPF = new elPreferences(getApplicationContext());
		Log.i("locker", "Вызываю storeAnswers()");
		if (wordsManipulator.storeAnswers(WordsSingletonObject.getInstance().getWords())) {
			// Сохранили показатели
			int catID = elPF.getInt("learn_cat", 1);
			WordsSingletonObject.getInstance().setWords(wordsManipulator.getWords(catID, 10));
		}
	}
	
	/**
	 * Runs on touch down on either image, before the root listener sees the gesture. It records
	 * where the words stand, sets touchFlag, clears isFinish and remembers the grabbed view.
	 * Returning false leaves the event unconsumed, so the root listener gets it.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onTouch(View v, MotionEvent event) {	
		tw1X = tw1.getX();
		tw2X = tw2.getX();
		touchFlag = true;
		isFinish = false;
		selected_item = v;
        	touchX = (int) (event.getX() - img1.getX());
            return false;
	}
	
	/**
	 * Upper-cases only the first character: "apple" gives "Apple", and null or empty gives an
	 * empty string.
	 */
	public String firstUpperCase(String word){
	    if(word == null || word.isEmpty()) return ""; 
	    return word.substring(0, 1).toUpperCase() + word.substring(1);
	}

	/**
	 * Picks the question word and a distractor in the background and lays them out on the UI
	 * thread. It reads the current index from the singleton, so it must run after any advance.
	 */
	private class setWordsUI extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			// The returned value, 0 to 99, decides the sides: an even value puts the right answer
			// on the left.
			Random rnd = new Random(System.currentTimeMillis());
			int rndInt = rnd.nextInt(100);
			Log.i("setWordsUI", "Starting..");
			try{
					String[][] word = WordsSingletonObject.getInstance().getWords();
					int lastNum = WordsSingletonObject.getInstance().getLastWordNumber();
					int arrayLength = WordsSingletonObject.getInstance().getWords().length;
					
					// The distractor index is drawn from 0 to length-2 and redrawn until it
					// differs from the question's index. With 5 rows and lastNum 1, a draw of 1 is
					// retried and a draw of 3 is kept.
					int uncor = rnd.nextInt(WordsSingletonObject.getInstance().getWords().length - 1);
					while(uncor == lastNum){
						uncor = rnd.nextInt(WordsSingletonObject.getInstance().getWords().length - 1);
					}
					
					
					
					// These fields are filled here and read in onPostExecute and on release.
					rightID = word[lastNum][elWords.learnWordItems.WORD_ID];													

					questWord = word[lastNum][elWords.learnWordItems.EN_WORD];
					transcription = word[lastNum][elWords.learnWordItems.TRANSCRIPTION];
					rightAns = word[lastNum][elWords.learnWordItems.RU_WORD];
					unCorrectAns = word[uncor][elWords.learnWordItems.RU_WORD];
					
					incorrectID = word[uncor][elWords.learnWordItems.WORD_ID];
					
					Log.i("info", "lastum = " + lastNum + "; uncor = " + uncor + "; arrayLength" + arrayLength);
					Log.i("info", "word1 = " + word[lastNum][elWords.learnWordItems.WORD_ID] + "; word2 = " + word[uncor][elWords.learnWordItems.RU_WORD]);
			}catch(Exception e){
				System.out.println("Приложение завершилось неудачно!=)");
				finish();
			}
			return rndInt;
			
		}
		
		@Override
		protected void onPostExecute(Integer randInt) {
			 super.onPostExecute(randInt);
			 questWord = firstUpperCase(questWord);
			 questTW.setText(questWord);
			 transcriptionTW.setText("[" +transcription + "]");
			 try{
				 // Shrinks the question one size step at a time until its measured width fits 25
				 // px inside the view's width.
				 while(questTW.getPaint().measureText(questWord) > twQuestWidth - 25 ){
					 twQuestFontSize = twQuestFontSize -1;
					 questTW.setTextSize(twQuestFontSize);
				 }
				 if(randInt%2 == 0){
					 tw1.setText(rightAns);
					 tw2.setText(unCorrectAns);
					 
					 // Each size step goes to both answer views, so they stay the same size. The
					 // second loop can only shrink them further.
					 while(tw1.getPaint().measureText(rightAns) > twWordWidth-25 ){
						tw1FontSize = tw1FontSize - 1;
						tw1.setTextSize(tw1FontSize);
						tw2.setTextSize(tw1FontSize);
					 }
					 while(tw2.getPaint().measureText(unCorrectAns) > twWordWidth-25){
						tw2FontSize = tw2FontSize - 1;
						tw1.setTextSize(tw2FontSize);
						tw2.setTextSize(tw2FontSize);
					 }
				 }else{
					 tw2.setText(rightAns);
					 tw1.setText(unCorrectAns);
					 
					 while(tw1.getPaint().measureText(unCorrectAns) > twWordWidth-25){
						tw1FontSize = tw1FontSize - 1;
						tw1.setTextSize(tw1FontSize);
						tw2.setTextSize(tw1FontSize);
					 }
					 while(tw2.getPaint().measureText(rightAns) > twWordWidth - 25){
						tw2FontSize = tw2FontSize - 1;
						tw2.setTextSize(tw2FontSize);
						tw1.setTextSize(tw2FontSize);
					 }
				 }
			 
			}catch (Exception e) {
				finish();
			}
			
		}
		
	}
}
