/*
 * Shows a list of BuoniSlotVM records as rows built from custom_buoni_slot_row, each with a
 * description, a reformatted insertion date and a request button. Pressing the button opens a
 * picker of the names in the slot's LstDitte and then a confirmation dialog. Only confirming
 * passes the slot's BuSlotID and the chosen BuDittaConvID to the BiConsumer. An empty LstDitte
 * shows a toast instead of any dialog. The constructor's list is shared with the caller, edited in
 * place by removeItem and restoreItem, and returned as is by getData.
 */
package it.dbinfo.iodono.Library.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import it.dbinfo.iodono.Library.Models.BuoniDittaConvVM;
import it.dbinfo.iodono.Library.Models.BuoniSlotVM;
import it.dbinfo.iodono.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class LstBuoniSlotAdapter extends RecyclerView.Adapter<LstBuoniSlotAdapter.ViewHolder> {

    /**
     * Backing list shared with the caller; binding and edits index it directly.
     */
    private List<BuoniSlotVM> slots;
    /**
     * Receives the slot id first and the Ditta id second; it may be null, in which case confirming
     * sends nothing.
     */
    private BiConsumer<Integer, Integer> onSlotCinemaSelected;

    public LstBuoniSlotAdapter(List<BuoniSlotVM> slots, BiConsumer<Integer, Integer> onSlotCinemaSelected) {
        this.slots = slots;
        this.onSlotCinemaSelected = onSlotCinemaSelected;
    }

    /**
     * Holds the row views, found by id once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBuonoDt;
        private TextView tvBuonoDesc;
        private ImageView ivBuonoImg;
        private Button btnRichiedi;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvBuonoDesc = (TextView)itemView.findViewById(R.id.buono_desc);
            this.tvBuonoDt = (TextView)itemView.findViewById(R.id.buono_dt);
            this.btnRichiedi = (Button)itemView.findViewById(R.id.richiedi_button);
        }
    }

    @Override
    public LstBuoniSlotAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every viewType; attachToRoot is false because RecyclerView adds the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_buoni_slot_row,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LstBuoniSlotAdapter.ViewHolder holder, int position) {

        // With no list, the holder is left as it was.
        if(this.slots == null) {
            return;
        }

        BuoniSlotVM currentItem = this.slots.get(position);

        holder.tvBuonoDesc.setText(currentItem.BuTpBuonoDesc);

        // BuSlotDtIns is read as year-month-day with hyphens and shown as day/month/year with
        // slashes, using the default time zone at both steps. A parse failure blanks the text so
        // that a recycled row shows no old date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
        Date datapren = null;

        try {
            datapren = sdf.parse(currentItem.BuSlotDtIns);
            String datarilascio = sdf2.format(datapren);
            holder.tvBuonoDt.setText(datarilascio);
        } catch (ParseException e) {
            holder.tvBuonoDt.setText("");
        }

        // A new listener is set on every bind and captures currentItem, so LstDitte is read when
        // the button is clicked, not when the row is bound.
        holder.btnRichiedi.setOnClickListener(view -> {
            BuoniDittaConvVM[] ditte = currentItem.LstDitte;

            // LstDitte must be non-null; only its length is checked.
            if(ditte.length == 0) {
                Toast.makeText(view.getContext(), "Attualmente non ci sono Buoni disponibili. Riprova più tardi.", Toast.LENGTH_LONG).show();
            } else {
                // Maps each company name shown in the picker to its id
                String[] buoniDittaDesc = new String[ditte.length];
                // Keyed by position, so two companies with the same name keep their own ids.
                Map<Integer, Integer> dittaConvIds = new HashMap();
                // One pass fills both structures, so index i in the picker matches key i in the
                // map. For example, with two entries, tapping the second gives which = 1, and
                // get(1) returns ditte[1].BuDittaConvID.
                for(int i = 0; i < ditte.length; i++) {
                    buoniDittaDesc[i] = ditte[i].BuDittaConvRagSoc;
                    dittaConvIds.put(i, ditte[i].BuDittaConvID);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("Scegli un Cinema");
                // which is the index of the tapped name in buoniDittaDesc; tapping a list item
                // closes the picker before the confirmation dialog is built.
                builder.setItems(buoniDittaDesc, (dialog, which) -> {
                    Integer idDitta = dittaConvIds.get(which);
                    // A null lookup ends the flow without showing a confirmation.
                    if (idDitta == null) return;

                    AlertDialog.Builder innerBuilder = new AlertDialog.Builder(view.getContext());
                    innerBuilder.setTitle("Conferma richiesta Buono");
                    // Uses the tapped name from the same array, so the message names exactly what
                    // was picked.
                    innerBuilder.setMessage("Confermi la richiesta Buono per il Cinema " + buoniDittaDesc[which] + "?");

                    // Only the positive button calls back, passing the captured slot id and Ditta
                    // id in that order.
                    innerBuilder.setPositiveButton("Conferma", (innerDialog, innerWhich) -> {
                        if (onSlotCinemaSelected != null) {
                            onSlotCinemaSelected.accept(currentItem.BuSlotID, idDitta);
                        }
                    });

                    // With a null listener, the button just dismisses the dialog, so cancelling
                    // sends nothing back.
                    innerBuilder.setNegativeButton("Annulla", null);
                    innerBuilder.show();
                });
                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Size of the shared list, so in-place edits show at once.
        return this.slots.size();
    }

    /**
     * position must be in 0..size-1 or List.remove throws; only that row is notified.
     */
    public void removeItem(int position) {
        this.slots.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * position may be anything from 0 to size; restoring at the index just removed puts the slot
     * back where it was.
     */
    public void restoreItem(BuoniSlotVM item, int position) {
        this.slots.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Returns the live list, not a copy; direct edits to it need their own notify call.
     */
    public List<BuoniSlotVM> getData() {
        return slots;
    }

}
