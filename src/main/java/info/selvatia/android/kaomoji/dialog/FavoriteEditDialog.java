/*
 * Builds a two-field form, with a multi-line face field and a one-line tag field, for registering
 * a new favorite or editing an existing one under a given category. Both builders put the same
 * label and input pairs into a padded vertical LinearLayout and pass the untrimmed field texts to
 * the listener. A positive button is always added. A neutral "unshared" button is added only when
 * the default SharedPreferences hold is_premium_user as true. Registering reports onRegister or
 * onRegisterUnshared, and editing reports onEdit or onEditUnshared along with the favoriteId that
 * was passed in.
 */
package info.selvatia.android.kaomoji.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import info.selvatia.android.kaomoji.R;

public class FavoriteEditDialog extends AlertDialog.Builder
{
    /**
     * Every callback receives the category id given to the builder and the texts exactly as typed,
     * and the editing callbacks also receive the favorite's id. Empty fields arrive as empty
     * strings.
     */
    public interface FavoriteEditListener {
        void onEditUnshared(long categoryId, String face, String tag, long favoriteId);
        void onEdit(long categoryId, String face, String tag, long favoriteId);
        void onRegister(long categoryId, String face, String tag);
        void onRegisterUnshared(long categoryId, String face, String tag);
    }

    private final FavoriteEditListener listener;

    public FavoriteEditDialog(Context context, FavoriteEditListener listener) {
        super(context);
        this.listener = listener;
    }

    public AlertDialog createRegisterDialog(final long categoryId) {
        Context context = getContext();
        // The preference is read when the dialog is built, so a change to is_premium_user only
        // affects dialogs created afterwards.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

        TextView faceText = new TextView(context);
        faceText.setText(R.string.dialog_face);
        // The label color is fixed to white and is not taken from the theme.
        faceText.setTextColor(Color.WHITE);

        final EditText faceInput = new EditText(context);
        // Up to 15 lines are shown, so long multi-line faces stay visible inside the field.
        faceInput.setMaxLines(15);
        faceInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        faceInput.setHint(R.string.dialog_face_hint);

        TextView tagText = new TextView(context);
        tagText.setText(R.string.dialog_tag);
        tagText.setTextColor(Color.WHITE);

        final EditText tagInput = new EditText(context);
        tagInput.setMaxLines(1);
        // setSingleLine keeps the tag on one line, so Enter does not insert a newline.
        tagInput.setSingleLine(true);
        tagInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tagInput.setHint(R.string.dialog_tag_hint);

        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(20, 10, 20, 20);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(faceText);
        layout.addView(faceInput);
        layout.addView(tagText);
        layout.addView(tagInput);

        setTitle(R.string.function_favorite);
        setView(layout);

        // The handler holds both EditTexts, so the texts are read when the button is tapped, not
        // when the dialog is built.
        setPositiveButton(R.string.function_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onRegister(categoryId, faceInput.getText().toString(), tagInput.getText().toString());
                }
            }
        });

        // A missing preference counts as false, so by default only the register button is shown.
        if (preference.getBoolean("is_premium_user", false)) {
            setNeutralButton(R.string.function_register_unshare, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onRegisterUnshared(categoryId, faceInput.getText().toString(), tagInput.getText().toString());
                    }
                }
            });
        }

        return super.create();
    }

    /**
     * Edit variant: the fields are prefilled with face and tag, and favoriteId goes back unchanged
     * to onEdit or onEditUnshared.
     */
    public AlertDialog createEditDialog(final long categoryId, String face, String tag, final long favoriteId) {
        Context context = getContext();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

        TextView faceText = new TextView(context);
        faceText.setText(R.string.dialog_face);
        faceText.setTextColor(Color.WHITE);

        final EditText faceInput = new EditText(context);
        faceInput.setMaxLines(15);
        faceInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        faceInput.setHint(R.string.dialog_face_hint);
        // Both fields are filled before the dialog opens, so it starts with the stored face and
        // tag.
        faceInput.setText(face);

        TextView tagText = new TextView(context);
        tagText.setText(R.string.dialog_tag);
        tagText.setTextColor(Color.WHITE);

        final EditText tagInput = new EditText(context);
        tagInput.setMaxLines(1);
        tagInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tagInput.setHint(R.string.dialog_tag_hint);
        tagInput.setText(tag);

        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(20, 10, 20, 20);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(faceText);
        layout.addView(faceInput);
        layout.addView(tagText);
        layout.addView(tagInput);

        setTitle(R.string.function_edit);
        setView(layout);

        setPositiveButton(R.string.function_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onEdit(categoryId, faceInput.getText().toString(), tagInput.getText().toString(), favoriteId);
                }
            }
        });

        // Uses the same premium check as registration; without it, only the register button is
        // offered.
        if (preference.getBoolean("is_premium_user", false)) {
            setNeutralButton(R.string.function_register_unshare, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onEditUnshared(categoryId, faceInput.getText().toString(), tagInput.getText().toString(), favoriteId);
                    }
                }
            });
        }

        return super.create();
    }
}
