// Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp.sectionedrecyclerviewadapter): one
// RecyclerView adapter showing each added section as its header row followed by its items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<StatelessSection> sections = new ArrayList<>();

    /**
     * The library's addSection returns the key it assigns to the section; this one returns
     * nothing.
     */
    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    // {section index, row in the section: 0 is the header, n is item n - 1}
    private int[] find(int position) {
        for (int i = 0; i < sections.size(); i++) {
            // Every section counts a header row here, whereas the library counts one only when a
            // header layout was set and skips invisible sections.
            int rows = 1 + sections.get(i).getContentItemsTotal();
            if (position < rows) {
                return new int[]{i, position};
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = find(position);
        return at[0] * 2 + (at[1] == 0 ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                header ? section.parameters.headerResourceId : section.parameters.itemResourceId, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = find(position);
        if (at[1] == 0) {
            sections.get(at[0]).onBindHeaderViewHolder(holder);
        } else {
            sections.get(at[0]).onBindItemViewHolder(holder, at[1] - 1);
        }
    }
}
