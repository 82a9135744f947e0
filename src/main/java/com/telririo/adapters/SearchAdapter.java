/*
 * Backs a dropdown of place suggestions. updateData empties the held list, refills it in place and
 * notifies the view. getView shows each place as "name, country". The filter returns the current
 * list untouched, so the suggestions change only through updateData and never through the typed
 * text. When a row is picked, convertResultToString puts only the place name into the field.
 */
package com.telririo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.telririo.MainSlideActivity;

import org.geonames.Toponym;

import java.util.ArrayList;
import java.util.List;

/**
 * The search field's suggestions. Geonames has already matched them to the text, so the filter
 * keeps them all.
 */
public class SearchAdapter extends BaseAdapter implements Filterable {

    private final MainSlideActivity activity;
    /**
     * The caller's list object is kept rather than copied, and updateData refills that same
     * object, so the caller sees every change too.
     */
    private final ArrayList<Toponym> toponyms;

    public SearchAdapter(MainSlideActivity activity, ArrayList<Toponym> toponyms) {
        this.activity = activity;
        this.toponyms = toponyms;
    }

    public void updateData(List<Toponym> data) {
        toponyms.clear();
        toponyms.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return toponyms.size();
    }

    @Override
    public Toponym getItem(int position) {
        return toponyms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The cast holds because simple_dropdown_item_1line is
        // a single TextView.
        TextView view = (TextView) (convertView != null ? convertView : activity.getLayoutInflater()
                .inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
        // For example, a row reads "Lisbon, Portugal".
        view.setText(getItem(position).getName() + ", " + getItem(position).getCountryName());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The constraint is never compared against anything: the whole current list is the
                // result.
                results.values = toponyms;
                results.count = toponyms.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only redraws, because the results are the same list that is already shown.
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A picked "Lisbon, Portugal" row writes just "Lisbon" into the text field.
                return ((Toponym) resultValue).getName();
            }
        };
    }
}
