/*
 * Keeps the temperature unit choice as one boolean in its own preferences file, and converts
 * Fahrenheit to Celsius.
 */
package com.telririo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telririo.WeatherThenApplication;

public class Degrees {

    private final static String DEGREES_DATA = "DEGREES_DATA";
    private final static String IS_FAHRENHEIT = "IS_FAHRENHEIT";

    public static boolean isFahrenheit() {
        // An unset value reads as Fahrenheit.
        return WeatherThenApplication.getContext().getSharedPreferences(DEGREES_DATA, Context.MODE_PRIVATE).getBoolean(IS_FAHRENHEIT, true);
    }

    public static void switchDegrees() {
        SharedPreferences sharedPreferences = WeatherThenApplication.getContext().getSharedPreferences(DEGREES_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_FAHRENHEIT, !isFahrenheit());
        editor.commit();
    }

    public static int getCelsiusTemperature(double fTemp) {
        // For example, 100°F gives 68*5/9 = 37.78, which rounds to 38, and 32°F gives 0.
        float cTemp = (float) (fTemp - 32) * 5 / 9;
        return Math.round(cTemp);
    }
}
