/*
 * Binds each row of a search-result cursor to a search_result_cell view showing the question text
 * and the row's name column. newView inflates and fills a cell the first time, and bindView
 * refills a reused cell for the row the cursor is on; both read the same two columns the same way.
 */
package com.zenvotra.flashcards;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SearchListAdapter extends CursorAdapter{
	
	public SearchListAdapter(Context context, Cursor c) {
		// true turns on automatic requery of the cursor.
		super(context, c, true);
	}

	@Override
	public void bindView(View vi, Context context, Cursor c) {
		TextView questionTitle = (TextView) vi.findViewById(R.id.question);
		TextView questionSubTitle = (TextView) vi.findViewById(R.id.answer);
		
		// text_field holds HTML; it is rendered to plain text, and the newlines that paragraph or
		// line-break tags become are stripped so the title stays on one line.
		String qTitle = Html.fromHtml(c.getString(c.getColumnIndex("text_field"))).toString().replaceAll("\n", "");
		String qSubTitle = c.getString(c.getColumnIndex("name"));
		
		questionTitle.setText(qTitle);
		questionSubTitle.setText(qSubTitle);
		
		
	}

	@Override
	public View newView(Context ctx, Cursor c, ViewGroup parent) {
		
		View vi = LayoutInflater.from(ctx).inflate(R.layout.search_result_cell, null);

		TextView questionTitle = (TextView) vi.findViewById(R.id.question);
		TextView questionSubTitle = (TextView) vi.findViewById(R.id.answer);
		
		String qTitle = Html.fromHtml(c.getString(c.getColumnIndex("text_field"))).toString().replaceAll("\n", "");
		String qSubTitle = c.getString(c.getColumnIndex("name"));

		
		questionTitle.setText(qTitle);
		questionSubTitle.setText(qSubTitle);
		
		return vi; 
	}

}
