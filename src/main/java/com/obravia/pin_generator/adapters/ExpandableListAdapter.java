/*
 * Adapter for an ExpandableListView. header and logos are parallel lists indexed by group
 * position, and child maps each header string to that group's JSON objects. The adapter keeps the
 * caller's lists and map, so later edits to them show once notifyDataSetChanged is called. Group
 * rows inflate section_header and load a country image from the server named by the logo entry;
 * child rows inflate header and show each object's name.
 */
package com.obravia.pin_generator.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obravia.pin_generator.R;
import com.obravia.pin_generator.utils.Const;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**
 * Championships grouped by country: groups are the headers with their country logo, children the
 * championship JSON objects of each header.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private List<String> header;
    private List<String> logos;
    private HashMap<String, List<JsonObject>> child;

    public ExpandableListAdapter(Activity activity, List<String> header, List<String> logos, HashMap<String, List<JsonObject>> child) {
        this.activity = activity;
        this.header = header;
        this.logos = logos;
        this.child = child;
    }

    @Override
    public int getGroupCount() {
        return header.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every header needs a key in child: for a missing key get returns null and the size call
        // throws.
        return child.get(header.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return header.get(groupPosition);
    }

    @Override
    public JsonObject getChild(int groupPosition, int childPosition) {
        return child.get(header.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, which is why hasStableIds returns false: after the lists change,
        // the same id can point to other data.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.section_header, parent, false);
        ImageView bandeira = view.findViewById(R.id.campeonato_logo);
        // Example: logo "abc" loads Const.SERVER + "/imgs/country/abc.png", and ic_offline is
        // shown if that fails. A recycled view starts a new load into the same ImageView, and
        // Picasso keeps only the latest request for a target.
        Picasso.with(activity).load(Const.SERVER + "/imgs/country/" + logos.get(groupPosition) + ".png").error(R.drawable.ic_offline).into(bandeira);
        TextView titulo = view.findViewById(R.id.campeonato_nome);
        titulo.setText(header.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.header, parent, false);
        TextView tv = view.findViewById(R.id.header);
        // Each child object needs a name member holding a string; otherwise get returns null and
        // getAsString throws.
        tv.setText(getChild(groupPosition, childPosition).get("name").getAsString());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
