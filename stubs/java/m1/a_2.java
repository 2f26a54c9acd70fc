// Stand-in for the UI toolkit's list-dialog adapter: an ArrayAdapter of the items, each shown with
// its own text appearance when one is given for its position.
package m1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class a_2 extends ArrayAdapter<CharSequence> {
    private final int[] textAppearances;

    public a_2(Context context, CharSequence[] items, int[] textAppearances) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.textAppearances = textAppearances;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView && textAppearances != null && position < textAppearances.length
                && textAppearances[position] != 0) {
            ((TextView) view).setTextAppearance(textAppearances[position]);
        }
        return view;
    }
}
