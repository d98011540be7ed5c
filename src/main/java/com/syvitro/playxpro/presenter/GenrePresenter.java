/*
 * Presents GenreObject entries as fixed-size leanback cards. The language code is read once at
 * construction, and each bind builds an asset URI from it and the genre id, hands it to Glide with
 * the constructor's placeholder, then sets the name. onCreateViewHolder fixes the size, pivot and
 * focusability, and focus swaps the background on selection, click and each bind.
 */
package com.syvitro.playxpro.presenter;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvitro.playxpro.DBFragmentActivity;
import com.syvitro.playxpro.R;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.object.GenreObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.theme.view.DBCardView;
import com.syvitro.utils.StringUtils;

/**
 * Genre card presenter. Each card shows an asset image chosen by the current language and the
 * genre id, with the genre's name on it.
 */
public class GenrePresenter extends Presenter implements IHanetConstants {
    public static final String TAG = "GenrePresenter";

    private DBFragmentActivity mContext;
    private int mWidth;
    private int mHeight;
    /**
     * Drawable resource id used as Glide's placeholder while a genre image loads.
     */
    private int mImgOptions;

    /**
     * Read once in the constructor, so a language change only shows in a presenter created after
     * it.
     */
    private final String mLanguageCode;

    /**
     * Caches the image, root layout and name views, so bind needs no view lookups.
     */
    public class GenreHolder extends Presenter.ViewHolder {
        public ImageView mImgFullApp;
        public RelativeLayout mRootLayout;
        public TextView mTvName;

        public GenreHolder(View view) {
            super(view);
            mImgFullApp = view.findViewById(R.id.img_full);
            mRootLayout = view.findViewById(R.id.layout_root);
            mTvName = view.findViewById(R.id.tv_name);
        }
    }

    public GenrePresenter(DBFragmentActivity context, int imageOption) {
        mContext = context;
        mImgOptions = imageOption;
        mWidth = context.getResources().getDimensionPixelOffset(R.dimen.width_app);
        mHeight = context.getResources().getDimensionPixelOffset(R.dimen.height_app);
        mLanguageCode = SettingManager.getLanguageCode(context);
    }

    /**
     * updateView is false from the card's selection callback, so only the background changes. The
     * other callers also set the card's selected state.
     */
    private void focus(GenreHolder holder, boolean hasFocus, boolean updateView) {
        DBCardView cardView = (DBCardView) holder.view;
        if (updateView) cardView.setSelected(hasFocus);

        holder.mRootLayout.setBackgroundResource(hasFocus ? R.drawable.background_app_active : R.drawable.background_app_home);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup) {
        // Inflating with a null parent drops the XML root's params, so the size set next is what
        // the card gets.
        DBCardView v = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_genre, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        // Centre pivot so scaling grows evenly: a 200x120 card gets pivot 100,60.
        v.setPivotX(mWidth / 2);
        v.setPivotY(mHeight / 2);

        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        final GenreHolder mHolder = new GenreHolder(v);
        // Selection changes reach focus with updateView false, so the card's selected state is
        // left to the card.
        v.setOnSelectedListener(new DBCardView.OnSelectedListener() {

            @Override
            public void onSelectView(boolean hasFocus) {
                focus(mHolder, hasFocus, false);
            }
        });

        // New cards start in the home background with their selected state cleared.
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
        GenreHolder genreHolder = (GenreHolder) viewHolder;
        GenreObject genreObject = (GenreObject) object;

        String uriString = String.format("file:///android_asset/term/%1$s/imgs/%2$s", mLanguageCode, String.valueOf(genreObject.getId()) + ".png");
        // A missing asset file throws nothing here. Glide's load fails, and with no error drawable
        // set, the placeholder stays.
        if (!StringUtils.isEmptyString(uriString)) {
            Glide.with(mContext)
                    .load(uriString)
                    .placeholder(mImgOptions)
                    .into(genreHolder.mImgFullApp);
        } else {
            genreHolder.mImgFullApp.setImageResource(R.drawable.ic_genre_default);
        }
        genreHolder.mTvName.setText(genreObject.getName());
        // Every bind resets the background to the home look without changing the card's selected
        // state, so a recycled card starts unfocused.
        focus(genreHolder, false, false);
    }

    /**
     * Nothing is released on unbind, and the next bind replaces the image and name.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
