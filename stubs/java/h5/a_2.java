// Stand-in for the settings library's search-index contract: the cursor columns of the platform's
// SearchIndexablesContract.
package h5;

import android.provider.SearchIndexablesContract;

public class a_2 {
    /** Columns of a raw-data row. */
    public static final String[] b = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;
    /** Columns of a non-indexable key row. */
    public static final String[] d = SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS;
}
