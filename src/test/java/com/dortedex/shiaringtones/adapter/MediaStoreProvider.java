package com.dortedex.shiaringtones.adapter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

// Stands in for the phone's MediaStore (authority "media") in the tests: keeps the inserted rows,
// and a delete by _data=? removes the matching ones, returning 0 where none match, as a phone does.
public class MediaStoreProvider extends ContentProvider {

    /**
     * Package-private so the tests in this package read the kept rows directly.
     */
    final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copied, so later changes to the caller's values don't alter the kept row.
        rows.add(new ContentValues(values));
        // The id is the count after insert: the first row is /1, and after a delete an id can
        // repeat.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        // Ignores the selection text and matches selectionArgs[0] against _data alone.
        rows.removeIf(row -> selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
        return before - rows.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Nothing can be read back: every query gives null.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
