/*
 * Builds a pop-up sort menu of three or four text items, styled for night mode, and passes taps to
 * a listener. Callers construct it with a context and selected index, set the texts and listener,
 * then call createView. The texts and selected index are read only inside createView, so later
 * changes affect only views built afterwards. The selected item is tinted red, and any index
 * outside 0–3 highlights the first item.
 */
package alrebex.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;

public class AlreBexSortMenu {
	public ViewGroup createView() {
		menuView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.alrebex_sort_menu, null);

		if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
			menuView.setBackgroundResource(R.drawable.pop_list_shadow_neight);
		} else {
			menuView.setBackgroundResource(R.drawable.pop_list_shadow);
		}

		menuItem1 = (TextView) menuView.findViewById(R.id.cloud_book_menu_1);
		menuItem2 = (TextView) menuView.findViewById(R.id.cloud_book_menu_2);
		menuItem3 = (TextView) menuView.findViewById(R.id.cloud_book_menu_3);
		menuItem1.setOnClickListener(menuClickListener);
		menuItem2.setOnClickListener(menuClickListener);
		menuItem3.setOnClickListener(menuClickListener);
		// Texts are applied only when at least three are given. For example, two strings leave all
		// three items showing their layout text.
		if (menuTexts != null && menuTexts.length >= 3) {
			menuItem1.setText(menuTexts[0]);
			menuItem2.setText(menuTexts[1]);
			menuItem3.setText(menuTexts[2]);
		}

		// The fourth item is looked up, shown and wired only when a fourth text exists. With three
		// texts, menuItem4 stays null.
		if (menuTexts != null && menuTexts.length >= 4) {
			menuItem4 = (TextView) menuView.findViewById(R.id.cloud_book_menu_4);
			menuItem4.setVisibility(View.VISIBLE);
			menuItem4.setOnClickListener(menuClickListener);
			menuItem4.setText(menuTexts[3]);
		}

		// highlight the currently selected sort option
		TextView selectedItem = null;
		switch (selectedIndex) {
		case 0:
			selectedItem = menuItem1;
			break;
		case 1:
			selectedItem = menuItem2;
			break;
		case 2:
			selectedItem = menuItem3;
			break;
		case 3:
			selectedItem = menuItem4;
			break;
		default:
			selectedItem = menuItem1;
			break;
		}

		// Uses the same night flag as the background so the highlight matches the current theme.
		int textColorId = ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? R.color.theme_red_font_night_color : R.color.theme_red_font_color;
		selectedItem.setTextColor(ThemeManager.getInstance().getColor(textColorId));

		return menuView;
	}

	public void setListener(AlreBexSortListener listener) {
		this.listener = listener;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public static interface AlreBexSortListener {
		void onItem1Selected();
		void onItem2Selected();
		void onItem3Selected();
		void onItem4Selected();
	}

	public AlreBexSortListener listener;
	public ViewGroup menuView;

	public Context context;

	public TextView menuItem1, menuItem2, menuItem3, menuItem4;
	public int selectedIndex;
	public String[] menuTexts;

	public View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ids other than the four items are ignored. The listener is called without a null
			// check, so setListener must run before any tap.
			switch (v.getId()) {
			case R.id.cloud_book_menu_1:
				listener.onItem1Selected();
				break;
			case R.id.cloud_book_menu_2:
				listener.onItem2Selected();
				break;
			case R.id.cloud_book_menu_3:
				listener.onItem3Selected();
				break;
			case R.id.cloud_book_menu_4:
				listener.onItem4Selected();
				break;
			}
		}
	};

	public AlreBexSortMenu(Context context, int selectedIndex) {
		this.context = context;
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Takes effect only on the next createView call, since texts are read there.
	 */
	public void setMenuTexts(String[] menuTexts) {
		this.menuTexts = menuTexts;
	}
}
