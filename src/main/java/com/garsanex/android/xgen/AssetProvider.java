/*
 * Exposes the app's assets through a content provider that supports only opening files. The URI
 * path minus its leading slash is the asset name, so a path of /sounds/a.ogg opens asset
 * sounds/a.ogg. Query, type, insert, delete and update do nothing and return null or 0.
 */
package com.garsanex.android.xgen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets under content://<package>.assetprovider/<asset>, e.g. a notification's
 * sound.
 */
public class AssetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // openFd needs the asset to be stored uncompressed; a compressed or absent asset
            // throws IOException, which is rethrown as the FileNotFoundException that
            // openAssetFile declares.
            return getContext().getAssets().openFd(uri.getPath().substring(1));
        } catch (IOException e) {
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
