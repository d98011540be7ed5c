/*
 * Presents AppObject entries as leanback cards in a grid. onCreateViewHolder inflates the card and
 * wires the card's selection callback and click listener to focus, which swaps the background
 * between the active and home drawables. onBindViewHolder sizes each card, sets the app name and
 * loads the icon through Glide from an android.resource URI built from the entry's package. The
 * card size is read from dimension resources once in the constructor, and every holder uses the
 * presenter's typeface and placeholder.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvitro.playxpro.DBFragmentActivity;
import com.syvitro.playxpro.R;
import com.syvitro.playxpro.object.AppObject;
import com.syvitro.theme.view.DBCardView;
import com.syvitro.utils.StringUtils;

public class AppManagerPresenter extends Presenter {
    public static final String TAG = "AppManagerPresenter";

    private DBFragmentActivity mContext;
    private int mWidth;
    private int mHeight;
    private Typeface mTypeface;
    /**
     * Drawable resource id that Glide shows as the placeholder while an icon loads, and also when
     * the URI stays null.
     */
    private int mImgOptions;

    /**
     * Caches the card's child views. As an inner class it reads mTypeface from the presenter, and
     * the constructor always sets that before any holder is created.
     */
    public class AppHolder extends Presenter.ViewHolder {
        public ImageView mImgSmall;
        public TextView mTvNameApp;
        public LinearLayout mRootLayout;

        public AppHolder(View view) {
            super(view);
            mImgSmall = view.findViewById(R.id.img_small);
            mTvNameApp = view.findViewById(R.id.tv_title_app);
            mTvNameApp.setTypeface(mTypeface);
            // A marquee-ellipsized TextView only scrolls while it is selected. Here the title is
            // selected once and focus never clears it.
            mTvNameApp.setSelected(true);
            mRootLayout = view.findViewById(R.id.layout_root);
        }
    }

    public AppManagerPresenter(DBFragmentActivity context, Typeface typeface, int imageOption) {
        mContext = context;
        mTypeface = typeface;
        mImgOptions = imageOption;
        mWidth = context.getResources().getDimensionPixelOffset(R.dimen.width_app_manager);
        mHeight = context.getResources().getDimensionPixelOffset(R.dimen.height_app_manager);
    }

    /**
     * Callers pass updateView false from the card's own selection callback, so only the background
     * follows the focus change. Other callers also push hasFocus into the card's selected state.
     */
    private void focus(AppHolder holder, boolean hasFocus, boolean updateView) {
        DBCardView cardView = (DBCardView) holder.view;
        if (updateView) cardView.setSelected(hasFocus);

        holder.mRootLayout.setBackgroundResource(hasFocus ? R.drawable.background_app_active : R.drawable.background_app_home);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup) {
        // Because the layout is inflated with a null parent, the XML root's layout params are
        // dropped, and onBindViewHolder sets the size instead.
        DBCardView v = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_app_manager, null);
        final AppHolder mHolder = new AppHolder(v);
        v.setOnSelectedListener(new DBCardView.OnSelectedListener() {

            @Override
            public void onSelectView(boolean hasFocus) {
                focus(mHolder, hasFocus, false);
            }
        });

        // Every new card starts in the unfocused look with its selected state cleared.
        focus(mHolder, false, true);
        // A click forces the active background and the selected state, whatever the current focus.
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

        // For the "jerry.com.nanohttp" package the content is hidden, and the card takes no room
        // and no focus, also when it was recycled from a shown app.
        if (!appObject.getPackageName().equals("jerry.com.nanohttp")) {
            // Size and pivot are set again on every bind because a recycled card may have been
            // collapsed to 0x0 by the hidden branch. With the pivot at the centre, scaling grows
            // evenly: a 200x120 card gets pivot 100,60.
            viewHolder.view.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
            viewHolder.view.setPivotX(mWidth / 2);
            viewHolder.view.setPivotY(mHeight / 2);

            // Focusability is restored for the same reason, since the hidden branch turns it off.
            viewHolder.view.setFocusable(true);
            viewHolder.view.setFocusableInTouchMode(true);
            appHolder.mRootLayout.setVisibility(View.VISIBLE);

            appHolder.mTvNameApp.setText(appObject.getName());

            // The URI stays null if the icon lookup throws, and Glide is then still called with
            // the null model, so the placeholder is what shows.
            Uri uri = null;

            String uriApp = appObject.getUri();
            if (!StringUtils.isEmptyString(uriApp)) {
                try {
                    String appsUri = uriApp.replaceAll("apps://", "");
                    String uriString = "android.resource://" + appsUri;
                    uriString += "/" + mContext.getPackageManager().getApplicationInfo(appsUri, 0).icon;
                    uri = Uri.parse(uriString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Glide.with(mContext)
                        .load(uri)
                        .placeholder(mImgOptions)
                        .into(appHolder.mImgSmall);
            } else {
                // An empty URI skips Glide and sets the default small icon directly.
                appHolder.mImgSmall.setImageResource(R.drawable.ic_app_default_small);
            }
        } else {
            appHolder.mRootLayout.setVisibility(View.GONE);
            viewHolder.view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            viewHolder.view.setFocusable(false);
        }
    }

    /**
     * Nothing is released on unbind, so a recycled card keeps its old contents until a later bind
     * overwrites them.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
