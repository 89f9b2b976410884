/*
 * Binds a list of notifications to rows, one row per entry, each showing the message and timestamp
 * text. The list is kept by reference, so entries the caller adds appear only after the caller
 * notifies the adapter of the change.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrero.R;

import java.util.List;

/**
 * Rows of the notifications list: message and time.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {
    private final Context context;
    private final List<Notification> items;
    private final AcceptListener listener;

    public NotificationsAdapter(Context context, List<Notification> items, AcceptListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since RecyclerView adds the row itself.
        return new NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.list_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        // Both texts come straight from the record; a null message or timestamp leaves that view
        // empty.
        holder.messageView.setText(items.get(position).getMessage());
        holder.timeView.setText(items.get(position).getTimestamp());
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView messageView, timeView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            messageView = (TextView) itemView.findViewById(R.id.text);
            timeView = (TextView) itemView.findViewById(R.id.time);
        }
    }
}
