/*
 * Feeds an expandable list whose groups are category rows and whose children are the favorites in
 * each category, optionally narrowed by a text filter. getChildrenCursor queries FavoriteDao per
 * group and records each child cursor by category id, closing the one it replaces, so closeCursors
 * can release them all later. Each child row's arrow image reports its group and child positions
 * to the OnArrowClickListener given at construction.
 */
package info.selvatia.android.kaomoji.favorite;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;

import info.selvatia.android.kaomoji.DatabaseTable;
import info.selvatia.android.kaomoji.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class FavoriteTreeAdapter extends SimpleCursorTreeAdapter {
	private String filter;
	private Context context;
	/**
	 * Latest child cursor per category id, kept so it can be closed when replaced or in
	 * closeCursors.
	 */
	private HashMap<Long, Cursor> cursorsByGroup = new HashMap<Long, Cursor>();
	private OnArrowClickListener listener;

	public FavoriteTreeAdapter(Context context, OnArrowClickListener listener,
			Cursor cursor, int groupLayout, String[] groupFrom, int[] groupTo,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
		this.context = context;
		this.listener = listener;
	}

	public void closeCursors() {
		Iterator<Entry<Long, Cursor>> it = this.cursorsByGroup.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Long, Cursor> entry = it.next();
			Cursor cur = entry.getValue();
			if(cur != null && !cur.isClosed()){
				cur.close();
			}
		}
	}

	public void setFilter(String filter){
		// The filter is read by getChildrenCursor for the child cursors fetched after this.
		this.filter = filter;
		notifyDataSetChanged();
	}

	/**
	 * cursorを差し替え、以前のcursorを閉じる。
	 * @return 以前のcursor
	 */
	public Cursor swapCursor(Cursor c){
		Cursor old = getCursor();

		// A null argument detaches the current cursor. changeCursor closes the old cursor.
		changeCursor(c);

		if(old != null && old != c && !old.isClosed()){
			old.close();
		}

		return old;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View ret = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

		ImageView arrow = ret.findViewById(R.id.arrow);
		arrow.setOnClickListener(null);

		if(convertView != null){
			arrow.setOnClickListener(null);
		}
		// A fresh listener on every bind replaces the one from a recycled view, so a click reports
		// this row's current positions.
		arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onArrowClick(groupPosition, childPosition);
			}
		});
		return ret;
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// The group cursor's _id is the category id that children are matched on.
		long id_category = groupCursor.getLong(groupCursor.getColumnIndex("_id"));
		DatabaseTable dao = new FavoriteDao(this.context);
		Cursor ret;
		if(TextUtils.isEmpty(this.filter)){
			ret = dao.query(new String[]{
					"_id", "id_category", "face", "tag", "created"},
				"id_category = ?", new String[]{String.valueOf(id_category)},
				"created DESC", null);
		}else{
			ret = dao.query(new String[]{
					"_id", "id_category", "face", "tag", "created"},
				"id_category = ? AND (`face` LIKE ? OR `tag` LIKE ?)",
				new String[]{
					String.valueOf(id_category),
					"%" + this.filter + "%",
					"%" + this.filter + "%"},
				"created DESC", null);
		}

		Cursor old = this.cursorsByGroup.get(id_category);
		if(old != null && old != ret && !old.isClosed()){
			old.close();
		}
		this.cursorsByGroup.put(id_category, ret);

		return ret;

	}

}
