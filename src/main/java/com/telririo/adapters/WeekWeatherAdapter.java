/*
 * Lists the forecast days after today from the weather item's daily array. The row at position p
 * shows array index p + 2, with its weekday name and its min/max text. The row background comes
 * from DataManager.Rules.getColor, which receives the full array and p. A weather item without
 * daily data gives an empty array and therefore no rows.
 */
package com.telririo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telririo.R;
import com.telririo.data.DailyData;
import com.telririo.data.WeatherItem;
import com.telririo.utils.DataManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The weekly panel's rows: the days after today, each in the colour of its change from the day
 * before.
 */
public class WeekWeatherAdapter extends BaseAdapter {

    private final Activity activity;
    private final DailyData.DailyDataItem[] days;
    /**
     * "EEEE" is the full weekday name in the device locale, for example Monday in English.
     */
    private final SimpleDateFormat dayName = new SimpleDateFormat("EEEE", Locale.getDefault());

    public WeekWeatherAdapter(Activity activity, WeatherItem weatherItem) {
        this.activity = activity;
        DailyData dailyData = weatherItem.getDailyData();
        days = dailyData == null ? new DailyData.DailyDataItem[0] : dailyData.getDailyDataArray();
    }

    /**
     * The max keeps the count at zero when there are fewer than two days. For example, nine
     * entries (yesterday, today and seven more) give seven rows.
     */
    @Override
    public int getCount() {
        // Yesterday and today are on the page itself.
        return Math.max(days.length - 2, 0);
    }

    @Override
    public DailyData.DailyDataItem getItem(int position) {
        // Matches the offset in getCount: position 0 is index 2, the day after today.
        return days[position + 2];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.week_weather_item, parent, false);
        // getTime is in Unix seconds, so it is multiplied by 1000 for Date's milliseconds. The
        // min/max strings already carry the degree sign, as in "12°/19°".
        DailyData.DailyDataItem day = getItem(position);
        ((TextView) row.findViewById(R.id.day)).setText(
                dayName.format(new Date(day.getTime() * 1000)));
        ((TextView) row.findViewById(R.id.dayTemperature)).setText(
                day.getTemperatureMin() + "/" + day.getTemperatureMax());
        // Receives the row position, not the array index. When the result is null, the row's
        // background is left as it was.
        String color = DataManager.Rules.getColor(days, position);
        if (color != null) {
            // A value written as 0x plus six hex digits becomes an opaque #FF colour that
            // parseColor accepts; for example, "0x3366CC" becomes "#FF3366CC".
            row.setBackgroundColor(Color.parseColor(color.replace("0x", "#FF")));
        }
        return row;
    }
}
