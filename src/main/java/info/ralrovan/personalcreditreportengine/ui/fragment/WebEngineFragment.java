/*
 * Shows, inside this SDK's frame, a page whose URL is given at creation time. The URL travels in
 * the fragment arguments, which the framework restores when the fragment is recreated. The
 * header's back arrow finishes the whole activity rather than popping a fragment, so this screen
 * ends the flow.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;

/**
 * 后台指定网页方式（type 为 web）时，在网页里办理。
 */
public class WebEngineFragment extends Fragment {
    /**
     * Prefixing the argument key with the class name keeps it from clashing with other keys in the
     * same Bundle.
     */
    private static final String ARG_URL = WebEngineFragment.class.getName() + ".URL";

    public static WebEngineFragment newInstance(String webUrl) {
        WebEngineFragment fragment = new WebEngineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, webUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_pcr_fragment_web, container, false);
        Header header = (Header) view.findViewById(R.id.kc_pcr_header);
        header.setMidText(R.string.kc_pcr_title);
        header.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // No loading progress is tracked here, so the spinner is hidden at once.
        view.findViewById(R.id.kc_pcr_progressbar).setVisibility(View.GONE);
        WebView webView = (WebView) view.findViewById(R.id.kc_pcr_webview);
        // JavaScript is enabled because the page is loaded as-is from the given URL.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // passing it to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return view;
    }
}
