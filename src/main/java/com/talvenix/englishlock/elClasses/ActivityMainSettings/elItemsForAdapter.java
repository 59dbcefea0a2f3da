/*
 * Data holder pairing an image resource id with a title for one menu row in elMenuAdapter.
 */
package com.talvenix.englishlock.elClasses.ActivityMainSettings;

public class elItemsForAdapter {
    public int img;
    public String title;

    public elItemsForAdapter(){}

    public elItemsForAdapter(int img, String title){
        this.img = img;
        this.title = title;
    }
}
