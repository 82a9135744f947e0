/*
 * Shares a loaded page through the main activity's Facebook, Instagram and Twitter buttons, each
 * of which opens a PostDialog whose positive button sends. Facebook must end in a posted toast.
 * Instagram and Twitter need their packages, which install registers with the shadow package
 * manager, and each gets an intent started for result. Without those packages, a toast asks for
 * the app instead.
 */
package com.telririo;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.telririo.dialogs.PostDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing the current page on Facebook, Instagram and Twitter.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestSupport {

    @Test
    public void facebookPostUploadsAndSaysPosted() throws Exception {
        MainSlideActivity activity = launchLoaded(LISBON);
        tapPositive(openDialog(activity, R.id.facebookButton));
        // The posted toast comes only after the upload answers, so the test waits for it.
        waitForToast(activity);
        assertEquals(activity.getString(R.string.post_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void instagramGetsTheSquareImageFileWhichGoesWhenItReturns() throws Exception {
        MainSlideActivity activity = launchLoaded(LISBON);
        install(activity, "com.instagram.android");
        AlertDialog dialog = openDialog(activity, R.id.instagramButton);
        Bitmap image = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.screenshot)).getDrawable()).getBitmap();
        // The preview is square and the message view is hidden, so only the image is shared.
        assertEquals(image.getWidth(), image.getHeight());
        assertEquals(View.GONE, dialog.findViewById(R.id.message).getVisibility());

        tapPositive(dialog);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.instagram.android", sent.intent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        // The image file must exist once the intent is sent and is deleted when the result comes
        // back; feeding RESULT_OK to the activity is what triggers the deletion.
        assertTrue(new File(PostDialog.FILE_NAME).exists());

        shadowOf(activity).receiveResult(sent.intent, android.app.Activity.RESULT_OK, null);
        assertFalse(new File(PostDialog.FILE_NAME).exists());
    }

    @Test
    public void twitterGetsTheTextAsATweet() throws Exception {
        MainSlideActivity activity = launchLoaded(LISBON);
        install(activity, "com.twitter.android");
        // Twitter is reached by an implicit VIEW intent for an https tweet address; the composer
        // needs a filter with the default category and the https scheme to resolve, and the sent
        // intent must name it.
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(composer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(composer, filter);

        AlertDialog dialog = openDialog(activity, R.id.twitterButton);
        assertEquals(View.GONE, dialog.findViewById(R.id.screenshot).getVisibility());
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.message).contains(" in Lisbon @"));

        tapPositive(dialog);
        Intent tweet = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(composer, tweet.getComponent());
        // The text is form-encoded: %27 is an apostrophe, %23 is a # and + is a space, so the
        // tweet begins It's #.
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text=It%27s+%23"));
    }

    @Test
    public void withoutTheAppsAToastSaysTheyAreNeeded() {
        // Neither package is installed here, so each click shows its needed toast.
        MainSlideActivity activity = launch().get();
        activity.findViewById(R.id.instagramButton).performClick();
        assertEquals(activity.getString(R.string.instagram_needed), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.twitterButton).performClick();
        assertEquals(activity.getString(R.string.twitter_needed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Registers a bare package with no activities, which is enough for the install checks the
     * buttons make; Twitter's composer is added separately.
     */
    private static void install(MainSlideActivity activity, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}
