/*
 * Fills the leanback details description panel for one AppObject. The title gets the app name in
 * the given typeface, the subtitle gets a version line built from the format_version string and
 * the version name looked up by package, and the body gets the package name. A null item returns
 * early and leaves the panel as it was, while an item that is not an AppObject makes the cast
 * throw ClassCastException.
 */
package com.syvitro.playxpro.presenter;

import android.content.Context;
import android.graphics.Typeface;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.syvitro.playxpro.R;
import com.syvitro.playxpro.object.AppObject;
import com.syvitro.utils.ApplicationUtils;

public class DetailsAppPresenter extends AbstractDetailsDescriptionPresenter {
    public static final String TAG = "DetailsAppPresenter";

    private Context mContext;
    private Typeface mTypeface;

    public DetailsAppPresenter(Context context, Typeface typeface) {
        mContext = context;
        mTypeface = typeface;
    }

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object o) {
        AppObject appObject = (AppObject) o;

        if (appObject == null) {
            return;
        }

        viewHolder.getTitle().setTypeface(mTypeface);
        viewHolder.getTitle().setText(appObject.getName());

        String version = String.format(mContext.getString(R.string.format_version), ApplicationUtils.getVersionNameWithPackage(mContext, appObject.getPackageName()));
        viewHolder.getSubtitle().setText(version);

        viewHolder.getBody().setText(appObject.getPackageName());
    }
}
