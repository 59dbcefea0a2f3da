/*
 * Plain record for one info-grid cell: two texts, an image resource and a database ID, with
 * dontShow picking the adapter's white rather than blue icon.
 */
package com.talvenix.englishlock.elClasses.InfoSettings;

public class elItemsForInfo {
        public int img;
        public String enTV;
        public String ruTV;
        public String title;
        public boolean dontShow;
        public int ID;

        public elItemsForInfo(){
        }
        /**
         * title is left null by both constructors.
         */
        public elItemsForInfo(String enTV, String ruTV, int img, int ID, boolean dontShow){
            this.img = img;
            this.enTV = enTV;
            this.ruTV = ruTV;
            this.ID = ID;
            this.dontShow = dontShow;
        }
}
