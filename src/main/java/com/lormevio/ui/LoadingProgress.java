package com.lormevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The small spinner of the load-more footer; an indeterminate ProgressBar.
 */
public class LoadingProgress extends ProgressBar {

    public LoadingProgress(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
