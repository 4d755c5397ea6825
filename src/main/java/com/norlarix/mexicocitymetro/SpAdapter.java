/*
 * Binds list rows through SimpleAdapter and then restyles them. Each row's line label gets the
 * colour of its line, matched on the label text in English, Catalan or Spanish, and the label's
 * size and colour depend on which of the three text fields are filled.
 * Global.SpAdapterCallingActivity chooses between a header-style first row and two filter modes,
 * one showing a ToggleButton per row and one a CheckBox. Those controls write the row's new on/off
 * state into its hidden onofftext view and into shared Global lists: the toggle into lineinclusion
 * and linesExcluded, the checkbox into linefiltration and routesLinesExcl.
 */
package com.norlarix.mexicocitymetro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.List;

public class SpAdapter extends SimpleAdapter {

    private Context myContext;
    /**
     * Default text colours of the line view, used to restore rows that an earlier bind of a
     * recycled view recoloured.
     */
    ColorStateList textCols;

    public SpAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        myContext = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // The parent binds the data map's values into the row's views, so the text checks below
        // read the values just bound for this position.
        View vi = super.getView(position, convertView, parent);

        TextView line = vi.findViewById(R.id.line);
        TextView fnam = vi.findViewById(R.id.fnam);
        TextView tnam = vi.findViewById(R.id.tnam);
        TextView onofftext = vi.findViewById(R.id.onofftext);

        ToggleButton onoff = vi.findViewById(R.id.onoff);
        final CheckBox checkBox = vi.findViewById(R.id.checkBox);

        // Taken from the first row bound, before any recolouring, so it holds the layout's own
        // colours.
        if(textCols == null) { textCols = line.getTextColors(); }

        // Reset first because a recycled view may still carry the previous row's colours; fnam and
        // tnam are reset below for the same reason.
        line.setBackgroundColor(Color.TRANSPARENT);

        if(position > 0) {
            line.setTextColor(myContext.getResources().getColor(R.color.white));
        } else {
            line.setTextColor(textCols);
        }

        fnam.setBackgroundColor(Color.TRANSPARENT);
        tnam.setBackgroundColor(Color.TRANSPARENT);

        String lntxt = line.getText().toString();
        String fntxt = fnam.getText().toString();
        String tntxt = tnam.getText().toString();

