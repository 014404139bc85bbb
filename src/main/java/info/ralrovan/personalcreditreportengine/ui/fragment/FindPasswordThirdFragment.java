/*
 * Runs a timed five-question verification step of password recovery. It takes a token plus
 * question, option and code arrays from its arguments, writes the questions into five labels and
 * the options into twenty-five radio buttons, and records the tag of each chosen button as that
 * question's answer. A background Runnable posts a message every second to a Handler that counts
 * down the on-screen timer and pops the fragment when it reaches zero. Submitting needs a choice
 * in all five groups; it then sends the token, every array and the answers through the shared
 * requester under a tag, and on success replaces this screen with FindPasswordFourthFragment.
 * Destroying the view stops the timer loop, and destroying the fragment also cancels the tagged
 * requests.
 */
package info.ralrovan.personalcreditreportengine.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talk.personalcreditreport.PersonalCreditReportRequester;
import com.talk.personalcreditreport.listener.FindPasswordFifthListener;
import com.talk.personalcreditreport.listener.FindPasswordFourthListener;

import info.ralrovan.personalcreditreportengine.PersonalCreditReportEngine;
import info.ralrovan.personalcreditreportengine.R;
import info.ralrovan.personalcreditreportengine.customview.Header;
import info.ralrovan.personalcreditreportengine.ui.FragmentsManager;
import info.ralrovan.personalcreditreportengine.ui.MainActivity;

/**
 * Fields outlive the view, so the answers, arrays and countdown values stay as they are when the
 * view is rebuilt from the back stack.
 */
public class FindPasswordThirdFragment extends Fragment {

    // header
    private Header mHeader;
    // minutes
    private TextView mMinutesView;
    // seconds
    private TextView mSecondsView;
    // question view
    private TextView mQuestionView[] = new TextView[5];
    // radio group
    private RadioGroup mRadioGroup[] = new RadioGroup[5];
    // radio button
    private RadioButton[] mRadioButton = new RadioButton[25];
    // submit
    private Button mSubmit;
    // requester
    private PersonalCreditReportRequester instance;
    // progress dialog
    private DialogProgressFragment mProgressDialog;

    // minute
    private int mMinutes = 9;
    // second
    private int mSeconds = 60;
    // derivative codes
    private String[] mDerivativeCode;
    // business
    private String[] mBusinessType;
    // question numbers
    private String[] mQuestionno;
    // kbanum
    private String[] mKbanum;
    // answer
    private int[] mAnswer = new int[5];
    /**
     * Holds the string form of each entry of mAnswer and is what submit sends; an entry stays null
     * until the listener of its group has fired.
     */
    private String mAnswerStr[] = new String[5];
    // questions and options
    private String[] mQuestion;
    /**
     * Holds the option texts as one flat list, five per question in order, so option k labels
     * button k. For example, option 7 is the third choice of the second question (7 / 5 = 1, 7 % 5
     * = 2).
     */
    private String[] mOption;
    // countdown thread running
    private boolean isRun = true;
    // custom color
    private String color_2 = PersonalCreditReportEngine.getInstance().getCustomColor();

