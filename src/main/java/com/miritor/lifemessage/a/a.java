/*
 * Shows the direct children of one database path as a list that updates itself. onCreateView
 * builds a RecyclerView whose adapter reads mRows, then subscribes this fragment to the path from
 * getQuery. Each onDataChange replaces mRows with the children and refreshes the list. getQuery
 * and bind are package-private hooks; subclass i overrides them to reuse the same list for another
 * path and row type.
 */
package com.miritor.lifemessage.a;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.e;
import com.google.firebase.database.k;
import com.miritor.lifemessage.R;
import com.miritor.lifemessage.b.MailCountData;
import com.miritor.lifemessage.viewholder.MailCntViewHolder;

import java.util.ArrayList;
import java.util.List;

/** The household's mail and parcel counts, kept up to date. */
public class a extends Fragment implements ValueEventListener {

    /**
     * Holds one snapshot per child, in the order the snapshot lists them. The adapter reads it by
     * position, so every change must be followed by a notify call.
     */
    private final List<DataSnapshot> mRows = new ArrayList<>();
    private RecyclerView.Adapter<MailCntViewHolder> mAdapter;

    /**
     * Picks the household from the saved building code. For example, "C0502" gives path
     * 001/mailcount/C0502. If no code was saved, the child name is the empty string.
     */
    e getQuery(e root) {
        String build = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("build", "");
        return root.child("001/mailcount").child(build);
    }

    /**
     * Each row is read as MailCountData and handed to the holder's bindToMialCnt.
     */
    void bind(MailCntViewHolder holder, DataSnapshot row) {
        holder.bindToMialCnt(row.getValue(MailCountData.class));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter captures the inflater from onCreateView and sizes itself from mRows, so it
        // shows nothing until the first callback fills the list.
        mAdapter = new RecyclerView.Adapter<MailCntViewHolder>() {
            @Override
            public MailCntViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new MailCntViewHolder(inflater.inflate(R.layout.item_row, parent, false));
            }

            @Override
            public void onBindViewHolder(MailCntViewHolder holder, int position) {
                bind(holder, mRows.get(position));
            }

            @Override
            public int getItemCount() {
                return mRows.size();
            }
        };
        list.setAdapter(mAdapter);
        // The listener is added only after mAdapter is set, because onDataChange calls mAdapter; a
        // first callback that arrives at once would otherwise hit null.
        getQuery(k.a().b()).addValueEventListener(this);
        return list;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Every callback carries the full set of children, so the list is cleared and rebuilt,
        // which also removes rows whose children were deleted.
        mRows.clear();
        for (DataSnapshot row : snapshot.getChildren()) {
            mRows.add(row);
        }
        mAdapter.notifyDataSetChanged();
    }
}
