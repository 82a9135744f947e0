/*
 * Shows a preview of a post and, when the positive button is pressed, shares it to the network
 * named by the KEY_SOCIAL_NETWORK argument. onCreateDialog reads the text, bitmap and network name
 * from the fragment arguments, adapts the preview for each network, and keeps all three in fields
 * for the click handler. Twitter gets a web-intent URL opened in its installed app. Instagram gets
 * a PNG written to external storage and sent with ACTION_SEND. Facebook goes through the SDK
 * session, which asks for publishing permission when the first upload reply has no post id.
 */
package com.telririo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.telririo.MainSlideActivity;
import com.telririo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class PostDialog extends DialogFragment {

    public final static String TAG = "POST_DIALOG_FRAGMENT_TAG";

    /**
     * All three argument keys must be set before the dialog is shown, because onCreateDialog reads
     * them without checks.
     */
    public final static String KEY_TEXT = "KEY_TEXT";
    public final static String KEY_SOCIAL_NETWORK = "KEY_SOCIAL_NETWORK";
    public final static String KEY_BITMAP = "KEY_BITMAP";

    /**
     * These request codes are passed to startActivityForResult on the host activity, so its
     * onActivityResult can tell the Instagram and Twitter shares apart.
     */
    public static final int INSTAGRAM_POST_ID = 1;
    public static final int TWITTER_POST_ID = 2;

    /**
     * The path is computed once, when the class loads, and every Instagram share reuses it; each
     * share deletes and rewrites the file.
     */
    public static final String FILE_NAME = Environment.getExternalStorageDirectory().getPath() + "/weatherthan_temp/weatherthan.png";

    /**
     * Holds the host activity, captured in onCreateDialog; app launches and toasts go through it,
     * so share results arrive at the activity rather than at this fragment.
     */
    private Activity parent;

    private Bitmap bitmap;
    private String socialNetwork;
    private String text;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        parent = getActivity();

        socialNetwork = getArguments().getString(KEY_SOCIAL_NETWORK);
        bitmap = getArguments().getParcelable(KEY_BITMAP);
        text = getArguments().getString(KEY_TEXT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        builder.setTitle(socialNetwork);

        View rootView = inflater.inflate(R.layout.post_dialog, null);
        TextView message = (TextView) rootView.findViewById(R.id.message);
        ImageView screenshot = (ImageView) rootView.findViewById(R.id.screenshot);

        // Instagram previews a square image. The bitmap is scaled, not cropped, to its shorter
        // side: 1080x1920 becomes 1080x1080, with the height squeezed by 0.5625. The message is
        // hidden but is still sent with the share.
        if ("INSTAGRAM".equals(socialNetwork)) {
            int size = Math.min(bitmap.getHeight(), bitmap.getWidth());
            bitmap = getResizedBitmap(bitmap, size, size);
            message.setVisibility(View.GONE);
        }

        // Twitter posts text only, so the image preview is hidden.
        if ("TWITTER".equals(socialNetwork)) {
            screenshot.setVisibility(View.GONE);
        }

        // For Facebook both the text and the image stay visible.
        message.setText(text);
        screenshot.setImageBitmap(bitmap);
        builder.setView(rootView);

        // Dispatches on the same network names as above; a name that matches none of the three
        // does nothing.
        builder.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (socialNetwork.equals("FACEBOOK")) {
                    postToFacebook(bitmap, text);
                } else if (socialNetwork.equals("INSTAGRAM")) {
                    postToInstagram(bitmap, text);
                } else if (socialNetwork.equals("TWITTER")) {
                    postToTwitter(text);
                }
            }
        });
        // With a null listener, Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    /**
     * Opens the tweet URL only in an activity whose package starts with the Twitter package name,
     * pinning the first match by its class name. When no match is found, the method returns with
     * no message and no browser fallback.
     */
    private void postToTwitter(String text) {
        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", urlEncode(text));
        Uri uri = Uri.parse(tweetUrl);
        Intent targetedShare = new Intent(Intent.ACTION_VIEW, uri);

        // MATCH_DEFAULT_ONLY limits the list to activities that accept the default category, which
        // implicit intents need in order to start.
        List<ResolveInfo> resolvedInfoList = parent.getPackageManager().queryIntentActivities(targetedShare, PackageManager.MATCH_DEFAULT_ONLY);
        boolean resolved = false;
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                targetedShare.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }

        if (resolved) {
            parent.startActivityForResult(targetedShare, TWITTER_POST_ID);
        }
    }

    /**
     * Encodes the text as UTF-8 for a query parameter, so spaces become '+' and "5%" becomes
     * "5%25". Java always supports UTF-8, so the null result is not reached in practice.
     */
    public static String urlEncode(String text) {
        String result = null;
        try {
            result = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
        }
        return result;
    }

    /**
     * Writes the bitmap to FILE_NAME as a PNG and hands it to the Instagram app as a file URI,
     * with the text as EXTRA_TEXT.
     */
    private void postToInstagram(Bitmap bitmap, String text) {
        Intent targetedShare = new Intent(Intent.ACTION_SEND);
        targetedShare.setType("image/png");
        targetedShare.putExtra(Intent.EXTRA_TEXT, text);

        File file = new File(FILE_NAME);

        // The old file is deleted and the parent folder created first; mkdirs does nothing when
        // the folder already exists.
        if (file.exists()) {
            file.delete();
        }
        file.getParentFile().mkdirs();

        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            // Any write failure ends the share before the app is launched.
            e.printStackTrace();
            return;
        }

        targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FILE_NAME)));
        // setPackage targets one app; if that app is not installed, startActivityForResult throws
        // ActivityNotFoundException.
        targetedShare.setPackage("com.instagram.android");

        parent.startActivityForResult(targetedShare, INSTAGRAM_POST_ID);
    }

    private void postToFacebook(final Bitmap bitmap, final String text) {
        // Login UI is allowed here. The session is kept in MainSlideActivity.session because
        // publishPhoto reads it from there.
        MainSlideActivity.session = Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {

            // The status callback fires on every session state change; the post happens only on the
            // first opened state.
            boolean postPending = true;

            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened() && postPending) {
                    postPending = false;
                    publishPhoto(bitmap, text);
                }
            }
        });
    }

    /**
     * Uploads the bitmap and text to "me/photos". A reply without "post_id" triggers a request for
     * publish_actions, and the upload is retried once, on the first opened state that follows. An
     * error in the response produces no message.
     */
    private void publishPhoto(final Bitmap bitmap, final String text) {
        // The SDK Request takes a Bitmap parameter as an image attachment, so the picture goes up
        // with the message in one POST.
        Bundle postParams = new Bundle();
        postParams.putString("message", text);
        postParams.putParcelable("picture", bitmap);

        Request request = new Request(MainSlideActivity.session, "me/photos", postParams, HttpMethod.POST, new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();

                if (error == null) {
                    // A successful reply without post_id is treated as missing publish rights. The
                    // permission callback then calls publishPhoto again with the same bitmap and
                    // text.
                    if (!response.getGraphObject().getInnerJSONObject().has("post_id")) {
                        Session.NewPermissionsRequest permissionsRequest = new Session.NewPermissionsRequest(parent, Arrays.asList("publish_actions"));
                        permissionsRequest.setCallback(new Session.StatusCallback() {

                            // As in postToFacebook, only the first opened state posts again.
                            boolean postPending = true;

                            @Override
                            public void call(Session session, SessionState state, Exception exception) {
                                if (session.isOpened() && postPending) {
                                    postPending = false;
                                    publishPhoto(bitmap, text);
                                }
                            }
                        });
                        MainSlideActivity.session.requestNewPublishPermissions(permissionsRequest);
                    } else {
                        // The Toast is posted through runOnUiThread, so it shows on the UI thread
                        // whichever thread delivers the callback.
                        parent.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(parent, R.string.post_successfully, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });
        // executeAsync returns at once; onCompleted runs when the reply arrives.
        request.executeAsync();
    }

    /**
     * Scales bm on each axis separately to newWidth x newHeight; note that the height comes first
     * in the arguments. For example, 800x600 scaled to 600x600 gives scaleWidth 0.75 and
     * scaleHeight 1. Passing false turns off filtering.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }
}
