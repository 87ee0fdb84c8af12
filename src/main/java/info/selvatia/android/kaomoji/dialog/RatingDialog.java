package info.selvatia.android.kaomoji.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import info.selvatia.android.kaomoji.R;

public class RatingDialog extends AlertDialog.Builder {
    private Context context;

    public RatingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public AlertDialog create() {
        setTitle(R.string.rating_title);
        setMessage(R.string.rating_content);
        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The package id is written literally here, so it has to match the application id
                // for the right page to open.
                intent.setData(Uri.parse("market://details?id=info.selvatia.android.kaomoji"));
                context.startActivity(intent);
            }});
        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }});
        return super.create();
    }
}
