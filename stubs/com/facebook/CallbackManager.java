// Stand-in for Facebook's sharing SDK (a sign-in service with its own server): only what the
// report activities call; it never touches the network.
package com.facebook;

/**
 * Stand-in: routes share results to the callbacks registered with it.
 */
public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            // Returns a manager with no methods, unlike the SDK's, which handles onActivityResult.
            return new CallbackManager() { };
        }
    }
}
