package skylight.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.skylightsdk.R;

/**
 * Rows of the event main list: each item is a drawable id, shown in the row layout's TextView beside the row's word
 * (string array skylight_event_main, in the same order).
 */
public class MainAdapter extends ArrayAdapter<Object> {
	/**
	 * Layout id of each row; its root must be a TextView, because getView casts it to one.
	 */
	int res;
	private final String[] words;

	public MainAdapter(Context context, int textViewResourceId, List<Object> objects) {
		super(context, textViewResourceId, objects);
		res = textViewResourceId;
		words = context.getResources().getStringArray(R.array.skylight_event_main);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
		}
		TextView row = (TextView) convertView;
		// Every item must be an Integer drawable id; any other type throws ClassCastException.
		row.setCompoundDrawablesWithIntrinsicBounds((Integer) getItem(position), 0, 0, 0);
		// The word array needs at least as many entries as the list, or this throws
		// ArrayIndexOutOfBoundsException.
		row.setText(words[position]);
		return convertView;
	}
}
