/*
 * ArrayAdapter over a list of strings that reads items and the count straight from the list it was
 * given. Each string is written into the row's listItemText view after ArrayAdapter has built or
 * recycled the row.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.resourceids.ViewIds;

import java.util.List;

public class TextListAdapter extends ArrayAdapter<String> {

  private final List<String> items;

  public TextListAdapter(Context context, int textViewResourceID, int textViewResourceID2, List<String> objects) {
    super(context, textViewResourceID, textViewResourceID2, objects);
    this.items = objects;
  }

  @Override
  public String getItem(int position) {
    return items.get(position);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final View row = super.getView(position, convertView, parent);

    ((TextView) row.findViewById(ViewIds.listItemText)).setText(items.get(position));

    return row;
  }
}
