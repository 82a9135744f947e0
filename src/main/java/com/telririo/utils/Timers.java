/*
 * Switches a pair of text views between the current and the feels-like temperature every five
 * seconds, using one java.util.Timer per position kept in a static list. Starting the switching
 * for a position cancels any timer already stored there, and removeTimer stops that timer and
 * drops it. Each task runs on its timer's thread and posts every text change to the UI thread, so
 * the flag it flips is only touched there.
 */
package com.telririo.utils;

import android.app.Activity;
import android.widget.TextView;

import com.telririo.R;
import com.telririo.data.CurrentlyData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Timers {

    private static final int PERIOD = 5000;

    /**
     * Indexes match positions only while positions are added in order; a position past the end is
     * appended at index size() instead.
     */
    private static ArrayList<Timer> timers = new ArrayList<Timer>();

    private static void putTimer(int position, Timer timer) {
        if (position < timers.size()) {
            timers.get(position).cancel();
            timers.get(position).purge();
            timers.set(position, timer);
        } else {
            timers.add(timer);
        }
    }

    /**
     * Removing a timer shifts the later timers down one index, so their positions change.
     */
    public static void removeTimer(int position) {
        if (timers.size() > position && timers.get(position) != null) {
            timers.get(position).cancel();
            timers.get(position).purge();
            timers.remove(position);
        }
    }

    /**
     * currentlyData is read again on every tick, so the shown values follow that object.
     */
    public static void initTemperatureWithSchedule(final Activity parent, int position, final TextView temperatureText, final TextView temperature, final CurrentlyData currentlyData) {

        temperatureText.setText(R.string.current);
        temperature.setText(currentlyData.getTemperature());

        Timer timer = new Timer();
        putTimer(position, timer);
        // Alternates every 5 seconds, with the first switch after 5 seconds. feelsLikeShown starts
        // false, so the first tick shows "feels like".
        timer.schedule(new TimerTask() {

            boolean feelsLikeShown;

            @Override
            public void run() {
                parent.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (feelsLikeShown) {
                            temperatureText.setText(R.string.current);
                            temperature.setText(currentlyData.getTemperature());
                        } else {
                            temperatureText.setText(R.string.feels_like);
                            temperature.setText(currentlyData.getApparentTemperature());
                        }
                        feelsLikeShown = !feelsLikeShown;
                    }
                });
            }
        }, PERIOD, PERIOD);
    }
}
