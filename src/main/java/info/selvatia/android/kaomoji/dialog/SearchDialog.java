/*
 * Builds a one-field search dialog that reports the typed text to a SearchListener, with a title
 * that depends on the display mode. Text can be submitted in two ways. The Search button calls the
 * listener, and the AlertDialog then closes itself. The Enter key in the field calls the listener
 * and then dismisses the dialog stored from create(). The text is not trimmed, so an empty search
 * reaches the listener as an empty string.
 */
package info.selvatia.android.kaomoji.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import info.selvatia.android.kaomoji.MainActivity;
import info.selvatia.android.kaomoji.R;

public class SearchDialog extends AlertDialog.Builder
{
    public interface SearchListener {
        void onSearch(String text);
    }

    private final SearchListener listener;
    private final Context context;
    /**
     * Kept from create() so the Enter handler can dismiss what it built. Each call to create() replaces it.
     */
    private AlertDialog dialog;
    private int titleRes;

    public SearchDialog(Context context, SearchListener listener, MainActivity.Category displayMode) {
        super(context);

        this.context = context;
        this.listener = listener;

        // The chained conditionals map each listed mode to its title string; any other mode, or
        // null, leaves titleRes at 0.
        titleRes =
                displayMode == MainActivity.Category.FAVORITE ? R.string.dialog_search_favorite :
                displayMode == MainActivity.Category.EVERYONE ? R.string.dialog_search_everyone :
                displayMode == MainActivity.Category.POPULAR ? R.string.dialog_search_popular :
                displayMode == MainActivity.Category.RECOMMEND ? R.string.dialog_search_recommend :
                displayMode == MainActivity.Category.HISTORY ? R.string.dialog_search_history : 0;
    }

    @Override
    public AlertDialog create() {

        final EditText input = new EditText(context);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a KeyEvent whose key is Enter triggers a search. Actions reported without a
                // KeyEvent, and any other key, are consumed by returning true without searching.
                if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                if (listener != null) {
                    String text = v.getText().toString();
                    listener.onSearch(text);
                    // dialog is assigned only when super.create() returns, and isShowing stops a
                    // second dismissal. With a null listener, Enter neither searches nor closes
                    // the dialog.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                return true;
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(20, 10, 20, 20);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(input);

        setTitle(titleRes);
        setView(layout);

        setPositiveButton(R.string.function_search, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) return;
                String text = input.getText().toString();
                listener.onSearch(text);
            }
        });

        // A null handler still gives a Cancel button, which closes the dialog without any
        // callback.
        setNegativeButton(R.string.cancel, null);

        dialog = super.create();

        return dialog;
    }
}
