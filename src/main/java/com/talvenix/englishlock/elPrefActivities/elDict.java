/*
 * Shows a two-tab dictionary screen: one tab lists word packs already in the local database, the
 * other lists packs offered by the server. setPacks reads the installed packs into the static
 * downloaded_cats list. Opening the shop tab sends a category request, and its response fills
 * catArray with packs not yet installed. Installing a shop pack fetches its words, then
 * addWordsTask writes them in the background and removes the pack from the shop list. Choosing a
 * pack to learn stores its ID under learn_cat and restarts the lock-screen service, while one
 * progress dialog field covers each server request and import.
 */
package com.talvenix.englishlock.elPrefActivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.talvenix.englishlock.R;
import com.talvenix.englishlock.elClasses.DictionarySettings.elDictionaryAdapter;
import com.talvenix.englishlock.elClasses.DictionarySettings.elItemsForAdapter;
import com.talvenix.englishlock.elClasses.DictionarySettings.elItemsForLoads;
import com.talvenix.englishlock.elClasses.DictionarySettings.elLoadsAdapter;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.LockService;
import com.talvenix.englishlock.elClasses.LockScreenHelpers.WordsSingletonObject;
import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elDatabase.elNotifies;
import com.talvenix.englishlock.elClasses.elDatabase.elWords;
import com.talvenix.englishlock.elClasses.elNetwork.elHTTP;
import com.talvenix.englishlock.elClasses.elPreferences.elPreferences;
import com.talvenix.englishlock.elShopInfoAct;
import com.talvenix.englishlock.info_act;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class elDict extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * Shop grid: shows the packs held in catArray, and its item clicks go to this activity's
	 * onItemClick.
	 */
	public GridView gvMain1;
	/**
	 * Installed grid: shows downloaded_cats, and its clicks either open pack info or ask to switch
	 * the pack being learned.
	 */
	public GridView gvMain2;
	public elDictionaryAdapter adapter;
	public elLoadsAdapter downloads_adapter;
	/**
	 * Static and only appended to by setPacks, so callers clear it first; gvMain2's adapters are
	 * built over this same list.
	 */
	public static ArrayList<elItemsForLoads> downloaded_cats;

	/**
	 * Shared database helper, reassigned to a new elWords on a writable database before each use
	 * and closed afterwards, so it must not be assumed open.
	 */
	public static elWords Words;

	/**
	 * Static list of shop packs not installed locally; it is cleared before each category request
	 * and loses one entry when a pack's words are saved.
	 */
	public static ArrayList<elItemsForAdapter> catArray;
	/**
	 * Titles of packs known to be installed, filled from the category response and after each
	 * successful import; kept index-aligned with catsID.
	 */
	ArrayList<String> catsArray;
	ArrayList<Integer> catsID;
	ArrayAdapter<String> catsAdapter;
	/**
	 * One builder reused for every learn-pack confirmation; its buttons are replaced on each click
	 * so the listener captures the current position.
	 */
	AlertDialog.Builder ad;
	public TextView learnTitle;
	public TextView learnPackName;
	elPreferences elPF;
	/**
	 * ID of the pack being learned, read from learn_cat with default 1; setPacks uses it to flag
	 * one installed pack.
	 */
	public int learnPackID;

	public TabHost.TabSpec spec;
	/**
	 * Rows from getInstalledPacks, each a string array indexed by elWords.packItems constants.
	 */
	String[][] packs;

	/**
	 * Progress dialog shared by the category load, the word load and the word import; whichever
	 * step ends the flow dismisses it.
	 */
	private ProgressDialog dialog;

	/**
	 * Labels of the confirmation dialog's positive and negative buttons.
	 */
	String button1String =  "Да";
	String button2String =  "Нет";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictionary_activity);

		// The confirmation builder is prepared once here; its buttons are attached later, per
		// click.
		ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.change_learn_pack_confirm_title);  // заголовок
		ad.setMessage(R.string.change_learn_pack_confirm); // сообщение

		learnTitle = (TextView)findViewById(R.id.learnTitle);
		learnPackName = (TextView)findViewById(R.id.learnPackname);

		TabHost tabs=(TabHost)findViewById(android.R.id.tabhost);
		tabs.setup();

		spec = tabs.newTabSpec("tag1");
		spec.setContent(R.id.tab1);
		spec.setIndicator(getString(R.string.installed_packs));
		tabs.addTab(spec);

		spec = tabs.newTabSpec("tag2");
		spec.setContent(R.id.tab2);
		spec.setIndicator(getString(R.string.packs_shop));
		tabs.addTab(spec);

		// Every tab title is dimmed first, then the current one is set to opaque white; the tab
		// listener repeats this on each change.
		for(int i=0;i<tabs.getTabWidget().getChildCount();i++)
		{
			TextView tv=(TextView)tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
			tv.setTextColor(Color.parseColor("#8affffff"));
		}

		TextView tv=(TextView)tabs.getCurrentTabView().findViewById(android.R.id.title);
		tv.setTextColor(Color.parseColor("#ffffff"));

		elPF = new elPreferences(getApplicationContext());
		// Must be read before setPacks runs below, since setPacks compares each installed pack
		// with it.
		learnPackID = elPF.getInt("learn_cat",1);

		tabs.setCurrentTab(0);

		// The listener runs only on later tab changes, after catArray and downloaded_cats have
		// been created below.
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tag) {
				if(tag=="tag1"){
					// downloaded_cats is emptied and refilled in place from the database before
					// both grids are redrawn.
					downloaded_cats.clear();
					setPacks();
					for(int i=0; i<catArray.size(); i++){
						if(catArray.get(i).install){
							System.out.println("Установлено" + String.valueOf(catArray.get(i)));
						}
					}
					downloads_adapter.notifyDataSetChanged();
					gvMain2.invalidateViews();
					gvMain1.invalidateViews();

					for(int i=0;i<tabs.getTabWidget().getChildCount();i++)
					{
						TextView tv=(TextView)tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
						tv.setTextColor(Color.parseColor("#8affffff"));
					}

					TextView tv=(TextView)tabs.getCurrentTabView().findViewById(android.R.id.title);
					tv.setTextColor(Color.parseColor("#ffffff"));

				}
				if(tag=="tag2") {

					for(int i=0;i<tabs.getTabWidget().getChildCount();i++)
					{
						TextView tv=(TextView)tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
						tv.setTextColor(Color.parseColor("#8affffff"));
					}

					TextView tv=(TextView)tabs.getCurrentTabView().findViewById(android.R.id.title);
					tv.setTextColor(Color.parseColor("#ffffff"));

					// The dialog stays up until catsLoaderTask dismisses it on success or error;
					// catArray is cleared first so a reload does not duplicate entries.
					dialog = ProgressDialog.show(elDict.this, "",
							getString(R.string.server_load_process), true);
					catArray.clear();
					new catsLoaderTask().post();

				}
			}
		});


		catArray = new ArrayList<elItemsForAdapter>();
		downloaded_cats = new ArrayList<elItemsForLoads>();

		elPF = new elPreferences(getApplicationContext());

		setPacks();

		gvMain1 = (GridView) findViewById(R.id.gvMain1);
		gvMain1.setOnItemClickListener(this);

		gvMain2 = (GridView) findViewById(R.id.gvMain2);
		gvMain2.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				System.out.println("Позиция категории: " + position);
				System.out.println(downloaded_cats.get(position).ID);
				// The action depends on the view id of the clicked item view, so the item layout
				// decides whether a tap opens info or asks to switch packs.
				switch (v.getId()) {
					case R.id.study_layout:
						System.out.println(downloaded_cats.get(position).ID + " = PackID");
						// info_act gets its pack through static fields, which must be set before
						// startActivity.
						info_act.packID = downloaded_cats.get(position).ID;
						info_act.title = downloaded_cats.get(position).title;
						Intent i = new Intent(getApplicationContext(), info_act.class);
						startActivity(i);
						break;
					case R.id.school:

						ad.setPositiveButton(button1String, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {

								//Выбран новый пак!
								elPF.setInt("learn_cat", downloaded_cats.get(position).ID);
								elPF.save();
								learnPackID = downloaded_cats.get(position).ID;
								// Only one pack may carry the learn flag: all flags are cleared
								// and then the chosen one is set, so switching from pack 3 to pack
								// 7 clears 3 and marks 7.
								for(int i=0; i<downloaded_cats.size(); i++){
									if(downloaded_cats.get(i).learn){
										downloaded_cats.get(i).learn=false;
									}
								}
								downloaded_cats.get(position).learn=true;
								// A new adapter is set so the grid rebuilds every item with the
								// changed learn flags.
								downloads_adapter = new elLoadsAdapter(elDict.this, R.layout.downloaded_cats_act, downloaded_cats);
								gvMain2.setAdapter(downloads_adapter);
								learnPackName.setText(downloaded_cats.get(position).title);
								// The lock-screen service is stopped and started again only after
								// the new choice has been saved.
								restartService();
							}

						});

						ad.setNegativeButton(button2String, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {

							}
						});

						ad.setCancelable(true);
						ad.setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
							}
						});

						ad.show();

						break;

					default:
						break;
				}
			}
		});


		// downloads_adapter was created by setPacks above, so setPacks must run before this line.
		gvMain2.setAdapter(downloads_adapter);
		catsArray = new ArrayList<>();
		catsID = new ArrayList<>();

		prepareActionBar();
		Words.closeDB();
	}

	public void prepareActionBar(){
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO);
			actionBar.setTitle(R.string.dict);
			actionBar.setElevation(0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// The toolbar up arrow closes the activity just as back does.
			case android.R.id.home: finish();        // Нажата кнопка back
			result = true;
			break;
			default: result = super.onOptionsItemSelected(item); // Иначе обработка по умолчанию
		}
		return result;
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	/**
	 * After each category load the shop grid is forced to a single column.
	 */
	private void adjustGridView() {
		gvMain1.setNumColumns(1);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
		switch (v.getId()) {
			// Install button: the row's ID, name and word count are sent, the count in the
			// packDesc slot as a string; position is kept so the row can be removed after import.
			case R.id.setup1:
				dialog = ProgressDialog.show(this, "",
						getString(R.string.pack_load_process), true);
				new wordsLoaderTask().post(catArray.get(position).id, catArray.get(position).name, catArray.get(position).wordsCount + "", position);

				break;
			case R.id.name:
				// Pack details open only on Lollipop or later; on older versions this tap does
				// nothing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// elShopInfoAct reads its pack through static fields set just before it
					// starts.
					elShopInfoAct.packID = catArray.get(position).id;
					elShopInfoAct.wordsCount = catArray.get(position).wordsCount;
					elShopInfoAct.packName = catArray.get(position).name;

					Intent intent = new Intent(getApplicationContext(), elShopInfoAct.class);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Writes a downloaded pack's words to the database off the main thread; prepareAndExec stores
	 * the arguments and then calls execute, so each instance runs once.
	 */
	private class addWordsTask extends AsyncTask<Void, Void, Boolean> {

		private int packID;
		private String packName;
		private JSONArray wordArray;
		/**
		 * Index of the pack in catArray at click time, used to remove that row on success.
		 */
		private int pos;

		public void prepareAndExec(int packID, String packName, JSONArray wordArray, int pos){
			this.packID = packID;
			this.packName = packName;
			this.wordArray = wordArray;
			this.pos = pos;
			execute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
				/*
                    Код в фоновом потоке для записи слов
                */
			Words.closeDB();
			Words=null;
			// A new writable connection replaces the shared helper, so the import uses its own
			// open database.
			Words = new elWords(new elDatabase(getApplicationContext()).getWritableDB());
			boolean addST = false;
			try{
				// Each row is read by position as globalID, enw, ruw and trans at indices 0 to 3,
				// and addWord receives trans before ruw.
				for(int i = 0; i<wordArray.length(); i++){
					int globalID = wordArray.getJSONArray(i).getInt(0);
					String enw = wordArray.getJSONArray(i).getString(1);
					String ruw = wordArray.getJSONArray(i).getString(2);
					String trans = wordArray.getJSONArray(i).getString(3);
					// addST becomes true if any addWord call succeeds; with three rows where only
					// the last returns true, the pack is still registered.
					if(Words.addWord(globalID, packID, enw, trans, ruw)) addST = true;
				}
				if(addST)Words.addNewPack(packID, packName);
			} catch (JSONException e) {
				e.printStackTrace();
				addST = false;
			} finally {
				// The connection is closed whether the loop ends normally or by exception.
				Words.closeDB();
			}

			return addST;
		}

		@Override
		protected void onPostExecute(Boolean r) {
			/*
				Уведомление об успехе и обновление списка.
			 */
			Log.i("onpost", "вызвали");
			Words.closeDB();
			dialog.dismiss();
			// On success, the pack's name and ID move to catsArray and catsID, the row at pos
			// leaves catArray, and a new adapter redraws the shop grid.
			if(r) {
				catsArray.add(catArray.get(pos).name);
				catsID.add(catArray.get(pos).id);
				catArray.remove(pos);

				adapter = new elDictionaryAdapter(elDict.this, R.layout.shop_activity, catArray);
				gvMain1.setAdapter(adapter);
				Toast.makeText(getApplicationContext(), "Набор " + packName + " загружен, Вы можете приступить к его изучению переходя на вкладку Загруженные.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), "Ошибка, не удалось загрузить набор слов", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Stops the service intent saved earlier, starts LockService, registers a plain
	 * PhoneStateListener for call-state events and saves the new intent for the next restart; any
	 * exception shows a toast instead.
	 */
	private void restartService(){
		try{
			stopService(WordsSingletonObject.getInstance().getServiceIntent());
			Intent i = new Intent(this, LockService.class);
			startService(i);
			PhoneStateListener phoneStateListener = new PhoneStateListener();
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			WordsSingletonObject.getInstance().saveServiceIntent(i);
		} catch(Exception e){
			Toast toast = Toast.makeText(getApplicationContext(), "Ошибка 140: не могу запустить сервис блокировки", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Requests one pack's words from the server and passes a good response to addWordsTask, which
	 * then keeps the progress dialog until it finishes.
	 */
	private class wordsLoaderTask extends elHTTP {

		private int packID;
		private String catTitle;
		private String packDesc;
		private int pos = 0;

		public void post(int pars, String catTitle, String packDesc, int pos) {
			this.packID = pars;
			this.catTitle = catTitle;
			this.packDesc = packDesc;
			this.pos = pos;
			// Without a connection nothing is sent; the toast is shown and the progress dialog closes.
			if(checkConnection(getApplicationContext())){
				// For pack ID 12 the query is act=get_words&cat=12.
				String q = "act=get_words" + "&cat=" + pars;
				Log.i(LOG_TAG, "Запрос: "+q);
				super.post(q);
			} else {
				doInSomeError();
			}

		}

		@Override
		protected void onPostExecute(String jsonStr) {
			Log.i(LOG_TAG, "Обработка данных с сервера..");
			JSONArray wordsArray;
			try {
				JSONObject dataJsonObj = new JSONObject(jsonStr);
				Log.i(LOG_TAG, "Получение JSONobject из: "+jsonStr);
				// A status other than ok, a missing key or unparsable text all end in
				// doInSomeError.
				if (dataJsonObj.getString("status").equals("ok")) {
					Log.i(LOG_TAG, "Получение массива слов..");
					wordsArray = dataJsonObj.getJSONArray("words");
					new addWordsTask().prepareAndExec(packID, catTitle, wordsArray, pos);
				} else {
					doInSomeError();
				}

			} catch (JSONException e) {
				Log.i(LOG_TAG, "Произошла какая-то ошибка");
				e.printStackTrace();
				doInSomeError();
			}
		}

		/**
		 * Shows the check-connection toast and closes the progress dialog so the screen is not
		 * left blocked.
		 */
		protected void doInSomeError(){
			Toast toast = Toast.makeText(getApplicationContext(), R.string.check_connection, Toast.LENGTH_LONG);
			toast.show();
			dialog.dismiss();
		}
	}

	/**
	 * Fetches the pack catalogue and notices from the server, and splits the packs between the
	 * installed lists and the shop grid.
	 */
	private class catsLoaderTask extends elHTTP {

		public void post() {
			if(checkConnection(getApplicationContext())){
				super.post("act=get_categories");
			} else {
				doInSomeError();
			}

		}

		@Override
		protected void onPostExecute(String jsonStr) {
			JSONArray catsJSONArray;
			try {
				JSONObject dataJsonObj = new JSONObject(jsonStr);
				if (dataJsonObj.getString("status").equals("ok")) {
					catsJSONArray = dataJsonObj.getJSONArray("categories");
					Words = new elWords(new elDatabase(getApplicationContext()).getWritableDB());
					elPreferences elPF = new elPreferences(getApplicationContext());
					boolean showSecPack = elPF.getBool("show_s_p", false);

					for (int i = 0; i < catsJSONArray.length(); i++) {

						// Each category row is read by position: ID, title, desc, price, status,
						// loadsCount and wordsCount at indices 0 to 6.
						JSONArray pack = catsJSONArray.getJSONArray(i);

						int globalID = pack.getInt(0);
						String title = pack.getString(1);
						String desc = pack.getString(2);
						int price = pack.getInt(3);
						int status = pack.getInt(4);
						int loadsCount = pack.getInt(5);
						int wordsCount = pack.getInt(6);

						// Packs already in the database go only to catsArray and catsID; the rest
						// become shop rows, so their installed flag is always false here.
						if (Words.packExists(globalID)) {
							catsArray.add(title);
							catsID.add(globalID);
						} else {
							// Pack 38 is listed only when the show_s_p preference is true; every
							// other pack that is not installed is listed unconditionally.
							if (globalID == 38) {
								if (showSecPack) {
									catArray.add(new elItemsForAdapter(title, loadsCount, price, wordsCount, globalID, Words.packExists(globalID)));
								}
							} else {
								catArray.add(new elItemsForAdapter(title, loadsCount, price, wordsCount, globalID, Words.packExists(globalID)));
							}
						}
					}
					// The dialog is dismissed before notices are handled, so the grid is shown
					// even if notice parsing fails later.
					dialog.dismiss();

					adapter = new elDictionaryAdapter(elDict.this, R.layout.shop_activity, catArray);
					gvMain1.setAdapter(adapter);
					adjustGridView();

					// The catalogue helper is closed before a separate connection is opened for
					// notices.
					Words.closeDB();
					elNotifies elNotify = new elNotifies(new elDatabase(getApplicationContext()).getWritableDB());
					JSONArray notifiesJSONArray = dataJsonObj.getJSONArray("notifies");
					// Each notice row holds notifyID, flashTitle, Title and Text at indices 0 to 3
					// and is passed straight to showNotify.
					for (int i = 0; i < notifiesJSONArray.length(); i++) {
						JSONArray notify = notifiesJSONArray.getJSONArray(i);
						int notifyID = notify.getInt(0);
						String flashTitle = notify.getString(1);
						String Title = notify.getString(2);
						String Text = notify.getString(3);
						elNotify.showNotify(getApplicationContext(), notifyID, flashTitle, Title, Text);
					}

				}else{
					doInSomeError();
				}

			} catch (JSONException e) {
				// Any JSONException, including a missing notifies key after the grid is filled,
				// shows the connection toast and dismisses the dialog again.
				e.printStackTrace();
				doInSomeError();
			} finally {
				Log.i(LOG_TAG, "Запрос завершен");
			}

		}

		protected void doInSomeError(){
			Toast toast = Toast.makeText(getApplicationContext(), R.string.check_connection, Toast.LENGTH_LONG);
			toast.show();
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Appends every installed pack to downloaded_cats, flags the one matching learnPackID and
	 * shows its title, then builds a fresh downloads_adapter over that list; callers clear
	 * downloaded_cats first to avoid duplicates.
	 */
	private void setPacks(){
		Words = new elWords(new elDatabase(getApplicationContext()).getWritableDB());
		packs = Words.getInstalledPacks();
		boolean learn = false;
		for (int i = 0; i < packs.length; i++) {
			// IDs are stored as strings and parsed: with learnPackID 3 and rows "1" and "3", only
			// the second gets learn true, and a non-numeric ID throws NumberFormatException.
			if(learnPackID==Integer.parseInt(packs[i][elWords.packItems.ID])){
				learn=true;
				learnPackName.setText(packs[i][elWords.packItems.TITLE]);
			}
			downloaded_cats.add(new elItemsForLoads(packs[i][elWords.packItems.TITLE], packs[i][elWords.packItems.DESCRIPTION], Integer.parseInt(packs[i][elWords.packItems.ID]), learn));
			// Reset so the flag applies only to the matching row.
			learn = false;
		}
		downloads_adapter = new elLoadsAdapter(this, R.layout.downloaded_cats_act, downloaded_cats);
		Words.closeDB();
	}
}
