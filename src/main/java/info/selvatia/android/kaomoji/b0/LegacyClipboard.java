/*
 * Copies text through the older android.text.ClipboardManager setText call, the fallback
 * ClipboardCopier uses when the ClipData path throws.
 */
package info.selvatia.android.kaomoji.b0;

import android.content.Context;
import android.text.ClipboardManager;

// deprecatedを無視して使う
class LegacyClipboard {
  /*package*/
  static void copyText(Context context, String emoticon) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setText(emoticon);
  }
}
