/*
 * Shows messages in a RecyclerView, one card per MessagesModel from the list passed in, filling in
 * subject, description, ADDED_BY value and status on each bind. The MDSID stored in preferences is
 * read once, in the constructor; cards whose own MDSID equals it get a visible options strip and a
 * coloured status card. Their status, edit and delete controls forward the holder's current
 * adapter position to the matching MessageFragment callback, which must map it back to the list.
 * Cards of other MDSIDs have the options strip hidden and get no click handling.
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
import com.lorrorix.management.fragment.MessageFragment;
import com.lorrorix.management.models.MessagesModel;
import com.lorrorix.management.utils.PreferenceHelper;
import com.lorrorix.management.utils.Utils;

import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<MessagesModel> messagesModels;
    private MessageFragment.StatusClick statusClick;
    private MessageFragment.EditClick editClick;
    private MessageFragment.DeleteClick deleteClick;
    /**
     * Empty when nothing is stored under "MDSID"; it stays fixed for the life of this adapter.
     */
    private String MDSID;

    public MessageListAdapter(Context context, ArrayList<MessagesModel> messagesModels, MessageFragment.StatusClick statusClick,
                              MessageFragment.EditClick editClick, MessageFragment.DeleteClick deleteClick) {

        this.context = context;
        this.messagesModels = messagesModels;
        this.statusClick = statusClick;
        this.editClick = editClick;
        this.deleteClick = deleteClick;
        MDSID = PreferenceHelper.getFromPreference(context, "MDSID", "");

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false so RecyclerView, not the inflater, adds the card to the
        // list.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_message, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The list is indexed directly, so position must be below getItemCount, which follows the
        // same list.
        MessagesModel model = messagesModels.get(position);

        String USID = model.getMDSID();
        String USER = model.getADDED_BY();
        String SUB = model.getSUBJECT();
        String DES = model.getDES();
        String STATUS = model.getSTATUS();

        // Empty values leave the view's existing text in place rather than clearing it.
        if (!Utils.isEmpty(SUB))
            holder.tv_subject.setText(SUB);
        if (!Utils.isEmpty(DES))
            holder.tv_description.setText(DES);
        if (!Utils.isEmpty(USER))
            holder.tv_user.setText(USER);
        if (!Utils.isEmpty(STATUS))
            holder.tv_status.setText(STATUS);

        // Owner rows get visible options and click handlers; other rows hide them, as a holder bound
        // for an owner row can be reused for another row after a delete.
        if (USID.equals(MDSID)) {

            holder.ll_options.setVisibility(View.VISIBLE);

            // The status text decides the colour with a case-insensitive compare: "Open" turns the
            // card text_blue, anything else, for example "closed", turns it orange.
            if (STATUS.equalsIgnoreCase("open"))
                holder.cv_status.setCardBackgroundColor(context.getResources().getColor(R.color.text_blue));
            else
                holder.cv_status.setCardBackgroundColor(context.getResources().getColor(R.color.orange));

            holder.cv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's index at click time, which can be
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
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
        // Size of the same list that onBindViewHolder indexes, so both stay in step as long as
        // changes are reported to the adapter.
        return messagesModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder only ever binds
        // one position, though not always one item.
        return position;
    }

    /**
     * Caches each child view on creation so binding only sets text, colours and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_subject;
        private TextView tv_description;
        private TextView tv_user;
        private LinearLayout ll_content;

        private CardView cv_status;

        private ImageView iv_edit;
        private ImageView iv_delete;

        private TextView tv_status;
        private LinearLayout ll_options;

        public MyViewHolder(View itemView) {
            super(itemView);

            tv_subject = itemView.findViewById(R.id.tv_subject);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_user = itemView.findViewById(R.id.tv_user);

            ll_content = itemView.findViewById(R.id.ll_content);

            cv_status = itemView.findViewById(R.id.cv_status);

            iv_edit = itemView.findViewById(R.id.iv_edit);
            iv_delete = itemView.findViewById(R.id.iv_delete);

            tv_status = itemView.findViewById(R.id.tv_status);
            ll_options = itemView.findViewById(R.id.ll_options);

        }
    }

}
