// Stand-in for Facebook's sharing SDK (a sign-in service with its own server): only what the
// report activities call; it never touches the network.
package com.facebook;

/**
 * Stand-in: told how a share ended.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
