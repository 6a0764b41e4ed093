/*
 * Builds one package page: newInstance stores the id in the arguments bundle, onCreate reads it
 * back, and onCreateView looks the article up in CacheUtils and returns a PackageCell built from
 * it.
 */
package com.pelvevan.kikoriki.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.cells.PackageCell;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.utils.CacheUtils;

public class PackageCellFragment extends Fragment {

    private static final String TAG = "PackageCellFragment";

    private static final String PACKAGE_ID_KEY = "package_id_key";

    /**
     * Holds the id given to newInstance; it stays 0 when no arguments were set.
     */
    private int articleId;

    public static PackageCellFragment newInstance(int packageId) {
        Bundle args = new Bundle();
        // The id travels in the arguments bundle, which the framework keeps when it recreates the
        // fragment, rather than only in a field.
        args.putInt(PACKAGE_ID_KEY, packageId);

        PackageCellFragment packageCellFragment = new PackageCellFragment();
        packageCellFragment.setArguments(args);
        return packageCellFragment;
    }

    public PackageCellFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            articleId = args.getInt(PACKAGE_ID_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Whatever the cache returns for the id, including for an id it does not hold, is handed
        // straight to PackageCell.
        ArticleItem item = getArticleItem(articleId);
        PackageCell packageCell = new PackageCell(getActivity(), inflater, R.layout.package_cell);
        packageCell.setArticleItem(item);

        // PackageCell is itself the view, so it is returned as the fragment's root with no
        // inflated wrapper.
        return packageCell;
    }

    private ArticleItem getArticleItem(int articleID) {
        return CacheUtils.getInstance().getArticleById(articleID);
    }

}
