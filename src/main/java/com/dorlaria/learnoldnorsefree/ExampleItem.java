/*
 * Mutable holder for one row's values, three strings and an int, each with a getter and a setter.
 */
package com.dorlaria.learnoldnorsefree;

public class ExampleItem {
    private String mLine1;
    private String mLine2;
    private String mLine3;
    private int mLine4;

    public ExampleItem(String line1, String line2, String line3, int line4) {
        mLine1 = line1;
        mLine2 = line2;
        mLine3 = line3;
        mLine4 = line4;
    }

    public void changeText1(String text){
        mLine1 = text;
    }

    public void changeText2(String text){
        mLine2 = text;
    }

    /**
     * ExampleAdapter parses this line as "progress/max" with integers on both sides, so a new
     * value must keep that form or binding throws NumberFormatException.
     */
    public void changeText3(String text){
        mLine3 = text;
    }

    public void changeText4(int text){
        mLine4 = text;
    }

    public String getLine1() {
        return mLine1;
    }

    public String getLine2() {
        return mLine2;
    }

    public String getLine3(){
        return mLine3;
    }

    public int getLine4(){
        return mLine4;
    }
}
