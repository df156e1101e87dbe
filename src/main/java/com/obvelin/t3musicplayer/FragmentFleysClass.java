/*
 * Supplies search-box suggestions by extending the platform's recent-query provider. The query
 * method takes the stored recent queries from the superclass and adds to them. With an empty
 * search text it puts five fixed entries in front of the recent ones. With typed text it fetches
 * completions over HTTP and appends them after the recent ones. The extra rows follow the recent
 * cursor's layout, with or without an icon column, and any failure falls back to the plain recent
 * results.
 */
package com.obvelin.t3musicplayer;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * For suggestions search box.
 */


public class FragmentFleysClass extends SearchRecentSuggestionsProvider {

    /**
     * The authority and mode are handed to setupSuggestions, so saved queries and lookups use this
     * authority and record query text only.
     */
    public static final String AUTHORITY = "com.obvelin.t3musicplayer.FragmentFleysClass";
    public static final int MODE = DATABASE_MODE_QUERIES;

    /**
     * Registers the authority and mode with the superclass before any query can reach this
     * provider.
     */
    public FragmentFleysClass(){
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // When the suggestions option is off, returning null leaves the search box with no
        // suggestion list.
        if(!SharedValues.option_suggestions){
            return null;
        }

        // The first selection argument is read as the text typed so far, so a null or empty
        // selectionArgs array would throw before the try block.
        String query = selectionArgs[0];
        Cursor cursor = null;

        try{
            cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);

            if(cursor==null){
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
            }

            // The recent cursor's width picks the row layout: five columns include an icon column,
            // four do not, and any other width is returned unchanged.
            if(cursor.getColumnCount()==5) {
                // For an empty search text the five fixed entries take ids 0 to 4, use the same
                // string as display text and query, and are listed before the recent queries.
                if (query == null || query.length() == 0) {
                    MatrixCursor cPredefined = new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_FORMAT, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY, BaseColumns._ID});
                    cPredefined.addRow(new Object[]{null, null, SharedValues.str_search_predefined_popular_songs, SharedValues.str_search_predefined_popular_songs, 0});
                    cPredefined.addRow(new Object[]{null, null, SharedValues.str_search_predefined_popular_this_week, SharedValues.str_search_predefined_popular_this_week, 1});
                    cPredefined.addRow(new Object[]{null, null, SharedValues.str_search_predefined_popular_latest, SharedValues.str_search_predefined_popular_latest, 2});
                    cPredefined.addRow(new Object[]{null, null, SharedValues.str_search_predefined_popular_pop, SharedValues.str_search_predefined_popular_pop, 3});
                    cPredefined.addRow(new Object[]{null, null, SharedValues.str_search_predefined_popular_hiphop, SharedValues.str_search_predefined_popular_hiphop, 4});
                    return new MergeCursor(new Cursor[]{cPredefined, cursor});
                }
                // Remote rows are numbered upward from one past the first recent row's fifth
                // column. For example, a value of 7 there gives ids 8, 9 and so on, and with no
                // recent rows they start at 1.
                String _id = "1";
                if (cursor.moveToFirst())
                    _id = "" + (cursor.getInt(4) + 1);

                MatrixCursor cGoogle = new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_FORMAT, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY, BaseColumns._ID});

                // The typed text is URL-encoded before being appended to the configured completion
                // address.
                String result = HttpUtils.get(SharedValues.str_link_for_autocomplete_search + URLEncoder.encode(query, SharedValues.strUTF8));

                // The response must be a JSON array whose second element is the list of suggestion
                // strings; a network, parse or cast error goes to the catch block.
                JSONArray jArray = new JSONArray(result);
                JSONArray suggestions = (JSONArray) jArray.get(1);

                for (int i = 0; i < suggestions.length(); i++) {
                    cGoogle.addRow(new Object[]{null, null, suggestions.getString(i), suggestions.getString(i), Integer.parseInt(_id) + i});
                }

                // Recent queries come first and the fetched completions follow them.
                return new MergeCursor(new Cursor[]{cursor, cGoogle});
            }else{
                // Same flow as above, but without the icon column, so the id is read from the
                // fourth column.
                if(cursor.getColumnCount()==4){
                    if(query==null || query.length()==0){
                        MatrixCursor cPredefined = new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_FORMAT, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY, BaseColumns._ID});
                        cPredefined.addRow(new Object[]{null, SharedValues.str_search_predefined_popular_songs, SharedValues.str_search_predefined_popular_songs, 0});
                        cPredefined.addRow(new Object[]{null, SharedValues.str_search_predefined_popular_this_week, SharedValues.str_search_predefined_popular_this_week, 1});
                        cPredefined.addRow(new Object[]{null, SharedValues.str_search_predefined_popular_latest, SharedValues.str_search_predefined_popular_latest, 2});
                        cPredefined.addRow(new Object[]{null, SharedValues.str_search_predefined_popular_pop, SharedValues.str_search_predefined_popular_pop, 3});
                        cPredefined.addRow(new Object[]{null, SharedValues.str_search_predefined_popular_hiphop, SharedValues.str_search_predefined_popular_hiphop, 4});
                        return new MergeCursor(new Cursor[]{cPredefined, cursor});
                    }
                    String _id = "1";
                    if(cursor.moveToFirst())
                        _id  = ""+(cursor.getInt(3) + 1);

                    MatrixCursor cGoogle = new MatrixCursor(new String[]{SearchManager.SUGGEST_COLUMN_FORMAT, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY, BaseColumns._ID});

                    String result = HttpUtils.get(SharedValues.str_link_for_autocomplete_search + URLEncoder.encode(query, SharedValues.strUTF8));

                    JSONArray jArray = new JSONArray(result);
                    JSONArray suggestions = (JSONArray) jArray.get(1);

                    for (int i=0;i<suggestions.length();i++) {
                        cGoogle.addRow(new Object[]{null, suggestions.getString(i), suggestions.getString(i), Integer.parseInt(_id) + i});
                    }
                    return new MergeCursor(new Cursor[]{cursor, cGoogle});
                }else{
                    return cursor;
                }
            }

        }catch(Exception e){
            // Any failure returns only the recent queries from the superclass.
            e.printStackTrace();
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }
}
