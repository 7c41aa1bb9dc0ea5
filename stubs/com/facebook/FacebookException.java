// Stand-in for Facebook's sharing SDK (a sign-in service with its own server): only what the
// report activities call; it never touches the network.
package com.facebook;

/**
 * Stand-in: a failed share.
 */
public class FacebookException extends RuntimeException {
}
