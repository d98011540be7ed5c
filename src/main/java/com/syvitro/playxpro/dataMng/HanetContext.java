/*
 * Gives the database library a files directory under the given root path: the "datas" folder
 * inside that root is used when it exists as a directory. Otherwise the normal app files directory
 * is returned.
 */
package com.syvitro.playxpro.dataMng;

import android.content.Context;

import com.couchbase.lite.android.AndroidContext;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.utils.StringUtils;

import java.io.File;

public class HanetContext extends AndroidContext implements IHanetConstants {
	private String mRootPath;

	public HanetContext(Context context, String rootPath) {
		super(context);

		mRootPath = rootPath;
	}

	@Override
	public File getFilesDir() {
		// use <root>/datas for the databases when that folder exists
		if (!StringUtils.isEmptyString(mRootPath)) {
			File rootFolder = new File(mRootPath, "datas");

			if (rootFolder.exists() && rootFolder.isDirectory()) {
				return rootFolder;
			}
		}

		// This fallback is also used when the root path is empty or "datas" is a plain file.
		return super.getFilesDir();
	}
}
