/*
 * Binds a list of icon-and-label items to a grid. Each cell is inflated from grid_button_item, and
 * recycled cells are reused through a holder stored in the view's tag. The adapter keeps its own
 * reference to the list it was given, and getView reads items from that reference by position.
 */
package com.ixtetor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class GridViewButtonAdapter extends ArrayAdapter<GridViewButtonItem> {
	Context context;
	List<GridViewButtonItem> gridViewButtonItemList;
	
	public GridViewButtonAdapter(Context context, List<GridViewButtonItem> gridViewButtonItemList) {
		super(context, R.layout.grid_button_item, gridViewButtonItemList);
		this.context = context;
		this.gridViewButtonItemList = gridViewButtonItemList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ImageButtonView imageButtonView = null;
		if(view == null)
		{
			// The context is cast to Activity to reach its inflater, so the adapter must be built
			// with an Activity context or this cast throws.
			LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
			view = layoutInflater.inflate(R.layout.grid_button_item, parent, false);
			imageButtonView = new ImageButtonView();
			imageButtonView.imageView_Resource = (ImageView)view.findViewById(R.id.ImageView_Resource);
			imageButtonView.textView_Name = (TextView)view.findViewById(R.id.TextView_Name);
			// Storing the holder in the tag lets the else branch skip the findViewById lookups
			// when the grid hands back a recycled cell.
			view.setTag(imageButtonView);
		}
		else
		{
			imageButtonView = (ImageButtonView)view.getTag();
		}
		
		GridViewButtonItem gridViewButtonItem = gridViewButtonItemList.get(position);
		imageButtonView.imageView_Resource.setImageResource(gridViewButtonItem.nImageSourceID);
		imageButtonView.textView_Name.setText(gridViewButtonItem.strName);
		return view;
	}

protected static class ImageButtonView
{
	protected ImageView imageView_Resource;
	protected TextView textView_Name;
}
}
