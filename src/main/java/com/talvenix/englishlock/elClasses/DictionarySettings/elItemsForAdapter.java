/*
 * Data holder for one dictionary pack in elDictionaryAdapter: name, downloads and wordsCount are
 * shown as text, and id is compared with elDict.catArray at the same position.
 */
package com.talvenix.englishlock.elClasses.DictionarySettings;

public class elItemsForAdapter {
    public String name;
    public int downloads;
    public int price;
    public int wordsCount;
    public int id;
    public boolean install;

    public elItemsForAdapter(){}

    public elItemsForAdapter(String name, int downloads, int price, int wordsCount, int id, boolean install){
        this.name = name;
        this.downloads = downloads;
        this.price = price;
        this.wordsCount = wordsCount;
        this.id = id;
        this.install = install;
    }
}
