// Stand-in for the device vendor's settings-search base provider
// com.oplus.settingslib.provider.OplusSearchIndexablesProvider: a ContentProvider that answers the
// settings-search queries (the platform's SearchIndexablesContract paths) through the subclass's
// overrides. d() is the XML-resource query, under the short name the app's subclass overrides.
// Settings search only reads it; inserts, updates and deletes are refused.
package com.oplus.settingslib.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

public abstract class OplusSearchIndexablesProvider extends ContentProvider {

    private static final int MATCH_XML_RES = 1;
    private static final int MATCH_RAW = 2;
    private static final int MATCH_NON_INDEXABLE_KEYS = 3;

    private UriMatcher matcher;

    @Override
    public void attachInfo(android.content.Context context, android.content.pm.ProviderInfo info) {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(info.authority, SearchIndexablesContract.INDEXABLES_XML_RES_PATH, MATCH_XML_RES);
        matcher.addURI(info.authority, SearchIndexablesContract.INDEXABLES_RAW_PATH, MATCH_RAW);
        matcher.addURI(info.authority, SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH, MATCH_NON_INDEXABLE_KEYS);
        super.attachInfo(context, info);
    }

    public abstract Cursor d(String[] projection);

    public abstract Cursor queryRawData(String[] projection);

    public abstract Cursor queryNonIndexableKeys(String[] projection);

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case MATCH_XML_RES:
                return d(projection);
            case MATCH_RAW:
                return queryRawData(projection);
            case MATCH_NON_INDEXABLE_KEYS:
                return queryNonIndexableKeys(projection);
            default:
                throw new UnsupportedOperationException("Unknown Uri " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case MATCH_XML_RES:
                return SearchIndexablesContract.XmlResource.MIME_TYPE;
            case MATCH_RAW:
                return SearchIndexablesContract.RawData.MIME_TYPE;
            case MATCH_NON_INDEXABLE_KEYS:
                return SearchIndexablesContract.NonIndexableKey.MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }
}
