/*
 * List adapter that shows one row per trial account, with its temporary value as the header and a
 * grey bold "MoboID:" label.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.model.ModelAccountTrial;
import vn.lanbevan.mobo.sdk.R;

public class AdapterInputPhoneListPhoneNumber extends BaseAdapter {

	private Context context;
	private List<ModelAccountTrial> listModelAccountTrial;

	public AdapterInputPhoneListPhoneNumber(Context context, List<ModelAccountTrial> listModelAccountTrial) {
		this.context = context;
		this.listModelAccountTrial = listModelAccountTrial;
	}

	@Override
	public int getCount() {
		return listModelAccountTrial.size();
	}

	@Override
	public Object getItem(int position) {
		return listModelAccountTrial.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is not reused and each row gets
		// fresh views.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = inflater.inflate(R.layout.sdk_mobo_sign_on_list_item, null);
		TextView phoneNumber = (TextView) vi.findViewById(R.id.well_come_text_header);
		phoneNumber.setText(listModelAccountTrial.get(position).getTemporary());
		TextView moboId = (TextView) vi.findViewById(R.id.wellcome_message_name);
		String moboIDVal = "MoboID:" + listModelAccountTrial.get(position).getMoboId();
		moboId.setText(moboIDVal);
		bold(moboId, moboIDVal);
		return vi;
	}
	
	/**
	 * Wraps every match of each non-empty string in grey bold font markup and renders the result
	 * through Html.fromHtml. replaceAll treats the strings as regular expressions. getView passes
	 * the whole label, so the entire MoboID text is styled.
	 */
	public void bold(TextView textView, String... strings){
		String tempString = textView.getText().toString();
		for (String string:strings) {
			if (string!=null && !"".equals(string)) {
				String text = "<font color='#9A9A9A'><b>"+ string.toString() + "</b></font>";
				tempString = tempString.replaceAll(string, text);
			}
		}
		textView.setText(Html.fromHtml(tempString), TextView.BufferType.SPANNABLE);
	}

}
