/*
 * A settings row that shows a colored circle and a checkbox and reports row clicks to a listener.
 * Color and checked state live in fields, so they can be set before the row is bound; onBindView
 * applies them, and setters called after binding update the cached views directly.
 */
package com.lanbenia.mov;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

public class CheckBoxAppearance extends Preference implements View.OnClickListener {

	private Context mContext;
	/**
	 * Grey is shown until setColor is called.
	 */
	private int color = Color.parseColor("#aaaaaa");
	private ImageView imageView;
	private CheckBox checkBox;
	/**
	 * Kept here because the CheckBox exists only after binding; onBindView copies it in.
	 */
	private boolean isChecked = false;
	/**
	 * onClick calls it without a null check, so it must be set before the row can be clicked.
	 */
	private OnCheckboxClickListener onCheckboxClickListener;
	
	public CheckBoxAppearance(Context context, AttributeSet attrs, int defStyle,int defStyleRes) {
		super(context, attrs, defStyle,defStyleRes);
		
	}

	public CheckBoxAppearance(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public CheckBoxAppearance(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		// Only this constructor and the one-argument one set mContext and the widget layout.
		setWidgetLayoutResource(R.layout.checkbox_appearance_style_color);
	}

	/**
	 * This constructor and the one the XML inflater calls store mContext and set the widget
	 * layout. setRipple needs mContext when the view is bound.
	 */
	public CheckBoxAppearance(Context context) {
		super(context);

		mContext = context;
		
		setWidgetLayoutResource(R.layout.checkbox_appearance_style_color);
	}
	
	private void setRipple(View mView)
	{
		// A new ripple background is applied to the whole row each time it is bound.
		RippleDrawable rippleDrawable = (RippleDrawable)mContext.getDrawable(R.drawable.ripple_appearance_colors);
		mView.setBackground(rippleDrawable);
	}
	
	/**
	 * Each bind looks up the views again, applies the stored color and checked state, and makes
	 * the whole row clickable.
	 */
	protected void onBindView(View view)
	{
		super.onBindView(view);

		imageView = view.findViewById(R.id.imageView);
		
		imageView.setImageDrawable (getOval(color) );
		
		checkBox = view.findViewById(R.id.checkBox);
		checkBox.setChecked(isChecked);
		
		view.setOnClickListener(this);
		
		setRipple(view);
		
		
	}

	
    /**
     * Builds a new 36dp circle filled with the given color on every call.
     */
    public ShapeDrawable getOval(int color) 
    {
        OvalShape ovalShape = new OvalShape();
        ShapeDrawable drawable = new ShapeDrawable(ovalShape);

        // You can define an instrict size of the shape
        drawable.setIntrinsicWidth(Functions.getDP(36));
        drawable.setIntrinsicHeight(Functions.getDP(36));

        // You can change the color of the shape
        drawable.getPaint().setColor(color);

        // Return the drawable to apply
        return drawable;
    }

	@Override
	public void onClick(View v) 
	{
		
		onCheckboxClickListener.OnCheckboxClick(this);
	}

	/**
	 * Before binding the color is only stored; after binding the circle is redrawn at once.
	 */
	public void setColor(int color)
	{
		this.color = color;
		
		if (imageView != null)
		imageView.setImageDrawable (getOval(this.color) );
		
	}

	public boolean isChecked()
	{	return isChecked;	}
	
	/**
	 * The checkbox is not toggled by clicks here; the listener decides and calls this setter.
	 */
	public void setChecked(boolean isChecked)
	{
		this.isChecked = isChecked;
		
		if (checkBox != null)
			checkBox.setChecked(this.isChecked);
	}
	
	public void setOnCheckboxClickListener(OnCheckboxClickListener mListener)
	{
		onCheckboxClickListener = mListener;
	}

	public static interface OnCheckboxClickListener {
	    void OnCheckboxClick(CheckBoxAppearance checkBoxAppearance);

	}
	
}
