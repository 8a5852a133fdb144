/*
 * Binds rows of a deck cursor to list cells, showing each deck's name, a thumbnail loaded through
 * ImageLoader, and an action icon chosen from the user's sign-in state and the row's req_sign and
 * subscribed flags. newView and bindView fill a cell the same way, so the cursor must carry the
 * columns name, image_url, req_sign and subscribed.
 */
package com.zenvotra.flashcards;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotra.flashcards.db.User;
import com.zenvotra.flashcards.utilities.ImageLoader;

public class DecksAdapter extends CursorAdapter {
    
    public ImageLoader imageLoader; 
    
    public DecksAdapter(Context context, Cursor c) {
        // Passing true asks CursorAdapter to requery automatically when the cursor's content
        // changes.
        super(context, c, true);
        imageLoader = new ImageLoader(context);
    }
    
	@Override
	public void bindView(View vi, Context ctx, Cursor c) {
       	boolean bLoggedIn = User.isLogguedIn(ctx);
        TextView title = (TextView) vi.findViewById(R.id.cellText); // title
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.icon);
        ImageView cellBtn = (ImageView)vi.findViewById(R.id.cellBtn);
        ImageView deleteBtn = (ImageView)vi.findViewById(R.id.deleteBtn);
        // The delete button is hidden whenever a cell is bound or reused, so a cell that a long
        // press in DecksScreen put into delete mode comes back showing its action button.
        deleteBtn.setVisibility(View.INVISIBLE);
        cellBtn.setVisibility(View.VISIBLE);
        
        String sTitle = c.getString(c.getColumnIndex("name"));
		String url = c.getString(c.getColumnIndex("image_url"));
		boolean reqLog = false;
		// A flag counts as true only when the stored value is exactly 1; any other value counts as
		// false.
		if (c.getInt(c.getColumnIndex("req_sign")) == 1) {
			reqLog = true;
		}
		boolean subscribed = false;
		if (c.getInt(c.getColumnIndex("subscribed")) == 1) {
			subscribed = true;
		}
		
        title.setText(sTitle);
        imageLoader.DisplayImage(url, thumb_image);
        // Same rule as DecksScreen.openDeck: signed out with req_sign 1 gives the login icon,
        // signed in with subscribed 0 gives the subscribe icon, and every other case, such as
        // signed out with req_sign 0 and subscribed 0, gives the open icon.
        if (!bLoggedIn && reqLog) {
        	cellBtn.setImageResource(R.drawable.login_blue);
        }else if (bLoggedIn && !subscribed) {
        	cellBtn.setImageResource(R.drawable.subscribe_orange);
        }else {
    		cellBtn.setImageResource(R.drawable.open_green);
        }
	}

	@Override
	public View newView(Context ctx, Cursor c, ViewGroup parent) {
        View vi = LayoutInflater.from(ctx).inflate(R.layout.deck_cell, null);
       	boolean bLoggedIn = User.isLogguedIn(ctx);
        
        TextView title = (TextView) vi.findViewById(R.id.cellText); // title
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.icon);
        ImageView cellBtn = (ImageView)vi.findViewById(R.id.cellBtn);
        ImageView deleteBtn = (ImageView)vi.findViewById(R.id.deleteBtn);
        deleteBtn.setVisibility(View.INVISIBLE);
        cellBtn.setVisibility(View.VISIBLE);
        
        String sTitle = c.getString(c.getColumnIndex("name"));
		String url = c.getString(c.getColumnIndex("image_url"));
		boolean reqLog = false;
		if (c.getInt(c.getColumnIndex("req_sign")) == 1) {
			reqLog = true;
		}
		boolean subscribed = false;
		if (c.getInt(c.getColumnIndex("subscribed")) == 1) {
			subscribed = true;
		}
		
        title.setText(sTitle);
        imageLoader.DisplayImage(url, thumb_image);
        
        if (!bLoggedIn && reqLog) {
        	cellBtn.setImageResource(R.drawable.login_blue);
        }else if (bLoggedIn && !subscribed) {
        	cellBtn.setImageResource(R.drawable.subscribe_orange);
        }else {
    		cellBtn.setImageResource(R.drawable.open_green);
        }
        
		return vi;
	}

}