    /**
     * Both request tags are passed with their calls, so onDestroy can cancel them by the same
     * strings.
     */
    private static final String ARG_KEY_FIND_PASSWORD_FOURTH = ApplyForCreditInfoFragment.class.getName() + ".findPasswordFourth";
    private static final String ARG_KEY_FIND_PASSWORD_FIFTH = ApplyForCreditInfoFragment.class.getName() + ".findPasswordFifth";
    /**
     * Only the token uses a class-based key; the arrays use literal keys, and onCreate must read
     * them back with exactly the same spelling.
     */
    private static final String KEY_TOKEN = FindPasswordThirdFragment.class.getName() + ".KEY_TOKEN";
    private String mToken;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     * @param token
     * @return A new instance of fragment FindPasswordThirdFragment.
     */
    public static FindPasswordThirdFragment newInstance(String token, String[] mQuestion,String[] mOption,String[] mDerivativeCode, String[] mBusinessType,String[] mQuestionno,String[] mKbanum) {
        FindPasswordThirdFragment fragment = new FindPasswordThirdFragment();
        // Values are kept in the arguments Bundle so they come back when the framework re-creates
        // the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(KEY_TOKEN, token);
        args.putStringArray("QUESTION", mQuestion);
        args.putStringArray("OPTION", mOption);
        args.putStringArray("DERIVATIVECODE", mDerivativeCode);
        args.putStringArray("BUSSINESSTYPE", mBusinessType);
        args.putStringArray("QUESTIONNO", mQuestionno);
        args.putStringArray("KBANUM", mKbanum);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this constructor, so all input has to travel in
     * the arguments and not in constructor parameters.
     */
    public FindPasswordThirdFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The requester is a shared singleton; the same instance sends the calls here and cancels
        // them in onDestroy.
        instance = PersonalCreditReportRequester.getInstance();
        // A fragment built without newInstance has null arrays, and printQuestions then fails on
        // question.length, so this screen must be created through the factory.
        if (getArguments() != null) {
            mToken = getArguments().getString(KEY_TOKEN);
            mQuestion = getArguments().getStringArray("QUESTION");
            mOption = getArguments().getStringArray("OPTION");
            mDerivativeCode = getArguments().getStringArray("DERIVATIVECODE");
            mBusinessType = getArguments().getStringArray("BUSSINESSTYPE");
            mQuestionno = getArguments().getStringArray("QUESTIONNO");
            mKbanum = getArguments().getStringArray("KBANUM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout
        View view = inflater.inflate(R.layout.kc_pcr_fragment_find_password_third, container, false);
        // init
        mHeader = (Header) view.findViewById(R.id.kc_pcr_header);
        // Views are stored by position: index i of mQuestionView and mRadioGroup is question i,
        // and buttons 5*i to 5*i+4 belong to group i. printQuestions and the option list rely on
        // this order.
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
        mSubmit = (Button) view.findViewById(R.id.kc_pcr_submit);
        // The custom color is applied only when the engine supplies one; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (!TextUtils.isEmpty(color_2))
            mSubmit.setBackgroundColor(Color.parseColor(color_2));
        // One dialog instance is made per view and reused for the request shown on it.
        mProgressDialog = new DialogProgressFragment();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // header listener
        mHeader.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentsManager.popFragment(getActivity());
            }
        });

        // radio group listener
        setRadioGroupListener();
        // print questions
        isRun = true;
        // Listeners are attached before the texts are filled. isRun is set back to true just
        // before so that the thread started inside printQuestions runs again after an earlier
        // onDestroyView. mMinutes and mSeconds are not reset here, so a rebuilt view continues the
        // countdown from where it stopped.
        printQuestions(mQuestion, mOption);
        // caution
        caution();

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * alert
     */
    private void caution() {
        // The caution dialog appears every time the view is created, including a return from the
        // back stack.
        DialogHintFragment.newInstance(getString(R.string.kc_pcr_question_verify), getString(R.string.kc_pcr_modify_password_caution)).show(getFragmentManager(), null);
    }

