/*
 * Shows a single drawable resource in an inflated image layout, set in onCreate before the base
 * dialog adds its buttons and builds the content.
 */
package nz.co.meldavia.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import nz.co.meldavia.android.R;

public class JSAImageDialog extends JSADialog {
		
	protected ImageView imageView;
	protected int imageResId;
	
	/**
	 * Can only be used via subclass
	 */
	protected JSAImageDialog(Context context) {
		super(context);
	}	

	public JSAImageDialog(Context context, int imageResId) {
		super(context);
		this.imageResId = imageResId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.jsa__image_dialog, null);
		
		imageView = (ImageView)view.findViewById(R.id.imageview);

		// An id of 0, as left by the protected constructor, leaves the image view as inflated;
		// subclasses can reach imageView after onCreate.
		if(imageResId != 0) {
			imageView.setImageResource(imageResId);
		}

		setView(view);
		super.onCreate(savedInstanceState);
	}
}
