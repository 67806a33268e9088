/*
 * Shows download entries in a RecyclerView, one card per DownloadsModel in the list given to the
 * constructor, which the adapter reads but never changes. Each bind copies the entry's title,
 * description, ADDED_BY value and status into the card, and links the download icon on every card
 * to the DownloadClick callback. Only cards whose MDSID equals the MDSID stored in preferences
 * show the status, edit and delete controls, which report to the StatusClick, EditClick and
 * DeleteClick callbacks. Each callback receives only the holder's adapter position at click time,
 * not the model, so the receiver must look the entry up in the same list.
 */
package com.lorrorix.management.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.management.R;
import com.lorrorix.management.fragment.DownloadFragment;
import com.lorrorix.management.models.DownloadsModel;
import com.lorrorix.management.utils.PreferenceHelper;
import com.lorrorix.management.utils.Utils;

import java.util.ArrayList;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<DownloadsModel> downloadsModels;
    private DownloadFragment.StatusClick statusClick;
    private DownloadFragment.EditClick editClick;
    private DownloadFragment.DeleteClick deleteClick;
    private DownloadFragment.DownloadClick downloadClick;
    /**
     * Read from preferences once, in the constructor, with an empty string as the default, so a
     * later change to the stored MDSID is not seen until a new adapter is built.
     */
    private String MDSID;

    public DownloadListAdapter(Context context, ArrayList<DownloadsModel> downloadsModels, DownloadFragment.StatusClick statusClick,
                               DownloadFragment.EditClick editClick, DownloadFragment.DeleteClick deleteClick, DownloadFragment.DownloadClick downloadClick) {

        this.context = context;
        this.downloadsModels = downloadsModels;
        this.statusClick = statusClick;
        this.editClick = editClick;
        this.deleteClick = deleteClick;
        this.downloadClick = downloadClick;
        MDSID = PreferenceHelper.getFromPreference(context, "MDSID", "");

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent with attachToRoot false gives the card the parent's layout params but
        // leaves attaching it to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_download, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Fields are read from the model on every bind, so a changed entry shows its new values
        // once that position is rebound.
        DownloadsModel model = downloadsModels.get(position);

        String USID = model.getMDSID();
        String USER = model.getADDED_BY();
        String TITLE = model.getTITLE();
        String DES = model.getDES();
        String STATUS = model.getSTATUS();
        String FILE_NAME = model.getFILE_NAME();
        String FILE_PATH = model.getFILE_PATH();

        // A view is set only when Utils.isEmpty rejects the value; otherwise it keeps the text it
        // already had, which is the layout's default on a new holder.
        if (!Utils.isEmpty(TITLE))
            holder.tv_title.setText(TITLE);
        if (!Utils.isEmpty(DES))
            holder.tv_description.setText(DES);
        if (!Utils.isEmpty(USER))
            holder.tv_user.setText(USER);
        if (!Utils.isEmpty(STATUS))
            holder.tv_status.setText(STATUS);


        // Every row gets this listener, owner or not, and each bind replaces the previous listener
        // on the icon.
        holder.iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound; while a
                // removal is pending it can be RecyclerView.NO_POSITION (-1).
                downloadClick.downloadClicked(holder.getAdapterPosition());
            }
        });

        // Rows that fail this check hide ll_options: getItemViewType returns the position, so after
        // a delete a holder bound for an owner row can be reused for another member's row.
        if (USID.equals(MDSID)) {

            holder.ll_options.setVisibility(View.VISIBLE);
            // The match is case-insensitive: "open" or "OPEN" gives text_blue, and any other
            // status, such as "closed", gives orange.
            if (STATUS.equalsIgnoreCase("open"))
                holder.cv_status.setCardBackgroundColor(context.getResources().getColor(R.color.text_blue));
            else
                holder.cv_status.setCardBackgroundColor(context.getResources().getColor(R.color.orange));

            holder.cv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusClick.statusClicked(holder.getAdapterPosition());
                }
            });

            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editClick.editsClicked(holder.getAdapterPosition());
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteClick.deleteClicked(holder.getAdapterPosition());
                }
            });

        } else {
            holder.ll_options.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return downloadsModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between positions (though
        // a position may hold another item after a delete), and one view type is created for each item.
        return position;
    }

    /**
     * Looks up the card's child views once, when the holder is created, so each bind reuses them
     * instead of searching the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;
        private TextView tv_description;
        private TextView tv_user;

        private LinearLayout ll_content;

        private CardView cv_status;

        private ImageView iv_edit;
        private ImageView iv_delete;

        private TextView tv_status;
        private LinearLayout ll_options;
        private ImageView iv_download;

        public MyViewHolder(View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_user = itemView.findViewById(R.id.tv_user);

            ll_content = itemView.findViewById(R.id.ll_content);

            cv_status = itemView.findViewById(R.id.cv_status);

            iv_edit = itemView.findViewById(R.id.iv_edit);
            iv_delete = itemView.findViewById(R.id.iv_delete);

            tv_status = itemView.findViewById(R.id.tv_status);
            ll_options = itemView.findViewById(R.id.ll_options);

            iv_download = itemView.findViewById(R.id.iv_download);

        }
    }

}