    /**
     * step fifth
     */
    private void submit() {

        // validate
        if (mRadioGroup[0].getCheckedRadioButtonId() == -1 || mRadioGroup[1].getCheckedRadioButtonId() == -1 || mRadioGroup[2].getCheckedRadioButtonId() == -1 ||
                mRadioGroup[3].getCheckedRadioButtonId() == -1 || mRadioGroup[4].getCheckedRadioButtonId() == -1) {
            // A group with nothing checked reports -1. Any single such group blocks the request,
            // and only this hint is shown.
            DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_has_no_checked)).show(getFragmentManager(), null);
        } else {

        // progress dialog
        mProgressDialog.show(getFragmentManager(), null);

        // request
        instance.findPasswordFifth(new FindPasswordFifthListener() {

            // The returned token is not read here; success just closes the dialog and moves on to
            // the next screen.
            @Override
            public void onRequestingSucceed(String token) {
                mProgressDialog.dismiss();

                FragmentsManager.replaceFragment(getActivity(), new FindPasswordFourthFragment(), true);
            }

            @Override
            public void onRequestingFail(int errorCode) {
                mProgressDialog.dismiss();
                // Only -1 and 105 produce a hint; any other error code just closes the progress
                // dialog with no message.
                if (errorCode == -1)
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                else if (errorCode == 105)
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_find_password_error)).show(getFragmentManager(), null);
            }
        }, mToken, mQuestion, mOption, mDerivativeCode, mBusinessType, mQuestionno, mKbanum, mAnswerStr, ARG_KEY_FIND_PASSWORD_FIFTH);
        }
    }

    /**
     * reload questions
     */
    private void loadQuestions() {
        // progress dialog
        mProgressDialog.show(getFragmentManager(), null);
        // request
        instance.findPasswordFourth(new FindPasswordFourthListener() {
            @Override
            public void onRequestingSucceed(String token, String[] question, String[] option, String[] DerivativeCode, String[] BusinessCode, String[] QuestionNo, String[] kbaNum) {
                mProgressDialog.dismiss();
                mQuestion = question;
                mOption = option;
                mDerivativeCode = DerivativeCode;
                mBusinessType = BusinessCode;
                mQuestionno = QuestionNo;
                mKbanum = kbaNum;
                printQuestions(mQuestion, mOption);
            }

            @Override
            public void onRequestingFail(int errorCode) {
                mProgressDialog.dismiss();
                if (errorCode == -1)
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_request_error)).show(getFragmentManager(), null);
                else if (errorCode == 105)
                    DialogHintFragment.newInstance(getString(R.string.kc_pcr_title), getString(R.string.kc_pcr_find_password_error)).show(getFragmentManager(), null);
            }
        }, mToken, ARG_KEY_FIND_PASSWORD_FOURTH);
    }

    /**
     * print
     */
    private void printQuestions(String[] question, String[] option) {
        // run thread
        new Thread(new MyThread()).start();
        // question number
        for (int i = 0; i < question.length; i++) {
            // Each question goes to the label with the same index. The label array holds five
            // entries, so a longer question array throws ArrayIndexOutOfBoundsException, and a
            // shorter one leaves the remaining labels with their layout text.
            mQuestionView[i].setText(question[i]);
        }
        // options
        for (int i = 0; i < option.length; i++) {
            // Options fill the buttons by flat index; the array of twenty-five buttons bounds how
            // many options can be shown.
            mRadioButton[i].setText(option[i]);
        }
    }

    /**
     * thread
     */
    private class MyThread implements Runnable {
        @Override
        public void run() {

            // isRun is checked only between ticks, so after it is cleared the thread may still
            // send one more message before it ends.
            while (isRun) {
                try {

                    // the question will be out of time when it not validate
                    Thread.sleep(1000);
                    // A code of 1 is the only one the handler acts on.
                    Message message = new Message();
                    message.what = 1;
                    // Once the fragment is detached, the thread ends at once instead of posting
                    // ticks for a screen that is gone.
                    if (!isDetached() && mHandler != null)
                        mHandler.sendMessage(message);
                    else
                        return;
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps running while isRun holds.
                    e.printStackTrace();
                }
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

    // cancel request
    @Override
    public void onDestroy() {
        // Requests are cancelled by the same tags they were sent with.
        instance.cancel(ARG_KEY_FIND_PASSWORD_FOURTH);
        instance.cancel(ARG_KEY_FIND_PASSWORD_FIFTH);
        isRun = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The view is also destroyed when the fragment goes onto the back stack; clearing isRun
        // here ends the timer thread so it stops driving labels of a view that no longer exists.
        isRun = false;
        super.onDestroyView();
    }

    // handler
    private Handler mHandler = new Handler() {

        // The handler is bound to the looper of the thread that builds the fragment. That is where
        // this method runs and updates the timer labels.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The checks are not exclusive, so one tick can both roll a minute and count a
                    // second. From 9:60 the display goes 9:59 … 9:0, then 8:59 in a single tick.
                    // At 1:0 it shows 0:60 because the last check needs minutes > 0. After that it
                    // counts 0:59 … 0:0, and the next tick closes the screen. That is about 602
                    // ticks, roughly ten minutes.
                    if (mMinutes == 0 && mSeconds == 0) {
                        // isRun is cleared before popping so the thread stops. At 0:0 none of the
                        // later checks match, so nothing else changes on this tick.
                        isRun = false;
                        FragmentsManager.popFragment(getActivity());
                    }
                    if (mMinutes == 0 && mSeconds > 0) {
                        mSeconds--;
                        mMinutesView.setText("" + mMinutes);
                        mSecondsView.setText("" + mSeconds);
                    }
                    if (mMinutes > 0 && mSeconds == 0) {
                        mMinutes--;
                        mSeconds = 60;
                        mMinutesView.setText("" + mMinutes);
                        mSecondsView.setText("" + mSeconds);
                    }
                    if (mMinutes > 0 && mSeconds > 0) {
                        mSeconds--;
                        mMinutesView.setText("" + mMinutes);
                        mSecondsView.setText("" + mSeconds);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // radio monitor
    private void setRadioGroupListener() {
        // add listener
        mRadioGroup[0].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { // 单选按钮的监听器RadioGroup

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) { // 单选按钮选中项发送变化时被触发
                // The checked button's tag must hold a whole number as text. Integer.parseInt
                // throws NumberFormatException otherwise, so every option button in the layout
                // needs a numeric tag.
                int id = Integer.parseInt(mRadioGroup[0].findViewById(checkedId).getTag().toString());
                mAnswer[0] = id;
                mAnswerStr[0] = String.valueOf(mAnswer[0]);
                // Highlighting is done only when a custom color exists; otherwise the buttons keep
                // their layout look.
                if (!TextUtils.isEmpty(color_2)) setRadioButtonSelectedColor(mRadioGroup[0], checkedId);
            }
        });
        // Groups two to five repeat the first listener and write to their own index of mAnswer and
        // mAnswerStr.
        mRadioGroup[1].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { // 单选按钮的监听器RadioGroup

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) { // 单选按钮选中项发送变化时被触发
                int id = Integer.parseInt(mRadioGroup[1].findViewById(checkedId).getTag().toString());
                mAnswer[1] = id;
                mAnswerStr[1] = String.valueOf(mAnswer[1]);
                if (!TextUtils.isEmpty(color_2)) setRadioButtonSelectedColor(mRadioGroup[1], checkedId);
            }
        });
        mRadioGroup[2].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { // 单选按钮的监听器RadioGroup

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) { // 单选按钮选中项发送变化时被触发
                int id = Integer.parseInt(mRadioGroup[2].findViewById(checkedId).getTag().toString());
                mAnswer[2] = id;
                mAnswerStr[2] = String.valueOf(mAnswer[2]);
                if (!TextUtils.isEmpty(color_2)) setRadioButtonSelectedColor(mRadioGroup[2], checkedId);
            }
        });
        mRadioGroup[3].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { // 单选按钮的监听器RadioGroup

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) { // 单选按钮选中项发送变化时被触发
                int id = Integer.parseInt(mRadioGroup[3].findViewById(checkedId).getTag().toString());
                mAnswer[3] = id;
                mAnswerStr[3] = String.valueOf(mAnswer[3]);
                if (!TextUtils.isEmpty(color_2)) setRadioButtonSelectedColor(mRadioGroup[3], checkedId);
            }
        });
        mRadioGroup[4].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { // 单选按钮的监听器RadioGroup

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) { // 单选按钮选中项发送变化时被触发
                int id = Integer.parseInt(mRadioGroup[4].findViewById(checkedId).getTag().toString());
                mAnswer[4] = id;
                mAnswerStr[4] = String.valueOf(mAnswer[4]);
                if (!TextUtils.isEmpty(color_2)) setRadioButtonSelectedColor(mRadioGroup[4], checkedId);
            }
        });
    }

    /**
     * set color
     *
     * @param mRadioGroup
     * @param checkedId
     */
    private void setRadioButtonSelectedColor(RadioGroup mRadioGroup, int checkedId) {
        // Every child is cast to RadioButton, so each group may contain only radio buttons.
        for (int i = 0; i < mRadioGroup.getChildCount(); ++i) {
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(i);
            // The checked button gets the custom color and every other button in the group goes
            // back to gray, so only the current choice stands out.
            if (checkedId == radioButton.getId()) {
                if (!TextUtils.isEmpty(color_2)) radioButton.setBackgroundColor(Color.parseColor(color_2));
            } else {
                radioButton.setBackgroundColor(getResources().getColor(R.color.kc_pcr_c_gray_3));
            }
        }
    }
}
