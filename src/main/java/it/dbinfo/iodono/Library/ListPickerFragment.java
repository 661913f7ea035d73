package it.dbinfo.iodono.Library;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import it.dbinfo.iodono.Library.Interfaces.ListPickerInterface;
import it.dbinfo.iodono.Library.Models.ListPickerItemVM;
import it.dbinfo.iodono.R;

import java.util.List;

/**
 * Dialog per mostrare la lista da selezionare
 */

public class ListPickerFragment extends DialogFragment {

    /**
     * Only the title is kept in the arguments Bundle. The item list and the listener live in
     * fields and are used by reference, so a dialog that the system rebuilds from saved state has
     * neither and is closed at once; the user opens it again.
     */
    public static final String TAG = "ListPicker Dialog";

    private List<ListPickerItemVM> listItems;
    private ListPickerInterface onPickedItemListener;
    private ListView listView;
    Context context;
    private BaseAdapter adapter;

    public static ListPickerFragment newInstance(String title, List<ListPickerItemVM> listItems,
                                                 ListPickerInterface onPickedItemListener) {

        ListPickerFragment dl = new ListPickerFragment();
        dl.listItems = listItems;
        dl.onPickedItemListener = onPickedItemListener;

        Bundle args = new Bundle();
        args.putString("title", title);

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

        String title = getArguments().getString("title");

        // carica la definizione view
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = getActivity().getLayoutInflater().inflate(R.layout.list_picker, null);

        builder.setTitle(title);
        builder.setView(view);

        // inizializza la listview
        listView = view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // recupera l'elemento selezionato
                ListPickerItemVM item = (ListPickerItemVM) view.getTag();
                onPickedItemListener.OnPickedItem(item);

                // chiudi la dialog
                dismiss();
            }
        });

        // crea l'adapter per gli elementi della lista
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return listItems.size();
            }

            @Override
            public Object getItem(int position) {
                return listItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row has id 0, so selection relies on the tag instead of the id.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the tag and the text must be set on every call. A reused
                // row would otherwise keep the previous item.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.custom_list_picker_row, null);
                }

                // recupera l'elemento della lista
                ListPickerItemVM li = (ListPickerItemVM) getItem(position);

                // imposta il tag
                convertView.setTag(li);

                // imposta la descrizione
                TextView itemList = convertView.findViewById(R.id.list_item_desc);
                itemList.setText(li.desc);

                return convertView;
            }
        };

        // imposta l'adapter sulla lista
        listView.setAdapter(adapter);

        return builder.create();
    }
}
