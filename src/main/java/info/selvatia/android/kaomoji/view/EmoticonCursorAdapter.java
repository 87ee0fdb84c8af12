/*
 * Binds each cursor row's face and tag columns into the row layout and gives every row's arrow
 * icon a click handler that reports the row's list position to the listener passed at
 * construction. Swapping the cursor also sends a data-set-changed notice, so an attached list
 * redraws.
 */
package info.selvatia.android.kaomoji.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import info.selvatia.android.kaomoji.R;

public class EmoticonCursorAdapter extends SimpleCursorAdapter {
    private ArrowClickListener listener;

    public EmoticonCursorAdapter(Context context, int layout, Cursor c,
                                 String[] from, int[] to, int flags, ArrowClickListener listener) {
        super(context, layout, c, from, to, flags);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        ImageView icon = v.findViewById(R.id.arrow);
        icon.setOnClickListener(null);
        if (convertView != null) {
            icon.setOnClickListener(null);
        }
        // A fresh handler is attached on every getView call, so a recycled row reports its current
        // position and not the one it was first built for.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onArrowClick(position);
            }
        });
        return v;
    }

    /**
     * Swaps in the new cursor and notifies that the data set changed.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = super.swapCursor(newCursor);
        notifyDataSetChanged();
        return old;
    }


    /**
     * Implemented by the list's owner, which receives the adapter position whose arrow was tapped.
     */
    public interface ArrowClickListener {
        void onArrowClick(int position);
    }
}
