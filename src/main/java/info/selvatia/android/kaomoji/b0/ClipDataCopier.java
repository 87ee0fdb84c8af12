/*
 * Copies text to the clipboard as a ClipData item labelled emoticon; a null clipboard service
 * makes the call throw NullPointerException, which ClipboardCopier catches.
 */
package info.selvatia.android.kaomoji.b0;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

// ClipDataでクリップボードにコピーする
class ClipDataCopier {
  /*package*/
  static void copyWithClipData(Context context, String emoticon) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("emoticon", emoticon);

    clipboard.setPrimaryClip(clip);
  }
}
