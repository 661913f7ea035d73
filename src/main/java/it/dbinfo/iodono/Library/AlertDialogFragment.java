package it.dbinfo.iodono.Library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import it.dbinfo.iodono.R;

/**
 * Fragment per mostrare il Dialog alert
 * (esemn. informazioni ecc...)
 */

public class AlertDialogFragment extends DialogFragment {

    public static final String TAG = "Alert Dialog";
    private DialogInterface.OnClickListener OnOkClickListener;
    Context context;

    /**
     * Title, message and the cancelable flag go into the arguments Bundle. The OK listener is held
     * only in a field, so a dialog the system rebuilds from saved state has no listener and is
     * closed at once.
     */
    public static AlertDialogFragment newInstance(String dlTitle, String dlMsg, boolean dlCancelable, DialogInterface.OnClickListener onPositiveClick) {
        AlertDialogFragment dl = new AlertDialogFragment();
        dl.OnOkClickListener = onPositiveClick;

        Bundle args = new Bundle();
        args.putString("title", dlTitle);
        args.putString("message", dlMsg);
        args.putBoolean("cancelable", dlCancelable);

        dl.setArguments(args);

        return dl;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept here because onCreateDialog builds the dialog with it.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // carica i parametri
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        boolean cancelable = getArguments().getBoolean("cancelable");

        // imposta il builder per il dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // The fragment's own flag decides whether back closes the dialog.
        setCancelable(cancelable);
        // The listener may be null, as StartActivity passes. The OK button still closes the
        // dialog, with no further action.
        builder.setPositiveButton(R.string.alert_dialog_ok, OnOkClickListener);

        // recupera l'istanza del dialog
        AlertDialog dlg = builder.create();

        // disabilita la possibilita di chiudere al tocco fuori dalle bordo del alertdialog
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }

}
