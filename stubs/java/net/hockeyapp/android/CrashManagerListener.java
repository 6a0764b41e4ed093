/*
 * Stand-in for HockeyApp's crash listener (net.hockeyapp.android), which no registry serves here.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    public abstract boolean shouldAutoUploadCrashes();
}
