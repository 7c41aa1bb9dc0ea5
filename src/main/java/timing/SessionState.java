/*
 * Keeps the current session's name and whether a session is active as static values visible to
 * every caller; active starts false and the name stays null until it is set.
 */
package timing;

public class SessionState {
    private static String sessionName;
    private static Boolean active = false;

    public static String getSessionName() {
        return sessionName;
    }

    public static Boolean getActive() {
        return active;
    }

    public static void setSessionName(String sessionName) {
        SessionState.sessionName = sessionName;
    }

    public static void setActive(Boolean active) {
        SessionState.active = active;
    }
}
