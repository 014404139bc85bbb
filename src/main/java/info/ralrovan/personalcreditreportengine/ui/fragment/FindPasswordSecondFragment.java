/*
 * Second step of password recovery: it shows the phone number passed in as read-only, sends an SMS
 * verification code with a 120-second cooldown on the button, checks the new password, and then
 * submits the password and code. A non-empty token from that request starts a second request for
 * three sets of security questions, and their result replaces this screen with
 * FindPasswordThirdFragment. The progress dialog is shown before the first request and is
 * dismissed by whichever callback ends the chain. Requests carry one of two tag strings, which
 * onDestroy uses to cancel them along with the countdown.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talk.personalcreditreport.PersonalCreditReportRequester;
import com.talk.personalcreditreport.listener.FindPasswordFourthListener;
import com.talk.personalcreditreport.listener.FindPasswordThirdListener;
import com.talk.personalcreditreport.listener.GetTelVerificationCodeListener;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.ui.FragmentsManager;
import info.ralrovan.personalcreditreportengine.utils.ELog;

import java.util.regex.Pattern;

/**
 *找回密码第二步界面
 */
public class FindPasswordSecondFragment extends Fragment{
	
	/**
	 * Tag for the verification-code and password requests, passed to cancel in onDestroy; also
	 * used as the log tag for the received code.
	 */
	private static final String ARG_KEY_FIND_PASSWORD_THIRD = FindPasswordFirstFragment.class.getName()+".FIND_PASSWORD_THIRD";
	
	/**
	 * Separate tag for the question-list request so onDestroy can cancel it as well.
	 */
	private static final String ARG_KEY_FIND_PASSWORD_FOURTH =
			ApplyForCreditInfoFragment.class.getName()+".findPasswordFourth";
	private static final String KEY_TEL = "key_tel";
	private Button mObtainDynamicCode,mNext;
	private EditText mEditPassword,mEditConfirmPassword,mEditPhoneNumber,mEditDynamicCode;
	private Header mHeader;
	private String mTel;
	/**
	 * Read once when the fragment is constructed; an empty value keeps the layout's own background
	 * on the next button.
	 */
	private String color = PersonalCreditReportEngine.getInstance().getCustomColor();
	private DialogProgressFragment mProgressDialog;
	private PersonalCreditReportRequester instance;
	
	/**
	 * Seconds left on the resend cooldown, updated each tick; zero means no cooldown is running.
	 * The field outlives the view, so onCreateView reads it when the view is rebuilt.
	 */
	private long mCountTime = 0;
	
	private CountDownTimer mCountDownTimer;
	
