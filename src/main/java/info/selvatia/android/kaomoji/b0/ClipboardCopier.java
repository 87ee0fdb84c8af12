/*
 * Copies a kaomoji to the clipboard, records it in history when in save mode, and shows toasts.
 * copy tries the ClipData path, falls back to the older text clipboard on NullPointerException,
 * and shows a fatal-error toast if both throw.
 */
package info.selvatia.android.kaomoji.b0;

import android.content.Context;
import android.widget.Toast;

import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.history.HistoryRecords;

/**
 * クリップボードコピー用ヘルパ
 */
public class ClipboardCopier {
    private static final ClipboardCopier INSTANCE = new ClipboardCopier();
    /**
     * Static and shared by every caller of the single instance, so each getInstance call sets the
     * mode for all later copy calls.
     */
    private static CopyMode mode = CopyMode.SAVE;

    private ClipboardCopier() {
    }

    /**
     * コピーモードを設定してインスタンスを返す
     */
    public static ClipboardCopier getInstance(CopyMode mode) {
        ClipboardCopier.mode = mode;
        return INSTANCE;
    }

    public void save(Context context, String emoticon, String tag) {
        HistoryRecords records = new HistoryRecords(context);
        records.insertRecord(emoticon, tag);
    }

    public void copy(Context context, String emoticon, String tag) {
        try {
            ClipDataCopier.copyWithClipData(context, emoticon);
        } catch (NullPointerException e) {
            try {
                LegacyClipboard.copyText(context, emoticon);
            } catch (NullPointerException e2) {
                Toast.makeText(context, R.string.device_fatal_error, Toast.LENGTH_LONG).show();
            }
        }

        // 保存モードなら保存する
        if (mode == CopyMode.SAVE)
            save(context, emoticon, tag);

        // Shown after whichever clipboard branch above ran.
        Toast.makeText(context, R.string.function_clipboard_copy, Toast.LENGTH_SHORT).show();
    }

    /**
     * コピーモード
     * <p>
     * SAVE
     * 履歴保存
     * <p>
     * UN_SAVE
     * 履歴保存なし
     */
    public enum CopyMode {
        SAVE,
        UN_SAVE
    }
}
