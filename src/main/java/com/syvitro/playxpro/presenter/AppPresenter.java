/*
 * Presents AppObject entries as fixed-size leanback cards. A card shows either a full bundled
 * image, when the entry has a resource id, or a custom layout with the app name and an icon loaded
 * through Glide. Size, pivot and focusability are set once in onCreateViewHolder. focus is called
 * from the selection callback, the click listener and each bind, and it keeps the title's selected
 * state and the background in step with focus.
 */
package com.syvitro.playxpro.presenter;

import android.graphics.Typeface;
import android.net.Uri;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvitro.playxpro.DBFragmentActivity;
import com.syvitro.playxpro.R;
import com.syvitro.playxpro.object.AppObject;
import com.syvitro.theme.view.DBCardView;
import com.syvitro.utils.StringUtils;

public class AppPresenter extends Presenter {
    public static final String TAG = "AppPresenter";

    private DBFragmentActivity mContext;
    private int mWidth;
    private int mHeight;
    private Typeface mTypeface;
    private int mImgOptions;

    /**
     * Holds both the full-image view and the name-and-icon layout, and onBindViewHolder shows
     * exactly one of them.
     */
    public class AppHolder extends Presenter.ViewHolder {
        public ImageView mImgFullApp;
        public ImageView mImgSmallApp;
        public TextView mTvNameApp;
        public LinearLayout mCustomLayout;
        public RelativeLayout mRootLayout;

        public AppHolder(View view) {
            super(view);
            mImgFullApp = view.findViewById(R.id.img_full);
            mImgSmallApp = view.findViewById(R.id.img_small);
            mTvNameApp = view.findViewById(R.id.tv_title_app);
            mTvNameApp.setTypeface(mTypeface);
            mRootLayout = view.findViewById(R.id.layout_root);
            mCustomLayout = view.findViewById(R.id.layout_customize_app);
        }
    }

    public AppPresenter(DBFragmentActivity context, Typeface typeface, int imageOption) {
        mContext = context;
        mTypeface = typeface;
        mImgOptions = imageOption;
        mWidth = context.getResources().getDimensionPixelOffset(R.dimen.width_app);
        mHeight = context.getResources().getDimensionPixelOffset(R.dimen.height_app);
    }

    private void focus(AppHolder holder, boolean hasFocus, boolean updateView) {
        DBCardView cardView = (DBCardView) holder.view;
        if (updateView) cardView.setSelected(hasFocus);

        // The title is selected only while the card has focus, so a marquee title scrolls only on
        // the focused card.
        holder.mTvNameApp.setSelected(hasFocus);
        holder.mRootLayout.setBackgroundResource(hasFocus ? R.drawable.background_app_active : R.drawable.background_app_home);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup) {
        // Inflating with a null parent drops the XML root's params, so the size set next is what
        // the card gets. It is set only here, because bind never collapses a card.
        DBCardView v = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_app, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        // The centre pivot makes scaling grow evenly: a 200x120 card gets pivot 100,60, and odd
        // sizes round down through integer division.
        v.setPivotX(mWidth / 2);
        v.setPivotY(mHeight / 2);

        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        final AppHolder mHolder = new AppHolder(v);

        // The card's own selection callback passes updateView false, so only the title and
        // background change and the card's selected state is left alone.
        v.setOnSelectedListener(new DBCardView.OnSelectedListener() {

            @Override
            public void onSelectView(boolean hasFocus) {
                focus(mHolder, hasFocus, false);
            }
        });

        // New cards start in the unfocused look with their selected state cleared.
        focus(mHolder, false, true);
        // A click forces the active look and the selected state, whatever the current focus.
        setOnClickListener(mHolder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focus(mHolder, true, true);
            }
        });

        return mHolder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object object) {
        AppHolder appHolder = (AppHolder) viewHolder;
        AppObject appObject = (AppObject) object;

        int resourceId = appObject.getResId();
        // Android resource ids are never zero, so zero marks an entry that is drawn from its name
        // and icon instead of a bundled image.
        if (resourceId != 0x0) {
            appHolder.mImgFullApp.setVisibility(View.VISIBLE);
            appHolder.mImgFullApp.setImageResource(resourceId);

            // The custom layout has to be hidden on recycled cards that last showed an app icon.
            appHolder.mCustomLayout.setVisibility(View.GONE);
        } else {
            // Both views are toggled in each branch, so a recycled card never shows the bundled
            // image and the custom layout together.
            appHolder.mImgFullApp.setVisibility(View.GONE);
            appHolder.mCustomLayout.setVisibility(View.VISIBLE);

            appHolder.mTvNameApp.setText(appObject.getName());

            String uriApp = appObject.getUri();
            if (!StringUtils.isEmptyString(uriApp)) {
                try {
                    String appsUri = uriApp.replaceAll("apps://", "");
                    String uriString = "android.resource://" + appsUri;
                    // Appends the icon resource id from the package's ApplicationInfo. A package
                    // that is not installed throws here, and control jumps to the catch.
                    uriString += "/" + mContext.getPackageManager().getApplicationInfo(appsUri, 0).icon;
                    Uri uri = Uri.parse(uriString);
                    // The placeholder is the fixed default small icon, not the image option passed
                    // to the constructor.
                    Glide.with(mContext)
                            .load(uri)
                            .placeholder(R.drawable.ic_app_default_small)
                            .into(appHolder.mImgSmallApp);
                } catch (Exception e) {
                    // Any exception ends in the default icon, so a recycled card does not keep the
                    // icon of the app it showed before.
                    appHolder.mImgSmallApp.setImageResource(R.drawable.ic_app_default_small);
                }
            } else {
                appHolder.mImgSmallApp.setImageResource(R.drawable.ic_app_default_small);
            }
        }
        // Resets the title and background to the unfocused look on every bind, without touching
        // the card's selected state.
        focus(appHolder, false, false);
    }

    /**
     * Nothing is released on unbind, so the next bind overwrites the old contents.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
