/*
 * Runs a timed five-question identity quiz that must be answered before a credit report is
 * requested. onViewCreated wires the views and calls loadQuestions, which chains the requester's
 * first step into either the second or the "existent" step; both fill the shared token, method and
 * answer-data fields and print the questions. printQuestions starts a worker thread that ticks
 * once a second into mHandler to count down, and the page is popped when the count reaches zero.
 * submit sends the chosen answers with those saved fields as the third step; on success
 * updateApplyForTime reports through UpdateUIHandler, which swaps in the result page, and
 * saveProcessingReport records the time and schedules a one-day alarm.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talk.personalcreditreport.PersonalCreditReportRequester;
import com.talk.personalcreditreport.listener.ApplyForCreditInfoExistentListener;
import com.talk.personalcreditreport.listener.ApplyForCreditInfoFirstListener;
import com.talk.personalcreditreport.listener.ApplyForCreditInfoSecondListener;
import com.talk.personalcreditreport.listener.ApplyForCreditInfoThirdListener;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.data.AccessData;
import info.ralrovan.personalcreditreportengine.data.AccessLoginInfo;
import info.ralrovan.personalcreditreportengine.net.NetManager;
import info.ralrovan.personalcreditreportengine.net.request.Request;
import info.ralrovan.personalcreditreportengine.net.request.RequestCallback;
import info.ralrovan.personalcreditreportengine.net.request.RequestReportFactory;
import info.ralrovan.personalcreditreportengine.net.response.ResponseCreateReportData;
import info.ralrovan.personalcreditreportengine.ui.MainActivity;
import info.ralrovan.personalcreditreportengine.utils.AlarmReceiver;
import info.ralrovan.personalcreditreportengine.utils.Tools;

/**
 * Fragment shown inside MainActivity, whose popFragment and
 * replaceApplyForCreditInfoResultFragment it calls directly, so it only works when attached to
 * that activity.
 */
public class ApplyForCreditInfoFragment extends Fragment
{
    private static final String ADD_APPLY_FOR_TIME = "1";

    /**
     * Codes for the message updateApplyForTime posts to UpdateUIHandler; all three lead to the
     * same screen change.
     */
    private static final int KEY_UPDATE_APPLY_FOR_TIME_TIME_OUT = 0;
    private static final int KEY_UPDATE_APPLY_FOR_TIME_SUCCESS = 1;
    private static final int KEY_UPDATE_APPLY_FOR_TIME_FAIL = 2;

    /**
     * Tags passed with each requester call so that onDestroy can cancel whichever of the four
     * steps is still pending by the same string.
     */
    private static final String ARG_KEY_APPLY_FOR_CREDIT_FIRST =
            ApplyForCreditInfoFragment.class.getName() + ".APPLY_FOR_CREDIT_FIRST";
    private static final String ARG_KEY_APPLY_FOR_CREDIT_SECOND =
            ApplyForCreditInfoFragment.class.getName() + ".applyForCreditInfoSecond";
    private static final String ARG_KEY_APPLY_FOR_CREDIT_THIRD =
            ApplyForCreditInfoFragment.class.getName() + ".applyForCreditInfoThird";
    private static final String ARG_KEY_APPLY_FOR_CREDIT_EXISTENT =
            ApplyForCreditInfoFragment.class.getName() + ".applyForCreditInfoExistent";

    /**
     * Requester singleton that performs the quiz steps and reports back through the listener
     * objects given to it.
     */
    private PersonalCreditReportRequester instance;

    /**
     * Credentials read once in onCreate and sent only with the update-apply-for-time request.
     */
    private String mAppKey;
    private String mAuthId;
    private String mDeviceId;
    private String mLoginName;
    private String mParamNum;

    /**
     * Handler on the main looper that turns the network callback from updateApplyForTime into UI
     * work.
     */
    private UpdateUIHandler mUpdateUI;
    private NetManager mNetManager;

