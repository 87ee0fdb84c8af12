/*
 * Lists every row of a table chosen by a subclass, showing face over tag, and hands the face and
 * tag of a tapped row to the hosting activity, which must implement TweetListener. The adapter's
 * cursor lives from onActivityCreated until onDestroyView closes it.
 */
package info.selvatia.android.kaomoji.tweet;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;

import info.selvatia.android.kaomoji.DatabaseTable;
import info.selvatia.android.kaomoji.TweetListener;
import info.selvatia.android.kaomoji.error.ErrorType;

/**
 * A palette tab of the compose screen: the faces of one of the app's tables; a tapped face goes
 * to the activity's TweetListener, which puts it into the message.
 */
public abstract class PaletteFragment extends ListFragment {
	/**
	 * The selectAll cursor must have _id, face and tag columns, because SimpleCursorAdapter needs
	 * _id.
	 */
	protected abstract DatabaseTable createTable(Context context);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Cursor cursor = createTable(getActivity().getApplicationContext()).selectAll();
		setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, cursor,
				new String[] {"face", "tag"}, new int[] {android.R.id.text1, android.R.id.text2}, 0));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter returns its shared cursor moved to this row, so the reads below take this
		// row's values.
		Cursor cursor = (Cursor) l.getItemAtPosition(position);
		((TweetListener) getActivity()).onPostError(cursor.getString(cursor.getColumnIndexOrThrow("face")),
				cursor.getString(cursor.getColumnIndexOrThrow("tag")), ErrorType.NONE);
	}

	@Override
	public void onDestroyView() {
		// After the base teardown, swapping in null closes the table cursor, so it is not left
		// open once the list view is gone.
		super.onDestroyView();
		((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
	}
}
