/*
 * Builds the no-connection alert that MainActivity shows. Quit finishes that activity. Reload
 * calls refreshActivity again, which builds this dialog anew if still offline.
 */
package com.eltedex.sreeinfrastructure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogFrag extends DialogFragment {

    /**
     * This overload is not the framework's onCreateDialog(Bundle), so the fragment is never
     * attached and the caller must show the returned dialog itself.
     */
    public Dialog onCreateDialog(final MainActivity ma, String msg, Context ctx){
        final AlertDialog.Builder adb=new AlertDialog.Builder(ma);
        adb.setMessage(msg)
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ma.finish();
                    }
                });
        adb.setPositiveButton("Reload", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ma.refreshActivity(ma);
            }
        });
        return adb.create();
    }
}