    private Header mHeader;
    private ProgressBar mProgressBar;
    private TextView mMinutesView;
    private TextView mSecondsView;

    /**
     * Slot i holds question i and the radio group of its answers; the arrays are filled in
     * onCreateView.
     */
    private TextView[] mQuestionView = new TextView[5];
    private RadioGroup[] mRadioGroup = new RadioGroup[5];
    /**
     * Five buttons per question in question order, so button i belongs to question i / 5; for
     * example index 13 is the fourth option of the third question.
     */
    private RadioButton[] mRadioButton = new RadioButton[25];

    private TextView mSubmit;
    /**
     * Countdown state shown on screen and changed only by mHandler; it starts at 9 and 60 rather
     * than 10 and 0, because a zero seconds value makes mHandler roll the minute.
     */
    private int mMinutes = 9;
    private int mSeconds = 60;
    /**
     * Shared between the main thread and the countdown thread; clearing it ends the tick loop and
     * makes a late time-up tick return without popping the page again.
     */
    private boolean isRun = true;
    /**
     * mAnswer holds the integer tag of the chosen button per question and mAnswerStr its string
     * form, which submit sends; an entry stays at 0 or null until its group is checked.
     */
    private int[] mAnswer = new int[5];
    private String[] mAnswerStr = new String[5];
    /**
     * These fields from mToken through mKbanum are filled by a successful second or existent step
     * and are passed back to the third step unchanged, so submit depends on loadQuestions having
     * succeeded first.
     */
    private String mToken;
    private String mMethod;
    private String[] mApplicationOptions;
    private String[] mQuestion;
    private String[] mOption;
    private String[] mDerivativeCode;
    private String[] mBusinessType;
    private String[] mQuestionno;
    private String[] mKbanum;
    /**
     * Optional colour string read when the fragment is created; when it is non-empty it is passed
     * to Color.parseColor, which throws IllegalArgumentException for a format it does not
     * recognise.
     */
    String customColor = PersonalCreditReportEngine.getInstance().getCustomColor();

    /**
     * Set by the failure paths whose dialog should close the page; the confirm listener in
     * onConfirmCallback reads it.
     */
    private boolean isFinishPage = false;

    /**
     * Takes no parameters; the empty argument bundle only gives the fragment non-null arguments.
     */
    public static ApplyForCreditInfoFragment newInstance()
    {
        ApplyForCreditInfoFragment fragment = new ApplyForCreditInfoFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
        }

        // The credentials are read here, before any view exists, because updateApplyForTime uses
        // them after submit succeeds.
        mAppKey = AccessData.readAppKey(getActivity());
        mAuthId = AccessData.readAuthId(getActivity());
        mDeviceId = Tools.getDeviceId(getActivity());
        mLoginName = AccessLoginInfo.readLoginName(getActivity());
        // Fixed parameter value sent with the update-apply-for-time request.
        mParamNum = "1";

        instance = PersonalCreditReportRequester.getInstance();

