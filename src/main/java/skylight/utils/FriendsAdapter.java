/*
 * Binds a list of Facebook GraphUser friends to rows that show an avatar, a name and a checkbox,
 * and tracks which rows are selected. Selection lives in a parallel list of "0"/"1" strings
 * indexed by position. itemSelected toggles one flag and itemSelectedAll sets every flag; both
 * call notifyDataSetChanged, and getView then reads the flags to check each box. Inflated rows are
 * reused through a Holder stored as the view tag.
 */
package skylight.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.model.GraphUser;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import vn.lanbevan.skylightsdk.R;

public class FriendsAdapter extends ArrayAdapter<GraphUser> {
	private List<GraphUser> lstItem;
	int res;
	Context context; 
	Bitmap mIcon1;
	/**
	 * One flag per position, "1" for selected and "0" otherwise. Flags are sized once in the
	 * constructor, so a position added to the list afterwards has no flag and throws
	 * IndexOutOfBoundsException here.
	 */
	private List<String> lstSelected = new ArrayList<String>();
	URL img_value = null ;
    /**
     * Static, so each new adapter replaces the loader for every instance.
     */
    static ImageLoader imageLoader;
    LayoutInflater mInflater;

	public FriendsAdapter(Context context, int textViewResourceId,List<GraphUser> objects) 
	{
	    super(context, textViewResourceId, objects);
	    lstItem = objects;
	    res  = textViewResourceId;
	    this.context = context;
	    // Starts every friend unselected, for example three friends give ["0","0","0"].
	    for(int i= 0; i < lstItem.size(); i++){
	    	lstSelected.add("0");
	    }
        imageLoader = new ImageLoader(context, "ImageLoader");
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {		
		return lstItem.size();
	}

	@Override
	public GraphUser getItem(int position) {
		return lstItem.get(position);
	}	
	
	public boolean getItemSelected(int pos){
		return lstSelected.get(pos).equals("1");
	}
	/**
	 * Flips the flag, so calling it twice on the same position restores the original state.
	 */
	public void itemSelected(int pos){
		if(lstSelected.get(pos).equals("1")) lstSelected.set(pos , "0");
		else lstSelected.set(pos , "1");
		notifyDataSetChanged();
	}
	public void itemSelectedAll(){
		for(int i= 0; i < lstItem.size(); i++){
			lstSelected.set(i,"1");
		}
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(res, parent, false);
            holder = new Holder();
            holder.ivFriendIcon = (ImageView) convertView.findViewById(R.id.ivFriendIcon);
            holder.tvFriendName = (TextView) convertView.findViewById(R.id.tvFriendName);
            holder.cbFriendSelected = (CheckBox) convertView.findViewById(R.id.cbFriendSelected);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        // Builds a 50x50 profile picture URL from the friend's id, loaded without caching.
        String sFriendAvatarUrl = "https://graph.facebook.com/"+lstItem.get(position).getId()+"/picture?height=50&width=50";
        imageLoader.DisplayImageNoCache(sFriendAvatarUrl, holder.ivFriendIcon);
        holder.tvFriendName.setText(lstItem.get(position).getName());
        // Sets the checkbox in both branches because a recycled row may still carry the previous
        // row's checked state.
        if(lstSelected.get(position).equals("1")) holder.cbFriendSelected.setChecked(true);
        else  holder.cbFriendSelected.setChecked(false);
        return convertView;
	}
	
    private static class Holder {
        public ImageView ivFriendIcon;
        public TextView tvFriendName;
        public CheckBox cbFriendSelected;
    }
}
