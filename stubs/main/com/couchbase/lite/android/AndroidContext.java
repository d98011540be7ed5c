// Stands in for Couchbase Lite 1.x's com.couchbase.lite.android.AndroidContext (not served by any
// registry). A small stand-in written from its callers (dataMng/HanetContext): only the members
// they use.
package com.couchbase.lite.android;

import android.content.Context;

import java.io.File;

/**
 * Wraps an Android Context; the database files live in getFilesDir().
 */
public class AndroidContext {
    private final Context wrappedContext;

    public AndroidContext(Context wrappedContext) {
        this.wrappedContext = wrappedContext;
    }

    public File getFilesDir() {
        return wrappedContext.getFilesDir();
    }
}
