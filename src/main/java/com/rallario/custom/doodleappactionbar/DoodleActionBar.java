/*
 * Custom view that inflates a bar layout, either a bundled default or one named by an XML
 * attribute, adds it as its child and hosts a row of action item buttons. addActionItem inflates
 * one button per DoodleActionBarItem, stores the item in the button tag and registers this view as
 * the click listener, so onClick can route each tap back to its item.
 */
package com.rallario.custom.doodleappactionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DoodleActionBar extends RelativeLayout implements View.OnClickListener{
	
	//Interfaces
	public interface DoodleActionBarItem {
		public void setItemDrawable(int icon_resid);
		public int getDrawable();
		public void onClick(View view);    
	}
	
	
	//Constants
	final private static String CLASS_TAG = DoodleActionBar.class.getSimpleName();
	
	
	//Constants
	private static String NAME_SPACE = "com.rallario.custom";
	private static String ATTR_ACTIONBAR_LOCATION = "actionbar_location";
	private static String ATTR_ACTIONBAR_LAYOUT = "actionbar_layout";

	//Attributes 
	private LayoutInflater mInflater;
	private String actionbarLocation=null;
	private String actionbarLayout=null;

	//Components
	private View mActionBarLayout;
	/**
	 * Icon and title are bound only for the default layout, so with a custom layout they stay null
	 * and the icon and title setters below do nothing.
	 */
	private ImageView mActionBarIcon;
	private TextView mActionBarTitle;
	private LinearLayout  mActionBarItems;

	public DoodleActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		actionbarLocation = attrs.getAttributeValue(NAME_SPACE,"ATTR_ACTIONBAR_LOCATION");
		actionbarLayout = attrs.getAttributeValue(NAME_SPACE,"ATTR_ACTIONBAR_LAYOUT");
		
		// Matches the attribute local name actionbar_layout in any namespace; if several match,
		// the last one wins and overrides the lookup above.
		for (int i = 0; i < attrs.getAttributeCount(); i++)
		{
			if (attrs.getAttributeName(i).equals(ATTR_ACTIONBAR_LAYOUT))
				actionbarLayout = attrs.getAttributeValue(i) ;
				}

		initActionBarLayout(context,attrs);
	}

	public void setActionBarBackground(int resid) {
		if ( mActionBarLayout != null )
			mActionBarLayout.setBackgroundResource(resid);
	}

	public void setActionBarBackground(Drawable drawable) {
		if ( mActionBarLayout != null ) 
			mActionBarLayout.setBackgroundDrawable(drawable);
	}

	public void setActionBarIcon(int resid) {
		if ( mActionBarIcon != null ) 
			mActionBarIcon.setBackgroundResource(resid);
	}

	public void setActionBarIcon(Drawable drawable) {
		if ( mActionBarIcon != null ) 
			mActionBarIcon.setBackgroundDrawable(drawable);
	}

	public void setActionBarTitle(int resid) {
		if ( mActionBarTitle !=null )
			mActionBarTitle.setText(resid);
	}

	public void setActionBarTitle(CharSequence text) {
		if ( mActionBarTitle !=null )
			mActionBarTitle.setText(text);
	}

	
	/**
	 * Appends at the end: with two items already present, the child count 2 becomes the index,
	 * which places the new button last.
	 */
	public View addActionItem(DoodleActionBarItem actionItem) throws DoodleActionBarException{
		if ( mActionBarItems == null ) {
			throw new DoodleActionBarException("You must have a LinearLayout named actionbar_'actioncitems' in actionbar layout");
		}

		int index = mActionBarItems.getChildCount();
		return addActionItem(actionItem, index);
	}

	/**
	 * Expects the items container to exist; index 0 puts the item first and existing items shift
	 * right.
	 */
	public View addActionItem(DoodleActionBarItem actionItem, int index) {
		View v =  inflateActionItem(actionItem);
		mActionBarItems.addView(v,index);
		return v;
	}

	/**
	 * Shared listener for every item button; the item comes from the button tag, and views without
	 * an item tag are ignored.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();

		if (tag instanceof DoodleActionBarItem) {
			DoodleActionBarItem actionItem = (DoodleActionBarItem)tag;
			actionItem.onClick(v);
		}

	}

	// Private Methods

	//Initialize Layout
	private void initActionBarLayout(Context context, AttributeSet attrs) {

		context.obtainStyledAttributes(attrs, R.styleable.DoodleActionBar);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String pn = context.getPackageName();
		
		//Use a default : replaced by the custom layout if one is given
		int layoutId = context.getResources().getIdentifier("doodleactionbar", "layout", pn);
		
		if (actionbarLayout != null )
			layoutId = context.getResources().getIdentifier(actionbarLayout, "layout", pn);
		
		//Inflate the Actionbar Layout 
		mActionBarLayout = mInflater.inflate(layoutId, null);
		
		//Default layout : Update Icon, title of the Actionbar
		if (layoutId == R.layout.doodleactionbar) {
		// Holds only when no custom name was given or the name resolves to that same default
		// resource.
		mActionBarIcon = (ImageView) mActionBarLayout.findViewById(R.id.actionbar_icon);
		mActionBarTitle = (TextView) mActionBarLayout.findViewById(R.id.actionbar_title);
		//Set Icon/Title with application default
		mActionBarIcon.setBackgroundResource(context.getApplicationInfo().icon);
		// Shows the application label from its resource id, so an app whose label is a plain
		// string rather than a resource, or has none, gets no title text.
		if (context.getApplicationInfo().labelRes != 0)
			mActionBarTitle.setText(context.getApplicationInfo().labelRes);
		}
		
		//Actionbar items layout
		mActionBarItems = (LinearLayout)mActionBarLayout.findViewById(R.id.actionbar_actioncitems);
		// mActionBarItems is null when the layout lacks an actionbar_actioncitems view, which
		// makes the one-argument addActionItem throw.
		addView(mActionBarLayout);
		
	}

	//inflate Action Items
	private View inflateActionItem(DoodleActionBarItem actionItem) {
		// The image is resolved from the item's resource id here, so a later setItemDrawable does
		// not change a button that was already added.
		View view = mInflater.inflate(R.layout.doodleactionbar_button, null, false);

		ImageButton mButton = (ImageButton) view.findViewById(R.id.actionbar_item);
		mButton.setImageDrawable(getResources().getDrawable(actionItem.getDrawable()));
		// Overwritten by the item tag set below
		mButton.setTag(actionItem.getDrawable());
		mButton.setTag(actionItem);

		mButton.setOnClickListener(this);

		return view;

	}

}//class
