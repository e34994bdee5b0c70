package com.sylarix.township.lib;

import android.app.Activity;
import android.content.Intent;

public class ActivityTools {

    /**
     * Shows the home screen; the game stays in the background.
     */
    public static void goHome(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
