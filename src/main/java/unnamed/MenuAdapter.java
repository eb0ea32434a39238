/*
 * Backs the drawer list. Each item is an Integer string resource id. getView inflates a row or
 * reuses one, sets the row text from the id, and shows the new-version mark only on the about row
 * while showNewVersion is set. No constructor sets the public fields, so inflater and items must
 * be assigned before rows are drawn.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantelor.supervpnpayment.R;
import com.lantelor.supervpnpayment.activity.MainActivity;

import java.util.List;

/**
 * The drawer's entries. Each item is a string resource id, shown as the row text. While
 * showNewVersion is set (MainActivity.hasNewVersion), the about row carries a new-version mark.
 */
public class MenuAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List items;
    public boolean showNewVersion;
    public MainActivity activity;

    @Override
    public int getCount() {
        // A null list counts as empty, so the drawer shows no rows until items is set.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text and mark, so both are set again below for every
        // position.
        View row = convertView;
        if (row == null) {
            row = this.inflater.inflate(R.layout.menu_adapter_row, parent, false);
        }
        int textId = (Integer) this.items.get(position);
        TextView text = row.findViewById(R.id.menu_row_text);
        text.setText(textId);
        View newMark = row.findViewById(R.id.menu_row_new);
        // Every other row hides the mark with GONE, which also removes its space.
        boolean markShown = this.showNewVersion && textId == R.string.menu_about;
        newMark.setVisibility(markShown ? View.VISIBLE : View.GONE);
        return row;
    }
}
