/*
 * Shows a gained achievement's description through a format string in a child text view. An
 * achievement set before inflation is kept and applied once onFinishInflate has found the view.
 */
package com.quataren.poker.widget.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.xp.Achievement;

public class GainedAchievementView extends RelativeLayout {
    private TextView nameView;

    private Achievement achievement;
    private boolean inflated;

    public GainedAchievementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GainedAchievementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = (TextView) findViewById(R.id.txt_name);

        inflated = true;
        if (achievement != null) {
            setAchievement(achievement);
        }
    }

    public void setAchievement(Achievement achievement) {
        this.achievement = achievement;

        // Before inflation nameView has not been looked up yet, so only the field is stored and
        // onFinishInflate replays the call.
        if (!inflated) {
            return;
        }

        nameView.setText(getContext().getString(R.string.achievement_gained_name_format, achievement.description));
    }

}
