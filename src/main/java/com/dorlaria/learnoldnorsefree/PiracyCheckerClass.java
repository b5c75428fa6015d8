/*
 * Checks which installer put the app on the device. For an installer outside four known store
 * packages, it shows a toast, opens the app's store listing and finishes the calling Activity. A
 * null installer, or the literal string null, is only logged, so the alert path needs a non-null,
 * unrecognised installer name.
 */
package com.dorlaria.learnoldnorsefree;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public class PiracyCheckerClass {
    public void piracyChecker(Context context) {

        try {
            // Check if App has been sideloaded
            context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if ((installer != null && installer.equals("com.android.vending")) || (installer != null && installer.equals("com.google.play")) || (installer != null && installer.equals("com.sec.android.app.samsungapps")) || (installer != null && installer.equals("com.amazon.venezia"))) {
                // App was installed from a known store
                Log.i("PiracyChecker", "App installed from " + installer);
            } else {
                // App was not installed from a known store
                Log.e("PiracyChecker", "App not installed from the Play Store, potential piracy detected. " + installer);
                if (installer != null && !installer.equalsIgnoreCase("null")) {
                    //sideloaded prompt
                    piracyAlert(context, installer);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void piracyAlert(Context context, String installer) {
        Toast.makeText(context, "App not installed from Play Store, please ensure the version you are using is downloaded directly from the official Play Store. " + installer, Toast.LENGTH_LONG).show();
        // The market scheme opens an installed store app; when no activity handles it, the same
        // listing is opened as a web page instead.
        try {
            //Open Play Store
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            //Open web browser
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
        //Close the calling activity
        Activity a = (Activity) context;
        // The cast requires the context given to piracyChecker to be an Activity. Any other
        // Context throws ClassCastException here, after the store has already been opened.
        a.finish();
    }
}
