/*
 * On click, opens the address in the forecast_site string resource with an ACTION_VIEW intent. If
 * no app can handle that intent, startActivity throws ActivityNotFoundException, which is not
 * caught here.
 */
package com.telririo.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telririo.R;

/**
 * Opens the forecast service's site in a browser.
 */
public class PoweredByForecastListener implements View.OnClickListener {

    private final Activity activity;

    public PoweredByForecastListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.forecast_site))));
    }
}
