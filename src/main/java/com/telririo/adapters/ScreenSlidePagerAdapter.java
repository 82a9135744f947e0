/*
 * Supplies the ViewPager with one fragment per page. There is one page for each entry in this
 * adapter's list, plus one final page. getItem creates a PageFragment that carries only its
 * position. When its view is built, the fragment compares that position with the size of the
 * activity's weather list. At that size it shows the search view, and below it the weather view
 * for that position. The page count comes from this list, but the search test reads the activity's
 * list, so the two must hold the same entries.
 */
package com.telririo.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telririo.MainSlideActivity;
import com.telririo.data.WeatherItem;
import com.telririo.view_constructors.MainWeatherViewConstructor;
import com.telririo.view_constructors.SearchViewConstructor;

import java.util.ArrayList;

/**
 * One page a location, then the final search page.
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Callers fill the list returned by getWeatherList, and the pager sees the new entries only
     * after notifyDataSetChanged is called on this adapter.
     */
    private final ArrayList<WeatherItem> weatherList = new ArrayList<WeatherItem>();

    public ScreenSlidePagerAdapter(FragmentManager fm, MainSlideActivity activity) {
        super(fm);
    }

    public ArrayList<WeatherItem> getWeatherList() {
        return weatherList;
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment fragment = new PageFragment();
        Bundle arguments = new Bundle();
        // Only the position is passed, and fragment arguments survive a restore, so a recreated
        // fragment still knows its page.
        arguments.putInt(PageFragment.KEY_PAGE_NUMBER, position);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        // The extra page is the search page, so an empty list still gives one page.
        return weatherList.size() + 1;
    }

    public static class PageFragment extends Fragment {

        private static final String KEY_PAGE_NUMBER = "KEY_PAGE_NUMBER";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            MainSlideActivity activity = (MainSlideActivity) getActivity();
            int pageNumber = getArguments().getInt(KEY_PAGE_NUMBER);
            // With two locations, for example, positions 0 and 1 are weather pages and position 2
            // is the search page.
            if (pageNumber == activity.getWeatherList().size()) {
                return SearchViewConstructor.getSearchView(inflater, container, activity);
            }
            return MainWeatherViewConstructor.getWeatherView(inflater, container, activity, pageNumber);
        }
    }
}
