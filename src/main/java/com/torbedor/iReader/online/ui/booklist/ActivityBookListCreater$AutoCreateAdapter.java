/*
 * List adapter that shows one row per bookshelf class name held by the activity, each row with a
 * create button. Each row reads the activity's createdItems to decide whether to show a message
 * under the name and whether the button reads as update. Clicks on the button go to a listener
 * built for that row's position.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;

import java.util.ArrayList;

class ActivityBookListCreater$AutoCreateAdapter extends BaseAdapter {

	final ActivityBookListCreater creater;

	ActivityBookListCreater$AutoCreateAdapter(ActivityBookListCreater creater) {
		this.creater = creater;
	}
	
	@Override
	public int getCount() {
		// createdItems is created here on the first count, so it is non-null once the list has
		// asked for its size.
		if(creater.createdItems == null) {
			creater.createdItems = new ArrayList<ActivityBookListCreater.BookListItem>();
		}
		return creater.classifyNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Past the end it returns null, which the folder-row click treats as empty and ignores.
		if(position >= creater.classifyNames.length) return null;
		return creater.classifyNames[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; nothing here reads the id.
		return 0;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup paramViewGroup) {
		if(contentView == null) {
			contentView = LayoutInflater.from(creater).inflate(R.layout.book_list__create_book_list__auto_create_item_view,
					paramViewGroup, false);
		}
		((TextView)contentView.findViewById(R.id.book_list__create_book_list__auto_create_item_title_text)).setText(creater.classifyNames[position]);
		TextView filterPrompt = (TextView)contentView.findViewById(R.id.booklist_filter_prompt_create_booklist_folder);
		// A recycled row may still carry another row's prompt, update text and color, so each one
		// is reset before the item list is checked.
		filterPrompt.setVisibility(View.GONE);
		TextView createTo = (TextView)contentView.findViewById(R.id.book_list__create_book_list__auto_create_item_create_button);
		createTo.setText(APP.getString(R.string.book_list__general__create_to_book_list));
		createTo.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
		// The tag carries the folder name for the click listener.
		createTo.setTag(creater.classifyNames[position]);
		createTo.setOnClickListener(new ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener(this, position));
		if(creater.createdItems != null) {
			// Only the first item with this row's id counts. A matching folderId shows its title
			// under the row, and a matching updateId turns the button into update with a fixed
			// color.
			for (ActivityBookListCreater.BookListItem item : creater.createdItems) {
				if(item.id == position) {
					if(item.folderId == position){
						filterPrompt.setVisibility(View.VISIBLE);
						filterPrompt.setText(item.title);
					}
					if(item.updateId == position) {
						createTo.setText(APP.getString(R.string.booklist_create_booklist_update_title));
						createTo.setTextColor(Color.parseColor("#8BB900"));
					}
					break;
				}
			}
		}
		return contentView;
	}
	
}
