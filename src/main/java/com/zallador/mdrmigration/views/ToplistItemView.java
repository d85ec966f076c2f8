/*
 * Builds one ranked song row of a voting toplist from an MDRVotingToplistElement. The constructor
 * inflates the row layout into itself, binds the child views, picks a trend icon, sizes the rank
 * column and fills in rank, interpreter and title. The isCurrentSong flag switches the row to a
 * white background with black text.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.model.onair.MDRVotingToplistElement;

public class ToplistItemView extends LinearLayout{

	private View view;

	@Bind(R.id.toplist_entry_rank)
	public CustomTextView rank;
	
	@Bind(R.id.toplist_entry_title)
	public CustomTextView title;
	
	@Bind(R.id.toplist_entry_interpret)
	public CustomTextView interpret;
	
	@Bind(R.id.toplist_trend_image)
	public ImageView trendImage;
	
	@Bind(R.id.toplist_entry_song_container)
	public LinearLayout toplistSongContainer;
	
	public ToplistItemView(Context context, MDRVotingToplistElement rankedTitle,boolean isCurrentSong, int numberOfElements){
		super(context);
		
		view = LayoutInflater.from(context).inflate(R.layout.toplist_entry, this, true);
		ButterKnife.bind(this, view);
		
		// Only "down", "up" and "none" set an icon; any other trend value leaves the layout's
		// default image.
		if(rankedTitle.getTrend().equals("down")){
			trendImage.setImageDrawable(context.getResources().getDrawable(R.drawable.toplist_down));
		}else if(rankedTitle.getTrend().equals("up")){
			trendImage.setImageDrawable(context.getResources().getDrawable(R.drawable.toplist_up));
		}else if(rankedTitle.getTrend().equals("none")){
			trendImage.setImageDrawable(context.getResources().getDrawable(R.drawable.toplist_none));
			// Only the none icon gets a left padding of 7 pixels; the other padding sides keep
			// their values.
			trendImage.setPadding(7, trendImage.getPaddingTop(), trendImage.getPaddingRight(), trendImage.getPaddingBottom());
		}
		
		// A string of numberOfElements zeros is measured to size the rank text, so every row gets
		// the same rank column width; for example 3 gives "000".
		String spaces = "";
		for(int i = 0; i < numberOfElements; i++){
			spaces += "0";
		}
		
		float width = rank.getPaint().measureText(spaces);
		rank.setWidth(rank.getPaddingLeft() + rank.getPaddingRight() + (int)width);
		// Single-character ranks get a leading zero: rank "5" shows as "05", while "12" stays as
		// it is.
		rank.setText(((rankedTitle.getRank().length() < 2)?"0":"")+rankedTitle.getRank());
		
		if(isCurrentSong){
			rank.setBackgroundColor(context.getResources().getColor(R.color.white));
			rank.setTextColor(context.getResources().getColor(R.color.black));
		}
		
		Spannable interpretText = new SpannableString(rankedTitle.getInterpret()+" ");
		Spannable titleText = new SpannableString(rankedTitle.getTitle());
		
		if(isCurrentSong){
			toplistSongContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			// Colors are set as spans over the whole text, black on the current song's white row
			// and white otherwise.
			interpretText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, interpretText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			interpretText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, interpretText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		interpret.setText(interpretText);
		title.setText(titleText);
	}
}
