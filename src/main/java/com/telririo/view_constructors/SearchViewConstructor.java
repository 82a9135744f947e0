/*
 * Builds the search page where the user finds a place and adds it as a new weather page. The map
 * image is sized to the screen width, and the AutoCompleteTextView is exposed on the activity and
 * backed by a SearchAdapter that starts empty. Each non-empty edit starts a background lookup
 * through Connection.getToponyms, whose results reach the adapter on the UI thread only if the
 * text is still unchanged. Picking a suggestion turns the Toponym into a Location, adds a weather
 * item to the activity, stores the location through DataManager and hides the keyboard.
 */
package com.telririo.view_constructors;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telririo.MainSlideActivity;
import com.telririo.R;
import com.telririo.adapters.SearchAdapter;
import com.telririo.data.Location;
import com.telririo.utils.Connection;
import com.telririo.utils.DataManager;
import com.telririo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.geonames.Toponym;

/**
 * Class is used to create search view that helps to find some location, add it to list of locations
 * and show it in main view pager.
 */
public class SearchViewConstructor {
    /**
     * Method creates search view, fill it with data and return.
     *
     * @param inflater  - the inflater instance to inflate the view;
     * @param container - container the view is inflated for;
     * @param parent    - parent activity.
     * @return View that represents search screen.
     */
    public static ViewGroup getSearchView(LayoutInflater inflater, ViewGroup container,
                                          final MainSlideActivity parent) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.search, container, false);
        ImageView map = (ImageView) rootView.findViewById(R.id.map);
        resizeMapImage(map, parent);
        TextView versionNameTw = (TextView) rootView.findViewById(R.id.version_text_view);
        versionNameTw.setText(parent.getString(R.string.version) + " 1.2.2");
        final AutoCompleteTextView nameEditText = (AutoCompleteTextView) rootView.findViewById(R.id.editText);
        TextView searchTitle = (TextView) rootView.findViewById(R.id.searchTitle);
        searchTitle.setTypeface(Utils.getTypeface(parent));
        // Stores the field on the activity so code outside this method can reach the same input
        // box.
        parent.nameEditText = nameEditText;
        // The adapter holds no suggestions until a lookup finishes and calls updateData.
        final SearchAdapter adapter = new SearchAdapter(parent, new ArrayList<Toponym>());
        final ImageView close = (ImageView) rootView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged with empty text, which hides the
                // close button as well.
                nameEditText.setText("");
                close.setVisibility(View.GONE);
            }
        });
        nameEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentAdapterView, View view, int position, long id) {
                Location location = new Location((Toponym) parentAdapterView.getItemAtPosition(position));
                parent.addWeatherItem(location, true);
                DataManager.Locations.addLocation(parent, location.toString());
                InputMethodManager imm = (InputMethodManager) parent.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                // setText fires the TextWatcher again, so choosing a suggestion starts one more
                // lookup, this time for the chosen name.
                nameEditText.setText(((Toponym) parentAdapterView.getItemAtPosition(position)).getName());
            }
        });
        nameEditText.setAdapter(adapter);
        // A threshold of 1 lets suggestions appear after the first typed character.
        nameEditText.setThreshold(1);
        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String text = nameEditText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    close.setVisibility(View.VISIBLE);
                    // Every non-empty edit starts its own thread, and earlier threads are not
                    // stopped; the text check on the UI thread is what keeps late results from
                    // overwriting newer ones.
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Runs on the worker thread because Android does not allow network
                                // access on the main thread.
                                final List<Toponym> toponyms = Connection.getToponyms
                                        (parent.getString(R.string.geonames_name), text);
                                // The adapter is a UI object, so the update is posted back to the
                                // UI thread.
                                parent.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Skip stale results if the text changed while loading
                                        if (text.equals(nameEditText.getText().toString())) {
                                            adapter.updateData(toponyms);
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                // On failure the exception is only printed, and the adapter keeps
                                // whatever suggestions it showed before.
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } else {
                    close.setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }

    /**
     * Method resize map image (making it size 1.5:1, width/height)
     *
     * @param map    - image to be resized;
     * @param parent - parent activity (required to obtain current screen size).
     */
    public static void resizeMapImage(ImageView map, Activity parent) {
        // Display.getWidth is the fallback for API levels before HONEYCOMB_MR2; from that level
        // on, getSize supplies the width.
        int width = parent.getWindowManager().getDefaultDisplay().getWidth();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            parent.getWindowManager().getDefaultDisplay().getSize(size);
            width = size.x;
        }
        ViewGroup.LayoutParams layoutParams = map.getLayoutParams();
        // Height is the width divided by 1.5, e.g. a 1080-pixel-wide screen gives a 720-pixel-high
        // map; the cast truncates any fraction.
        layoutParams.height = (int) (width / 1.5);
        map.setLayoutParams(layoutParams);
        // Changed layout parameters take effect on the next layout pass, which requestLayout
        // schedules.
        map.requestLayout();
    }
}
