/*
 * Shows a remote help page in a WebView under a header whose back button pops the fragment. The
 * feedback button is hidden, the progress bar disappears once a page finishes loading, and a load
 * error shows a hint dialog only while the fragment is still attached.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.umeng.fb.FeedbackAgent;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.ui.MainActivity;

public class HelpFragment extends Fragment {

	private Header mHeader;
	private FeedbackAgent feedbackAgent;
	private ProgressBar mProgressBar;
	private WebView mWebView;
	private Button mFeedbackView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate layout
		View view = inflater.inflate(R.layout.kc_pcr_fragment_help, container, false);
		// init
		mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
		// These views are used in onViewCreated, which runs after onCreateView, so they are set
		// before any listener touches them.
		mWebView = (WebView) view.findViewById(R.id.kc_pcr_webview);
		mProgressBar = (ProgressBar) view.findViewById(R.id.kc_pcr_progressbar);
		mFeedbackView = (Button) view.findViewById(R.id.kc_pcr_feedback);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// header listener
		mHeader.setLeftOnClickListener(new View.OnClickListener() {
			// The back action casts the host to MainActivity; any other host activity makes the
			// cast throw ClassCastException.
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).popFragment();
			}
		});
		
		// hide feedback button
		mFeedbackView.setVisibility(View.GONE);
		// load help page
		mWebView.loadUrl("http://help.example/forum/wap.do?actionMethod=thread&tid=40121&ext=noheader&noPost=yes");
		// Setting a WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app. Its callbacks drive the progress bar and the error hint.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The bar starts visible from the layout and nothing here shows it again, so later
				// navigations within the view load without it.
				mProgressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A page that fails after the user has left has no screen to show the hint on.
				if (isAdded()) {
					DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_connection_error)).show(getFragmentManager(), null);
				}
			}
		});
	}
}
