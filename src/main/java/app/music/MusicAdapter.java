/*
 * Shows a list of names as rows in a RecyclerView. The radio button is checked only on the row
 * whose position equals selected, and each row gets a PlayClickListener for its position. That
 * listener reaches the activity through host, so host must be set before any row is tapped.
 */
package app.music;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsavex.gcprinterassister.R;

import java.util.List;

import app.callback.HostHolder;

public class MusicAdapter extends RecyclerView.Adapter {
    public HostHolder host;
    /**
     * Starts at 0, so the first row shows as checked before any tap.
     */
    public int selected = 0;
    public List<String> items;
    public Context context;
    public int tint;

    public MusicAdapter(Context context, List<String> items, int tint) {
        this.context = context;
        this.items = items;
        this.tint = tint;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_music, viewGroup, false);
        return new MusicHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MusicHolder holder = (MusicHolder) viewHolder;
        holder.nameView.setText(this.items.get(position));
        // A new listener is made on each bind so it carries the position currently shown by this
        // holder.
        holder.itemView.setOnClickListener(new PlayClickListener(this, position));
        // Set on every bind because holders are reused, and a recycled row could otherwise keep
        // another row's checked state.
        holder.radioView.setChecked(this.selected == position);
    }

    public class MusicHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public RadioButton radioView;

        public MusicHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.item_music_name);
            RadioButton radioView = (RadioButton) view.findViewById(R.id.item_music_radio);
            this.radioView = radioView;
            int[] colors = new int[]{tint, -7697782};
            // ColorStateList uses the first entry that matches, and the empty state set matches
            // anything. So checked rows get tint and all other rows get the second color, as long
            // as the checked entry stays first.
            int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[0]};

            radioView.setButtonTintList(new ColorStateList(states, colors));
        }
    }

}
