/*
 * A tappable tile that shows an app's title and image. A tap logs an analytics event, then
 * launches that app if it is installed, or otherwise opens a web address with ACTION_VIEW. The
 * constructor inflates the layout and binds both views. setAppItem must be called before any tap,
 * because the tap handler reads appItem.
 */
package com.pelvevan.kikoriki.cells;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.providers.items.AppItem;
import com.pelvevan.kikoriki.utils.DownloadManager;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.vod_engine.analytics.Analytics;

public class AppCell extends FrameLayout {
    private TextView appTitle;
    private ImageView imageView;
    private AppItem appItem;

    /**
     * The inflated layout must contain appTitleId and appImageId; if either is missing,
     * findViewById returns null and the init calls below throw.
     */
    public AppCell(Context context, LayoutInflater layoutInflater, int id) {
        super(context);
        layoutInflater.inflate(id, this, true);
        initTextView();
        initImageView();
    }

    /**
     * Stores the item and refreshes the title and image right away, so the same cell can be
     * rebound by calling this again with another item.
     */
    public void setAppItem(AppItem appItem) {
        this.appItem = appItem;
        update();
    }

    private void initTextView() {
        if (appTitle == null) {
            appTitle = (TextView) findViewById(R.id.appTitleId);
            appTitle.setTypeface(FontStorage.getInstance().getRotondaC());
        }
    }

    private void initImageView() {
        if (imageView == null) {
            imageView = (ImageView) findViewById(R.id.appImageId);
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pressAppImage();
            }
        });
    }

    private void update() {
        appTitle.setText(appItem.getTitle());
        // Image loading is handed to the DownloadManager singleton, which receives both the target
        // view and the item.
        DownloadManager.getInstance().downloadAppImage(imageView, appItem);
    }

    /**
     * When app_id is non-null and the package manager has a launch intent for it, the installed
     * app is started. Otherwise the item's URL is opened, or a fixed fallback URL when the item
     * has none. Example: app_id is set but the app is not installed, so getLaunchIntentForPackage
     * returns null and the URL branch runs.
     */
    private void pressAppImage(){
        Analytics.logEvent("MOREAPPS", "tap_moreapps", appItem.getTitle());
        Intent intent;
          String appId = appItem.getApp_id();
        if(appId != null){
            intent = getContext().getPackageManager().getLaunchIntentForPackage(appId);
            if(intent != null){
                // Starts the other app's activity in a new task rather than on this app's back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }else{
                String url;
                if(appItem.getUrl() == null)
                    url ="http://www.google.ru";
               else
                    url = appItem.getUrl();

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        }else{
            String url;
            if(appItem.getUrl() == null)
                url ="http://www.google.ru";
            else
                url = appItem.getUrl();

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Every branch above leaves a non-null intent. If no activity can handle it, startActivity
        // throws ActivityNotFoundException.
        getContext().startActivity(intent);
   }
}
