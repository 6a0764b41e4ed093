/*
 * Shows and removes one SubscriptionFragment in the video container for VideoActivity, always
 * under the same tag, so a tag lookup tells whether it is on screen; VideoActivity's onPrepared
 * uses this to hold back autoplay.
 */
package com.pelvevan.kikoriki.activities.videoplayer;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.fragments.SubscriptionFragment;

class VideoFragmentManager {

    private final static String TAG = "VideoFragmentManager";

    private VideoActivity videoActivity;

    VideoFragmentManager(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    // open subscription fragment
    void showSubscriptionFragment(int alphabetSize) {
        SubscriptionFragment fragment = SubscriptionFragment.newInstance(false, alphabetSize);
        // replace keeps at most one fragment in the container; commit schedules the transaction,
        // so the tag lookup may miss it until it has run.
        videoActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentVideoContainerId, fragment, "TestSubscriptionFragment").commit();
    }

    // close subscription fragment
    void closeSubscriptionFragment() {
        SubscriptionFragment fragment = getSubscriptionFragment();
        if (fragment != null) {
            // Removes only a fragment actually found by the tag; otherwise nothing happens.
            videoActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    // return true if one of fragments show on the screen
    boolean isShowFragments() {
        SubscriptionFragment subscriptionFragment = getSubscriptionFragment();
        return subscriptionFragment != null;
    }

    //close fragment with tag
    void close(String tag) {
        // Tags other than the subscription tag are ignored.
        if ("TestSubscriptionFragment".equalsIgnoreCase(tag)) {
            closeSubscriptionFragment();
        }
    }

    void clear() {
        // Drops the activity reference; every other method reads it, so the manager cannot be used
        // after this call.
        videoActivity = null;
    }

    // get subscription fragment

    private SubscriptionFragment getSubscriptionFragment() {
        return (SubscriptionFragment) videoActivity.getSupportFragmentManager().findFragmentByTag("TestSubscriptionFragment");
    }

}
