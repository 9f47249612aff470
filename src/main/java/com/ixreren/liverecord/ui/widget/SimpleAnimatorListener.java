package com.ixreren.liverecord.ui.widget;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator.AnimatorListener with empty bodies (the platform's adapter); override only what is needed.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