        // Labels are matched in all three languages for twelve lines; a label matching none of
        // them keeps the transparent background set above.
        if(lntxt.equals("Line 1") || lntxt.equals("Línia 1") || lntxt.equals("Línea 1")) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.a1)); }

        if(lntxt.equals("Line 2") || lntxt.equals("Línia 2") || lntxt.equals("Línea 2")) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.b1)); }
        if(lntxt.equals("Line 3") || lntxt.equals("Línia 3") || lntxt.equals("Línea 3")) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.c1)); }
        if(lntxt.equals("Line 4") || lntxt.equals("Línia 4") || lntxt.equals("Línea 4")) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.d1)); }
        if(lntxt.equals("Line 5") || lntxt.equals("Línia 5") || lntxt.equals("Línea 5")) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.e1)); }
        if(lntxt.equals("Line 6") || lntxt.equals("Línia 6") || lntxt.equals("Línea 6")) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.f1)); }
        if(lntxt.equals("Line 7") || lntxt.equals("Línia 7") || lntxt.equals("Línea 7")) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.g1)); }
        if(lntxt.equals("Line 8") || lntxt.equals("Línia 8") || lntxt.equals("Línea 8")) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.h1)); }
        if(lntxt.equals("Line 9") || lntxt.equals("Línia 9") || lntxt.equals("Línea 9")) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.i1)); }
        if(lntxt.equals("Line A") || lntxt.equals("Línia A") || lntxt.equals("Línea A")) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.j1)); }
        if(lntxt.equals("Line B") || lntxt.equals("Línia B") || lntxt.equals("Línea B")) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.k1));  }
        if(lntxt.equals("Line 12") || lntxt.equals("Línia 12") || lntxt.equals("Línea 12")) {
            line.setBackgroundColor(myContext.getResources().getColor(R.color.l1)); }

        // Outside the two filter screens the first row is a header: medium text in the default
        // colours, with only the line colour, if any, as background.
        if(position == 0 && !Global.SpAdapterCallingActivity.equals("FilterLines") &&
                !Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")){
            line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
            line.setTextColor(textCols);
        } else {

            if(lntxt.equals("") && fntxt.equals("") != true) {
                line.setBackgroundColor(myContext.getResources().getColor(R.color.back));
                fnam.setBackgroundColor(myContext.getResources().getColor(R.color.back));
                tnam.setBackgroundColor(myContext.getResources().getColor(R.color.back));
                line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
            }
            if(lntxt.equals("") != true && fntxt.equals("") != true) {
                line.setTextAppearance(myContext, android.R.style.TextAppearance_Small);
                line.setTextColor(myContext.getResources().getColor(R.color.white));
            }
            if(lntxt.equals("") != true && tntxt.equals("") == true) {
                line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
                line.setTextColor(myContext.getResources().getColor(R.color.white));
            }
        }

        // onofftext holds the row's state as "ON" or "OFF"; any other text, empty included, counts
        // as on.
        String line_onoff = onofftext.getText().toString();

        // With any other calling activity neither control's visibility is changed here, so the
        // layout's own setting stands.
        if(Global.SpAdapterCallingActivity.equals("FilterLines")) {

            onoff.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);

            if (line_onoff.equals("OFF")){
                onoff.setChecked(false);
            } else {
                onoff.setChecked(true);
            }
        }

        if(Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")) {

            onoff.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);

            if(line_onoff.equals("OFF")) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        }

        // Listeners are attached after setChecked above, so that call can reach only a listener
        // left on the recycled view from an earlier bind; setting a new listener replaces the old
        // one.
        onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                String currentonoff = "", wasonoff = "";

                if(compoundButton.isChecked()) {
                    currentonoff = "ON";
                } else {
                    currentonoff = "OFF";
                }

                // The row is found through the control's parent, so the control must sit directly
                // in the layout that holds fnam and onofftext.
                View vw = (View)compoundButton.getParent();
                TextView fnam = vw.findViewById(R.id.fnam);
                String fnam_txt = fnam.getText().toString();

                TextView onofftext = vw.findViewById(R.id.onofftext);
                String line_onoff = onofftext.getText().toString();

                wasonoff = line_onoff;

                // The new state is compared with the row's stored state. setChecked during binding
                // fires a listener still attached to a recycled view, and this comparison makes
                // that record nothing. The row's stored state follows each change, so that
                // switching back is recorded too.
                if(currentonoff.equals(wasonoff) == false) {
                    onofftext.setText(currentonoff);
                    if(Global.lineinclusion != null && Global.lineinclusion.size() > 0) {

                        // Every entry whose "line" equals the row's fnam text is updated and
                        // marked changed; the exclusion list gains or loses the name and never
                        // holds it twice.
                        int number_of_items = Global.lineinclusion.size();

                        for (int n = 0; n < number_of_items; n++) {

                            HashMap<String, String> lineinclusionentry = Global.lineinclusion.get(n);

                            if(lineinclusionentry.get("line").equals(fnam_txt)) {
                                lineinclusionentry.put("include", currentonoff);
                                lineinclusionentry.put("changed", "Y");

                                if(currentonoff.equals("OFF")) {
                                    if(Global.linesExcluded.contains(fnam_txt) == false) {
                                        Global.linesExcluded.add(fnam_txt);
                                    }
                                }

                                if(currentonoff.equals("ON")) {
                                    if(Global.linesExcluded.contains(fnam_txt)) {
                                        Global.linesExcluded.remove(fnam_txt);
                                    }
                                }

                            }
                        }
                    }

                    // toastFilterOnce limits the hint to one showing until it is set back to
                    // empty.
                    if(Global.toggleToast.equals("ON") && Global.toastFilterOnce.equals("")){
                        Toast.makeText(myContext,myContext.getResources().getString(R.string.filterToast1)
                                +String.format(myContext.getResources().getString(R.string.filterToast2), myContext.getResources()
                                .getString(R.string.filterSave)),Toast.LENGTH_SHORT).
                                show();
                        Global.toastFilterOnce = "done";
                    }

                }
            }
        });

        // Same steps as the toggle listener, applied to linefiltration and routesLinesExcl, and
        // with no toast.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String currentonoff = "", wasonoff = "";

                if(buttonView.isChecked()) {
                    currentonoff = "ON";
                } else {
                    currentonoff = "OFF";
                }

                View vw = (View)buttonView.getParent();
                TextView fnam = vw.findViewById(R.id.fnam);
                String fnam_txt = fnam.getText().toString();

                TextView onofftext = vw.findViewById(R.id.onofftext);
                String line_onoff = onofftext.getText().toString();

                wasonoff = line_onoff;

                if(currentonoff.equals(wasonoff) == false) {
                    onofftext.setText(currentonoff);
                    if(Global.linefiltration != null && Global.linefiltration.size() > 0) {

                        int number_of_items = Global.linefiltration.size();

                        for (int n = 0; n < number_of_items; n++) {

                            HashMap<String, String> linefiltrationentry = Global.linefiltration.get(n);

                            if(linefiltrationentry.get("line").equals(fnam_txt)) {
                                linefiltrationentry.put("include", currentonoff);
                                linefiltrationentry.put("changed", "Y");

                                if(currentonoff.equals("OFF")) {
                                    if(Global.routesLinesExcl.contains(fnam_txt) == false) {
                                        Global.routesLinesExcl.add(fnam_txt);
                                    }
                                }

                                if(currentonoff.equals("ON")) {
                                    if(Global.routesLinesExcl.contains(fnam_txt)) {
                                        Global.routesLinesExcl.remove(fnam_txt);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        });

        // The view returns with listeners for this position, replacing any from its earlier use.
        return vi;
    }

}
