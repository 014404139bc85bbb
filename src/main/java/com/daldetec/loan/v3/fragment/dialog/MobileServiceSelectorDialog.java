/*
 * Presents a bottom-anchored, full-width list of service entries read from a string array
 * resource, and dials the number of a tapped entry. The screen width captured in onAttach sizes
 * both the dialog window and each row. An entry counts as a phone entry when it contains '#',
 * which also controls its coloring and the number taken for the dial intent. Any tap dismisses the
 * dialog.
 */
package com.daldetec.loan.v3.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldetec.loan.R;
import com.daldetec.loan.adapter.AbsViewHolderAdapter;
import com.daldetec.loan.utils.Screen;

import java.util.Arrays;

public class MobileServiceSelectorDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	MobileServiceAdapter mAdapter;
	int mScreenWidth;

	public static void showDialog(final FragmentManager manager) {
		new MobileServiceSelectorDialog().show(manager, MobileServiceSelectorDialog.class.getName());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Screen.initialize(activity);
		// Read on attach, before onCreateDialog builds the adapter, which copies this value.
		mScreenWidth = Screen.mScreenWidth;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.ppd_daldetec_dialog_mobileServiceSelector);
		dialog.setContentView(createDialogContent());
		// Widens the window to the full screen width; together with bottom gravity this makes the
		// list span the bottom of the screen.
		dialog.getWindow().getAttributes().width = mScreenWidth;
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	private View createDialogContent() {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(mAdapter = new MobileServiceAdapter(getActivity()));
		listView.setSelector(R.drawable.ppd_selector_list_mobile_service);
		listView.setBackgroundColor(Color.WHITE);
		listView.setDivider(getResources().getDrawable(R.drawable.ppd_mobile_service_list_divider));
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mAdapter.isTelData(position)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// For an entry "abc#123#x" the dialed number is "123", the text between the first and
			// second '#'; ACTION_VIEW with a tel: URI opens the dialer rather than placing the
			// call directly.
			intent.setData(Uri.parse("tel:" + mAdapter.getMobileServiceTel(position)));
			startActivity(intent);
		}
		this.dismiss();
	}

	class MobileServiceAdapter extends AbsViewHolderAdapter<String> {
		int screenWidth = mScreenWidth;
		public MobileServiceAdapter(final Context context) {
			super(context, R.layout.ppd_item_list_mobile_service_tel);
			update(Arrays.asList(context.getResources().getStringArray(R.array.ppd_mobile_service_tel)));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			view.getLayoutParams().width = screenWidth;
			return view;
		}


		@Override
		protected void bindData(int position, String item) {
			bindText(android.R.id.text1, buildHtmlData(item));
		}

		/**
		 * Each '#' opens a highlighted font tag and one closing tag is appended, so "abc#123"
		 * renders "abc" plain and "123" highlighted; entries without '#' are wholly grey.
		 */
		private CharSequence buildHtmlData(final String item) {
			if(item.contains("#"))
				return Html.fromHtml(item.replace("#", "<font color=\"#34b1da\">") + "</font>");
			else
				return Html.fromHtml("<font color=\"#999999\">" + item + "</font>");
		}

		public String getMobileServiceTel(int position) {
			final String text = (String) getItem(position);
			return text.split("#")[1];
		}

		private boolean isTelData(int position) {
			final String text = (String) getItem(position);
			return text.contains("#");
		}
	}
}
