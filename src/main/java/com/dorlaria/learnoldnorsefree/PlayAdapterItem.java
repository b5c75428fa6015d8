/*
 * Mutable holder for one line of text, read by PlayAdapter and replaceable through changeText1.
 */
package com.dorlaria.learnoldnorsefree;

public class PlayAdapterItem {

    private String mLine1;

    public PlayAdapterItem(String line1){
        this.mLine1 = line1;
    }

    public void changeText1(String text){
        mLine1 = text;
    }

    public String getLine1(){
        return mLine1;
    }
}
