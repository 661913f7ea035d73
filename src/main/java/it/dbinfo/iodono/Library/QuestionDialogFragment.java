package it.dbinfo.iodono.Library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog per mostrare il dialog con la domanda
 * (esemn. sei sicuro di uscire ?)
 */

public class QuestionDialogFragment extends DialogFragment {

	public static final String TAG = "Question Dialog";
    private DialogInterface.OnClickListener OnPosClickListener;
    private DialogInterface.OnClickListener OnNegClickListener;
    Context context;

    /**
     * Both button labels are passed as strings and kept in the arguments Bundle. The two listeners
     * live only in fields, so a dialog that the system rebuilds from saved state is closed at once
     * instead of showing buttons that do nothing.
     */
    public static QuestionDialogFragment newInstance(String dlTitle,
                                                     String dlMsg,
                                                     String dlPos,
                                                     String dlNeg,
                                                     boolean dlCancelable,
                                                     DialogInterface.OnClickListener onPositiveClick,
                                                     DialogInterface.OnClickListener onNegativeClick) {

        QuestionDialogFragment dl = new QuestionDialogFragment();
        dl.OnPosClickListener = onPositiveClick;
        dl.OnNegClickListener = onNegativeClick;

        Bundle args = new Bundle();
        args.putString("title", dlTitle);
        args.putString("message", dlMsg);
        args.putString("posStr", dlPos);
        args.putString("negStr", dlNeg);
        args.putBoolean("cancelable", dlCancelable);
        dl.setArguments(args);

        return dl;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        String posStr = getArguments().getString("posStr");
        String negStr = getArguments().getString("negStr");
        boolean cancelable = getArguments().getBoolean("cancelable");

        // imposta il builder per il dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // The fragment's own flag decides whether back closes the dialog.
        setCancelable(cancelable);
        // An empty or null label hides that button. A null listener still lets the button close
        // the dialog.
        builder.setPositiveButton(posStr, OnPosClickListener);
        builder.setNegativeButton(negStr, OnNegClickListener);

        // recupera l'istanza del dialog
        AlertDialog dlg = builder.create();

        // disabilita la possibilita di chiudere al tocco fuori dalle bordo del alertdialog
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }

}