	/**
	 * Stores the phone number in the arguments Bundle so onCreate can read it back, including when
	 * the fragment is recreated.
	 */
	public static FindPasswordSecondFragment newInstance(String tel){
		FindPasswordSecondFragment fragment = new FindPasswordSecondFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TEL, tel);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments mTel stays null and the phone field shows nothing.
		if(getArguments()!=null){
			mTel = getArguments().getString(KEY_TEL);
		}
		instance = PersonalCreditReportRequester.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kc_pcr_fragment_find_password_second, container, false);
		mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
		mNext = (Button) view.findViewById(R.id.kc_pcr_next);
		mEditPassword = (EditText) view.findViewById(R.id.kc_pcr_new_password);
		mEditConfirmPassword = (EditText) view.findViewById(R.id.kc_pcr_confirm_password);
		mEditPhoneNumber = (EditText) view.findViewById(R.id.kc_pcr_phone_number);
		mEditPhoneNumber.setText(mTel);
		//手机号码不可编辑
		mEditPhoneNumber.setEnabled(false);
		mEditDynamicCode = (EditText) view.findViewById(R.id.kc_pcr_dynamic_code);
		mObtainDynamicCode = (Button) view.findViewById(R.id.kc_pcr_obtain_dynamic_code);
		if(!TextUtils.isEmpty(color)){
			// Color.parseColor throws IllegalArgumentException if the string is not a colour it
			// can parse, such as "#RRGGBB".
			mNext.setBackgroundColor(Color.parseColor(color));
		}
		mProgressDialog = new DialogProgressFragment();
		//如果mCounttime不为0，表明界面销毁前已经点击了获取验证码按钮，则需要禁用按钮
		if(mCountTime!=0){
			mObtainDynamicCode.setEnabled(false);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mHeader.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentsManager.popFragment(getActivity());
			}
		});
		mObtainDynamicCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//不可再点击
				mObtainDynamicCode.setEnabled(false);
				//120秒后才能再点击
				mCountDownTimer = new CountDownTimer(120000, 1000) {
					
					@Override
					public void onTick(long millisUntilFinished) {
						mObtainDynamicCode.setText(millisUntilFinished/1000+"");
						mCountTime = millisUntilFinished/1000;
					}
					
					@Override
					public void onFinish() {
						// Resetting to zero lets a rebuilt view leave the button enabled.
						mCountTime = 0;
						mObtainDynamicCode.setText(R.string.kc_pcr_re_obtain_dynamic_code);
						mObtainDynamicCode.setEnabled(true);
					}
				}.start();
				
				// Sent right after the timer starts, so a failed request still leaves the button
				// locked until the countdown ends. Only error codes 110 and -1 show a dialog; any
				// other code is ignored.
				instance.getTelVerificationCode(new GetTelVerificationCodeListener() {
					
					@Override
					public void onRequestingSucceed(String telCode) {
						ELog.e(ARG_KEY_FIND_PASSWORD_THIRD,telCode+"");
						
					}
					
					@Override
					public void onRequestingFail(int errorCode) {
						if(errorCode==110){
							DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_get_tel_verification_code_error)).show(getFragmentManager(), null);
						
						}else if(errorCode==-1){
							DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
						}
						
					}
				},ARG_KEY_FIND_PASSWORD_THIRD);
				
				
				
				}
		});
		mNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				next();
				
			}
		});
	}
	
	
	/**
	 * Checks run in this order: empty password, pattern or length, confirmation mismatch, empty
	 * code. The first failing check shows one hint dialog and no request is sent.
	 */
	private void next() {
		//验证密码
		String password = mEditPassword.getText().toString().trim();
		String confirmPassword = mEditConfirmPassword.getText().toString().trim();
		/** 密码是由6-20位数字和字母组成** **/
		Pattern passPattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$");
		boolean matches = passPattern.matcher(password).matches();
		//必填
		if(password.length()==0){
			DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_password_empty_error_message)).show(getFragmentManager(), null);
		}//密码长度不合格
		else if((!matches)||(password.length()<6||password.length()>20)){
			DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_login_fragment_error_password)).show(getFragmentManager(), null);
		}//两次密码不一致
		else if(!confirmPassword.equals(password)){
			DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_comfirm_password_error_message)).show(getFragmentManager(), null);
		}else{
			String dynamic_code = mEditDynamicCode.getText().toString().trim();
			if(TextUtils.isEmpty(dynamic_code)){
				DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_dynamic_code_empty_error_message)).show(getFragmentManager(), null);
			}
			//开始请求
			else{
				// On the success path this dialog stays open until loadQuestions' callback
				// dismisses it.
				mProgressDialog.show(getFragmentManager(), null);
				//发起找回密码请求
				instance.findPasswordThird(new FindPasswordThirdListener() {
					
					@Override
					public void onRequestingSucceed(String token) {
						// A null or empty token ends the flow here with a fixed "request failed"
						// message.
						if(!TextUtils.isEmpty(token)){
							loadQuestions(token);
						}else{
							mProgressDialog.dismiss();
							DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), "请求失败").show(getFragmentManager(), null);
						}
					}
					
					@Override
					public void onRequestingFail(int errorCode, String errorMessage) {
						mProgressDialog.dismiss();
						// Code 105 shows the message returned by the request; -1 shows the generic
						// request error; other codes only close the dialog.
						if(errorCode==105){
							DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), errorMessage).show(getFragmentManager(), null);
						
						}else if(errorCode==-1){
							DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
						}
						
					}
				},password,dynamic_code,ARG_KEY_FIND_PASSWORD_THIRD);
			}
		}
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
	 * Cancels both request tags and stops the countdown before the fragment is torn down.
	 */
	@Override
	public void onDestroy() {
		//取消请求
		instance.cancel(ARG_KEY_FIND_PASSWORD_THIRD);
		instance.cancel(ARG_KEY_FIND_PASSWORD_FOURTH);
		if(mCountDownTimer!=null){
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 获取问题列表
	 */
	private void loadQuestions(String token) {
		// The token from the password request is sent on; the callback receives a token with three
		// pairs of question-id and question arrays, which are all passed to the next fragment.
		instance.findPasswordFourth(new FindPasswordFourthListener() {
			
			

			@Override
			public void onRequestingSucceed(String token, String[] questionIds1, String[] questions1, String[] questionIds2,
					String[] questions2, String[] questionIds3, String[] questions3) {
				// Dismissed before the screen is replaced, while this fragment's FragmentManager
				// is still current.
				mProgressDialog.dismiss();
				FragmentsManager.replaceFragment(getActivity(), FindPasswordThirdFragment.newInstance(token, questionIds1, questions1, questionIds2, questions2, questionIds3, questions3), true);
				
				
			}
			
			@Override
			public void onRequestingFail(int errorCode) {
				mProgressDialog.dismiss();
				// Code -1 shows the generic error; 105 says the system has too little information
				// to verify identity with questions, so recovery failed.
				if(errorCode==-1){
					DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
				}else if(errorCode==105){
					DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), "目前系统尚未收录足够的信息对您的身份进行问题验证,找回密码失败").show(getFragmentManager(), null);
				}

			}
		}, token, ARG_KEY_FIND_PASSWORD_FOURTH);
	}
	

}
