/*
 * Data holder for one row of elLoadsAdapter, whose title is shown as the row text.
 */
package com.talvenix.englishlock.elClasses.DictionarySettings;

public class elItemsForLoads {
    public String title;
    public String more;
    public int ID;
    /**
     * Chooses the row's school icon in elLoadsAdapter: blue when true, white when false.
     */
    public boolean learn;


    public elItemsForLoads(){}

    public elItemsForLoads(String title, String more, int ID, boolean learn){
        this.title = title;
        this.more = more;
        this.ID = ID;
        this.learn = learn;

    }
}
