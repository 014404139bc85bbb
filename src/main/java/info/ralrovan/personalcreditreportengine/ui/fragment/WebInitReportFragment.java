/*
 * Fetches the original HTML of the report from SpecialReportRequestEngine each time the view is
 * created, and renders it in a WebView. The progress bar stays visible until either callback
 * fires, and both callbacks hide it. A failure message goes to a dialog, but only while the
 * fragment is still added, because getString and getFragmentManager need an attached fragment. The
 * back arrow pops the fragment back stack.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.special.SpecialReportRequestEngine;
import info.ralrovan.personalcreditreportengine.special.SpecialReportRequestListener;

/**
 * 报告原件：取回原始网页报告并显示。
 */
public class WebInitReportFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_pcr_fragment_web, container, false);
        Header header = (Header) view.findViewById(R.id.kc_pcr_header);
        header.setMidText(R.string.kc_pcr_title);
        header.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        final View progress = view.findViewById(R.id.kc_pcr_progressbar);
        final WebView webView = (WebView) view.findViewById(R.id.kc_pcr_webview);
        // The request starts from onCreateView, so returning to this fragment through the back
        // stack, which recreates its view, asks for the report again.
        SpecialReportRequestEngine.getInstance().getReportOriginalHtml(getActivity(), new SpecialReportRequestListener() {
            @Override
            public void onSucceed(String html) {
                progress.setVisibility(View.GONE);
                // The HTML string is rendered directly as UTF-8 text/html; the null base and
                // history URLs mean no page address is associated with it.
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }

            @Override
            public void onFailed(String msg) {
                progress.setVisibility(View.GONE);
                // The callback may arrive after the user has left; without this check, getString
                // would throw on a detached fragment.
                if (isAdded()) {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), msg).show(getFragmentManager(), null);
                }
            }
        });
        return view;
    }
}
