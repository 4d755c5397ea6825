/*
 * Displays a searchable list of rows, each a map holding a "name", twelve fields keyed "a" to "l"
 * and an optional "live" flag. It keeps the full list and the currently shown one; count, items
 * and views all come from the shown list. The filter replaces that list with the rows whose name
 * contains the query, ignoring case, and redraws.
 */
package com.norlarix.mexicocitymetro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SpLineAdapter extends SimpleAdapter implements Filterable {

    private Context myContext;
    private LayoutInflater mInflater;
    ColorStateList textCols;

    /**
     * Both start as the list passed in; filtering swaps FilteredList for a new list of the same
     * row maps and never changes OriginalList.
     */
    private ArrayList<HashMap<String, String>> OriginalList;
    private ArrayList<HashMap<String, String>> FilteredList;

    public SpLineAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource,
                         String[] from, int[] to) {
        super(context, data, resource, from, to);
        myContext = context;
        OriginalList = data;
        FilteredList = data;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return FilteredList.size();
    }

    public Object getItem(int position) {
        return FilteredList.get(position);
    }

    /**
     * Ids are positions in the filtered list, so a row's id changes as the query changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        if(convertView==null) {
            // Rows are inflated and bound here directly instead of through SimpleAdapter, so the
            // from and to arrays given to the constructor play no part in binding.
            vi = mInflater.inflate(R.layout.listrowd, null);
        }

        TextView nam = vi.findViewById(R.id.nam);
        TextView a1 = vi.findViewById(R.id.a1);
        TextView b1 = vi.findViewById(R.id.b1);
        TextView c1 = vi.findViewById(R.id.c1);
        TextView d1 = vi.findViewById(R.id.d1);
        TextView e1 = vi.findViewById(R.id.e1);
        TextView f1 = vi.findViewById(R.id.f1);
        TextView g1 = vi.findViewById(R.id.g1);
        TextView h1 = vi.findViewById(R.id.h1);
        TextView i1 = vi.findViewById(R.id.i1);
        TextView j1 = vi.findViewById(R.id.j1);
        TextView k1 = vi.findViewById(R.id.k1);
        TextView l1 = vi.findViewById(R.id.l1);

        if(textCols == null) { textCols = nam.getTextColors(); }

        HashMap<String, String> row = FilteredList.get(position);

        nam.setText(row.get("name"));
        a1.setText(row.get("a"));
        b1.setText(row.get("b"));
        c1.setText(row.get("c"));
        d1.setText(row.get("d"));
        e1.setText(row.get("e"));
        f1.setText(row.get("f"));
        g1.setText(row.get("g"));
        h1.setText(row.get("h"));
        i1.setText(row.get("i"));
        j1.setText(row.get("j"));
        k1.setText(row.get("k"));
        l1.setText(row.get("l"));

        // Reset on each bind because a recycled view may still be grey from a row marked "N"; a
        // missing "live" value leaves the default colour.
        nam.setTextColor(textCols);

        String lnlive = row.get("live");

        if(lnlive != null) {
            if (lnlive.equals("N")) {
                nam.setTextColor(Color.LTGRAY);
            }
        }

        return vi;

    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence query) {
                FilterResults oReturn = new FilterResults();
                ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
                // Example: query "Ta" matches any name containing "ta" in any case. A null or
                // empty query restores the original list itself.
                if (query != null && query.length() != 0) {
                    // We perform filtering operation
                    int number_of_items = OriginalList.size();
                    for (int i = 0; i < number_of_items; i++) {

                        HashMap<String, String> row = OriginalList.get(i);

                        String fn = row.get("name").toLowerCase();

                        if(fn.contains(query.toString().toLowerCase()) == true) {
                            results.add(row);

                        }

                    }

                    oReturn.values = results;
                    oReturn.count = results.size();

                } else {

                    oReturn.values = OriginalList;
                    oReturn.count = OriginalList.size();

                }

                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after filtering finishes; swapping the list reference
                // and notifying redraws the view with the new rows.
                FilteredList = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        };
    }

}