        // Bound explicitly to the main looper so its handleMessage may touch views, whichever
        // thread the network callback runs on.
        mUpdateUI = new UpdateUIHandler(Looper.getMainLooper());
        mNetManager = NetManager.getInstance();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Binds every view into the arrays; the radio listeners and printQuestions index these
        // arrays directly, so each id lookup must find its view in this layout.
        View view = inflater.inflate(R.layout.kc_pcr_fragment_apply_for_credit_info, container, false);

        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);

        mMinutesView = (TextView) view.findViewById(R.id.kc_pcr_minutes);
        mSecondsView = (TextView) view.findViewById(R.id.kc_pcr_seconds);
        mQuestionView[0] = (TextView) view.findViewById(R.id.kc_pcr_question_one);
        mQuestionView[1] = (TextView) view.findViewById(R.id.kc_pcr_question_two);
        mQuestionView[2] = (TextView) view.findViewById(R.id.kc_pcr_question_three);
        mQuestionView[3] = (TextView) view.findViewById(R.id.kc_pcr_question_four);
        mQuestionView[4] = (TextView) view.findViewById(R.id.kc_pcr_question_five);

        mRadioGroup[0] = (RadioGroup) view.findViewById(R.id.kc_pcr_group_one);
        mRadioGroup[1] = (RadioGroup) view.findViewById(R.id.kc_pcr_group_two);
        mRadioGroup[2] = (RadioGroup) view.findViewById(R.id.kc_pcr_group_three);
        mRadioGroup[3] = (RadioGroup) view.findViewById(R.id.kc_pcr_group_four);
        mRadioGroup[4] = (RadioGroup) view.findViewById(R.id.kc_pcr_group_five);

        mRadioButton[0] = (RadioButton) view.findViewById(R.id.kc_pcr_option_one_one);
        mRadioButton[1] = (RadioButton) view.findViewById(R.id.kc_pcr_option_one_two);
        mRadioButton[2] = (RadioButton) view.findViewById(R.id.kc_pcr_option_one_three);
        mRadioButton[3] = (RadioButton) view.findViewById(R.id.kc_pcr_option_one_four);
        mRadioButton[4] = (RadioButton) view.findViewById(R.id.kc_pcr_option_one_five);

        mRadioButton[5] = (RadioButton) view.findViewById(R.id.kc_pcr_option_two_one);
        mRadioButton[6] = (RadioButton) view.findViewById(R.id.kc_pcr_option_two_two);
        mRadioButton[7] = (RadioButton) view.findViewById(R.id.kc_pcr_option_two_three);
        mRadioButton[8] = (RadioButton) view.findViewById(R.id.kc_pcr_option_two_four);
        mRadioButton[9] = (RadioButton) view.findViewById(R.id.kc_pcr_option_two_five);

        mRadioButton[10] = (RadioButton) view.findViewById(R.id.kc_pcr_option_three_one);
        mRadioButton[11] = (RadioButton) view.findViewById(R.id.kc_pcr_option_three_two);
        mRadioButton[12] = (RadioButton) view.findViewById(R.id.kc_pcr_option_three_three);
        mRadioButton[13] = (RadioButton) view.findViewById(R.id.kc_pcr_option_three_four);
        mRadioButton[14] = (RadioButton) view.findViewById(R.id.kc_pcr_option_three_five);

        mRadioButton[15] = (RadioButton) view.findViewById(R.id.kc_pcr_option_four_one);
        mRadioButton[16] = (RadioButton) view.findViewById(R.id.kc_pcr_option_four_two);
        mRadioButton[17] = (RadioButton) view.findViewById(R.id.kc_pcr_option_four_three);
        mRadioButton[18] = (RadioButton) view.findViewById(R.id.kc_pcr_option_four_four);
        mRadioButton[19] = (RadioButton) view.findViewById(R.id.kc_pcr_option_four_five);

        mRadioButton[20] = (RadioButton) view.findViewById(R.id.kc_pcr_option_five_one);
        mRadioButton[21] = (RadioButton) view.findViewById(R.id.kc_pcr_option_five_two);
        mRadioButton[22] = (RadioButton) view.findViewById(R.id.kc_pcr_option_five_three);
        mRadioButton[23] = (RadioButton) view.findViewById(R.id.kc_pcr_option_five_four);
        mRadioButton[24] = (RadioButton) view.findViewById(R.id.kc_pcr_option_five_five);

        mSubmit = (android.widget.TextView) view.findViewById(R.id.kc_pcr_submit);

        mProgressBar = (ProgressBar) view.findViewById(R.id.kc_pcr_progressbar);
        // Without a custom colour the submit button keeps its colour from the layout.
        if(!TextUtils.isEmpty(customColor)) {
            mSubmit.setBackgroundColor(Color.parseColor(customColor));
        }


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Clears isRun before popping so that the countdown thread stops and a pending tick does
        // not pop the page a second time.
        mHeader.setLeftOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isRun = false;
                ((MainActivity) getActivity()).popFragment();
            }
        });

        // Listeners are set before questions load, so answers are recorded from the first click;
        // the caution dialog appears at once while the first request is in flight.
        setRadioGroupListener();

        loadQuestions();
        caution();

        // Submission is gated only by submit's own checks; the button is not disabled before the
        // questions load.
        mSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });

        // Installs the confirm behaviour that closes the page after a fatal error dialog.
        onConfirmCallback();
    }

    /**
     * Shows the instruction dialog each time the view is created, without any confirm handling of
     * its own.
     */
    private void caution()
    {
        DialogHintFragment.newInstance(getString(R.string.kc_pcr_question_verify),
                getString(R.string.kc_pcr_apply_for_credit_caution)).show(getFragmentManager(), null);
    }

    /**
     * The five listeners are the same except for their index: each reads the checked button's tag
     * as the answer for its question and recolours the group when a custom colour is set.
     */
    private void setRadioGroupListener()
    {
        mRadioGroup[0].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Each button's tag must be a string holding an integer, or parseInt throws; for
                // example a tag of "3" stores 3 in mAnswer[0] and "3" in mAnswerStr[0].
                int tag = Integer
                        .parseInt(mRadioGroup[0].findViewById(checkedId).getTag().toString());
                mAnswer[0] = tag;
                mAnswerStr[0] = String.valueOf(mAnswer[0]);
                if(!TextUtils.isEmpty(customColor)) {
                    setRadioButtonSelectedColor(mRadioGroup[0], checkedId);
                }
            }
        });

        mRadioGroup[1].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                int tag = Integer.parseInt(mRadioGroup[1].findViewById(checkedId).getTag()
                        .toString());
                mAnswer[1] = tag;
                mAnswerStr[1] = String.valueOf(mAnswer[1]);
                if(!TextUtils.isEmpty(customColor)) {
                    setRadioButtonSelectedColor(mRadioGroup[1], checkedId);
                }
            }
        });

        mRadioGroup[2].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                int tag = Integer.parseInt(mRadioGroup[2].findViewById(checkedId).getTag()
                        .toString());
                mAnswer[2] = tag;
                mAnswerStr[2] = String.valueOf(mAnswer[2]);
                if(!TextUtils.isEmpty(customColor)) {
                    setRadioButtonSelectedColor(mRadioGroup[2], checkedId);
                }
            }
        });

        mRadioGroup[3].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                int tag = Integer.parseInt(mRadioGroup[3].findViewById(checkedId).getTag()
                        .toString());
                mAnswer[3] = tag;
                mAnswerStr[3] = String.valueOf(mAnswer[3]);
                if(!TextUtils.isEmpty(customColor)) {
                    setRadioButtonSelectedColor(mRadioGroup[3], checkedId);
                }
            }
        });

        mRadioGroup[4].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                int tag = Integer.parseInt(mRadioGroup[4].findViewById(checkedId).getTag()
                        .toString());
                mAnswer[4] = tag;
                mAnswerStr[4] = String.valueOf(mAnswer[4]);
                if(!TextUtils.isEmpty(customColor)) {
                    setRadioButtonSelectedColor(mRadioGroup[4], checkedId);
                }
            }
        });
    }

    /**
     * Paints the checked child with the custom colour and every other child gray, so only one
     * button in the group stands out at a time.
     */
    private void setRadioButtonSelectedColor(RadioGroup radioGroup, int checkedId){
        RadioButton radioButton;
        for (int i = 0; i<radioGroup.getChildCount();i++){
            // Every child of the group is cast to RadioButton, so the layout must not place any
            // other view inside a group.
            radioButton = (RadioButton)radioGroup.getChildAt(i);
            if(checkedId == radioButton.getId()) {
                if(!TextUtils.isEmpty(customColor)) {
                    radioButton.setBackgroundColor(Color.parseColor(customColor));
                }
            }else{
                radioButton.setBackgroundColor(getResources().getColor(R.color.kc_pcr_c_gray_3));
            }
        }
    }



    @Override
    public void onDestroy()
    {
        // Cancels all four steps by their tags, whether or not each one was started, so that no
        // listener runs against a destroyed fragment.
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_FIRST);
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_SECOND);
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_THIRD);
        instance.cancel(ARG_KEY_APPLY_FOR_CREDIT_EXISTENT);

        // Stops the network manager that carries the update-apply-for-time request.
        mNetManager.stop();

        isRun = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // Stops the countdown as soon as the views go away, since mHandler writes to the minute
        // and second views.
        isRun = false;
        super.onDestroyView();
    }

    /**
     * The dialog built here is never shown; only its confirm listener matters, and that listener
     * pops the page only once a failure path has set isFinishPage.
     */
    private void onConfirmCallback()
    {
        DialogHintFragment.newInstance("", "").setOnConfirmListener(new DialogHintFragment.OnConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                if (isFinishPage)
                {
                    ((MainActivity) getActivity()).popFragment();
                }
            }
        });
    }

    /**
     * Step one runs first; on success its token, method and result feed step two, and step two
     * either returns the questions or reports existing credit info, which triggers the existent
     * step with the same three values.
     */
    private void loadQuestions()
    {
        instance.applyForCreditInfoFirst(new ApplyForCreditInfoFirstListener()
        {
            @Override
            public void onRequestingSucceed(String token, String method, String result)
            {
                instance.applyForCreditInfoSecond(new ApplyForCreditInfoSecondListener()
                {
                    @Override
                    public void onRequestingSucceed(String token, String method, String[] applicationOptions,
                            String[] question, String[] option, String[] derivativeCode, String[] businessType,
                            String[] questionno, String[] kbanum)
                    {
                        // Questions and option data are stored before printing because submit
                        // sends them back with the answers.
                        mToken = token;
                        mMethod = method;
                        mApplicationOptions = applicationOptions;
                        mQuestion = question;
                        mOption = option;
                        mDerivativeCode = derivativeCode;
                        mBusinessType = businessType;
                        mQuestionno = questionno;
                        mKbanum = kbanum;

                        // The progress bar is hidden on every outcome of every step, success or
                        // failure.
                        mProgressBar.setVisibility(View.INVISIBLE);
                        printQuestions(mQuestion, mOption);
                    }

                    @Override
                    public void onRequestingFail(int errCode)
                    {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        // Codes 101, -1 and 15 each show a different message and mark the page to
                        // close on confirm; any other code only hides the progress bar and leaves
                        // the page open with no questions.
                        if (errCode == 101)
                        {
                            isFinishPage = true;
                            DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                    getString(R.string.kc_pcr_apply_for_credit_information_error)).show(
                                    getFragmentManager(), null);
                        }
                        else if (errCode == -1)
                        {
                            isFinishPage = true;
                            DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                    getString(R.string.kc_pcr_request_error)).show(getFragmentManager(),
                                    null);
                        }
                        else if (errCode == 15)
                        {
                            isFinishPage = true;
                            DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                    getString(R.string.kc_pcr_logon_failure_error)).show(getFragmentManager(),
                                    null);
                        }
                    }

                    // Existing credit info leads to a separate request whose success branch fills
                    // the same fields and prints the questions the same way as step two.
                    @Override
                    public void onExisteCreditInfo(String token, String method, String result)
                    {
                        instance.applyForCreditInfoExistent(new ApplyForCreditInfoExistentListener()
                        {
                            @Override
                            public void onRequestingSucceed(String token, String method,
                                    String[] applicationOptions, String[] question, String[] option,
                                    String[] derivativeCode, String[] businessType, String[] questionno,
                                    String[] kbanum)
                            {
                                mToken = token;
                                mMethod = method;
                                mApplicationOptions = applicationOptions;
                                mQuestion = question;
                                mOption = option;
                                mDerivativeCode = derivativeCode;
                                mBusinessType = businessType;
                                mQuestionno = questionno;
                                mKbanum = kbanum;

                                mProgressBar.setVisibility(View.INVISIBLE);
                                printQuestions(mQuestion, mOption);
                            }

                            @Override
                            public void onRequestingFail(int errCode)
                            {
                                mProgressBar.setVisibility(View.INVISIBLE);
                                if (errCode == 101)
                                {
                                    isFinishPage = true;
                                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                            getString(R.string.kc_pcr_apply_for_credit_information_error)).show(
                                            getFragmentManager(), null);
                                }
                                else if (errCode == -1)
                                {
                                    isFinishPage = true;
                                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                            getString(R.string.kc_pcr_request_error)).show(getFragmentManager(),
                                            null);
                                }
                                else if (errCode == 15)
                                {
                                    isFinishPage = true;
                                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                            getString(R.string.kc_pcr_logon_failure_error)).show(
                                            getFragmentManager(), null);
                                }
                            }
                        }, token, result, method, ARG_KEY_APPLY_FOR_CREDIT_EXISTENT);
                    }
                }, token, method, result, ARG_KEY_APPLY_FOR_CREDIT_SECOND);
            }

            @Override
            public void onRequestingFail(int errCode)
            {
                mProgressBar.setVisibility(View.INVISIBLE);
                // Step one also handles code 5 with its own message; here -1 shows the
                // request-error dialog without setting isFinishPage, so confirming that dialog
                // leaves the page open.
                if (errCode == 15)
                {
                    isFinishPage = true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_logon_failure_error)).show(getFragmentManager(), null);
                }
                else if (errCode == 101)
                {
                    isFinishPage = true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_apply_for_credit_information_error)).show(
                            getFragmentManager(), null);
                }
                else if (errCode == 5)
                {
                    isFinishPage = true;
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_being_processed)).show(getFragmentManager(), null);
                }
                else if (errCode == -1)
                {
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                            getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                }
            }
        }, ARG_KEY_APPLY_FOR_CREDIT_FIRST);
    }

    /**
     * Starts the countdown only once questions have arrived, so the timer does not run while they
     * load.
     */
    private void printQuestions(String[] question, String[] option)
    {
        // A new countdown thread is started on every call, and each thread posts its own tick, so
        // a second call would make the count fall twice as fast.
        new Thread(new MyThread()).start();
        // The server arrays are written by position, so question must have at most 5 entries and
        // option at most 25, five per question in question order; longer arrays throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < question.length; i++)
        {
            mQuestionView[i].setText(question[i]);
        }
        for (int i = 0; i < option.length; i++)
        {
            mRadioButton[i].setText(option[i]);
        }
    }

    // save the time the report processing started
    private void saveProcessingReport()
    {
        // The processing start time is stored through AccessData for code that reads the report
        // status later.
        AccessData.writeReportProcessingTime(getActivity(), System.currentTimeMillis());

        // schedule an alarm for this login one day from now
        String loginName = AccessLoginInfo.readLoginName(getActivity());
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        // Using the login name as the action makes the PendingIntent distinct for each login,
        // while a second submit for the same login matches the first and replaces its alarm.
        intent.setAction(loginName);
        intent.putExtra("loginName", loginName);
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
        // 24 * 60 * 60 * 1000L is 86,400,000 ms, one day; RTC_WAKEUP measures against wall-clock
        // time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 24 * 60 * 60 * 1000L,
                sender);
    }

    /**
     * Sends the answers only when every one of the five groups has a checked button; otherwise it
     * shows a dialog and sends nothing.
     */
    private void submit()
    {
        // getCheckedRadioButtonId returns -1 for a group with nothing checked, so one unanswered
        // question is enough to block the request.
        if (mRadioGroup[0].getCheckedRadioButtonId() == -1
                || mRadioGroup[1].getCheckedRadioButtonId() == -1
                || mRadioGroup[2].getCheckedRadioButtonId() == -1
                || mRadioGroup[3].getCheckedRadioButtonId() == -1
                || mRadioGroup[4].getCheckedRadioButtonId() == -1)
        {
            DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                    getString(R.string.kc_pcr_has_no_checked)).show(getFragmentManager(), null);
        }
        else
        {
            // The progress bar is shown, and submit and the groups disabled, until the third step
            // answers, so a second tap does not send a duplicate request.
            mProgressBar.setVisibility(View.VISIBLE);
            mSubmit.setEnabled(false);
            for (int i = 0; i < mRadioGroup.length; i++)
            {
                mRadioGroup[i].setEnabled(false);
            }

            // The answers go with the same token, method and arrays that step two or the existent
            // step returned, and mAnswerStr is ordered the same as mQuestion.
            instance.applyForCreditInfoThird(new ApplyForCreditInfoThirdListener()
            {
                @Override
                public void onRequestingSucceed(String answer)
                {
                    // On success the progress bar stays visible and the controls stay disabled,
                    // because UpdateUIHandler leaves this page once the update request finishes.
                    updateApplyForTime();
                    saveProcessingReport();
                }

                @Override
                public void onRequestingFail(int errCode)
                {
                    // Failure restores the controls first, so that for a code the dialogs below do
                    // not handle, the user can try again.
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mSubmit.setEnabled(true);
                    for (int i = 0; i < mRadioGroup.length; i++)
                    {
                        mRadioGroup[i].setEnabled(true);
                    }

                    if (errCode == 101)
                    {
                        isFinishPage = true;
                        DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                getString(R.string.kc_pcr_apply_for_credit_information_error)).show(
                                getFragmentManager(), null);
                    }
                    else if (errCode == -1)
                    {
                        isFinishPage = true;
                        DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                    }
                    else if (errCode == 15)
                    {
                        isFinishPage = true;
                        DialogHintFragment.newInstance(getString(R.string.kc_pcr_title),
                                getString(R.string.kc_pcr_logon_failure_error)).show(getFragmentManager(),
                                null);
                    }
                }
            }, mToken, mMethod, mApplicationOptions, mQuestion, mOption, mDerivativeCode, mBusinessType,
                    mQuestionno, mKbanum, mAnswerStr, ARG_KEY_APPLY_FOR_CREDIT_THIRD);
        }
    }

    // posts a countdown tick every second while the page is running
    private class MyThread implements Runnable
    {
        @Override
        public void run()
        {
            // Sleeps before each post, so the first tick arrives about one second after
            // printQuestions starts the thread.
            while (isRun)
            {
                try
                {
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = 1;

                    // The loop also stops once the fragment is detached, or if mHandler is null,
                    // so it does not post ticks for a page that is gone.
                    if (isDetached())
                    {
                        break;
                    }
                    if (mHandler == null)
                    {
                        break;
                    }
                    mHandler.sendMessage(message);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only logged; the loop goes on for as long as isRun stays
                    // true.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts down on each tick of code 1 and updates the two views; when the count is already at
     * zero and isRun is true it clears isRun and leaves the page.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
                // Starting from 9 and 60 the display reaches 0 and 0 after 609 ticks (61 per
                // minute for nine minutes, then 60), so the 610th tick, roughly ten minutes after
                // start, pops the page.
                if (mMinutes == 0 && mSeconds == 0)
                { // time is up: leave the page
                    if (isRun)
                    {
                        isRun = false;
                        ((MainActivity) getActivity()).popFragment();
                    }
                    else
                    {
                        // Returning here skips super.handleMessage; at zero with isRun already
                        // false, a late tick from a stopped thread does nothing.
                        return;
                    }
                }

                // After a pop at zero none of the three branches match, so the counters stay at
                // zero and the views are not rewritten.
                if (mMinutes == 0 && mSeconds > 0)
                {
                    mSeconds--;
                    mMinutesView.setText("" + mMinutes);
                    mSecondsView.setText("" + mSeconds);
                }
                else if (mMinutes > 0 && mSeconds == 0)
                {
                    mMinutes--;
                    // The seconds are reset to 60, not 59, so a minute shows for 61 ticks; for
                    // example 8 and 0 becomes 7 and 60, then 7 and 59 on the next tick.
                    mSeconds = 60;
                    mMinutesView.setText("" + mMinutes);
                    mSecondsView.setText("" + mSeconds);
                }
                else if (mMinutes > 0 && mSeconds > 0)
                {
                    mSeconds--;
                    mMinutesView.setText("" + mMinutes);
                    mSecondsView.setText("" + mSeconds);
                }
                break;
            default:
                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Every message code, including unknown ones, hides the progress bar, marks the report as
     * being created and shows the result page with false, so how the update request ended does not
     * change what the user sees.
     */
    private final class UpdateUIHandler extends Handler
    {
        public UpdateUIHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case KEY_UPDATE_APPLY_FOR_TIME_FAIL:
                mProgressBar.setVisibility(View.INVISIBLE);

                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATING);
                ((MainActivity) getActivity()).replaceApplyForCreditInfoResultFragment(false);
                break;
            case KEY_UPDATE_APPLY_FOR_TIME_SUCCESS:
                mProgressBar.setVisibility(View.INVISIBLE);

                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATING);
                ((MainActivity) getActivity()).replaceApplyForCreditInfoResultFragment(false);
                break;
            case KEY_UPDATE_APPLY_FOR_TIME_TIME_OUT:
                mProgressBar.setVisibility(View.INVISIBLE);

                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATING);
                ((MainActivity) getActivity()).replaceApplyForCreditInfoResultFragment(false);
                break;
            default:
                mProgressBar.setVisibility(View.INVISIBLE);

                AccessData.writeReportStatus(getActivity(), AccessData.ReportStatus.LOGGED_REPORT_CREATING);
                ((MainActivity) getActivity()).replaceApplyForCreditInfoResultFragment(false);
                break;
            }
        }
    }

    /**
     * Builds the request through RequestReportFactory with the credentials from onCreate and
     * queues it; the callback maps timeout, server success and server failure to the three message
     * codes.
     */
    private void updateApplyForTime()
    {
        Request request = RequestReportFactory.createUpdateApplyForTime(new RequestCallback()
        {
            @Override
            public void onRequestCallback(Request request, byte[] data)
            {
                // A timed-out request is reported before any attempt to parse data.
                if (request.isTimeout())
                {
                    Message msg = new Message();
                    msg.what = KEY_UPDATE_APPLY_FOR_TIME_TIME_OUT;
                    mUpdateUI.sendMessage(msg);
                }
                else
                {
                    // A response whose parse does not report success is posted as the fail code,
                    // which UpdateUIHandler treats the same as success.
                    ResponseCreateReportData createReportData = new ResponseCreateReportData();
                    createReportData.parseResponse(data);
                    if (createReportData.isSuccess())
                    {
                        Message msg = new Message();
                        msg.what = KEY_UPDATE_APPLY_FOR_TIME_SUCCESS;
                        mUpdateUI.sendMessage(msg);
                    }
                    else
                    {
                        Message msg = new Message();
                        msg.what = KEY_UPDATE_APPLY_FOR_TIME_FAIL;
                        mUpdateUI.sendMessage(msg);
                    }
                }
            }
        }, mAppKey, mAuthId, mDeviceId, mLoginName, mParamNum);
        // The request is only queued here; mNetManager.stop in onDestroy ends the manager that
        // carries it.
        mNetManager.getReqMgr().addRequest(request);
    }
}
