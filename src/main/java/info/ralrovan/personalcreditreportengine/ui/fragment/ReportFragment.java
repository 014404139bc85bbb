/*
 * Shows a personal credit report summary. The report arrives as a JSON string in the fragment
 * arguments, and its counts for credit cards, loans, public records and queries are written into
 * summary views. If no report string is passed, placeholders are shown, built from stored login
 * info. The arguments are stored by newInstance and copied by onCreate into the static
 * mReportData; onCreateView binds the views, and onViewCreated parses the JSON, fills the views
 * and wires each block's click to the host. The host activity must be a ReportActivity, because
 * every host call casts to it. A share panel uses staggered slide animations over a fading
 * overlay, and checkFileToShare writes the report to an external file and opens a send chooser.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.data.AccessLoginInfo;
import info.ralrovan.personalcreditreportengine.ui.MainActivity;
import info.ralrovan.personalcreditreportengine.ui.ReportActivity;
import info.ralrovan.personalcreditreportengine.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends Fragment {

	/**
	 * Both keys are prefixed with the class name so they cannot clash with other entries placed in
	 * the same arguments Bundle.
	 */
	private static final String KEY_REPORT_DATA = ReportFragment.class.getName() + ".KEY_REPORT_DATA";
	private static final String KEY_ONLY_SHOW_REPORT = ReportFragment.class.getName() + ".KEY_ONLY_SHOW_REPORT";
	private Header mHeader;
	private TextView mReportNumber;
	private TextView mRealNameView;
	private TextView mMaritalStatusView;
	private TextView mIdNumberView;
	private TextView mReportDate;
	private TextView mOverdueHint;
	private LinearLayout mBlockOne;
	private TextView mAccountsOneView;
	private TextView mHoldsOneView;
	private TextView mOverduesOneView;
	private TextView mGuaranteesOneView;
	private TextView mSeverityOverduesOneView;
	private LinearLayout mBlockTwo;
	private TextView mAccountsTwoView;
	private TextView mHoldsTwoView;
	private TextView mOverduesTwoView;
	private TextView mGuaranteesTwoView;
	private TextView mSeverityOverduesTwoView;
	private LinearLayout mBlockThree;
	private TextView mTaxRecordsView;
	private TextView mCivilJudgementRecordsView;
	private TextView mEnforceRecordsView;
	private TextView mPunishmentRecordsView;
	private TextView mTelecomOwnRecordsView;
	private LinearLayout mBlockFour;
	private TextView mOrganizationQueryView;
	private TextView mPersonalQueryView;
	private ImageView mImgOne;
	private ImageView mImgTwo;
	private ImageView mImgThree;
	private ImageView mImgFour;
	private boolean mOnlyShowReport;
	/**
	 * This flag is static, so readers see the outcome of the most recently created instance. It is
	 * reset in onCreate and set to true on an empty object, a parse failure or a missing key.
	 */
	public static boolean mIsDataException = false; // 标记报告数据是否异常
	/**
	 * Set together with mIsDataException whenever the error dialog is shown, so the confirm
	 * listener in onConfirmCallback knows to close the host.
	 */
	private boolean isFinishPage = false; // 判断是否在确认提示后关闭页面
	/**
	 * This is static, so it holds the string from the last instance created with arguments. The
	 * block click handlers forward it, and getReport exposes it.
	 */
	private static String mReportData;
	private View mLayoutShareReport;
	private TextView mTvShowQRCode;
	private TextView mTvCheckReport;
	private TextView mTvExportReport;
	private View mViewTransparent;
	/**
	 * Screen width in pixels, captured once in onCreate. It is the off-screen distance that the
	 * share items slide from and to.
	 */
	private int mWidth;
	/**
	 * Milliseconds. Half of it (ANIMATION_TIME >> 1 = 210) is used as the stagger step and as the
	 * overlay fade length.
	 */
	private static final int ANIMATION_TIME = 420;

	/**
	 * The values go into the arguments Bundle rather than fields, so the framework restores them
	 * if it recreates the fragment; onCreate reads them back.
	 */
	public static ReportFragment newInstance(String reportData, boolean onlyShowReport) {
		ReportFragment fragment = new ReportFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_REPORT_DATA, reportData);
		bundle.putBoolean(KEY_ONLY_SHOW_REPORT, onlyShowReport);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is static and would otherwise still hold an error left by a previous instance.
		mIsDataException = false;
		if (getArguments() != null) {
			mReportData = getArguments().getString(KEY_REPORT_DATA);
			mOnlyShowReport = getArguments().getBoolean(KEY_ONLY_SHOW_REPORT);
		}
		// The activity is attached by the time onCreate runs, so the width can be measured here
		// once and reused by every animation.
		mWidth = Tools.getWidthPx(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Only looks views up; nothing is filled here. onViewCreated relies on every one of these
	 * fields being assigned first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kc_pcr_fragment_report, container, false);
		mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
		mReportNumber = (TextView) view.findViewById(R.id.kc_pcr_report_number);
		mRealNameView = (TextView) view.findViewById(R.id.kc_pcr_real_name);
		mMaritalStatusView = (TextView) view.findViewById(R.id.kc_pcr_marital_states);
		mIdNumberView = (TextView) view.findViewById(R.id.kc_pcr_id_number);
		mReportDate = (TextView) view.findViewById(R.id.kc_pcr_report_date);
		mOverdueHint = (TextView) view.findViewById(R.id.kc_pcr_overdue_hint);
		mBlockOne = (LinearLayout) view.findViewById(R.id.kc_pcr_block_one);
		mAccountsOneView = (TextView) view.findViewById(R.id.kc_pcr_credit_card_accounts);
		mHoldsOneView = (TextView) view.findViewById(R.id.kc_pcr_credit_card_holds);
		mOverduesOneView = (TextView) view.findViewById(R.id.kc_pcr_credit_card_overdues);
		mGuaranteesOneView = (TextView) view.findViewById(R.id.kc_pcr_credit_card_guarantees);
		mSeverityOverduesOneView = (TextView) view.findViewById(R.id.kc_pcr_credit_card_severity_overdues);
		mBlockTwo = (LinearLayout) view.findViewById(R.id.kc_pcr_block_two);
		mAccountsTwoView = (TextView) view.findViewById(R.id.kc_pcr_loan_accounts);
		mHoldsTwoView = (TextView) view.findViewById(R.id.kc_pcr_loan_holds);
		mOverduesTwoView = (TextView) view.findViewById(R.id.kc_pcr_loan_overdues);
		mGuaranteesTwoView = (TextView) view.findViewById(R.id.kc_pcr_loan_guarantees);
		mSeverityOverduesTwoView = (TextView) view.findViewById(R.id.kc_pcr_loan_severity_overdues);
		mBlockThree = (LinearLayout) view.findViewById(R.id.kc_pcr_block_three);
		mTaxRecordsView = (TextView) view.findViewById(R.id.kc_pcr_tax_records);
		mCivilJudgementRecordsView = (TextView) view.findViewById(R.id.kc_pcr_civil_judgement_records);
		mEnforceRecordsView = (TextView) view.findViewById(R.id.kc_pcr_enforce_records);
		mPunishmentRecordsView = (TextView) view.findViewById(R.id.kc_pcr_punishment_records);
		mTelecomOwnRecordsView = (TextView) view.findViewById(R.id.kc_pcr_telecon_own_records);
		mBlockFour = (LinearLayout) view.findViewById(R.id.kc_pcr_block_four);
		mOrganizationQueryView = (TextView) view.findViewById(R.id.kc_pcr_organization_query);
		mPersonalQueryView = (TextView) view.findViewById(R.id.kc_pcr_personal_query);
		mImgOne = (ImageView) view.findViewById(R.id.kc_pcr_img_1);
		mImgTwo = (ImageView) view.findViewById(R.id.kc_pcr_img_2);
		mImgThree = (ImageView) view.findViewById(R.id.kc_pcr_img_3);
		mImgFour = (ImageView) view.findViewById(R.id.kc_pcr_img_4);
		mViewTransparent = view.findViewById(R.id.kc_pcr_view_transparent);
		mLayoutShareReport = view.findViewById(R.id.kc_pcr_layout_choose_share_report);
		mTvShowQRCode = (TextView) view.findViewById(R.id.kc_pcr_tv_show_qrcode);
		mTvCheckReport = (TextView) view.findViewById(R.id.kc_pcr_tv_check_report);
		mTvExportReport = (TextView) view.findViewById(R.id.kc_pcr_tv_export_report);
		return view;
	}

	private void toShare(File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*"); // 此处可发送多种文件
		intent.putExtra(Intent.EXTRA_SUBJECT, "share");
		intent.putExtra(Intent.EXTRA_TEXT, "此处是要分享的内容");
		Uri uri = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, ""));
	}

	/**
	 * An empty or null string returns without doing anything. The target is always report.html
	 * under a data folder at the external storage root. A file that already has bytes is shared
	 * without being rewritten; otherwise the string is written first, and sharing happens only if
	 * the file length is then above zero.
	 */
	private void checkFileToShare(String string) {
		if (TextUtils.isEmpty(string)) {
			return;
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/report.html";
			File file = new File(path);
			if (file.exists()) { // 如果文件存在且非空，直接分享，否则先写入
				if (file.length() > 0) {
					toShare(file);
				} else {
					writeFile(file, string);
					if (file.length() > 0) {
						toShare(file);
					}
				}
			} else { // 如果不存在，则把信息写入文件
				try {
					// A failure here is only logged. writeFile is still attempted, and the length
					// check below decides whether anything is shared.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				writeFile(file, string);
				if (file.length() > 0) { // 另外，再进行一次判断文件大小是否大于0，若大于0，则说明写入已经成功，即可以分享
					toShare(file);
				}
			}
		} else {
			// Reached when external storage is not mounted; nothing is written or shared.
			Toast.makeText(getActivity(), "SD卡不可用", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Encodes the string as GBK and writes it with a fresh FileOutputStream, which replaces any
	 * earlier content. IOExceptions are logged, not thrown, so callers detect success by checking
	 * file.length() afterwards. A null file is ignored.
	 */
	private void writeFile(File file, String string) {
		if (file != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(string.getBytes("GBK"));
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * isShown is true only when the panel and all its ancestors are visible, so this toggles
	 * between hiding the panel and fading in the overlay plus sliding the items in.
	 */
	private void showShareReport() {
		if (mLayoutShareReport.isShown()) {
			hideShareReportItem();
		} else {
			showTransparent();
			showShareReportItem();
		}
	}

	/**
	 * The three items slide in from -mWidth to 0, one after another. Export starts at 0 ms, check
	 * at 210 ms and QR at 420 ms, so the sequence ends at 840 ms. Each item becomes visible only
	 * in onAnimationStart, so a delayed item stays hidden until its turn.
	 */
	private void showShareReportItem() {
		ObjectAnimator animatorExport = ObjectAnimator.ofFloat(mTvExportReport, "translationX", -mWidth, 0);
		animatorExport.setDuration(ANIMATION_TIME);
		animatorExport.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// The container is made visible together with the first item, because the other
				// two items start later.
				mLayoutShareReport.setVisibility(View.VISIBLE);
				mTvExportReport.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorExport.setStartDelay(0);
		animatorExport.start();
		ObjectAnimator animatorCheck = ObjectAnimator.ofFloat(mTvCheckReport, "translationX", -mWidth, 0);
		animatorCheck.setDuration(ANIMATION_TIME);
		animatorCheck.setStartDelay(ANIMATION_TIME >> 1);
		animatorCheck.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				mTvCheckReport.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorCheck.start();
		ObjectAnimator animatorQR = ObjectAnimator.ofFloat(mTvShowQRCode, "translationX", -mWidth, 0);
		animatorQR.setDuration(ANIMATION_TIME);
		animatorQR.setStartDelay(ANIMATION_TIME);
		animatorQR.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				mTvShowQRCode.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorQR.start();
	}

	/**
	 * Hides the panel and items at once, with no slide. The overlay still fades out through
	 * hideTransparent.
	 */
	private void hideShareReportItemNoAnimation() {
		hideTransparent();
		mLayoutShareReport.setVisibility(View.GONE);
		mTvShowQRCode.setVisibility(View.GONE);
		mTvCheckReport.setVisibility(View.GONE);
		mTvExportReport.setVisibility(View.GONE);
	}

	/**
	 * Runs in the reverse order of showShareReportItem. QR leaves at 0 ms, check at 210 ms and
	 * export at 420 ms. The container is hidden only when the export slide ends at 840 ms, so the
	 * items stay drawn while they move.
	 */
	private void hideShareReportItem() {// 折叠
		ObjectAnimator animatorQR = ObjectAnimator.ofFloat(mTvShowQRCode, "translationX", 0, -mWidth);
		animatorQR.setDuration(ANIMATION_TIME);
		animatorQR.setStartDelay(0);
		animatorQR.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// GONE is set after the slide, because hiding it earlier would cut the animation
				// short.
				mTvShowQRCode.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorQR.start();
		ObjectAnimator animatorCheck = ObjectAnimator.ofFloat(mTvCheckReport, "translationX", 0, -mWidth);
		animatorCheck.setDuration(ANIMATION_TIME);
		animatorCheck.setStartDelay(ANIMATION_TIME >> 1);
		animatorCheck.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mTvCheckReport.setVisibility(View.GONE);
				hideTransparent(); // 选择分享页消失之后，才应该使透明窗口消失
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorCheck.start();
		ObjectAnimator animatorExport = ObjectAnimator.ofFloat(mTvExportReport, "translationX", 0, -mWidth);
		animatorExport.setDuration(ANIMATION_TIME);
		animatorExport.setStartDelay(ANIMATION_TIME);
		animatorExport.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mTvExportReport.setVisibility(View.GONE);
				// The container goes away only with the last item, so the earlier items are never
				// clipped mid-slide.
				mLayoutShareReport.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorExport.start();
	}

	/**
	 * Fades the overlay from 0 to 1 over 210 ms. It is made visible at the start, because a GONE
	 * view would not show the fade.
	 */
	private void showTransparent() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(mViewTransparent, "alpha", 0, 1);
		animator.setDuration(ANIMATION_TIME >> 1);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				mViewTransparent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animator.start();
	}

	/**
	 * Fades the overlay from 1 to 0 over 210 ms and sets it to GONE only once the fade has
	 * finished.
	 */
	private void hideTransparent() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(mViewTransparent, "alpha", 1, 0);
		animator.setDuration(ANIMATION_TIME >> 1);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mViewTransparent.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animator.start();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs before the parsing below, which is where the error dialog may be shown with
		// isFinishPage set.
		onConfirmCallback();
		mHeader.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no ID number held by the engine, the host is told not to call back, is
				// finished, and MainActivity is started. Otherwise the callback flag is set to
				// true before finishing.
				if (idNumberIsEmpty()) {
					((ReportActivity) getActivity()).setIsCallBack(false);
					((ReportActivity) getActivity()).finishPersonalCreditReport();
					Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
				} else {
					((ReportActivity) getActivity()).setIsCallBack(true);
					((ReportActivity) getActivity()).finishPersonalCreditReport();
				}
			}
		});
		// A null or empty report string leads to placeholder content instead of parsing.
		if (TextUtils.isEmpty(mReportData)) {
			initNoneCreditInfo();
			setBlockClickListener();
		} else {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(mReportData);
				// For example, "{}" parses to length 0. The error dialog is shown, and the early
				// return leaves every view at its layout defaults with no block listeners
				// attached.
				if (0 == jsonObject.length()) {// 若获取的json数据为空，则弹框提示用户，确认后关闭页面
					mIsDataException = true;
					isFinishPage = true;
					DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_report_data_error)).show(getFragmentManager(), null);
					return;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				if (jsonObject != null) {
					// Each getString or getInt throws a JSONException when its key is missing or
					// has the wrong type, which sends control to the catch below.
					mReportNumber.setText(String.format(getString(R.string.kc_pcr_report_number), jsonObject.getString("reportNumber")));// 报告编号
					mRealNameView.setText(String.format(getString(R.string.kc_pcr_report_real_name), jsonObject.getString("realName")));// 姓名
					mMaritalStatusView.setText((jsonObject.getString("maritalStatus")));// 婚姻情况
					mIdNumberView.setText((String.format(getString(R.string.kc_pcr_report_id_number), jsonObject.getString("idNumber"))));// 身份证号
					mReportDate.setText(String.format(getString(R.string.kc_pcr_report_date), jsonObject.getString("reportDate")));// 查询日期
					int creditCardOverdues = jsonObject.getJSONObject("creditCardRecords").getInt("overdues");// 信用卡逾期数
					int loanOverdues = jsonObject.getJSONObject("loanRecords").getInt("overdues");// 贷款逾期数
					// The hint shows the sum of both overdue counts; for example, 2 card overdues
					// and 1 loan overdue give 3. With both at zero, the hint is collapsed.
					if (creditCardOverdues > 0 || loanOverdues > 0) {
						int totalOverdues = creditCardOverdues + loanOverdues;
						mOverdueHint.setText(String.format(getString(R.string.kc_pcr_credit_card_overdue_and_loan_overdue_hint), totalOverdues));// 历史逾期信息条数总和
					} else {
						// A height of zero hides the hint while leaving its visibility unchanged.
						mOverdueHint.setHeight(0);
					}
					/* 信用卡明细 */
					mAccountsOneView.setText(String.valueOf(jsonObject.getJSONObject("creditCardRecords").getInt("accounts")));
					mHoldsOneView.setText(String.valueOf(jsonObject.getJSONObject("creditCardRecords").getInt("holds")));
					// Only counts above zero are turned red. Otherwise the layout's own colour
					// stays.
					if (jsonObject.getJSONObject("creditCardRecords").getInt("overdues") > 0) {
						mOverduesOneView.setTextColor(getResources().getColor(R.color.kc_pcr_c_red_1));
					}
					mOverduesOneView.setText(String.valueOf(jsonObject.getJSONObject("creditCardRecords").getInt("overdues")));
					mGuaranteesOneView.setText(String.valueOf(jsonObject.getJSONObject("creditCardRecords").getInt("guarantees")));
					if (jsonObject.getJSONObject("creditCardRecords").getInt("severityOverdues") > 0) {
						mSeverityOverduesOneView.setTextColor(getResources().getColor(R.color.kc_pcr_c_red_1));
					}
					mSeverityOverduesOneView.setText(String.valueOf(jsonObject.getJSONObject("creditCardRecords").getInt("severityOverdues")));
					/* 贷款明细 */
					mAccountsTwoView.setText(String.valueOf(jsonObject.getJSONObject("loanRecords").getInt("accounts")));
					mHoldsTwoView.setText(String.valueOf(jsonObject.getJSONObject("loanRecords").getInt("holds")));
					if (jsonObject.getJSONObject("loanRecords").getInt("overdues") > 0) {
						mOverduesTwoView.setTextColor(getResources().getColor(R.color.kc_pcr_c_red_1));
					}
					mOverduesTwoView.setText(String.valueOf(jsonObject.getJSONObject("loanRecords").getInt("overdues")));
					mGuaranteesTwoView.setText(String.valueOf(jsonObject.getJSONObject("loanRecords").getInt("guarantees")));
					if (jsonObject.getJSONObject("loanRecords").getInt("severityOverdues") > 0) {
						mSeverityOverduesTwoView.setTextColor(getResources().getColor(R.color.kc_pcr_c_red_1));
					}
					mSeverityOverduesTwoView.setText(String.valueOf(jsonObject.getJSONObject("loanRecords").getInt("severityOverdues")));
					/* 公共记录 */
					mTaxRecordsView.setText(String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("taxRecords")));
					mCivilJudgementRecordsView.setText(String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("civilJudgementRecords")));
					mEnforceRecordsView.setText(String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("enforceRecords")));
					mPunishmentRecordsView.setText(String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("punishmentRecords")));
					// The JSON key is spelled "teleconOwnRecords" and is read exactly as spelled.
					mTelecomOwnRecordsView.setText(String.valueOf(jsonObject.getJSONObject("publicRecords").getInt("teleconOwnRecords")));
					/* 查询记录 */
					mOrganizationQueryView.setText(String.valueOf(jsonObject.getJSONObject("queryRecords").getInt("organizationQueryTotal")));
					mPersonalQueryView.setText(String.valueOf(jsonObject.getJSONObject("queryRecords").getInt("personalQueryTotal")));
				} else {
					// Reached only when parsing failed above. isFinishPage stays false here, so no
					// dialog is shown and the page stays open.
					mIsDataException = true;
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mIsDataException = true;
				isFinishPage = true;
				DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_report_data_error)).show(getFragmentManager(), null);
				return;
			}
			// Reached only after every field has been read, so the blocks become clickable only
			// for a complete report.
			setBlockClickListener();
		}
	}

	/**
	 * 读取用户的实名认证信息，用户没有认证时设置默认值
	 */
	private void initNoneCreditInfo() {
		mReportNumber.setText("**********");
		String realName = AccessLoginInfo.readRealName(getActivity());
		if (TextUtils.isEmpty(realName)) {
			mRealNameView.setText("***");
		} else {
			mRealNameView.setText(realName);
		}
		String idNumber = AccessLoginInfo.readIdNumber(getActivity());
		if (TextUtils.isEmpty(idNumber)) {
			mIdNumberView.setText("******************");
		} else {
			mIdNumberView.setText(idNumber);
		}
		mReportDate.setVisibility(View.GONE);
		mOverdueHint.setText(getString(R.string.kc_pcr_none_credit_info));
		mImgOne.setVisibility(View.GONE);
		mImgTwo.setVisibility(View.GONE);
		mImgThree.setVisibility(View.GONE);
		mImgFour.setVisibility(View.GONE);
		mBlockOne.setClickable(false);
		mBlockTwo.setClickable(false);
		mBlockThree.setClickable(false);
		mBlockFour.setClickable(false);
		mAccountsOneView.setText("0");
		mHoldsOneView.setText("0");
		mOverduesOneView.setText("0");
		mGuaranteesOneView.setText("0");
		mSeverityOverduesOneView.setText("0");
		mAccountsTwoView.setText("0");
		mHoldsTwoView.setText("0");
		mOverduesTwoView.setText("0");
		mGuaranteesTwoView.setText("0");
		mSeverityOverduesTwoView.setText("0");
		mTaxRecordsView.setText("0");
		mCivilJudgementRecordsView.setText("0");
		mEnforceRecordsView.setText("0");
		mPunishmentRecordsView.setText("0");
		mTelecomOwnRecordsView.setText("0");
		mOrganizationQueryView.setText("0");
		mPersonalQueryView.setText("0");
	}

	/**
	 * Each of the four blocks passes the raw report string to its own ReportActivity method, so
	 * the host must be a ReportActivity when a block is clicked.
	 */
	private void setBlockClickListener() {
		mBlockOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ReportActivity) getActivity()).replaceCreditCardRecords(mReportData);
			}
		});
		mBlockTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ReportActivity) getActivity()).replaceLoanRecords(mReportData);
			}
		});
		mBlockThree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ReportActivity) getActivity()).replacePublicRecords(mReportData);
			}
		});
		mBlockFour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ReportActivity) getActivity()).replaceQueryRecords(mReportData);
			}
		});
	}

	/**
	 * Static accessor for the report string of the most recently created instance. It is null
	 * until an instance with arguments has run onCreate.
	 */
	public static String getReport() {
		return mReportData;
	}

	/**
	 * 判断外部是否有传身份证过来
	 */
	private boolean idNumberIsEmpty() {
		// Checks the ID number held by the PersonalCreditReportEngine singleton. TextUtils.isEmpty
		// treats null and "" alike.
		return TextUtils.isEmpty(PersonalCreditReportEngine.getInstance().getIdNumber());
	}

	/**
	 * The confirm handler closes the host only when isFinishPage was set by an error branch in
	 * onViewCreated. Confirming in any other case leaves the page open.
	 */
	private void onConfirmCallback() {
		DialogHintFragment.newInstance("", "").setOnConfirmListener(new DialogHintFragment.OnConfirmListener() {
			@Override
			public void onConfirm() { // 报告数据异常时需要关闭页面
				if (isFinishPage) {
					((ReportActivity) getActivity()).finishPersonalCreditReport();
				}
			}
		});
	}
}
