/*
 * Lists the pages of the info pager, each pairing a string id with a layout resource that the
 * pager inflates.
 */
package app.ui.pager;

import com.sysatra.apps.racerecorder.R;

public enum InfoPage {

    /**
     * Declaration order is page order, because InfoPagerAdapter picks values()[position]. Adding a
     * constant adds a page, since the page count is values().length.
     */
    BATTERY_SAVE_WARNING( R.string.powersaveWarning, R.layout.view_battery_save_warning ),
    DATA_LOCATION( R.string.modeDataLocation, R.layout.view_data_location ),
    LOCK_CIRCUIT_SCREEN( R.string.modeLockCircuitScreen, R.layout.view_lock_circuit_screen ),
    REPORT_BUG( R.string.modeReportBug, R.layout.view_report_bug ),
    GENUINE_ACCOUNTS( R.string.modeGenuineAccounts, R.layout.view_genuine_accounts ),
    REVIEW_RACERECORDER( R.string.modeReviewRaceRecorder, R.layout.view_review_racerecorder );





    // The layout id of the view
    private int layoutId;


    InfoPage( int titleId, int layoutId ) {
        this.layoutId = layoutId;

    }


    // Gets the id of the view for this page
    public int getLayoutId() {
        return layoutId;
    }
}
