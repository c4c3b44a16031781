/*
 * Keeps a run counter in a shared preferences file named after the counter, holding a period, a
 * total and a show flag. newInstance loads the stored values, callers change the total, and
 * refreshSharedPreference writes them back. The show flag is derived from the other two values: it
 * is true only when the total is non-zero and a multiple of the period.
 */
package com.misabex.speedreaderpro.library.shaderPreferenceWorker;

import android.content.Context;
import android.content.SharedPreferences;

public class WritableCounter {
    public static final String SHOW = "show", SHOW_EACH_RUN = "show_each_run", TOTAL_COUNT = "total_count";
    public static final int DEFAULT_SHOW_EACH_RUN = 2;

    private String nameOfCounter;
    private int showEachRun, totalCount;
    private boolean show;
    private Context context;


    /**
     * Missing keys give a period of DEFAULT_SHOW_EACH_RUN, a total of 0 and show false, so a
     * counter that was never stored starts clean.
     */
    public static WritableCounter newInstance(String nameOfCounter, Context context){
        SharedPreferences sp = context.getSharedPreferences(nameOfCounter, Context.MODE_PRIVATE);
        return new WritableCounter(context, nameOfCounter, sp.getInt(SHOW_EACH_RUN, DEFAULT_SHOW_EACH_RUN), sp.getInt(TOTAL_COUNT,0), sp.getBoolean(SHOW, false));
    }

    /**
     * Starts from zero without reading preferences, and nothing is stored until
     * refreshSharedPreference runs.
     */
    public WritableCounter(Context context,String nameOfCounter, int showEachRun){
        setContext(context);
        setNameOfCounter(nameOfCounter);
        setShowEachRun(showEachRun);
        setTotalCount(0);
        setShow(false);
    }

    public WritableCounter(Context context,String nameOfCounter, int showEachRun, int totalCount, boolean show){
        setContext(context);
        this.nameOfCounter=nameOfCounter;
        this.showEachRun=showEachRun;
        this.totalCount=totalCount;
        this.show=show;
    }

    public void refreshSharedPreference(){
        SharedPreferences sp = getContext().getSharedPreferences(getNameOfCounter(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SHOW_EACH_RUN, showEachRun);
        editor.putInt(TOTAL_COUNT, totalCount);
        // With a period of 2, totals of 2 and 4 give true and 3 gives false. showEachRun must be
        // non-zero once the total is non-zero, or the modulo throws ArithmeticException.
        show=(totalCount==0)?false:((totalCount%showEachRun == 0));
        editor.putBoolean(SHOW, show);
        editor.commit();
    }

    public int getShowEachRun() {
        return showEachRun;
    }

    public void setShowEachRun(int showEachRun) {
        this.showEachRun = showEachRun;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isShow() {
        // Recomputed from the current total, so a value passed to setShow is overwritten here.
        show=(totalCount==0)?false:((totalCount%showEachRun == 0));
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getNameOfCounter() {
        return nameOfCounter;
    }

    public void setNameOfCounter(String nameOfCounter) {
        this.nameOfCounter = nameOfCounter;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
