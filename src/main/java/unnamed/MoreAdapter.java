/*
 * Fills the "More" menu list with one row per MenuItem, putting each item's icon text and label
 * into two TextViews of the more_list layout.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrero.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Static adapter for the "More" menu. It only binds icons and labels and has no click
 * handling.
 */
public class MoreAdapter extends RecyclerView.Adapter {
    private final Context context;
    private List<MenuItem> items;
    private List<MenuItem> itemsCopy;

    public MoreAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        // Kept by reference, so the list the caller holds decides the count and the contents.
        this.items = items;

        this.itemsCopy = new ArrayList<>();
        this.itemsCopy.addAll(this.items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MoreViewHolder) holder, position);
    }

    public MoreViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_list, parent, false);
        return new MoreViewHolder(view);
    }

    public void bindItem(MoreViewHolder holder, int position) {
        // There is no catch here, so a position outside items throws to the RecyclerView.
        MenuItem menuItem = items.get(position);
        // The icon goes into iconView, a TextView bound to R.id.img; the label goes into
        // labelView.
        holder.iconView.setText(menuItem.getIcon());
        holder.labelView.setText(menuItem.getLabel());
    }

    public class MoreViewHolder
            extends RecyclerView.ViewHolder {
        public TextView labelView;
        public TextView iconView;

        public MoreViewHolder(View itemView) {
            super(itemView);
            // R.id.img is cast to TextView, so the layout must hold a TextView at that id or this
            // cast throws.
            iconView = (TextView) itemView.findViewById(R.id.img);
            labelView = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
