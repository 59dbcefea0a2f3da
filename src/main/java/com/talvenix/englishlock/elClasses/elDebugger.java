/*
 * Holds a context and shows any given text as a long toast, creating a new Toast on each call.
 */
package com.talvenix.englishlock.elClasses;

import android.content.Context;
import android.widget.Toast;

public class elDebugger {
    private Toast toast;
    private Context context;
    public elDebugger(Context context){
        this.context = context;
    }

    public void showToastText(String text){
        Toast toast = Toast.makeText(this.context, text, Toast.LENGTH_LONG);
        toast.show();
    }
}
