/*
 * Groups unrelated helpers: a Unix timestamp for this time yesterday, shrinking a city and country
 * label pair to fit the screen width, a bitmap snapshot of a view, the share text built from
 * on-screen fields, the Roboto Light typeface, a short sleep and a runtime permission check.
 */
package com.telririo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.telririo.R;

import java.util.Calendar;

public class Utils {

    public static String getYesterdayTime() {
        Calendar cal = Calendar.getInstance();
        Log.d("Utils", cal.getTime().toString());
        // Subtracting one from DAY_OF_YEAR relies on the lenient Calendar, so on the first day of
        // a year it rolls back to the last day of the previous year. The result is in seconds, not
        // milliseconds.
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 1);
        return String.valueOf(cal.getTimeInMillis() / 1000);
    }

    public static void resizeTextViewsFont(Activity context, TextView city, TextView country) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int screenWidth = displaymetrics.widthPixels;
        int textPaddingAddition = city.getPaddingLeft() + country.getPaddingRight() + 2;

        // Measuring with an unspecified width gives each label its unconstrained text width.
        city.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
        int cityTextWidth = city.getMeasuredWidth();

        country.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
        int countryTextWidth = country.getMeasuredWidth();

        if (screenWidth < cityTextWidth + countryTextWidth + textPaddingAddition) {
            // Both labels get one size, scaled from the city's. For example, 60 px text that needs
            // 700+500+20 px on a 1080 px screen becomes 60*1080/1220 ≈ 53.1 px.
            float newTextSize = city.getTextSize() * screenWidth / (cityTextWidth + countryTextWidth + textPaddingAddition);
            city.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            country.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        }
    }

    public static Bitmap getScreenshot(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static String getText(View rootView) {
        TextView compare1 = (TextView) rootView.findViewById(R.id.compare1);
        TextView compare2 = (TextView) rootView.findViewById(R.id.compare2);
        TextView message = (TextView) rootView.findViewById(R.id.message);
        TextView city = (TextView) rootView.findViewById(R.id.cityName);

        // The hashtag joins the two compare texts with spaces removed and the result lowercased,
        // so "Much Warmer" and "Than" give #muchwarmerthan.
        String hashtag = (compare1.getText().toString() + compare2.getText().toString()).replace(" ", "").toLowerCase();

        // ", " is removed from the city text, so "Oslo, NO" becomes "OsloNO".
        return rootView.getContext().getString(R.string.its) + " #" + hashtag + " " + message.getText() + " " +
                rootView.getContext().getString(R.string.in) + " " + city.getText().toString().replace(", ", "") + " @"
                + rootView.getContext().getString(R.string.weather_than) + "\r\nDownload WeatherThan at http://download.example/app";
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
    }

    public static void delay() {
        try {
            // An interrupt ends the sleep early and is only logged.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static boolean checkHasPermissions(Context context, String... permissions) {
        // Reports true below API 23, or when context or permissions is null; otherwise it returns
        // false at the first permission not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
