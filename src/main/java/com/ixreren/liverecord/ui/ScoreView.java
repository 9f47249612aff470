/*
 * Inflates its own single-value layout in the constructor and shows an int in it, so it can be
 * used right after construction. Both shorter constructors delegate to the three-argument one, so
 * init runs exactly once.
 */
package com.ixreren.liverecord.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreren.liverecord.util.FakeRWrapper;

public class ScoreView extends LinearLayout {

    private TextView valView;
    private FakeRWrapper fakeR;
    private int value;

    public ScoreView(Context context) {
        this(context,null,0);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    private Context context;

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        fakeR = new FakeRWrapper(context);
        init();
    }

    private void init(){
        LayoutInflater.from(context).inflate(fakeR.getLayout("score_layout"),this);
        valView = findViewById(fakeR.getId("score_val"));
        setSoundEffectsEnabled(false);
        setHapticFeedbackEnabled(false);
    }

    /**
     * The int is kept separately so getValue needs no parsing of the text.
     */
    public void setValue(int val){
        value = val;
        valView.setText(String.valueOf(val));
    }

    public int getValue(){
        return value;
    }

}
