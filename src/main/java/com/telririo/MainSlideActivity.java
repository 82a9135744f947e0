/*
 * Hosts the swipeable set of saved weather locations: a ViewPager whose adapter owns the
 * WeatherItem list, plus a sliding-up panel with the weekly forecast, unit switch, delete and
 * share controls. Each page selection runs slideUpdateDuringAnimation at once and
 * slideUpdateAfterAnimation once the swipe settles. The second step fetches current and
 * yesterday's weather for an entry with no data, and a fetch for page 0 also starts fetches for
 * every later entry. The last page is treated apart: it never fetches, and it collapses and locks
 * the panel. Each addition, removal or replacement in the list is followed by re-setting the
 * adapter and restoring the current page.
 */
package com.telririo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.telririo.adapters.ScreenSlidePagerAdapter;
import com.telririo.adapters.WeekWeatherAdapter;
import com.telririo.animations.AppearanceAnimation;
import com.telririo.animations.DisappearanceAnimation;
import com.telririo.data.DailyData;
import com.telririo.data.Location;
import com.telririo.data.RuleItem;
import com.telririo.data.WeatherItem;
import com.telririo.dialogs.DeleteLocationDialog;
import com.telririo.dialogs.GetWeatherProgressDialog;
import com.telririo.dialogs.PostDialog;
import com.telririo.listeners.PoweredByForecastListener;
import com.telririo.listeners.SlideUpListener;
import com.telririo.utils.Connection;
import com.telririo.utils.CurrentLocationManager;
import com.telririo.utils.DataManager;
import com.telririo.utils.Degrees;
import com.telririo.utils.PackageManager;
import com.telririo.utils.Timers;
import com.telririo.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class MainSlideActivity extends FragmentActivity {

    /**
     * The pager widget, which handles animation and allows swiping horizontally between locations.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private ScreenSlidePagerAdapter mPagerAdapter;

    /**
     * Bottom panel holding the weekly forecast; its sliding is switched on and off as the selected
     * page changes.
     */
    private  SlidingUpPanelLayout slideLayout;

    /**
     * Panel handle that fades out on the last page and fades back in on any other page.
     */
    private  LinearLayout dragLayout;

    /**
     * Row of page indicator dots, rebuilt by ScreenNumberViewManager on every selection.
     */
    private LinearLayout screenNumberView;

    /**
     * When false, the next move to the last page hides dragLayout at once instead of animating it,
     * and the flag is then set back to true; updateViewOnAdding clears it before its jump to the
     * last page.
     */
    private boolean animateFlag = true;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * When non-null, it receives each activity result before the share cleanup in onActivityResult
     * runs.
     */
    public static Session session;

    /**
     * Bundle key for the selected page, written in onSaveInstanceState and read back in onCreate.
     */
    public static final String KEY_CURRENT_POSITION = "KEY_CURRENT_POSITION";

    public AutoCompleteTextView nameEditText;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the location
     * and storage request.
     */
    private static final int PERMISSIONS_REQUEST = 1113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Defaults to the first page on a fresh start; a restored activity returns to the page it
        // showed before.
        int currentPosition = 0;
        if (savedInstanceState != null){
            currentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION);
        }


        // Android only accepts window features before content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main_screen);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), this);
        mPager.setAdapter(mPagerAdapter);

        slideLayout = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);

        dragLayout = (LinearLayout)findViewById(R.id.dragLayout);

        // The panel starts locked; slideUpdateDuringAnimation unlocks it when a page other than
        // the last is shown and the handle fades in.
        slideLayout.setSlidingEnabled(false);

        slideLayout.setAnchorPoint(1.0f);
        slideLayout.setDragView(findViewById(R.id.tapButton));

        screenNumberView = (LinearLayout) findViewById(R.id.screenNumber);

        slideLayout.setPanelSlideListener(new SlideUpListener(screenNumberView));

        LinearLayout weekWeatherLayout = (LinearLayout) slideLayout.findViewById(R.id.weekWeather);

        Typeface font = Utils.getTypeface(this);

        TextView poweredByForecastButton = (TextView) weekWeatherLayout.findViewById(R.id.poweredByForecast);
        poweredByForecastButton.setTypeface(font);
        poweredByForecastButton.setOnClickListener(new PoweredByForecastListener(this));

        TextView deleteLocationButton = (TextView) weekWeatherLayout.findViewById(R.id.deleteLocation);
        deleteLocationButton.setTypeface(font);
        deleteLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DeleteLocationDialog();
                newFragment.show(getSupportFragmentManager(), "DELETE_LOCATION_DIALOG_FRAGMENT_TAG");
            }
        });

        final Button fahrenheitButton = (Button) weekWeatherLayout.findViewById(R.id.fahrenheit);
        final Button celsiusButton = (Button) weekWeatherLayout.findViewById(R.id.celsius);

        // Shows the unit currently stored in Degrees before the user touches either button.
        updateDegreesButtons(celsiusButton, fahrenheitButton);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share this listener and simply toggle the unit, so tapping the
                // already selected unit also switches it.
                Degrees.switchDegrees();

                updateDegreesButtons(celsiusButton, fahrenheitButton);



                // Re-setting the adapter rebuilds the pages so they redraw in the new unit;
                // setAdapter can move the pager back to the first page, so the index is saved here
                // and restored without animation.
                int currentItem = mPager.getCurrentItem();

                mPager.setAdapter(mPagerAdapter);
                mPager.setCurrentItem(currentItem, false);
                updateTab(slideLayout, mPager.getCurrentItem());
            }
        };

        celsiusButton.setOnClickListener(listener);
        fahrenheitButton.setOnClickListener(listener);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Holds the last selected page; it starts at 0, so a drag that settles without a new
            // selection is treated as page 0.
            int position;
            int state;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                this.position = position;
                slideUpdateDuringAnimation(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                this.state = state;

                // The keyboard hiding and the network fetch wait until the swipe has settled,
                // while the indicator and panel update already on selection; the last page is
                // skipped here as well as inside the method.
                if (state == ViewPager.SCROLL_STATE_IDLE && position != mPagerAdapter.getCount() - 1){
                    slideUpdateAfterAnimation(position);
                }

            }
        });

        Button facebookButton = (Button) findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pages are found by the string form of their index, so this captures the page
                // currently on screen for the screenshot and the share text.
                View backgroundView = mPager.getRootView().findViewWithTag(String.valueOf(mPager.getCurrentItem()));
                Bitmap bitmap = Utils.getScreenshot(backgroundView);

                String text = Utils.getText(backgroundView);

                PostDialog dialog = new PostDialog();

                Bundle bundle = new Bundle();
                bundle.putString(PostDialog.KEY_SOCIAL_NETWORK, "FACEBOOK");
                bundle.putParcelable(PostDialog.KEY_BITMAP, bitmap);
                bundle.putString(PostDialog.KEY_TEXT, text);
                dialog.setArguments(bundle);


                dialog.show(getSupportFragmentManager(), PostDialog.TAG);
            }
        });


        Button instagramButton = (Button) findViewById(R.id.instagramButton);
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing to Instagram is offered only when its app is installed; otherwise a
                // toast explains what is needed.
                if (PackageManager.hasDevicePackage(MainSlideActivity.this, PackageManager.INSTAGRAM_PACKAGE)) {
                    View backgroundView = mPager.getRootView().findViewWithTag(String.valueOf(mPager.getCurrentItem()));
                    Bitmap bitmap = Utils.getScreenshot(backgroundView);

                    String text = Utils.getText(backgroundView);

                    PostDialog dialog = new PostDialog();

                    Bundle bundle = new Bundle();
                    bundle.putString(PostDialog.KEY_SOCIAL_NETWORK, "INSTAGRAM");
                    bundle.putParcelable(PostDialog.KEY_BITMAP, bitmap);
                    bundle.putString(PostDialog.KEY_TEXT, text);
                    dialog.setArguments(bundle);

                    dialog.show(getSupportFragmentManager(), PostDialog.TAG);
                } else {
                    Toast.makeText(MainSlideActivity.this, R.string.instagram_needed, Toast.LENGTH_LONG).show();
                }
            }
        });


        Button twitterButton = (Button) findViewById(R.id.twitterButton);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flow as the Instagram button, gated on the Twitter app and tagged "TWITTER"
                // for PostDialog.
                if (PackageManager.hasDevicePackage(MainSlideActivity.this, PackageManager.TWITTER_PACKAGE)) {
                    View backgroundView = mPager.getRootView().findViewWithTag(String.valueOf(mPager.getCurrentItem()));
                    Bitmap bitmap = Utils.getScreenshot(backgroundView);

                    String text = Utils.getText(backgroundView);

                    PostDialog dialog = new PostDialog();

                    Bundle bundle = new Bundle();
                    bundle.putString(PostDialog.KEY_SOCIAL_NETWORK, "TWITTER");
                    bundle.putParcelable(PostDialog.KEY_BITMAP, bitmap);
                    bundle.putString(PostDialog.KEY_TEXT, text);
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), PostDialog.TAG);
                } else {
                    Toast.makeText(MainSlideActivity.this, R.string.twitter_needed, Toast.LENGTH_LONG).show();
                }

            }
        });

        // A null or empty saved list means a first start: the device location is added once the
        // needed permissions are held, either now or after the request below is answered.
        ArrayList<String> locations = DataManager.Locations.getLocations(this);

        if (locations == null || locations.size() <= 0){

            String[] permissions = new String[] {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.WRITE_EXTERNAL_STORAGE"};

            if (!Utils.checkHasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST);
            } else {
                CurrentLocationManager.tryAddCurrentLocation(this);
            }

        } else {
            // Each saved location becomes a data-less placeholder, without the add animation; its
            // weather is fetched later when the page settles.
            for (String location : locations) {
                addWeatherItem(new Location(location), false);
            }

            // Selecting the page alone does not run the per-page updates, so slideUpdate runs both
            // steps directly for the restored position.
            mPager.setCurrentItem(currentPosition);
            slideUpdate(currentPosition);
        }

        // Drawn on both branches, so the dots exist even when no location is loaded yet.
        ScreenNumberViewManager.updateScreenNumber(screenNumberView, currentPosition, mPagerAdapter.getCount());

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A cancelled request delivers empty results and is ignored; any single denied permission
        // also stops the current location from being added.
        if (requestCode == PERMISSIONS_REQUEST && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            CurrentLocationManager.tryAddCurrentLocation(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_POSITION, mPager.getCurrentItem());
    }

    /**
     * Removes the shown location from the timers, the in-memory list and saved storage, all by the
     * current page index. All three use that index before the adapter is reset. Afterwards the
     * same index shows the entry that moved into its place, or the last page if the removed entry
     * was the final one.
     */
    public void deleteLocation(){

        Timers.removeTimer(mPager.getCurrentItem());

        mPagerAdapter.getWeatherList().remove(mPager.getCurrentItem());
        DataManager.Locations.removeLocation(this, mPager.getCurrentItem());

        int currentPosition = mPager.getCurrentItem();
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(currentPosition, false);
        slideUpdate(currentPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (session != null){
            session.onActivityResult(this, requestCode, resultCode, data);
        }

        // When the Twitter or Instagram share returns, the shared image file at PostDialog.FILE_NAME
        // is removed.
        if (requestCode == PostDialog.TWITTER_POST_ID || requestCode == PostDialog.INSTAGRAM_POST_ID) {

            // The path is fixed, so the file from the last share is found without any state being
            // kept between the dialog and this callback.
            File file = new File(PostDialog.FILE_NAME);

            if (file.exists()){
                file.delete();
            }
        }
    }

    /**
     * Highlights the selected half of the segmented unit control: the pressed background and week
     * background text colour for the active unit, the plain background and grey text for the
     * other.
     */
    private void updateDegreesButtons(Button celsiusButton, Button fahrenheitButton) {
        if (Degrees.isFahrenheit()) {
            celsiusButton.setBackgroundResource(R.drawable.segm_left);
            celsiusButton.setTextColor(getResources().getColor(R.color.light_grey_text_color));

            fahrenheitButton.setBackgroundResource(R.drawable.segm_right_pressed);
            fahrenheitButton.setTextColor(getResources().getColor(R.color.week_weather_background));
        } else {
            celsiusButton.setBackgroundResource(R.drawable.segm_left_pressed);
            celsiusButton.setTextColor(getResources().getColor(R.color.week_weather_background));

            fahrenheitButton.setBackgroundResource(R.drawable.segm_right);
            fahrenheitButton.setTextColor(getResources().getColor(R.color.light_grey_text_color));
        }
    }

    /**
     * Runs both update steps at once, for cases where the page is set directly rather than by a
     * settled swipe.
     */
    private void slideUpdate(int position){
        slideUpdateDuringAnimation(position);

        slideUpdateAfterAnimation(position);
    }

    /**
     * Work that must follow the selection at once: the indicator dots, the panel state and the
     * page message. The last page collapses and locks the panel. Any other page cancels a fade-out
     * still in progress, so the fade-in below is not lost, and then shows and unlocks the panel.
     * For example, a quick swipe from the last page back to page 2 ends the fade-out early, hides
     * the handle, then fades it in again.
     */
    private void slideUpdateDuringAnimation(int position) {
        ScreenNumberViewManager.updateScreenNumber(screenNumberView, position, mPagerAdapter.getCount());

        if (position == mPagerAdapter.getCount() - 1){

            slideLayout.collapsePane();
            slideLayout.setSlidingEnabled(false);

            if (animateFlag){
                dragLayout.startAnimation(new DisappearanceAnimation(dragLayout, 500));
            } else {
                dragLayout.setVisibility(View.INVISIBLE);
                animateFlag = true;
            }


        } else {
            Animation animation = dragLayout.getAnimation();

            // A fade-out started when the last page was shown would otherwise leave the handle
            // hidden after returning to a normal page.
            if (animation != null && animation instanceof DisappearanceAnimation) {
                if (animation.hasStarted() && !animation.hasEnded()){
                    dragLayout.clearAnimation();
                    dragLayout.setVisibility(View.INVISIBLE);
                }
            }

            if (dragLayout.getVisibility() == View.INVISIBLE) {
                dragLayout.startAnimation(new AppearanceAnimation(dragLayout, 500));
                slideLayout.setSlidingEnabled(true);
            }
            // Only entries whose data is loaded get a rule; the message is written straight into
            // the page view, which can be null if the pager has not created that page.
            DailyData dailyData = mPagerAdapter.getWeatherList().get(position).getDailyData();


            if (dailyData != null) {
                RuleItem ruleItem = DataManager.Rules.getRules(dailyData);
                mPagerAdapter.getWeatherList().get(position).setRuleItem(ruleItem);

                View view = mPager.findViewWithTag(String.valueOf(position));
                if (view != null) {
                    TextView messageTextView = (TextView) view.findViewById(R.id.message);
                    if (messageTextView != null) {
                        messageTextView.setText(ruleItem.getMessage());
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any soft keyboard left open when the activity comes back to the foreground.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Work that waits for the swipe to settle. An entry without current data gets a fetch with a
     * progress dialog, and a fetch for page 0 also requests every later entry. An entry that
     * already has data only refreshes the weekly list.
     */
    private void slideUpdateAfterAnimation(int position) {
        if (position != mPagerAdapter.getCount() - 1) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

            if (mPagerAdapter.getWeatherList().get(position).getCurrentlyData() == null) {
                Location location = mPagerAdapter.getWeatherList().get(position).getLocation();

                getWeatherData(location, position);
                if (position == 0) {
                    getWeatherDataForOtherScreens();
                }
                Log.d("MainSlideActivity", "Weather info retrieval is started");
            } else {
                updateTab(slideLayout, position);
            }
        }
    }

    /**
     * A new WeekWeatherAdapter is built each time, so the list always shows the given entry as it
     * is now, including a changed unit.
     */
    private void updateTab(SlidingUpPanelLayout slideLayout, int position) {
        LinearLayout layout = (LinearLayout) slideLayout.findViewById(R.id.weekWeather);

        ListView listView = ((ListView) layout.findViewById(R.id.listView));
        WeekWeatherAdapter adapter = new WeekWeatherAdapter(this, getWeatherList().get(position));
        listView.setAdapter(adapter);
    }

    /**
     * Appends a placeholder with no weather data to the end of the list. Because the view work is
     * posted with runOnUiThread, this can be called from a background thread; synchronized guards
     * the list against concurrent adds.
     */
    public synchronized void addWeatherItem(Location location, final boolean anim) {
        mPagerAdapter.getWeatherList().add(new WeatherItem(location, null, null));


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainSlideActivity.this.updateViewOnAdding(anim);
            }
        });
    }

    public synchronized ArrayList<WeatherItem> getWeatherList() {
        return mPagerAdapter.getWeatherList();
    }


    /**
     * Jumps without animation to the last page, with animateFlag cleared so the handle hides at
     * once. When anim is set, a background thread waits through Utils.delay and then scrolls
     * smoothly back to the page before the last. With three locations and count 4, for example,
     * the jump goes to page 3 and the scroll goes to page 2.
     */
    private synchronized void updateViewOnAdding(boolean anim) {
        mPager.setAdapter(mPagerAdapter);
        animateFlag = false;
        mPager.setCurrentItem(mPagerAdapter.getCount() - 1, false);
        if (anim) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Utils.delay();
                    MainSlideActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPager.setCurrentItem(mPagerAdapter.getCount() - 2, true);
                        }
                    });
                }
            }).start();
        }
    }



    /**
     * Requests current weather (time null) and weather for yesterday's time in parallel.
     * combineLatest emits once both have answered and builds a WeatherItem from the pair. The
     * network work runs on the io scheduler and the result is handled on the main thread. The
     * position is fixed when the call is made.
     */
    private void getWeatherData(final Location location, final int position) {

        final DialogFragment dialog = new GetWeatherProgressDialog();
        dialog.show(getSupportFragmentManager(), GetWeatherProgressDialog.PROGRESS_DIALOG_FRAGMENT_TAG);

        String timeString = Utils.getYesterdayTime();
        Observable<JSONObject> weatherDataAsync = Connection.getWeatherDataAsync(location, null);

        Observable<JSONObject> yesterdayChangesAsync = Connection.getWeatherDataAsync(location, timeString);

        Observable.combineLatest(weatherDataAsync, yesterdayChangesAsync, new Func2<JSONObject, JSONObject, WeatherItem>() {
            @Override
            public WeatherItem call(JSONObject current, JSONObject yesterday) {
                return new WeatherItem(location, current, yesterday);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<WeatherItem>() {
            @Override
            public void onCompleted() {
            }

            // The progress dialog is found again by its tag and dismissed with state loss allowed,
            // so this works even after the activity has saved its state.
            @Override
            public void onError(Throwable e) {
                ((DialogFragment) getSupportFragmentManager().findFragmentByTag(GetWeatherProgressDialog.PROGRESS_DIALOG_FRAGMENT_TAG)).dismissAllowingStateLoss();

                Toast.makeText(MainSlideActivity.this, R.string.sorry, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(WeatherItem weatherItem) {
                ((DialogFragment) getSupportFragmentManager().findFragmentByTag(GetWeatherProgressDialog.PROGRESS_DIALOG_FRAGMENT_TAG)).dismissAllowingStateLoss();
                // Replaces the placeholder at the captured index, rebuilds the pages and refreshes
                // the weekly list for that page.
                mPagerAdapter.getWeatherList().set(position, weatherItem);
                mPager.setAdapter(mPagerAdapter);
                mPager.setCurrentItem(position, false);
                updateTab(slideLayout, position);
            }
        });
    }


    /**
     * Fetches each entry from index 1 on, whatever its current data, since page 0 is loaded by
     * getWeatherData. No progress dialog is shown, and failures are dropped without any message.
     */
    private void getWeatherDataForOtherScreens() {
        for (int i = 1; i < getWeatherList().size(); i++) {
            // The entry object is kept so its result can be matched to whatever index it has by
            // the time the answer arrives.
            final WeatherItem placeholder = getWeatherList().get(i);

            Observable.just(getWeatherList().get(i)).flatMap(new Func1<WeatherItem, Observable<WeatherItem>>() {
                public Observable<WeatherItem> call(WeatherItem weatherItem) {
                    final Location location = weatherItem.getLocation();

                    String timeString = Utils.getYesterdayTime();
                    Observable<JSONObject> weatherDataAsync = Connection.getWeatherDataAsync(location, null);

                    Observable<JSONObject> yesterdayChangesAsync = Connection.getWeatherDataAsync(location, timeString);

                    return Observable.combineLatest(weatherDataAsync, yesterdayChangesAsync, new Func2<JSONObject, JSONObject, WeatherItem>() {
                        @Override
                        public WeatherItem call(JSONObject current, JSONObject yesterday) {
                            return new WeatherItem(location, current, yesterday);
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<WeatherItem>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onNext(WeatherItem weatherItem) {
                    // Found again by its placeholder, as a deletion meanwhile moves or removes it.
                    int position = mPagerAdapter.getWeatherList().indexOf(placeholder);
                    // The entry was deleted while its request was running, so the result is
                    // discarded.
                    if (position == -1) {
                        return;
                    }
                    mPagerAdapter.getWeatherList().set(position, weatherItem);
                    // Keeps the user on the page they are viewing while the pages are rebuilt for
                    // the updated entry.
                    int currentItem = mPager.getCurrentItem();
                    mPager.setAdapter(mPagerAdapter);
                    mPager.setCurrentItem(currentItem, false);
                }
            });
        }
    }



}
