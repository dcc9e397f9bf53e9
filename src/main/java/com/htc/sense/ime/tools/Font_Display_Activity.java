/*
 * Shows a grid of characters, eight per row after a hexadecimal label cell, with unicodeAdapter
 * building each cell from its position alone.
 */
package com.htc.sense.ime.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.sense.ime.R;

public class Font_Display_Activity extends Activity
{
	GridView grid = null;
	    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 
		mContext = this;
		setContentView(R.layout.font_display);
		
		grid = (GridView) findViewById(R.id.unicode_grid);
		
		grid.setAdapter(new unicodeAdapter(this));
		
		grid.setOnItemClickListener(
		new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The toast shows the grid position, label cells included, in hex.
				Toast.makeText(mContext, String.format("0x%04x", position), Toast.LENGTH_SHORT).show();
			}
		});
		
		sPaintFontSize = mContext.getResources().getDimension(R.dimen.char_window_text_font_size);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}
	
	/**
	 * Cells use this for row height and text size; labels use a third of it.
	 */
	float sPaintFontSize = 0;
	Context mContext = null;
	
	public static class unicodeAdapter extends BaseAdapter
	{
		final Font_Display_Activity activity;
		
		public unicodeAdapter(Font_Display_Activity unicodeActivity)
		{
			activity = unicodeActivity;
		}

		@Override
		public int getCount()
		{
			// 8192 rows of nine cells, whose eight character cells cover code points 0x0000 to
			// 0xFFFF.
			return 9 * 0x2000;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView view = ( convertView != null && convertView instanceof TextView ) ? 
					(TextView) convertView : new TextView(activity.mContext);
			
			ViewGroup.LayoutParams params = view.getLayoutParams();
			
			// A newly created TextView has no layout parameters until the grid adds it, so only a
			// reused view gets its height set here.
			if ( params != null )
			{
				params.height = (int) activity.sPaintFontSize;
			}
			
			// Each row: one label cell followed by 8 characters
			int x = position % 9;
			int y = position / 9;
			if ( x == 0 )
			{
				// Row y=3 prints "0x0018". Odd rows end in '8', and even rows end in '0'.
				view.setText(
					String.format("0x%03x%c",
						y>>1,
						((y % 2) == 1) ? '8' : '0'));
				view.getPaint().setTextSize(activity.sPaintFontSize/3);
			}
			else
			{
				// The character is the column minus one plus eight times the row, so row 3, column
				// 1 shows code point 0x18, matching that row's label.
				view.setText(
					String.format("%c",
						x-1 + (y<<3)));
				view.getPaint().setTextSize(activity.sPaintFontSize);
			}
			
			return view;
		}
	}
}
