package com.lannora.dictroid.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Interface for starting other Intents.
 */
public interface ActivityLauncher {

    /**
     * @param intent the intent to launch
     */
    public void launchIntent(Intent intent);
    

    /**
     * @return the current activity
     */
    public Activity getActivity();
}
