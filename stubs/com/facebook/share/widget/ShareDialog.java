// Stand-in for Facebook's sharing SDK (a sign-in service with its own server): only what the
// report activities call; it never touches the network.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in: hands the post to the system's share sheet as plain text (quote, hashtag and link)
 * instead of Facebook's own dialog, then reports success to the registered callback.
 */
public class ShareDialog {
    private final Activity activity;
    private FacebookCallback<Result> callback;

    public static class Result {
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only link posts can be shown.
     */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    /**
     * Ignores callbackManager, through which Facebook's SDK delivers the result.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        String text = content.getQuote() + "\n" + content.getShareHashtag().getHashtag() + " " + content.getContentUrl();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(share);
        // Reports success at once, whether or not anything gets posted, unlike Facebook's SDK.
        if (callback != null) {
            callback.onSuccess(new Result());
        }
    }
}
