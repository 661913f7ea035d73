/*
 * Displays a list of GetPrenotazioneVM records as rows built from custom_pren_row, showing TpDona,
 * Descrizione, a reformatted date with its time, and an icon chosen by TpDonaID. The constructor's
 * list is shared with the caller: removeItem and restoreItem change it in place and notify only
 * the affected position, and getData returns that same list.
 */
package it.dbinfo.iodono.Library.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.dbinfo.iodono.Library.Models.GetPrenotazioneVM;
import it.dbinfo.iodono.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LstPrenAdapter extends RecyclerView.Adapter<LstPrenAdapter.ViewHolder> {

    /**
     * Backing list shared with the caller and indexed directly by every method below.
     */
    private List<GetPrenotazioneVM> prenotazioni;

    public LstPrenAdapter(List<GetPrenotazioneVM> prenotazioni) {
        this.prenotazioni = prenotazioni;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTpDona;
        private TextView tvDove;
        private TextView tvQuando;
        private TextView tvOra;
        private ImageView ivTpGoccia;

        /**
         * Finds the row's five views once per inflated row; the casts assume these ids name views
         * of these types in custom_pren_row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.tvTpDona = (TextView)itemView.findViewById(R.id.tipo_donaz);
            this.tvDove = (TextView)itemView.findViewById(R.id.dove);
            this.tvQuando = (TextView)itemView.findViewById(R.id.quando);
            this.tvOra = (TextView)itemView.findViewById(R.id.ora);
            this.ivTpGoccia = (ImageView)itemView.findViewById(R.id.tipo_goccia);
        }
    }

    @Override
    public LstPrenAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same layout for every viewType; attachToRoot is false because RecyclerView attaches the
        // row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_pren_row,parent,false);
        LstPrenAdapter.ViewHolder viewHolder = new LstPrenAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LstPrenAdapter.ViewHolder holder, int position) {

        // The list must be non-null and position in range, since get is called without checks.
        GetPrenotazioneVM currentItem = this.prenotazioni.get(position);

        holder.tvTpDona.setText(currentItem.TpDona);

        // Data is read as year-month-day with hyphens and shown as day/month/year with slashes, in
        // the default time zone at both steps. Parsing is lenient and may stop before the end of
        // the text, so a trailing time part is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
        Date datapren = null;

        try {
            datapren = sdf.parse(currentItem.Data);
            String datadisplay = sdf2.format(datapren);
            holder.tvQuando.setText(datadisplay);
            // Ora is shown as given only when the date parses, so the date and the time appear or
            // vanish together.
            holder.tvOra.setText(currentItem.Ora);
        } catch (ParseException e) {
            // On failure date and time are cleared, so a reused row shows no stale time.
            holder.tvQuando.setText("");
            holder.tvOra.setText("");
        }

        holder.tvDove.setText(currentItem.Descrizione);

        // TpDonaID must be non-null and matches only the exact two-character codes, so "1" without
        // the leading zero gets the unknown icon. Every branch sets an icon, so a recycled row
        // never keeps an old one.
        switch(currentItem.TpDonaID)
        {
            case "01":
                holder.ivTpGoccia.setImageDrawable(ContextCompat.getDrawable(holder.ivTpGoccia.getContext(), R.drawable.tipogoccia_01));
                break;
            case "02":
                holder.ivTpGoccia.setImageDrawable(ContextCompat.getDrawable(holder.ivTpGoccia.getContext(), R.drawable.tipogoccia_02));
                break;
            default:
                holder.ivTpGoccia.setImageDrawable(ContextCompat.getDrawable(holder.ivTpGoccia.getContext(), R.drawable.tipogoccia_unknown));
        }

    }

    @Override
    public int getItemCount() {
        // Size of the shared list, so in-place edits show at once.
        return this.prenotazioni.size();
    }

    /**
     * position must be in 0..size-1 or List.remove throws; only that row is notified.
     */
    public void removeItem(int position) {
        this.prenotazioni.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * position may be anything from 0 to size; restoring at the index just removed puts the
     * booking back where it was.
     */
    public void restoreItem(GetPrenotazioneVM item, int position) {
        this.prenotazioni.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Returns the live list, not a copy; direct edits to it need their own notify call.
     */
    public List<GetPrenotazioneVM> getData() {
        return prenotazioni;
    }

}
