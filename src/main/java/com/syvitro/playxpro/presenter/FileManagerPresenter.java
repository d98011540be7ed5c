/*
 * Presents FileObject entries as leanback cards, reusing the item_app_manager layout and its width
 * and height dimensions. onCreateViewHolder fixes the size, pivot and focusability, and wires the
 * selection callback and click listener to focus, which swaps the background drawable.
 * onBindViewHolder sets the name and picks the icon from the file's type code.
 */
package com.syvitro.playxpro.presenter;

import android.graphics.Typeface;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitro.playxpro.DBFragmentActivity;
import com.syvitro.playxpro.R;
import com.syvitro.playxpro.object.FileObject;
import com.syvitro.theme.view.DBCardView;

public class FileManagerPresenter extends Presenter {
    public static final String TAG = "FileManagerPresenter";

    private DBFragmentActivity mContext;
    private int mWidth;
    private int mHeight;
    private Typeface mTypeface;

    /**
     * Reuses the app-manager layout's view ids, so the file name goes into tv_title_app. The
     * presenter's typeface is read when the holder is built, and the constructor has already set
     * it by then.
     */
    public class FileHolder extends Presenter.ViewHolder {
        public ImageView mImgSmall;
        public TextView mTvNameFile;
        public LinearLayout mRootLayout;

        public FileHolder(View view) {
            super(view);
            mImgSmall = view.findViewById(R.id.img_small);
            mTvNameFile = view.findViewById(R.id.tv_title_app);
            mTvNameFile.setTypeface(mTypeface);
            // The title is selected once so a marquee title can scroll, and focus never changes
            // that state.
            mTvNameFile.setSelected(true);
            mRootLayout = view.findViewById(R.id.layout_root);
        }
    }

    public FileManagerPresenter(DBFragmentActivity context, Typeface typeface) {
        mContext = context;
        mTypeface = typeface;
        mWidth = context.getResources().getDimensionPixelOffset(R.dimen.width_app_manager);
        mHeight = context.getResources().getDimensionPixelOffset(R.dimen.height_app_manager);
    }

    /**
     * updateView is false from the card's selection callback, so only the background follows
     * focus. The other callers also set the card's selected state.
     */
    private void focus(FileHolder holder, boolean hasFocus, boolean updateView) {
        DBCardView cardView = (DBCardView) holder.view;
        if (updateView) cardView.setSelected(hasFocus);

        holder.mRootLayout.setBackgroundResource(hasFocus ? R.drawable.background_app_active : R.drawable.background_app_home);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup) {
        // Inflating with a null parent drops the XML root's params, so the size set next is the
        // one that applies to every card.
        DBCardView v = (DBCardView) LayoutInflater.from(mContext).inflate(R.layout.item_app_manager, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        // Centre pivot for even scaling: a 200x120 card gets pivot 100,60.
        v.setPivotX(mWidth / 2);
        v.setPivotY(mHeight / 2);

        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        final FileHolder mHolder = new FileHolder(v);
        v.setOnSelectedListener(new DBCardView.OnSelectedListener() {

            @Override
            public void onSelectView(boolean hasFocus) {
                focus(mHolder, hasFocus, false);
            }
        });

        // Every new card starts unfocused with its selected state cleared.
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
        FileHolder fileHolder = (FileHolder) viewHolder;
        // The cast throws ClassCastException if the row holds anything but a FileObject. Any type
        // code other than the three handled below, zero included, gets the generic file icon.
        FileObject fileObject = (FileObject) object;

        // The root is made visible on every bind, so a card never depends on the visibility it had
        // before.
        fileHolder.mRootLayout.setVisibility(View.VISIBLE);

        fileHolder.mTvNameFile.setText(fileObject.getName());
        // file types: 115 folder, 117 video, 116 audio
        if (fileObject.getType() == 115) fileHolder.mImgSmall.setImageResource(R.drawable.ic_folder);
        else if(fileObject.getType() == 117) fileHolder.mImgSmall.setImageResource(R.drawable.ic_video_file);
        else if(fileObject.getType() == 116) fileHolder.mImgSmall.setImageResource(R.drawable.ic_audio_file);
        else fileHolder.mImgSmall.setImageResource(R.drawable.ic_file_normal);
    }

    /**
     * Nothing is released on unbind, and the next bind overwrites the name and icon.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
