package skylight.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/** Rows of the event main list: each item is a drawable id shown in the row layout's ImageView. */
public class MainAdapter extends ArrayAdapter<Object> {
	int res;

	public MainAdapter(Context context, int textViewResourceId, List<Object> objects) {
		super(context, textViewResourceId, objects);
		res = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
		}
		((ImageView) convertView).setImageResource((Integer) getItem(position));
		return convertView;
	}
}
