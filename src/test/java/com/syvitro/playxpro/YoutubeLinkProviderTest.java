/*
 * Registers YoutubeLinkProvider with Robolectric under the authority of
 * IHanetConstants.CONTENT_URI and exercises it only through the application's ContentResolver.
 * insert returns row URIs that the other tests use for updates, queries and deletes. The tests
 * check the default sort order, that a row URI narrows any extra selection to that row, that
 * unknown paths are refused and the MIME type given for a row URI.
 */
package com.syvitro.playxpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.provider.YoutubeLinkProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubeLinkProviderTest {
    private static final Uri TABLE = IHanetConstants.CONTENT_URI;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Setup runs before each test.
        Robolectric.setupContentProvider(YoutubeLinkProvider.class, TABLE.getAuthority());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Uri insert(String link, String stream) {
        ContentValues values = new ContentValues();
        values.put("link", link);
        values.put("link_stream", stream);
        // The resolver's answer is the new row's URI, the table URI plus "/id".
        return resolver.insert(TABLE, values);
    }

    @Test
    public void insertQueryUpdateDeleteThroughTheResolver() {
        Uri first = insert("b-link", "b-stream");
        Uri second = insert("a-link", "a-stream");
        // Stripping a trailing "/digits" from a row URI such as ".../5" has to give the table URI
        // back.
        assertEquals(TABLE, Uri.parse(first.toString().replaceAll("/\\d+$", "")));

        // The table query sorts on link by default.
        try (Cursor all = resolver.query(TABLE, null, null, null, null)) {
            assertEquals(2, all.getCount());
            all.moveToFirst();
            // "b-link" was inserted first, so "a-link" coming first shows the rows are ordered by
            // link rather than by insertion.
            assertEquals("a-link", all.getString(all.getColumnIndexOrThrow("link")));
        }

        ContentValues change = new ContentValues();
        change.put("link_stream", "new-stream");
        // Updating through a row URI changes exactly one row.
        assertEquals(1, resolver.update(first, change, null, null));
        try (Cursor one = resolver.query(first, null, null, null, null)) {
            assertEquals(1, one.getCount());
            one.moveToFirst();
            assertEquals("new-stream", one.getString(one.getColumnIndexOrThrow("link_stream")));
        }

        assertEquals(1, resolver.delete(second, null, null));
        try (Cursor rest = resolver.query(TABLE, null, null, null, null)) {
            assertEquals(1, rest.getCount());
        }
    }

    @Test
    public void theIdAndTheSelectionAreBothApplied() {
        Uri first = insert("x", "s");
        insert("x", "s");
        // An OR inside the selection cannot reach the other row.
        assertEquals(0, resolver.delete(first, "link=?", new String[]{"y"}));
        // The row id is kept apart from the selection, so "OR 1=1" still matches only the first
        // row: the delete removes one row and the identical second row remains.
        assertEquals(1, resolver.delete(first, "link=? OR 1=1", new String[]{"y"}));
        try (Cursor rest = resolver.query(TABLE, null, null, null, null)) {
            assertEquals(1, rest.getCount());
        }
    }

    @Test
    public void unknownUrisAreRefused() {
        // Same authority, a path the provider does not know.
        Uri other = TABLE.buildUpon().path("other").build();
        try {
            resolver.delete(other, null, null);
            throw new AssertionError("delete accepted " + other);
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Unknown URI"));
        }
        // A row URI gives the item type whether or not row 3 exists.
        assertEquals("vnd.android.cursor.item/vnd.example.hanet_youtube", resolver.getType(ContentUris.withAppendedId(TABLE, 3)));
    }
}
