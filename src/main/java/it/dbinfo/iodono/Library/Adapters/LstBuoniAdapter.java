/*
 * Binds a list of BuonoVM records to RecyclerView rows built from custom_buoni_row. Each row shows
 * the code, the Ditta name, the type description, a reformatted release date and a label that
 * depends on the type. The constructor's list is kept by reference and shared with the caller:
 * removeItem and restoreItem edit it in place and notify the adapter of the one changed position,
 * and getData returns that same list. Clicks on a row's two buttons pass the bound item to the
 * optional Consumer callbacks given at construction.
 */
package it.dbinfo.iodono.Library.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dbinfo.iodono.Library.Models.BuonoVM;
import it.dbinfo.iodono.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

public class LstBuoniAdapter extends RecyclerView.Adapter<LstBuoniAdapter.ViewHolder> {

    /**
     * Backing list shared with the caller; the positions used in binding, removal and restore
     * index straight into it.
     */
    private List<BuonoVM> buoni;
    /**
     * Either callback may be null; the click listeners check for null before calling, so a missing
     * callback makes that button do nothing.
     */
    private Consumer<BuonoVM> onInfoClicked;
    private Consumer<BuonoVM> onRequestBuonoViaEmailClicked;

    public LstBuoniAdapter(List<BuonoVM> buoni, Consumer<BuonoVM> onInfoClicked, Consumer<BuonoVM> onRequestBuonoViaEmailClicked) {
        this.buoni = buoni;
        this.onInfoClicked = onInfoClicked;
        this.onRequestBuonoViaEmailClicked = onRequestBuonoViaEmailClicked;
    }

    /**
     * Finds the row's child views once per inflated row so that rebinding a recycled row does no
     * further id lookups; as a non-static inner class, each holder keeps a reference to its
     * adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBuonoDtRilascio;
        private TextView tvBuonoTipo;
        private TextView tvBuonoDittaLabel;
        private TextView tvBuonoDitta;
        private TextView tvBuonoCodice;
        private ImageView ivBuonoImg;
        private Button btnInfo;
        private Button btnRequestBuonoViaEmail;

        /**
         * The casts assume that these ids name views of exactly these widget types in
         * custom_buoni_row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.tvBuonoDtRilascio = (TextView)itemView.findViewById(R.id.buono_dt_rilascio);
            this.tvBuonoTipo = (TextView)itemView.findViewById(R.id.buono_tipo);
            this.tvBuonoCodice = (TextView)itemView.findViewById(R.id.buono_codice);
            this.tvBuonoDittaLabel = (TextView)itemView.findViewById(R.id.buono_ditta_label);
            this.tvBuonoDitta = (TextView)itemView.findViewById(R.id.buono_ditta);
            this.btnInfo = (Button)itemView.findViewById(R.id.buono_info);
            this.btnRequestBuonoViaEmail = (Button)itemView.findViewById(R.id.buono_richiesta_via_email);
        }
    }

    /**
     * viewType is ignored, so every row uses one layout; attachToRoot is false because
     * RecyclerView attaches the row itself.
     */
    @Override
    public LstBuoniAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_buoni_row,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LstBuoniAdapter.ViewHolder holder, int position) {

        // With no list, nothing is bound and the holder keeps whatever it showed before.
        if(this.buoni == null) {
            return;
        }

        // The click lambdas below capture this object, so they report the item bound here.
        BuonoVM currentItem = this.buoni.get(position);

        holder.tvBuonoCodice.setText(currentItem.BuCodice);
        // Ditta and TpBuono must be non-null, because their fields are read without checks.
        holder.tvBuonoDitta.setText(currentItem.Ditta.BuDittaConvRagSoc);
        holder.tvBuonoTipo.setText(currentItem.TpBuono.BuTpBuonoDesc);

        // BuDtRilascio is read as year-month-day with hyphens and shown as day/month/year with
        // slashes, in the default time zone at both steps. parse(String) may stop before the end
        // of the text, so a trailing time part is ignored. Parsing is lenient by default, so an
        // out-of-range month rolls over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
        Date datapren = null;

        try {
            datapren = sdf.parse(currentItem.BuDtRilascio);
            String datarilascio = sdf2.format(datapren);
            holder.tvBuonoDtRilascio.setText(datarilascio);
        } catch (ParseException e) {
            // Blanking the date instead of skipping it stops a recycled row from showing the
            // previous item's date.
            holder.tvBuonoDtRilascio.setText("");
        }

        // The info button is shown only when the company has a voucher-type URL
        holder.btnInfo.setVisibility(View.GONE);
        // Setting GONE first means a recycled row never keeps a visible button from an earlier
        // item.
        if(currentItem.Ditta.BuDittaTpBuonoUrl != null && !currentItem.Ditta.BuDittaTpBuonoUrl.isEmpty()) {
            holder.btnInfo.setVisibility(View.VISIBLE);
        }

        // The listeners are replaced on every bind, so a reused holder reports only the item it
        // now shows.
        holder.btnInfo.setOnClickListener(view -> {
            if (this.onInfoClicked != null) this.onInfoClicked.accept(currentItem);
        });

        holder.btnRequestBuonoViaEmail.setOnClickListener(view -> {
            if (this.onRequestBuonoViaEmailClicked != null) this.onRequestBuonoViaEmailClicked.accept(currentItem);
        });

        // BuTpBuonoID must be non-null. Other types get the layout's company label back, since
        // holders are reused.
        switch(currentItem.BuTpBuonoID)
        {
            // Matching is exact and case-sensitive, so a lowercase "cinema" gets the default
            // label.
            case "CINEMA":
                holder.tvBuonoDittaLabel.setText(R.string.cinema_label);
                break;
            case "PARK":
                holder.tvBuonoDittaLabel.setText(R.string.parcheggio_label);
                break;
            default:
                holder.tvBuonoDittaLabel.setText(R.string.b_label_ditta);
                break;
        }

    }

    /**
     * Reads the shared list's current size, so edits made through removeItem or restoreItem show
     * at once.
     */
    @Override
    public int getItemCount() {
        return this.buoni.size();
    }

    /**
     * position must be in 0..size-1 or List.remove throws; only that row is notified, and the rows
     * after it shift up.
     */
    public void removeItem(int position) {
        this.buoni.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * position may be anything from 0 to size; restoring at the index just removed puts the item
     * back where it was.
     */
    public void restoreItem(BuonoVM item, int position) {
        this.buoni.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Returns the live list, not a copy; direct edits to it bypass the notify calls, so the caller
     * must notify the adapter itself.
     */
    public List<BuonoVM> getData() {
        return buoni;
    }

}
