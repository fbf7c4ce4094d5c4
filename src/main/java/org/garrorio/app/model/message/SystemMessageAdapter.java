/*
 * Connects a RecyclerView to rows inflated from adapter_message_system, each with a background
 * image, a title and a name view. onCreateViewHolder inflates the layout into a
 * SystemMessageHolder, and onBindViewHolder forwards to bindMessage. The adapter holds no data
 * list of its own, and the item count it reports is a constant.
 */
package org.garrorio.app.model.message;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.model.banner.ItemClickListener;

public class SystemMessageAdapter extends RecyclerView.Adapter{
    private LayoutInflater inflater;
    private ItemClickListener listener;
    public SystemMessageAdapter(LayoutInflater inflater){
        this.inflater=inflater;
    }
    public SystemMessageHolder createHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the parent supply layout params while
        // RecyclerView adds the row itself.
        return new SystemMessageHolder(inflater.inflate(R.layout.adapter_message_system,parent,false));
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the three child views once per inflated row, so later binds only set their content.
     */
    class SystemMessageHolder extends RecyclerView.ViewHolder{
        private ImageView backgroundImage;
        private TextView titleText;
        private TextView nameText;

        public SystemMessageHolder(View view){
            super(view);
            this.backgroundImage=(ImageView)view.findViewById(R.id.image_background);
            this.titleText=(TextView)view.findViewById(R.id.text_title);
            this.nameText=(TextView)view.findViewById(R.id.text_name);
        }
    }
    @Override
    public int getItemCount() {
        return 0;
    }
    public void bindMessage(final SystemMessageHolder holder, int position){
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns SystemMessageHolder instances.
        bindMessage((SystemMessageHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
