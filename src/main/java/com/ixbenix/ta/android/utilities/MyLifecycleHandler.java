/*
 * Watches activity lifecycle events to close the mobile ads full-screen activity when it returns
 * after being paused. A pause of that activity sets a flag, and its next resume finishes it and
 * clears the flag. The one flag is shared across every activity this instance observes.
 */
package com.ixbenix.ta.android.utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

// general lifecycle handler to listen for activity state changes
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks
{

    // set when the ad activity has been paused, so it can be closed once it resumes
    private boolean AdActivityPaused = false;


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // Creating any activity, ad or not, clears an earlier pause, so a newly shown ad isn't
        // closed on its first resume.
        AdActivityPaused = false;
    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }



    @Override
    public void onActivityResumed(Activity activity)
    {
        if(null != activity)
        {
            Log.i("adv","onActivityResumed activity:"+activity+",LocalClassName:"+activity.getLocalClassName());
            // Only a resume that follows a recorded pause finishes the ad; the first resume after
            // creation leaves it open.
            if("com.google.android.gms.ads.AdActivity".equals(activity.getLocalClassName()) && AdActivityPaused)
            {
                AdActivityPaused = false;
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        if(null != activity)
        {
            Log.i("adv","onActivityPaused activity:"+activity+",LocalClassName:"+activity.getLocalClassName());
            if("com.google.android.gms.ads.AdActivity".equals(activity.getLocalClassName()))
            {
                AdActivityPaused = true;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {

    }
}
