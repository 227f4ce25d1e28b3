/*
 * Shows a full-screen modal alert in one of several forms (plain, error, success, warning, custom
 * image, progress bar, loading spinner, text input, check-box list, picker wheel or radio list)
 * and hands the user's choice back through listeners. Callers set it up with chained setters
 * before show(). onCreate builds the views from those stored values, adds the check-box and radio
 * rows, re-applies the texts, and then lets changeAlertType pick which sections are visible.
 * onStart plays the entry animation each time the dialog is shown. Closing goes through
 * dismissWithAnimation, and the end of the out-animation performs the real cancel or dismiss, as
 * recorded in mCloseFromCancel.
 */
package com.evsavex.gcbasedialog.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.content.res.AppCompatResources;

import app.text.TextBuilder;

import com.evsavex.gcprinterassister.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Acts as its own click listener for the confirm button, the cancel button and the input field,
 * and onClick tells them apart by view id.
 */
public class SuperAlertDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "SweetAlertDialog";
    /**
     * These values are stored in mAlertType; changeAlertType switches on them to decide which
     * section to show and playAnimation to decide which animation to run.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;
    public static final int INPUT_TYPE = 6;
    public static final int CHECK_BOX_TYPE = 7;
    public static final int WHEEL_VIEW = 8;
    public static final int RADIO_GROUP = 9;
    public static final int LOADING_TYPE = 10;

    /**
     * This is the window's content view and stays null until onCreate runs; changeAlertType and
     * dismissWithAnimation test that null to know whether the views have been built yet.
     */
    private View mDialogView;

    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    /**
     * Animates nothing on a view; its transformation writes the window's alpha, so it fades the
     * whole dialog window.
     */
    private Animation mOverlayOutAnim;
    private Animation mErrorInAnim;
    private AnimationSet mErrorXInAnim;
    private AnimationSet mSuccessLayoutAnimSet;
    private Animation mSuccessBowAnim;

    private TextView mTitleTextView;
    private TextView mContentTextView;
    private String mTitleText;
    private String mContentText;
    private String mConfirmText;
    private String mCancelText;
    private int mAlertType;
    private int mTextColor = Color.BLACK;
    /**
     * A value of 0 keeps the wheel's own text size; only a positive size is passed on in onCreate.
     */
    private int textSize = 0;
    /**
     * mCurrentIndex is only the starting position handed to the wheel. curWheelIndex follows the
     * last finished scroll and is what gets reported back.
     */
    private int mCurrentIndex = 0;
    private int curWheelIndex;
    /**
     * Holds the chosen radio index. Each radio button's view id is its array index, so the checked
     * id written by the group listener is the index itself.
     */
    private int mSelectOptions;
    private FrameLayout mErrorFrame;
    private FrameLayout mSuccessFrame;
    private FrameLayout mProgressFrame;
    private View mSuccessLeftMask;
    private View mSuccessRightMask;
    private SuccessTickView mSuccessTick;
    private ImageView mErrorX;
    private ImageView mCustomImage;
    private FrameLayout mWarningFrame;
    private OnSweetClickListener mCancelClickListener;
    private OnSweetClickListener mConfirmClickListener;
    private OnSweetResultListener onSweetResultListener;
    private OnKeyClickListener keyClickListener;
    private AppCompatButton mConfirmButton;
    private Drawable mConfirmBtnBackground;
    private AppCompatButton mCancelButton;
    private Drawable mCancelBtnBackground;
    private boolean mShowCancel;
    private boolean mShowContent;
    /**
     * Set by dismissWithAnimation and read when the out-animation ends, to choose between the
     * framework's cancel and dismiss.
     */
    private boolean mCloseFromCancel;
    private Drawable mCustomImgDrawable;
    private boolean isUseNormalKeyboard = false;
    private EditText mInputEditText;
    /**
     * Starts as an empty string, so onCreate can take its length for the cursor position even when
     * no content was set.
     */
    private String inputContent = "";
    public int mInputType = InputType.TYPE_CLASS_TEXT;
    private LinearLayout mCheckBoxLayout;
    private EasyPickerView mWheelView;
    private String[] mCheckBoxContents;
    /**
     * Holds the caller's own array. The check-box listeners toggle it in place, and onClick reads
     * it and passes it to the confirm listener.
     */
    private boolean[] mCheckBoxSelections;
    private String[] mWheelContents;
    private RadioGroup mRadioGroup;
    private String progressTitle;
    private LinearLayout llProgressLayout;
    private ProgressBar pbProgress;
    private TextView tvProgress;
    private TextView tvProgressTitle;
    private int progress;
    private String[] mOptions;
    private boolean isRecylceMode = true;
    /**
     * Stays null until the wheel finishes a scroll; onClick then falls back to the entry at
     * curWheelIndex.
     */
    private String mCurrentContent;
    private LinearLayout llFrameLayout;
    private ScrollView svCheckBoxList;
    private ScrollView svRadioList;
    /**
     * The context is held weakly. Its get() supplies drawables and the context for the rows that
     * are built in code.
     */
    private WeakReference<Context> mContext;

    public SuperAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    /**
     * Loads every animation once, here, so later shows reuse them. The back key may cancel the
     * dialog, but a touch outside it does not.
     */
    public SuperAlertDialog(Context context, int alertType) {
        super(context, R.style.alert_dialog);
        mContext = new WeakReference<>(context);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mAlertType = alertType;
        mErrorInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.error_frame_in);
        mErrorXInAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.error_x_in);
        mSuccessBowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.success_bow_roate);
        mSuccessLayoutAnimSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.success_mask_layout);
        mModalInAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);
        // The modal-out animation ends every animated close, so the real close is done in its end
        // callback.
        mModalOutAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the content first so nothing flashes after the animation. Posting the
                // close lets it run after this animation callback has returned.
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            // Calls Dialog's own cancel directly, because this class's cancel
                            // override would only start the out-animation again.
                            SuperAlertDialog.super.cancel();
                        } else {
                            SuperAlertDialog.super.dismiss();
                        }
                    }
                });
            }
        });

        // Fades the window by interpolated time: at time 0.5 the alpha is 1 - 0.5 = 0.5, and at
        // the end of the 120 ms it is 0.
        mOverlayOutAnim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                wlp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(wlp);
            }
        };
        mOverlayOutAnim.setDuration(120);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        // Sets the window to the display's full width and height, so the dialog's overlay covers
        // the whole screen.
        WindowManager.LayoutParams mWLayoutParams = getWindow().getAttributes();
        mWLayoutParams.width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        mWLayoutParams.height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        getWindow().setAttributes(mWLayoutParams);
        llProgressLayout = (LinearLayout) findViewById(R.id.ll_progress_layout);
        tvProgressTitle = (TextView) findViewById(R.id.tv_progress_title);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress_size);
        llFrameLayout = (LinearLayout) findViewById(R.id.ll_frame);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mContentTextView = (TextView) findViewById(R.id.content_text);
        mErrorFrame = (FrameLayout) findViewById(R.id.error_frame);
        mErrorX = (ImageView) mErrorFrame.findViewById(R.id.error_x);
        mSuccessFrame = (FrameLayout) findViewById(R.id.success_frame);
        mProgressFrame = (FrameLayout) findViewById(R.id.progress_dialog);
        mSuccessTick = (SuccessTickView) mSuccessFrame.findViewById(R.id.success_tick);
        mSuccessLeftMask = mSuccessFrame.findViewById(R.id.mask_left);
        mSuccessRightMask = mSuccessFrame.findViewById(R.id.mask_right);
        mCustomImage = (ImageView) findViewById(R.id.custom_image);
        mWarningFrame = (FrameLayout) findViewById(R.id.warning_frame);
        svCheckBoxList = (ScrollView) findViewById(R.id.sv_check_box);
        // Passes only the release of the back key to keyClickListener. Returning false still lets
        // the dialog handle the key itself, so back still reaches cancel() because the dialog is
        // cancelable.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyClickListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyClickListener != null) {
                            keyClickListener.onKeyClick(keyCode, event);
                        }
                    }
                }
                return false;
            }
        });
        mConfirmButton = (AppCompatButton) findViewById(R.id.confirm_button);
        // A background supplied through a setter before show() is kept. The default orange is used
        // only when none was supplied.
        // The default is not stored, so WARNING_TYPE can still give its red one.
        mConfirmButton.setBackground(mConfirmBtnBackground != null ? mConfirmBtnBackground
                : AppCompatResources.getDrawable(mContext.get(), R.drawable.orange_button_background));

        // Unlike the confirm background, the default gray is stored here, so the field holds
        // whatever background was applied.
        mCancelButton = (AppCompatButton) findViewById(R.id.cancel_button);
        if (mCancelBtnBackground == null) {
            mCancelBtnBackground = AppCompatResources.getDrawable(mContext.get(), R.drawable.gray_button_background);
        }
        mCancelButton.setBackground(mCancelBtnBackground);
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mInputEditText = (EditText) findViewById(R.id.edit_text);
        // Applies the input settings stored by setInputType and setInputContent and puts the
        // cursor at the end; for "abc" the selection is 3.
        mInputEditText.setInputType(mInputType);
        mInputEditText.setText(inputContent);
        mInputEditText.setSelection(inputContent.length() > 0 ? inputContent.length() : 0);
        mInputEditText.setOnClickListener(this);
        mCheckBoxLayout = (LinearLayout) findViewById(R.id.check_box_layout);

        // The wheel is set up only from values stored before creation, and it gets its list only
        // when setWheelViewList supplied one.
        mWheelView = (EasyPickerView) findViewById(R.id.wheel_view);
        if (textSize > 0) {
            mWheelView.setTextSize(textSize);
        }
        mWheelView.setRecycleMode(isRecylceMode);
        mWheelView.setTextColor(mTextColor);
        if (mWheelContents != null) {
            mWheelView.setDataList(Arrays.asList(mWheelContents));
            mWheelView.setCurrentIndex(mCurrentIndex);
            // Only onScrollFinished records anything, so the result follows the position where the
            // wheel settles rather than each step of the scroll.
            mWheelView.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int curIndex) {

                }

                @Override
                public void onScrollFinished(int curIndex) {
                    curWheelIndex = curIndex;
                    SuperAlertDialog.this.mCurrentContent = mWheelContents[curIndex];
                    // A null entry, or the literal text "null", is replaced by the 1-based
                    // position: index 2 gives "3". The || stops before equals() when the entry is
                    // null.
                    if (mWheelContents[curIndex] == null || mCurrentContent.equals("null")) {
                        mCurrentContent = TextBuilder.start("").append(curIndex + 1).toString();
                    }
                }
            });
        }

        svRadioList = (ScrollView) findViewById(R.id.sv_radio_list);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        // radio group options
        if (mOptions != null) {
            // After the buttons are added, the frame is centered and the list's height is capped.
            // Each row is 100 px, so more than 8 options get an 800 px viewport; for example, 12
            // options make 1200 px of rows that scroll inside 800 px.
            addView(mContext.get(), mRadioGroup, mOptions, mSelectOptions);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llFrameLayout.getLayoutParams();
            params.topMargin = 0;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            llFrameLayout.setLayoutParams(params);
            LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) svRadioList.getLayoutParams();
            if (mOptions.length > 8) {
                vlp.height = 100 * 8;
            }
            svRadioList.setLayoutParams(vlp);
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The checked id is the option index, because setRaidBtnAttribute used the
                    // index as the button's id.
                    mSelectOptions = checkedId;
                }
            });
        }
        // The loop indexes mCheckBoxSelections with positions taken from mCheckBoxContents, so the
        // selections array must be at least as long as the contents.
        if (mCheckBoxLayout != null && mCheckBoxContents != null && mCheckBoxSelections != null) {
            for (int i = 0; i < mCheckBoxContents.length; i++) {
                CheckBox checkBox = newCheckBox(mContext.get(), mCheckBoxContents[i], mCheckBoxSelections[i], i);
                final int boxIndex = i;
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes into the shared array, so onClick and the caller both see the
                        // live check state without reading the views.
                        boolean[] selections = mCheckBoxSelections;
                        if (isChecked) {
                            selections[boxIndex] = true;
                        } else {
                            selections[boxIndex] = false;
                        }
                    }
                });
                mCheckBoxLayout.addView(checkBox);
                // Dividers go only between rows, so 3 boxes get 2 lines.
                if (i < mCheckBoxContents.length - 1) {
                    mCheckBoxLayout.addView(getLine(mContext.get()));
                }
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llFrameLayout.getLayoutParams();
            params.topMargin = 0;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            llFrameLayout.setLayoutParams(params);
            LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) svCheckBoxList.getLayoutParams();
            if (mCheckBoxContents.length > 8) {
                vlp.height = 100 * 8;
            }
            svCheckBoxList.setLayoutParams(vlp);
        }
        // The setters only stored these values if they were called before the views existed;
        // calling them again now pushes them into the views.
        setTitleText(mTitleText);
        setContentText(mContentText);
        setCancelText(mCancelText);
        setConfirmText(mConfirmText);
        // fromCreate skips restore() and the type animation here, because onStart plays the
        // animations once the dialog is shown.
        changeAlertType(mAlertType, true);
    }

    /**
     * Builds one radio button per option. Only the button whose index equals the given selection
     * is checked, so a selection outside the array leaves none checked.
     */
    private void addView(Context context, RadioGroup radioGroup, String[] mOptions, int mSelectOptions) {
        for (int i = 0; i < mOptions.length; i++) {
            RadioButton radioButton = new RadioButton(context);
            SuperAlertDialog.setRaidBtnAttribute(context, radioButton, mOptions[i], i);
            if (i == mSelectOptions) {
                radioButton.setChecked(true);
            }
            radioGroup.addView(radioButton);
        }
    }

    /**
     * Uses the option index as the view id, so the group's checked id maps straight back to
     * mOptions. Button drawable 0 removes the radio circle, and each row is fixed at 100 px.
     */
    private static void setRaidBtnAttribute(Context context, RadioButton radioButton, String btnText, int id) {
        if (radioButton == null) {
            return;
        }
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        radioButton.setId(id);
        radioButton.setText(btnText);
        radioButton.setBackgroundResource(R.drawable.bg_gray_check_selector);
        int padding5 = context.getResources().getDimensionPixelOffset(R.dimen.margin_5dp);
        int padding10 = context.getResources().getDimensionPixelOffset(R.dimen.margin_10dp);
        radioButton.setPadding(padding5, padding10, padding5, padding10);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setButtonDrawable(0);
        LinearLayout.LayoutParams lm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lm.height = 100;
        radioButton.setLayoutParams(lm);
    }

    /**
     * Returns a 1 px full-width divider for use between check-box rows.
     */
    private View getLine(Context context) {
        View v = new View(context);
        v.setBackgroundColor(context.getResources().getColor(R.color.gray_btn_bg_color));
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return v;
    }

    /**
     * Each box gets its row index as its view id and a fixed height of 100 px, which matches the
     * 8-row cap used in onCreate.
     */
    private CheckBox newCheckBox(Context context, String text, boolean checked, int index) {
        CheckBox checkBox = new CheckBox(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = 100;
        checkBox.setLayoutParams(lp);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        checkBox.setTextColor(Color.BLACK);
        checkBox.setBackgroundResource(R.drawable.bg_white_ripple);
        checkBox.setText(text);
        checkBox.setChecked(checked);
        checkBox.setId(index);
        checkBox.setButtonDrawable(R.drawable.ic_check_selector);
        checkBox.setPadding(10, 0, 10, 0);
        checkBox.setGravity(Gravity.CENTER);
        return checkBox;
    }

    @Override
    public void onStart() {
        // Runs each time the dialog starts, playing the entry animation and then the type-specific
        // one.
        // Closing left the content gone; a dialog shown again must be seen.
        mDialogView.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.alpha = 1;
        getWindow().setAttributes(wlp);
        mDialogView.startAnimation(mModalInAnim);
        playAnimation();
    }

    /**
     * Only the error and success types have an animation of their own; every other type shows its
     * section without one.
     */
    private void playAnimation() {
        if (mAlertType == ERROR_TYPE) {
            mErrorFrame.startAnimation(mErrorInAnim);
            mErrorX.startAnimation(mErrorXInAnim);
        } else if (mAlertType == SUCCESS_TYPE) {
            mSuccessTick.startTickAnim();
            mSuccessRightMask.startAnimation(mSuccessBowAnim);
        }
    }

    /**
     * The real dismiss logic stay in (/@link #onAnimationEnd())
     */
    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    /**
     * The real dismiss logic stay in (/@link #onAnimationEnd())
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * Before onCreate both views are null, so the call starts no animation and the end listener
     * never closes the dialog.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        if (mConfirmButton != null) {
            mConfirmButton.startAnimation(mOverlayOutAnim);
        }
        if (mDialogView != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
    }

    /**
     * Hides every section that is specific to one type and clears running animations, so switching
     * types does not leave the previous type's views on screen.
     */
    private void restore() {
        mCustomImage.setVisibility(View.GONE);
        mErrorFrame.setVisibility(View.GONE);
        mSuccessFrame.setVisibility(View.GONE);
        mWarningFrame.setVisibility(View.GONE);
        mProgressFrame.setVisibility(View.GONE);
        mInputEditText.setVisibility(View.GONE);
        svCheckBoxList.setVisibility(View.GONE);
        mWheelView.setVisibility(View.GONE);
        svRadioList.setVisibility(View.GONE);
        mConfirmButton.setVisibility(View.VISIBLE);
        llProgressLayout.setVisibility(View.GONE);
        mErrorFrame.clearAnimation();
        mErrorX.clearAnimation();
        mSuccessTick.clearAnimation();
        mSuccessLeftMask.clearAnimation();
        mSuccessRightMask.clearAnimation();
    }

    /**
     * Lets a caller switch the type of a dialog that is already showing, for example from
     * LOADING_TYPE to SUCCESS_TYPE; the switch resets the views and replays the new type's
     * animation.
     */
    public void changeAlertType(int alertType) {
        changeAlertType(alertType, false);
    }

    /**
     * Before the views exist this only records the type, and onCreate applies it later.
     */
    private void changeAlertType(int alertType, boolean fromCreate) {
        mAlertType = alertType;
        // call after created views
        if (mDialogView != null) {
            if (!fromCreate) {
                // restore all of views state before switching alert type
                restore();
            }
            switch (mAlertType) {
                case ERROR_TYPE:
                    mErrorFrame.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS_TYPE:
                    mSuccessFrame.setVisibility(View.VISIBLE);
                    // initial rotate layout of success mask
                    mSuccessLeftMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
                    mSuccessRightMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(1));
                    break;
                case WARNING_TYPE:
                    //要更改按钮的背景颜色，所需要的Drawable资源
                    if (mConfirmBtnBackground == null) {
                        mConfirmBtnBackground = AppCompatResources.getDrawable(mContext.get(), R.drawable.red_button_background);
                    }
                    mConfirmButton.setBackground(mConfirmBtnBackground);
                    mWarningFrame.setVisibility(View.VISIBLE);
                    break;
                case CUSTOM_IMAGE_TYPE:
                    setCustomImage(mCustomImgDrawable);
                    break;
                case PROGRESS_TYPE:
                    llProgressLayout.setVisibility(View.VISIBLE);
                    mConfirmButton.setVisibility(View.GONE);
                    mTitleTextView.setVisibility(View.GONE);
                    // Clears the top margin and centers the frame vertically, as the radio and
                    // check-box layouts also do.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llFrameLayout.getLayoutParams();
                    params.topMargin = 0;
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    llFrameLayout.setLayoutParams(params);
                    pbProgress.setProgress(progress);
                    // Shows the stored progress, so a value set before the switch appears at once;
                    // 40 shows as "40%".
                    tvProgress.setText(progress + "%");
                    // With no progress title stored, the title line is hidden; setProgressTitle
                    // shows it again.
                    if (progressTitle != null) {
                        tvProgressTitle.setText(progressTitle);
                    } else {
                        tvProgressTitle.setVisibility(View.GONE);
                    }
                    break;
                case LOADING_TYPE:
                    mProgressFrame.setVisibility(View.VISIBLE);
                    mConfirmButton.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llFrameLayout.getLayoutParams();
                    lp.topMargin = 0;
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // The loading frame shrinks to fit the spinner instead of keeping its laid-out
                    // width.
                    lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    llFrameLayout.setLayoutParams(lp);
                    break;
                case INPUT_TYPE:
                    mInputEditText.setVisibility(View.VISIBLE);
                    // Posting the request puts the keyboard call after the field has been made
                    // visible in this pass, so it can take focus.
                    mInputEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            showSoftInput(mInputEditText);
                        }
                    });
                    break;
                case CHECK_BOX_TYPE:
                    svCheckBoxList.setVisibility(View.VISIBLE);
                    mConfirmButton.setVisibility(View.VISIBLE);
                    // The list types show the cancel button only when a cancel text has been set.
                    if (mCancelButton != null && mCancelText != null) {
                        showCancelButton(true);
                    }
                    break;
                case WHEEL_VIEW:
                    mWheelView.setVisibility(View.VISIBLE);
                    break;
                case RADIO_GROUP:
                    svRadioList.setVisibility(View.VISIBLE);
                    mConfirmButton.setVisibility(View.VISIBLE);
                    if (mCancelButton != null && mCancelText != null) showCancelButton(true);
                    break;
            }
            if (!fromCreate) {
                playAnimation();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (mAlertType == INPUT_TYPE) {
                // Closes the keyboard before the dialog animates away, so it does not stay on
                // screen.
                hideSoftInput(mInputEditText);
            }
            if (mCancelClickListener != null) {
                // The cancel listener gets null for both the result text and the selections.
                mCancelClickListener.onClick(SuperAlertDialog.this, null, null);
            }
            dismissWithAnimation();
        } else if (v.getId() == R.id.confirm_button) {
            if (mConfirmClickListener != null) {
                // Builds the result text according to mAlertType; the confirm listener takes
                // priority over the result listener.
                StringBuilder strBuilder = new StringBuilder();
                if (mAlertType == CHECK_BOX_TYPE) {
                    // Joins the checked labels with a trailing separator: contents {"A","B","C"}
                    // with selections {true,false,true} give "A;C;".
                    for (int i = 0; i < mCheckBoxSelections.length; i++) {
                        if (mCheckBoxSelections[i]) {
                            strBuilder.append(mCheckBoxContents[i]).append(";");
                        }
                    }
                } else if (mAlertType == INPUT_TYPE) {
                    String tmp = mInputEditText.getText().toString();
                    // An empty field yields "", so the listener gets an empty string rather than
                    // null.
                    if (!TextUtils.isEmpty(tmp)) strBuilder.append(tmp);
                    else strBuilder.append("");
                    hideSoftInput(mInputEditText);
                } else if (mAlertType == WHEEL_VIEW) {
                    if (mCurrentContent == null) {
                        // When no scroll has finished, the entry at curWheelIndex is used, which
                        // is the index from setWheelViewCurrentIndex or 0.
                        mCurrentContent = mWheelContents[curWheelIndex];
                    }
                    strBuilder.append(mCurrentContent);
                } else if (mAlertType == RADIO_GROUP) {
                    // mSelectOptions starts at the value from setRadioGroupSelection(), or 0 if
                    // none was given. One outside mOptions, with nothing chosen, gives "".
                    if (mSelectOptions >= 0 && mSelectOptions < mOptions.length) {
                        strBuilder.append(mOptions[mSelectOptions]);
                    }
                } else {
                    // Every other type reports the literal text "null".
                    strBuilder.append("null");
                }
                // mCheckBoxSelections is passed for every type, and it is null unless check boxes
                // were set up.
                mConfirmClickListener.onClick(SuperAlertDialog.this, strBuilder.toString(), mCheckBoxSelections);
            } else if (onSweetResultListener != null) {
                // only the wheel view reports a result; other types keep the dialog open
                if (mAlertType != WHEEL_VIEW) {
                    return;
                }
                // Reports the wheel text together with its index.
                onSweetResultListener.onSweetResult(SuperAlertDialog.this, mCurrentContent, curWheelIndex);
            }
            // Runs after the listener call, so the listener sees the dialog before it starts
            // closing.
            dismissWithAnimation();
        } else if (v.getId() == R.id.edit_text) {
            // Tapping the field asks for the keyboard again, for example after it was hidden.
            showSoftInput(mInputEditText);
        }
    }

    public int getInputType() {
        return mInputType;
    }

    public int getWheelSelectedIndex() {
        return curWheelIndex;
    }

    /**
     * Updated live by the radio group's listener, so it reflects the current check before confirm.
     */
    public int getRadioGroupSelectedIndex() {
        return mSelectOptions;

    }

    public int getAlertType() {
        return mAlertType;
    }

    public String getContentText() {
        return mContentText;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public String getConfirmText() {
        return mConfirmText;
    }

    public String getCancelText() {
        return mCancelText;
    }

    public boolean isShowCancelButton() {
        return mShowCancel;
    }

    public boolean isShowContentText() {
        return mShowContent;
    }

    /**
     * A null drawable is stored, but the image view is left unchanged. Before creation,
     * CUSTOM_IMAGE_TYPE applies the stored drawable in changeAlertType.
     */
    public SuperAlertDialog setCustomImage(Drawable mCustomImgDrawable) {
        this.mCustomImgDrawable = mCustomImgDrawable;
        if (mCustomImage != null && mCustomImgDrawable != null) {
            mCustomImage.setVisibility(View.VISIBLE);
            mCustomImage.setImageDrawable(mCustomImgDrawable);
        }
        return this;
    }

    public SuperAlertDialog setCustomImage(int resourceId) {
        return setCustomImage(getContext().getResources().getDrawable(resourceId));
    }

    /**
     * The radio buttons are built only in onCreate, so options given after the dialog has been
     * created add no buttons.
     */
    public SuperAlertDialog setRadioGroupOptions(String[] mOptions) {
        this.mOptions = mOptions;
        return this;
    }

    public SuperAlertDialog setRadioGroupSelection(int mSelectOptions) {
        this.mSelectOptions = mSelectOptions;
        return this;
    }

    /**
     * Both arrays are kept by reference and must match index by index; the selections array is
     * changed in place as boxes are toggled.
     */
    public SuperAlertDialog setCheckBoxSelectionsAndContents(boolean[] checkBoxSelections, String[] checkBoxContents) {
        this.mCheckBoxSelections = checkBoxSelections;
        this.mCheckBoxContents = checkBoxContents;
        return this;
    }

    public SuperAlertDialog setWheelViewList(String[] wheelViewList) {
        this.mWheelContents = wheelViewList;
        return this;
    }

    /**
     * Sets both the wheel's starting position and the reported index, so confirming without
     * scrolling returns this entry.
     */
    public SuperAlertDialog setWheelViewCurrentIndex(int index) {
        this.mCurrentIndex = index;
        this.curWheelIndex = index;
        return this;

    }

    public SuperAlertDialog setWheelViewRecycleMode(boolean recycleMode) {
        this.isRecylceMode = recycleMode;
        return this;
    }

    /**
     * Read only in onCreate, where it also fixes the cursor position.
     */
    public SuperAlertDialog setInputContent(String inputContent) {
        this.inputContent = inputContent;
        return this;
    }

    public SuperAlertDialog setWheelViewTextColor(int textColor) {
        this.mTextColor = textColor;
        return this;
    }

    public SuperAlertDialog setUseNormalKeyboard(boolean isUse) {
        this.isUseNormalKeyboard = isUse;
        return this;
    }

    public SuperAlertDialog setInputType(int inputType) {
        this.mInputType = inputType;
        return this;
    }

    public SuperAlertDialog setWheelViewTextSize(int size) {
        this.textSize = size;
        return this;
    }

    /**
     * Non-null text also makes the content view visible; null leaves the view as it is.
     */
    public SuperAlertDialog setContentText(String contentText) {
        mContentText = contentText;
        if (mContentTextView != null && mContentText != null) {
            showContentText(true);
            mContentTextView.setText(mContentText);
        }
        return this;
    }

    public SuperAlertDialog setTitleText(String titleText) {
        mTitleText = titleText;
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    /**
     * Setting a cancel text also reveals the cancel button once the views exist.
     */
    public SuperAlertDialog setCancelText(String cancelText) {
        mCancelText = cancelText;
        if (mCancelButton != null && mCancelText != null) {
            showCancelButton(true);
            mCancelButton.setText(mCancelText);
        }
        return this;
    }

    public SuperAlertDialog setConfirmText(String confirmText) {
        mConfirmText = confirmText;
        if (mConfirmButton != null && mConfirmText != null) {
            mConfirmButton.setText(mConfirmText);
        }
        return this;
    }

    public SuperAlertDialog setOnKeyClickListener(OnKeyClickListener keyClickListener) {
        this.keyClickListener = keyClickListener;
        return this;
    }

    public SuperAlertDialog setOnSweetResultListener(OnSweetResultListener onSweetResultListener) {
        this.onSweetResultListener = onSweetResultListener;
        return this;
    }

    public SuperAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        this.mCancelClickListener = listener;
        return this;
    }

    public SuperAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        this.mConfirmClickListener = listener;
        return this;
    }

    /**
     * The flag is kept even before creation, but the visibility is applied only when the button
     * exists.
     */
    public SuperAlertDialog showCancelButton(boolean isShow) {
        this.mShowCancel = isShow;
        if (mCancelButton != null) {
            mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
        }
        return this;
    }


    public SuperAlertDialog showContentText(boolean isShow) {
        this.mShowContent = isShow;
        if (mContentTextView != null) {
            mContentTextView.setVisibility(mShowContent ? View.VISIBLE : View.GONE);
        }
        return this;
    }


    /**
     * 设置Cancel按钮的背景Drawable对象
     */
    public SuperAlertDialog setCancelBtnBackground(Drawable mCancelBtnBackground) {
        // A null drawable is ignored. The stored background reaches the button only in onCreate.
        if (mCancelBtnBackground != null) {
            this.mCancelBtnBackground = mCancelBtnBackground;
        }
        return this;
    }


    /**
     * 设置Cancel按钮的背景Drawable对象
     *
     * @param resId drawable的id
     */
    public SuperAlertDialog setCancelBtnBackgroundId(int resId) {
        // Resource id 0 is ignored, as is a call made once the context can no longer be reached.
        if (resId != 0 && mContext != null && mContext.get() != null) {
            mCancelBtnBackground = AppCompatResources.getDrawable(mContext.get(), resId);
        }
        return this;
    }


    /**
     * 设置Confirm按钮的背景Drawable对象
     */
    public SuperAlertDialog setConfirmBtnBackground(Drawable mConfirmBtnBackground) {
        // A null drawable is ignored. The stored value is applied in onCreate, and again by
        // WARNING_TYPE in changeAlertType.
        if (mConfirmBtnBackground != null) {
            this.mConfirmBtnBackground = mConfirmBtnBackground;
        }
        return this;
    }


    /**
     * 设置Confirm按钮的背景Drawable对象
     *
     * @param resId drawable的id
     */
    public SuperAlertDialog setConfirmBtnBackgroundId(int resId) {
        if (resId != 0 && mContext != null && mContext.get() != null) {
            this.mConfirmBtnBackground = AppCompatResources.getDrawable(mContext.get(), resId);
        }
        return this;
    }

    /**
     * Uses the window token of the given view, so that view must be attached for the keyboard to
     * close.
     */
    private void hideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Makes the view focusable and focuses it before asking for the keyboard, since the input
     * method opens for a focused view.
     */
    private void showSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }

    @SuppressLint("SetTextI18n")
    public void setProgress(int progress) {
        this.progress = progress;
        if (pbProgress != null) {
            pbProgress.setProgress(progress);
        }
        if (tvProgress != null) {
            tvProgress.setText(progress + "%");
        }

    }

    /**
     * Also makes the title visible, undoing the hide applied when PROGRESS_TYPE was shown without
     * a title.
     */
    public void setProgressTitle(String progressTitle) {
        this.progressTitle = progressTitle;
        if (tvProgressTitle != null) {
            tvProgressTitle.setText(progressTitle);
            tvProgressTitle.setVisibility(View.VISIBLE);
        }
    }


    /**
     * selectInfo carries the text built in onClick for the current type, and selections carries
     * the check-box array or null. A cancel click passes null for both.
     */
    public interface OnSweetClickListener {
        void onClick(SuperAlertDialog sweetAlertDialog, String selectInfo, boolean[] selections);
    }

    /**
     * Used only when no confirm listener is set and the type is WHEEL_VIEW; it gets the wheel text
     * and its index.
     */
    public interface OnSweetResultListener {
        void onSweetResult(SuperAlertDialog sweetAlertDialog, String result, int position);
    }
}
