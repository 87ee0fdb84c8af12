/*
 * Builds a notice or confirmation dialog whose title, content and buttons depend on the integer
 * type given at construction. Types 1 and 2 show a title and a message with a single OK button.
 * Types 3 and 4 inflate a layout, relabel the positive button and add a negative one. Any other
 * type gets only an OK button, with no title or content. The type is passed back to onConfirm or
 * onCancel, so one listener can serve every variant.
 */
package info.selvatia.android.kaomoji.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import info.selvatia.android.kaomoji.R;

public class FeatureDialog extends AlertDialog.Builder {

    public interface FeatureListener {
        void onConfirm(int type);
        void onCancel(int type);
    }

    private int type;
    private FeatureListener listener;

    public FeatureDialog(Context context, int type, FeatureListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
    }

    @Override
    public AlertDialog create() {
        int positiveTextId = R.string.ok;
        // 1: ようこそ, 2: 更新, 3: 確認, 4: MUSHBug
        if (type == 1) {
            setTitle(R.string.app_name);
            setMessage(R.string.feature_content_welcome);
        } else if (type == 2) {
            setTitle(R.string.feature_dialog_title_update);
            setMessage(R.string.feature_content);
        } else if (type == 3) {
            // No title is set for the layout variants, so the content comes entirely from the
            // inflated layout.
            setView(R.layout.dialog_feature_confirm);
            positiveTextId = R.string.feature_dialog_yes;
        } else if (type == 4) {
            setView(R.layout.dialog_feature_mushbug);
            positiveTextId = R.string.feature_dialog_keyboard;
        }

        // Both callbacks return early when the listener is null, so the button then only closes
        // the dialog.
        setPositiveButton(positiveTextId, (dialog, which) -> {
            if (listener == null) return;
            listener.onConfirm(type);
        });
        // 確認の場合・MUSHBugの場合のみキャンセルを表示
        if (type == 3
                || type == 4) {
            setNegativeButton(R.string.feature_dialog_no, (dialog, which) -> {
                if (listener == null) return;
                listener.onCancel(type);
            });
        }

        return super.create();
    }
}
