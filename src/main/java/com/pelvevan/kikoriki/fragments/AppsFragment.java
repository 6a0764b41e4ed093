/*
 * Shows the apps of one service in a ViewPager, with left and right arrow buttons for stepping
 * through it. apps() queries the App provider for the non-null app ids of the current service,
 * ordered by "ord". That list feeds AppsPagerAdapter, which the pager displays. currentItem is
 * shared state: onPageSelected writes it after swipes and arrow moves, and updateArrowImages reads
 * it to dim an arrow once its end is reached. update() switches to another service and reloads the
 * ids into the existing adapter.
 */
package com.pelvevan.kikoriki.fragments;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.adapters.AppsPagerAdapter;
import com.pelvevan.kikoriki.providers.tables.App;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends Fragment implements ViewPager.OnPageChangeListener{
    public static final String TAG = "AppsFragment";

    private static final String APP_SERVICE_ID = "app_service_id";
    private static final String WIDTH_CONTAINER = "width_container";
    private static final String HEIGHT_CONTAINER = "height_container";

    /**
     * Picks the rows that apps() reads; update() can change it after creation.
     */
    private int appServiceId;
    /**
     * Container size, which getLayoutParamsAppsPagerContainer uses to size the pager.
     */
    private int widthContainer;
    private int heightContainer;

    /**
     * Index of the selected page, kept in step by onPageSelected and changeCurrentPosition.
     */
    private int currentItem;

    private ViewPager viewPager;
    private ImageView leftArrowImage;
    private FrameLayout leftArrowContainer;
    private ImageView rightArrowImage;
    private FrameLayout rightArrowContainer;

    private AppsPagerAdapter appsPagerAdapter;

    public static AppsFragment newInstance(int appServiceId, int widthContainer, int heightContainer) {
        Bundle args = new Bundle();
        args.putInt(APP_SERVICE_ID, appServiceId);
        args.putInt(WIDTH_CONTAINER, widthContainer);
        args.putInt(HEIGHT_CONTAINER, heightContainer);

        AppsFragment appsFragment = new AppsFragment();
        appsFragment.setArguments(args);

        return appsFragment;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            appServiceId = args.getInt(APP_SERVICE_ID);
            widthContainer = args.getInt(WIDTH_CONTAINER);
            heightContainer = args.getInt(HEIGHT_CONTAINER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.apps, container, false);
        // Order matters here: updateArrowImages needs the arrow views from initViews and the
        // adapter from initAppsPager, so it runs last, starting at page 0.
        initViews(root);
        initAppsPager(root);
        updateArrowImages(0);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Detaches this fragment from the pager of the view being torn down so the pager stops
        // calling back into it.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }

        super.onDestroyView();
    }

    public void update(int appServiceId) {
        this.appServiceId = appServiceId;

        // Before onCreateView the adapter is null, so only the new service id is stored, and
        // initAppsPager picks it up later.
        if (appsPagerAdapter != null) {
            appsPagerAdapter.update(appServiceId, apps());
            // currentItem is not reset, so the arrows are recomputed at the old position against
            // the new count.
            updateArrowImages(currentItem);
        }
    }

    private void initViews(View root) {
        initImages(root);
        initContainer(root);
    }

    private void initContainer(View root) {
        leftArrowContainer = (FrameLayout) root.findViewById(R.id.leftArrowContainerId);
        leftArrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftArrowPressed();
            }
        });

        rightArrowContainer = (FrameLayout) root.findViewById(R.id.rightArrowContainerId);
        rightArrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightArrowPressed();
            }
        });
    }

    private void initImages(View root) {
        leftArrowImage = (ImageView) root.findViewById(R.id.leftArrowImageId);
        rightArrowImage = (ImageView) root.findViewById(R.id.rightArrowImageId);
    }

    private void initAppsPager(View root) {
        appsPagerAdapter = new AppsPagerAdapter(getChildFragmentManager(), appServiceId, apps());
        viewPager = (ViewPager) root.findViewById(R.id.appsPagerId);
        viewPager.setLayoutParams(getLayoutParamsAppsPagerContainer());
        viewPager.setAdapter(appsPagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    private void leftArrowPressed() {
        // The enabled flag set by updateArrowImages doubles as the guard, so a click on a dimmed
        // arrow does nothing.
        if (leftArrowImage.isEnabled()) {
            changeCurrentPosition(false);
        }
    }

    private void rightArrowPressed() {
        if (rightArrowImage.isEnabled()) {
            changeCurrentPosition(true);
        }
    }

    /**
     * Keeps currentItem within 0 to count-1; with 5 pages and currentItem 4, a forward press
     * leaves it at 4. If the page changes, setCurrentItem leads to onPageSelected, which refreshes
     * the arrows.
     */
    private void changeCurrentPosition(boolean next) {
        int lastItem = appsPagerAdapter.getCount() - 1;

        if (!next) {
            if (currentItem > 0) {
                currentItem--;
            }
        } else if ((next) && (currentItem < lastItem)) {
            currentItem++;
        }

        viewPager.setCurrentItem(currentItem);
    }
    private void updateArrowImages(int currentPosition) {
        int count = appsPagerAdapter.getCount();
        int countVisible = appsPagerAdapter.getCountVisible();

        boolean begin = (currentPosition == 0);
        // The right arrow ends once the visible pages reach the last one; with count 6 and
        // countVisible 2, position 4 gives 4 + 2 >= 6, so the arrow is dimmed.
        boolean end = (currentPosition + countVisible >= count);
        // With an empty list, end is forced true, and begin is already true at position 0, so both
        // arrows are disabled.
        if (count <= 0) {
            end = true;
        }

        leftArrowImage.setEnabled(!begin);
        rightArrowImage.setEnabled(!end);

        // Disabled arrows are drawn at half opacity as well as ignoring clicks.
        leftArrowImage.setAlpha(begin ? 0.5f : 1.f);
        rightArrowImage.setAlpha(end ? 0.5f : 1.f);
    }

    private List<String> apps() {
        List<String> items = new ArrayList<>();

        // Rows with a null app_id are excluded, and the sort on "ord" fixes the page order.
        String where = "app_id IS NOT NULL AND android_app_service_id = " + appServiceId;
        Cursor cursor = getActivity().getContentResolver().query(App.CONTENT_URI, new String[] {"app_id"}, where, null, "ord");

        // The cursor starts before the first row, so moveToNext visits every row, and an empty
        // result yields an empty list.
        while (cursor.moveToNext()) {
            String appId = cursor.getString(cursor.getColumnIndex("app_id"));
            items.add(appId);
        }

        cursor.close();

        return items;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // Swipes and arrow presses both land here, which keeps currentItem matching the pager.
        currentItem = position;
        updateArrowImages(currentItem);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    /**
     * Decodes the btn_help drawable to learn its width. The pager width is the container width
     * minus 3.6 times that width, and the height is 68% of the container height. For example, a
     * container of 1000 by 500 with a 100-pixel drawable gives 640 by 340. Integer division
     * truncates the height.
     */
    private LinearLayout.LayoutParams getLayoutParamsAppsPagerContainer() {
        BitmapFactory.Options dimension = new BitmapFactory.Options();
        dimension.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(getResources(), R.drawable.btn_help, dimension);
        int width = widthContainer - (int) (dimension.outWidth * 3.6f);
        int height  = heightContainer * 68/100;

        return new LinearLayout.LayoutParams(width, height);
    }
}
