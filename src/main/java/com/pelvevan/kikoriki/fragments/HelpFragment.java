/*
 * Shows a help popup listing article ids found in the content provider under the current region.
 * helpSections first collects the ids of feedback-type sections whose parent is the region
 * article; helps then joins those ids with Utils.union and queries their child articles of the
 * Android feedback-button type; the resulting list feeds a HelpAdapter. The popup is sized as a
 * fraction of the screen, and the close button is positioned so that it overhangs the popup's
 * top-right corner. Tapping the close button or the dimmed background removes the fragment with a
 * fade.
 */
package com.pelvevan.kikoriki.fragments;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.adapters.HelpAdapter;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.vod_engine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment {

    private static final String TAG = HelpFragment.class.getSimpleName();

    private static final String REGION_ARTICLE_ID_KEY = "region_article_id_key";
    private static final String FEEDBACK_SECTION_TYPE = "feedback";
    private static final String FEEDBACK_TYPE = "feedback_button_android";

    /**
     * Used as the parent_id filter in helpSections; stays 0 if no arguments were supplied.
     */
    private int regionArticleId;

    public static HelpFragment newInstance(int regionArticleId) {
        Bundle args = new Bundle();
        args.putInt(REGION_ARTICLE_ID_KEY, regionArticleId);
        HelpFragment fragment = new HelpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            regionArticleId = args.getInt(REGION_ARTICLE_ID_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        initContainers(view);
        initButton(view);
        initListView(view);
    }

    private void initContainers(View view) {
        FrameLayout popupContainer = (FrameLayout) view.findViewById(R.id.popupContainerId);
        LayoutParams paramsPopupContainer = getLayoutParamsPopupContainer();
        popupContainer.setLayoutParams(paramsPopupContainer);
        // Returning true consumes every touch on the popup, so taps inside it do not reach the
        // background view underneath, which would close the fragment.
        popupContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        FrameLayout backgroundTouchView = (FrameLayout) view.findViewById(R.id.backgroundTouchViewId);
        backgroundTouchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeButtonPressed();
            }
        });
    }

    private void initButton(View view) {
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.closeButtonId);
        LayoutParams paramsButton = getLayoutParamsCloseButton();
        closeButton.setLayoutParams(paramsButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeButtonPressed();
            }
        });
    }

    private void initListView(View view) {
        ListAdapter adapter = new HelpAdapter(getActivity(), helps());
        ListView helpListView = (ListView) view.findViewById(R.id.helpListViewId);
        helpListView.setAdapter(adapter);
    }

    private void closeButtonPressed() {
        FragmentManager fm = getFragmentManager();
        // Removes only this fragment, without adding to the back stack, so the fade-out plays and
        // the view is discarded.
        fm.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .remove(this).commit();
    }

    private List<Integer> helps() {
        List<Integer> helps = new ArrayList<>();
        // Utils.union turns the section id list into the text for the IN clause; a null result
        // skips the query and returns an empty list.
        String sections = Utils.union(helpSections());
        if (sections != null) {
            // The parent ids are concatenated into the SQL text, while the type value goes through
            // a bound argument.
            String selection = "type = ? " + " AND "
                    + "parent_id IN " + sections;
            Cursor cursor = getActivity().getContentResolver().query(Article.CONTENT_URI, Article.ALL_COLUMNS, selection,
                    new String[]{FEEDBACK_TYPE}, null);
            while (cursor.moveToNext()) {
                int helpId = cursor.getInt(cursor.getColumnIndex("article_id"));
                helps.add(helpId);
            }
            cursor.close();
        }
        return helps;
    }

    private List<Integer> helpSections() {
        List<Integer> sections = new ArrayList<>();
        // regionArticleId is an int and is concatenated directly; only the section type is bound
        // as an argument.
        String selection = "sectionType = ? " + " AND "
                + "parent_id = " + regionArticleId;
        Cursor cursor = getActivity().getContentResolver().query(Article.CONTENT_URI, new String[]{"article_id"}, selection,
                new String[]{FEEDBACK_SECTION_TYPE}, null);
        while (cursor.moveToNext()) {
            int sectionId = cursor.getInt(cursor.getColumnIndex("article_id"));
            sections.add(sectionId);
        }
        cursor.close();
        return sections;
    }

    /**
     * Uses 60% of each screen dimension on tablets and 70% otherwise, e.g. a 1280x800 phone screen
     * gives a 896x560 popup, centred in the parent.
     */
    private LayoutParams getLayoutParamsPopupContainer() {
        int screenWidth = Utils.getInstance().getWidth();
        int screenHeight = Utils.getInstance().getHeight();
        double koeffWidth = Utils.getInstance().isTablet() ? 0.6f : 0.7f;
        double koeffHeight = Utils.getInstance().isTablet() ? 0.6f : 0.7f;
        double width = screenWidth * koeffWidth;
        double height = screenHeight * koeffHeight;
        LayoutParams params = new LayoutParams((int) width, (int) height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    private LayoutParams getLayoutParamsCloseButton() {
        // inJustDecodeBounds reads only the image size into options without allocating the bitmap,
        // which is enough to compute the margins below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.btn_close, options);
        int buttonWidth = options.outWidth;
        int buttonHeight = options.outHeight;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_TOP, R.id.popupContainerId);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.popupContainerId);

        // Negative top and right margins push the button past the popup's corner: for a 60x60
        // image the top margin is -15 and the right margin is -20 + 3 = -17.
        params.setMargins(
                0,
                -(buttonHeight / 4),
                -(buttonWidth / 3) + 3,
                0);

        return params;
    }

}
