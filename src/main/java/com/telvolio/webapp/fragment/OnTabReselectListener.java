package com.telvolio.webapp.fragment;

import com.telvolio.webapp.uiconfig.LayoutItem;

/**
 * This interface adds an "on re-select" callback method to the Fragments within the Tab.
 * This callback will be executed when the user selects a tab that is currently active(checked),
 * at that time this method will be executed.
 */

public interface OnTabReselectListener {
    /**
     * The user has reselected the tab that is currently active
     */
    void onTabReselect(LayoutItem item,int index , boolean loadTabUrl);
}
