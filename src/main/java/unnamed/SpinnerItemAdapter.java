/*
 * Adapts a list of operators to a spinner, drawing each entry as an icon beside its name, with the
 * same row layout for the closed spinner and its dropdown.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrero.R;

import java.util.ArrayList;

public class SpinnerItemAdapter extends ArrayAdapter<OperatorItem>
{
    LayoutInflater inflater;

    ArrayList<OperatorItem> items;
    public SpinnerItemAdapter(Activity activity, int textViewResourceId, ArrayList< OperatorItem> operators)
    {
        super(activity, textViewResourceId, operators);

        items =operators;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Dropdown entries reuse getView, so they look the same as the selected item.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call; convertView is never reused.
        View row = inflater.inflate(R.layout.spinner_layout, parent, false);

        try
        {
            ImageView imageView = (ImageView) row.findViewById(R.id.img);

            ImageLoader.load(imageView, items.get(position).getIcon(),null);

            TextView textView = (TextView) row.findViewById(R.id.txt);
            textView.setText(items.get(position).getName());



        } catch (Exception e)
        {
            // A failure while filling the row is logged, and the row is still returned, possibly
            // without its icon or name.
            Logger.logException(e);
        }

        return row;
    }
}
