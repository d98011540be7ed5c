/*
 * Shows one app's details and makes OK open or install that app. onCreate takes the current app
 * from the shared data manager and ends the screen at once when there is none. Otherwise it builds
 * the presenter's view once, and bindApp refills it and the OK label. onResume binds again because
 * the installed state can change while the screen is hidden. An install runs on a background
 * thread behind the progress dialog, and its result comes back on the UI thread to bind again and
 * then open the app or show a message.
 */
package com.syvitro.playxpro;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.dataMng.HanetFileManager;
import com.syvitro.playxpro.object.AppObject;
import com.syvitro.playxpro.presenter.DetailsAppPresenter;
import com.syvitro.shell.ShellUtils;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.StringUtils;

import java.io.File;

/**
 * Details of the app tile DBFragmentActivity.openApp stored in TotalDataManager. OK opens the
 * app when it is installed; otherwise it installs <HDD>/datas/<package>.apk (next to the HDD's
 * apps.dat) through the root shell, then opens it.
 */
public class DetailAppActivity extends DBFragmentActivity implements IDBKeyboardListener {
    public final static String TAG = DetailAppActivity.class.getSimpleName();
    /**
     * Set once in onCreate. Every later method reads it without a null check, because onCreate
     * finishes the screen before anything can use a null app.
     */
    private AppObject mAppObject;
    private DetailsAppPresenter mPresenter;
    private Presenter.ViewHolder mViewHolder;
    private TextView tvEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_app);
        initHandleException();
        setDbKeyboardListener(this);
        tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);

        mAppObject = mTotalDataMng.getCurrentAppObject();
        // mViewHolder stays null on this path, so onResume skips bindApp and nothing binds a null
        // app.
        if (mAppObject == null) {
            finish();
            return;
        }
        ViewGroup layoutDetails = findViewById(R.id.layout_details);
        mPresenter = new DetailsAppPresenter(this, mTypefaceBold);
        // The holder is created and added only once; each later bindApp reuses it.
        mViewHolder = mPresenter.onCreateViewHolder(layoutDetails);
        layoutDetails.addView(mViewHolder.view);
        bindApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the app may have been installed or removed meanwhile
        if (mViewHolder != null) {
            bindApp();
        }
    }

    private boolean isInstalled() {
        // Installed means the package reports a non-empty version name; an empty or missing name
        // counts as not installed.
        return !StringUtils.isEmptyString(ApplicationUtils.getVersionNameWithPackage(this, mAppObject.getPackageName()));
    }

    private void bindApp() {
        mPresenter.onBindViewHolder(mViewHolder, mAppObject);
        // The label is chosen on every bind, so it changes to "open" after a successful install or
        // a return from elsewhere.
        tvEnter.setText(isInstalled() ? R.string.title_open_app : R.string.title_install_app);
    }

    private File getApkOnHDD() {
        String datasDir = HanetFileManager.getDatasDir(this);
        // When either part is empty, no path is built and the caller treats the app as having no
        // APK.
        if (StringUtils.isEmptyString(datasDir) || StringUtils.isEmptyString(mAppObject.getPackageName())) {
            return null;
        }
        File apk = new File(datasDir, mAppObject.getPackageName() + ".apk");
        // Only an existing regular file counts; a missing file or a directory gives null, which
        // onKeyEnter reports as not installed.
        return apk.isFile() ? apk : null;
    }

    private void installApp(final File apk) {
        // the blocking dialog keeps the remote away until the install ends
        showIndicatorProgressDialog();
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                // Blocks until the shell install ends, which is why it runs on the background
                // executor.
                final boolean isSuccess = ShellUtils.installAPKFromHDD(apk.getAbsolutePath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Binds again before the outcome is handled, so the label shows the real
                        // state even when the install failed.
                        bindApp();
                        if (isSuccess) {
                            ApplicationUtils.openApp(DetailAppActivity.this, mAppObject.getPackageName());
                        } else {
                            showToast(R.string.info_install_app_fail);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onKeyEnter() {
        // Checked at each press instead of cached, since the package may have been installed or
        // removed since the last bind.
        if (isInstalled()) {
            ApplicationUtils.openApp(this, mAppObject.getPackageName());
            return;
        }
        File apk = getApkOnHDD();
        if (apk != null) {
            installApp(apk);
        } else {
            showToast(R.string.info_app_not_installed);
        }
    }

    @Override
    public void onKeyBack() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onKeyDirection(int direction) {

    }

    @Override
    public void onKeyDelete() {

    }

    @Override
    public boolean onKeyOther(int keyCode) {
        return false;
    }
}
