/*
 * Forwards Android activity callbacks to Main's lifecycle handlers and to PMiPSP's native hooks,
 * and starts and stops Google Analytics tracking with the activity. Pause and resume map to losing
 * and regaining focus, and start and stop map to foreground and background, so a full stop runs
 * onPause and then onStop. onDestroy takes the same action-2 or dialog-2 route as a long absence
 * in Main.onEnterForeground.
 */
package dk.torlatro.skeleton;

import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

import dk.torlatro.android.LifeCycleHook;
import dk.torlatro.android.PMActivity;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.dailybonus.DialogManager;

public final class MainLifeCycleHook extends LifeCycleHook {
    public final void startAnalytics() {
        PMActivity.setHook(this);
        Logger.log("GoogleAnalytics started");
        // Main.init creates the hook and calls this; registering it with PMActivity is what routes
        // the callbacks below here.
        EasyTracker.getInstance().activityStart(PMActivity.instance);
    }

    @Override
    public final void onDestroy() {
        Logger.log("MainLifeCycleHook.onDestroy...");
        PMiPSP.shutdownJNI();
        
        if (StateInGame.gameRunning) {
            StateInGame.queueAction(2);
        } else {
            DialogManager.removeAllDialogs();
            StateInGame.scheduleDialog(2, 0);
        }
        
        Logger.log("...MainLifeCycleHook.onDestroy");
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        
        // Bundle.getBoolean gives false for a missing key, so only intents with a true notif extra
        // are handled.
        if (extras != null && extras.getBoolean("notif")) {
            Main.onNotification();
            PMiPSP.loadFromNotification();
        }
    }

    @Override
    public final void onPause() {
        Main.onResignActive();
        PMiPSP.onPauseJNI();
    }

    @Override
    public final void onResume() {
        Main.onBecomeActive();
        PMiPSP.onResumeJNI();
    }

    @Override
    public final void onStart() {
        Logger.log("MainLifeCycleHook.onStart...");
        PMiPSP.onStartJNI();
        Main.onEnterForeground();
        EasyTracker.getInstance().activityStart(PMActivity.instance);
        Logger.log("...MainLifeCycleHook.onStart");
    }

    @Override
    public final void onStop() {
        Main.onEnterBackground();
        PMiPSP.onStopJNI();
        EasyTracker.getInstance().activityStop(PMActivity.instance);
    }
}
