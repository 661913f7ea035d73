/*
 * Renders a list of NotificaVM records as rows built from custom_notif_row, each with a formatted
 * insertion time, subject, text and an icon chosen by NotifTipo. The list is kept by reference;
 * removeItem and restoreItem edit it in place and notify a single position, and getData returns it
 * as is.
 */
package it.dbinfo.iodono.Library.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.dbinfo.iodono.Library.Database.DBModels.NotificaVM;
import it.dbinfo.iodono.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class LstNotifAdapter extends RecyclerView.Adapter<LstNotifAdapter.ViewHolder> {

    /**
     * Backing list shared with the caller and indexed directly by every method below.
     */
    private List<NotificaVM> notifiche;

    public LstNotifAdapter(List<NotificaVM> notifiche) {
        this.notifiche = notifiche;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView data;
        private TextView testo;
        private TextView oggetto;
        private ImageView tpNotif;

        public ViewHolder(View itemView) {
            super(itemView);
            this.data = (TextView)itemView.findViewById(R.id.data_notifica);
            this.oggetto = (TextView)itemView.findViewById(R.id.oggetto_notifica);
            this.testo = (TextView)itemView.findViewById(R.id.testo_notifica);
            this.tpNotif = (ImageView)itemView.findViewById(R.id.tipo_notifica);
        }
    }

    @Override
    public LstNotifAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same layout for every viewType; attachToRoot is false because RecyclerView attaches the
        // row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_notif_row,parent,false);
        LstNotifAdapter.ViewHolder viewHolder = new LstNotifAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LstNotifAdapter.ViewHolder holder, int position) {

        // The list must be non-null and position in range, since get is called without checks.
        NotificaVM currentItem = this.notifiche.get(position);

        // Formats NotifDtIns directly as day/month/year with a 24-hour hour and minutes in the
        // default time zone; format accepts only a Date or a Number.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        holder.data.setText(sdf.format(currentItem.NotifDtIns));
        holder.oggetto.setText(currentItem.NotifOgg);
        holder.testo.setText(currentItem.NotifTesto);

        // Uppercasing first makes the match ignore case, so "notizia" and "Notizia" both get the
        // news icon; NotifTipo must be non-null. Every branch sets an icon, so a recycled row
        // never keeps an old one.
        switch(currentItem.NotifTipo.toUpperCase())
        {
            case "NOTIZIA":
                holder.tpNotif.setImageDrawable(ContextCompat.getDrawable(holder.tpNotif.getContext(), R.drawable.ic_stat_notif_icon_news));
                break;
            case "CONVOCAZIONE":
                holder.tpNotif.setImageDrawable(ContextCompat.getDrawable(holder.tpNotif.getContext(), R.drawable.ic_stat_notif_icon_important));
                break;
            default:
                holder.tpNotif.setImageDrawable(ContextCompat.getDrawable(holder.tpNotif.getContext(), R.drawable.ic_stat_notif_icon));
        }

    }

    @Override
    public int getItemCount() {
        // Size of the shared list, so in-place edits show at once.
        return this.notifiche.size();
    }

    /**
     * position must be in 0..size-1 or List.remove throws; only that row is notified and the rows
     * after it shift.
     */
    public void removeItem(int position) {
        this.notifiche.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * position may be anything from 0 to size; restoring at the index just removed puts the
     * notification back where it was.
     */
    public void restoreItem(NotificaVM item, int position) {
        this.notifiche.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Returns the live list, not a copy; direct edits to it need their own notify call.
     */
    public List<NotificaVM> getData() {
        return notifiche;
    }

}
