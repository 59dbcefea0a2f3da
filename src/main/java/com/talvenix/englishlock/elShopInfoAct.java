/*
 * Shows details of one downloadable word pack. On create it sends a get_pack_info request for the
 * static packID and renders the returned description, plus a sample word list, into infoMore. The
 * static packID, packName and wordsCount are only read here: packID drives the request, packName
 * titles the action bar and wordsCount feeds the remaining-words line. A second elHTTP subclass
 * requests a pack's words with get_words and hands the JSON array to addWordsTask. That task
 * writes each word, and the pack record if at least one word was added, to the local database in
 * doInBackground, then reports the outcome with a toast.
 */
package com.talvenix.englishlock;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.talvenix.englishlock.elClasses.elDatabase.elDatabase;
import com.talvenix.englishlock.elClasses.elDatabase.elWords;
import com.talvenix.englishlock.elClasses.elNetwork.elHTTP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class elShopInfoAct extends AppCompatActivity {
    private TextView infoMore;
    /**
     * These are static, so they hold whatever was last assigned to them; if packID was never set,
     * it is 0.
     */
    public static int packID, wordsCount;
    public static String packName;
    /**
     * Assigned in addWordsTask.doInBackground and used again in that task's onPostExecute.
     */
    private elWords Words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_el_shop_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        infoMore = (TextView) findViewById(R.id.infoMore);

        // infoMore is looked up before the request starts because onPostExecute writes the result
        // into it.
        new loadPackInfo().post(packID);

        setupActionBar();
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(packName);
        }
        assert actionBar != null;
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                        | ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //запрос на сервер на получение информации об отдельном наборе слов
    private class loadPackInfo extends elHTTP {
        /**
         * Without a connection, no request is made and the connection toast is shown at once.
         */
        public void post(int packID) {
            if(checkConnection(getApplicationContext())) {
                // Builds a form-style body; for example, packID 7 gives
                // act=get_pack_info&pack_id=7.
                String q = "act=get_pack_info&pack_id="+packID;
                Log.i(LOG_TAG, "Запрос: " + q);
                super.post(q);
            } else {
                doInSomeError();
            }
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // If status is not ok, nothing is shown. Malformed JSON or a missing key throws
            // JSONException, which shows the connection toast instead.
            try {
                JSONObject dataJsonObj = new JSONObject(jsonStr);
                if(dataJsonObj.getString("status").equals("ok")) {
                    String desc = dataJsonObj.getString("desc");
                    // Each entry of words must be an array with at least three strings; only
                    // column 0 goes into the displayed text.
                    String[][] words = new String[dataJsonObj.getJSONArray("words").length()][3];
                    for(int i = 0; i < words.length; i++) {
                        JSONArray wJson = dataJsonObj.getJSONArray("words").getJSONArray(i);
                        // The first word follows an introductory header line, and each later word
                        // goes on its own line.
                        if(i == 0){
                            desc += "\n" + "В данном наборе доступны такие слова, как: \n";
                            desc += wJson.getString(0);
                        } else {
                            desc += "\n" + wJson.getString(0);
                        }
                        words[i][0] = wJson.getString(0);
                        words[i][1] = wJson.getString(1);
                        words[i][2] = wJson.getString(2);
                        Log.i(LOG_TAG, words[i][0] + " - " + words[i][1]);
                    }
                    // Appends how many words the sample leaves out; for example, with wordsCount
                    // 50 and 10 returned entries it says 40 more.
                    desc += "\n" + "и еще " + (wordsCount - words.length) + " слов(а)" + "\n\n";
                    Log.i(LOG_TAG, desc);
                    infoMore.setText(desc);
                }
            } catch (JSONException e) {
                Log.i(LOG_TAG, "Произошла какая-то ошибка");
                e.printStackTrace();
                doInSomeError();
            } finally {
                Log.i(LOG_TAG, "Запрос завершен");
            }
        }

        @Override
        protected void doInSomeError() {
            Toast toast = Toast.makeText(getApplicationContext(),
                    R.string.check_connection, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    //запрос на сервер на получение слов
    private class wordsLoaderTask extends elHTTP {
        /**
         * Kept so onPostExecute, which receives only the response text, can pass the pack id and
         * title on to addWordsTask.
         */
        private int packID;
        private String catTitle;

        public void post(int pars, String catTitle) {
            this.packID = pars;
            this.catTitle = catTitle;
            if(checkConnection(getApplicationContext())) {
                // The pack id is sent as the cat parameter; for example, pars 3 gives
                // act=get_words&cat=3.
                String q = "act=get_words&cat=" + pars;
                Log.i(LOG_TAG, "Запрос: " + q);
                super.post(q);
            } else {
                doInSomeError();
            }
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            Log.i(LOG_TAG, "Обработка данных с сервера..");
            try {
                JSONObject dataJsonObj = new JSONObject(jsonStr);
                Log.i(LOG_TAG, "Получение JSONobject из: " + jsonStr);
                if(dataJsonObj.getString("status").equals("ok")) {
                    Log.i(LOG_TAG, "Получение массива слов..");
                    JSONArray wordsArray = dataJsonObj.getJSONArray("words");
                    // The database writes are handed to addWordsTask, which runs them in
                    // doInBackground.
                    new addWordsTask().prepareAndExec(packID, catTitle, wordsArray);
                } else {
                    doInSomeError();
                }
            } catch (JSONException e) {
                Log.i(LOG_TAG, "Произошла какая-то ошибка");
                e.printStackTrace();
                doInSomeError();
            }
        }

        @Override
        protected void doInSomeError() {
            Toast toast = Toast.makeText(getApplicationContext(),
                    R.string.check_connection, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private class addWordsTask extends AsyncTask<Void, Void, Boolean> {
        private int packID;
        private String packName;
        private JSONArray wordArray;

        /**
         * Stores the inputs, then executes. An AsyncTask instance can run only once, so each pack
         * needs a new addWordsTask.
         */
        public void prepareAndExec(int packID, String packName, JSONArray wordArray){
            this.packID = packID;
            this.packName = packName;
            this.wordArray = wordArray;
            execute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Opens a writable database inside doInBackground and stores the wrapper in the outer
            // field so onPostExecute can reach it.
            Words = new elWords(new elDatabase(getApplicationContext()).getWritableDB());
            boolean addST = false;
            try {
                for(int i = 0; i < wordArray.length(); i++) {
                    // Columns 0 to 3 of each row are read as the id, enw, ruw and trans; note that
                    // addWord takes trans before ruw.
                    int globalID = wordArray.getJSONArray(i).getInt(0);
                    String enw = wordArray.getJSONArray(i).getString(1);
                    String ruw = wordArray.getJSONArray(i).getString(2);
                    String trans = wordArray.getJSONArray(i).getString(3);
                    // addST becomes true if any single addWord call returns true, so a pack whose
                    // words all fail to add gets no pack record.
                    if(Words.addWord(globalID, packID, enw, trans, ruw)) {
                        addST = true;
                    }
                }
                if(addST) { Words.addNewPack(packID, packName); }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed row stops the loop and reports failure, but words added before it
                // stay in the database.
                addST = false;
            } finally {
                Words.closeDB();
            }
            return addST;
        }

        @Override
        protected void onPostExecute(Boolean r) {
            Log.i("onpost", "вызвали");
            Words.closeDB();
            if(r){
                Toast.makeText(getApplicationContext(), "Набор " + packName + " загружен, " +
                        "Вы можете приступить к его изучению переходя на вкладку Загруженные.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Ошибка, не удалось загрузить набор слов",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
