/*
 * Displays one team's name and score from an inflated layout, keeping the score as an int next to
 * its text. The child views and the resource-name wrapper are bound only in onFinishInflate, so
 * every setter and size getter must run after inflation.
 */
package com.ixreren.liverecord.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreren.liverecord.util.FakeRWrapper;

public class ScoreCardView extends LinearLayout {

    private TextView teamScore,teamName;

    private int score;
    private FakeRWrapper fakeRWrapper;
    public ScoreCardView(Context context) {
        super(context);
    }

    public ScoreCardView(Context context,AttributeSet set) {
        super(context,set);
    }

    public ScoreCardView(Context context,AttributeSet set,int i) {
        super(context,set,i);
    }

    public void setTeamName(String name){
        teamName.setText(name);
    }

    /**
     * The int is stored so getScore returns it without parsing the displayed text.
     */
    public void setTeamScore(int score){
        this.score = score;
        teamScore.setText(String.valueOf(score));
    }

    /**
     * The parent view is looked up again on every call, and before the first layout pass it
     * reports a width and height of 0.
     */
    public int getTeamScoreViewWidth(){
        return findViewById(fakeRWrapper.getId("team_score_parent")).getWidth();
    }
    public int getTeamScoreViewHeight(){
        return findViewById(fakeRWrapper.getId("team_score_parent")).getHeight();
    }

    public TextView getTeamNameView(){
        return teamName;
    }

    public int getScore(){
        return score;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setSoundEffectsEnabled(false);
        setHapticFeedbackEnabled(false);
        fakeRWrapper = new FakeRWrapper(getContext());
        teamName = findViewById(fakeRWrapper.getId("team_name"));
        teamScore = findViewById(fakeRWrapper.getId("team_score"));
    }
}
