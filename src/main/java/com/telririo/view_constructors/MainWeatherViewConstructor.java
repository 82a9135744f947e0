/*
 * Builds one page showing the current weather for one location, taken from the activity's weather
 * list at the given page number. City and country are always filled in. The rest is filled only
 * when the item has current data: icons, temperatures for the two days in the daily array,
 * humidity, and the comparison texts and message from the item's RuleItem. The RuleItem's colour
 * is applied to texts, a background and both icons. The two current-temperature views are handed
 * to Timers rather than given text here.
 */
package com.telririo.view_constructors;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririo.MainSlideActivity;
import com.telririo.R;
import com.telririo.data.RuleItem;
import com.telririo.data.WeatherItem;
import com.telririo.utils.Timers;
import com.telririo.utils.Utils;

/**
 * Class is used to create view that represents current weather for particular location.
 */
public class MainWeatherViewConstructor {
    /**
     * Method creates view that represents current weather for particular location, fill it with data
     * and return.
     *
     * @param inflater    - the inflater instance to inflate the view;
     * @param container   - container the view is inflated for;
     * @param parent      - parent activity;
     * @param pageNumber  - number of weather of location that must be shown.
     * @return View that represents current weather for particular location.
     */
    public static ViewGroup getWeatherView(LayoutInflater inflater, ViewGroup container,
                                           final MainSlideActivity parent, int pageNumber) {
        // attachToRoot is false, so the view is only inflated against the container's layout
        // parameters; the caller decides when to attach it.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.main_weather, container, false);
        // pageNumber must index the activity's weather list.
        final WeatherItem weather = parent.getWeatherList().get(pageNumber);
        Typeface font = Utils.getTypeface(parent);
        TextView city = (TextView) rootView.findViewById(R.id.cityName);
        city.setText(weather.getCity() + ", ");
        TextView country = (TextView) rootView.findViewById(R.id.countryName);
        country.setText(weather.getCountry());
        // Runs after both texts are set, so the resize works on the final city and country
        // strings.
        Utils.resizeTextViewsFont(parent, city, country);
        if (weather.getCurrentlyData() != null) {
            ImageView icon = (ImageView) rootView.findViewById(R.id.weather_icon);
            icon.setImageResource(weather.getCurrentlyData().getIcon().ICON_ID);
            final TextView temperatureText = (TextView) rootView.findViewById(R.id.temperatureText);
            temperatureText.setTypeface(font);
            final TextView temperature = (TextView) rootView.findViewById(R.id.temperature);
            temperature.setTypeface(font);
            // Passes the page number, both temperature views and the current data to Timers, which
            // takes over filling them; this method sets only their typeface and colour.
            Timers.initTemperatureWithSchedule(parent, pageNumber, temperatureText, temperature,
                                               weather.getCurrentlyData());
            TextView todayTemperature = (TextView) rootView.findViewById(R.id.todayTemperature);
            todayTemperature.setTypeface(font);
            // Index 1 of the daily array feeds the row labelled today and index 0 the row labelled
            // yesterday, so the array needs at least two entries whenever current data exists.
            todayTemperature.setText(weather.getDailyData().getDailyDataArray()[1].getTemperatureMin() + "/" +
                                     weather.getDailyData().getDailyDataArray()[1].getTemperatureMax());
            TextView todayTemperatureText = (TextView) rootView.findViewById(R.id.todayTemperatureText);
            todayTemperatureText.setTypeface(font);
            todayTemperatureText.setText(R.string.today);
            TextView yesterdayTemperature = (TextView) rootView.findViewById(R.id.yesterdayTemperature);
            yesterdayTemperature.setTypeface(font);
            yesterdayTemperature.setText(weather.getDailyData().getDailyDataArray()[0].getTemperatureMin() + "/" +
                                         weather.getDailyData().getDailyDataArray()[0].getTemperatureMax());
            TextView yesterdayTemperatureText = (TextView) rootView.findViewById(R.id.yesterdayTemperatureText);
            yesterdayTemperatureText.setTypeface(font);
            yesterdayTemperatureText.setText(R.string.yesterday);
            TextView humidity = (TextView) rootView.findViewById(R.id.humidity);
            humidity.setTypeface(font);
            humidity.setText(weather.getCurrentlyData().getPrecipProbability());
            final TextView compare1 = (TextView) rootView.findViewById(R.id.compare1);
            final TextView compare2 = (TextView) rootView.findViewById(R.id.compare2);
            final TextView message = (TextView) rootView.findViewById(R.id.message);
            message.setTypeface(font);
            ImageView humidityIcon = (ImageView) rootView.findViewById(R.id.humidityIcon);
            RuleItem ruleItem = weather.getRuleItem();
            String colorString = ruleItem.getColor();
            compare1.setText(ruleItem.getCompare1());
            compare2.setText(ruleItem.getCompare2());
            message.setText(ruleItem.getMessage());
            // The rule colour is expected as "0xRRGGBB"; swapping the prefix for "#FF" gives an
            // opaque ARGB string Color.parseColor accepts, e.g. "0x336699" becomes "#FF336699".
            int color = Color.parseColor(colorString.replace("0x", "#FF"));
            temperatureText.setTextColor(color);
            temperature.setTextColor(color);
            humidity.setTextColor(color);
            RelativeLayout compareLayout = (RelativeLayout) rootView.findViewById(R.id.compareLayout);
            compareLayout.setBackgroundColor(color);
            // LightingColorFilter multiplies each channel by the first colour and adds the second;
            // multiplying by black zeroes the RGB, so every pixel takes the rule colour while
            // keeping its own alpha.
            LightingColorFilter filter = new LightingColorFilter(Color.BLACK, color);
            icon.setColorFilter(filter);
            humidityIcon.setColorFilter(filter);
            // The tag is set only in this branch, so a page without current data carries no tag.
            rootView.setTag(String.valueOf(pageNumber));
        }
        return rootView;
    }
}
