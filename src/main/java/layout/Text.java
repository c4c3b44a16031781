/*
 * Shows a loaded book one word at a time, splitting each word into a left part, a highlighted
 * center letter and a right part, and steps through it on a java.util.Timer at a delay taken from
 * the speed in TextSettings. onCreateView needs a BookInfo passed in earlier through setBookInfo;
 * it loads the text, draws the first word and wires the buttons and seek bar, and onResume then
 * reapplies text size, colors, night mode and margins. Playback state is the play flag plus the
 * current WordScheduler, which each start, stop, seek and speed change cancels and replaces. Timer
 * ticks post their work to the UI thread, and onPause, onDetach and onDestroy write the reading
 * position back into the BookInfo.
 */
package layout;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.misabex.speedreaderpro.R;
import com.misabex.speedreaderpro.library.settings.TextSettings;
import com.misabex.speedreaderpro.library.shaderPreferenceWorker.WritableCounter;
import com.misabex.speedreaderpro.library.staticClasses.DoubleVars;
import com.misabex.speedreaderpro.library.staticClasses.IntVars;
import com.misabex.speedreaderpro.library.textWorker.BookInfo;
import com.misabex.speedreaderpro.library.textWorker.Word;

import java.util.Timer;
import java.util.TimerTask;

import static com.misabex.speedreaderpro.library.textWorker.Text.GET_WORD_TYPE_NEXT;
import static com.misabex.speedreaderpro.library.textWorker.Text.GET_WORD_TYPE_NOW;
import static com.misabex.speedreaderpro.library.textWorker.Text.GET_WORD_TYPE_PREV;

/**
 * Fragment that reads one book; the hosting screen's menu drives it through the public *MenuClick
 * methods and the seek bar callbacks.
 */
public class Text extends Fragment {
    private BookInfo bookInfo;

    private TextView horizontal;
    private TextView horizontal2;
    private TextView vertical;

    private TextView speed;

    private TextView centerLetter;
    private TextView leftPart;
    private TextView rightPart;

    private LinearLayout linearWithText;
    private LinearLayout layoutWithVerticalLine;
    private RelativeLayout layoutWithWord;

    private Button speedMinus;
    private Button speedPlus;
    private ImageButton startStopImage;

    /**
     * Created once per view in onCreateView and cancelled in onDestroy; a cancelled Timer accepts
     * no new tasks.
     */
    private Timer timer;
    private boolean play = false;
    private com.misabex.speedreaderpro.library.textWorker.Text allText;
    /**
     * A TimerTask can be scheduled only once, so every restart cancels this one and builds a fresh
     * WordScheduler.
     */
    private WordScheduler timerTask;
    private TextView textProgress;
    /**
     * Milliseconds between words, worked out from words per minute.
     */
    private int currentDelay;
    private SeekBar seekBar;
    /**
     * True only between the start and end of a seek bar touch, so progress changes made by code do
     * not move the reading position.
     */
    boolean isSeekBarEnter;

    private View rootView;
    /**
     * Whether playback was running when a seek bar touch began, so endOfPause can resume it.
     */
    boolean isWasPlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text, container, false);
        TextSettings.refreshSettings();
        initializeComponents();
        // Stays null when no BookInfo was set or the text fails to load; a non-null allText
        // therefore also means bookInfo is non-null, which the else branch relies on for setTitle.
        allText = bookInfo == null ? null : com.misabex.speedreaderpro.library.textWorker.Text.newInstance(getContext(), bookInfo.getName());
        if (allText == null) {
            Toast.makeText(getContext(), R.string.file_load_error, Toast.LENGTH_SHORT).show();
        } else {
            initializeListeners();
            // The bar runs over valid word indices 0 to length - 1, so a 3500-word text gets a max
            // of 3499.
            seekBar.setMax(allText.getWords().length - 1);
            seekBar.setProgress(allText.getCurrentPosition());

            // Draws a starting word before playback begins; if none comes back, the word views
            // stay empty.
            Word nextWord = allText.getSpannable(GET_WORD_TYPE_NEXT);
            if (nextWord != null) {
                refreshWordText(nextWord);
                refreshCurrentPositionValue();
            }

            // For example 300 words per minute gives 60000 / 300 = 200 ms, and 400 gives 150 ms;
            // the int cast drops any fraction.
            currentDelay = (int) (1000 * 60.0 / TextSettings.getTextSpeed());
            timer = new Timer();
            // The task is only built here; it is not scheduled until playback starts.
            timerTask = new WordScheduler();
            getActivity().setTitle(bookInfo.getName());
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Toast.makeText(getContext(), "onDetach", Toast.LENGTH_SHORT).show();
        try {
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (allText != null) {
                // Saves one position back, floored at zero: a current position of 5 stores 4, and
                // 0 stores 0.
                int wrPos = allText.getCurrentPosition() - 1 >= 0 ? allText.getCurrentPosition() - 1 : 0;
                bookInfo.writeNewPosition(wrPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(getContext(), "onDestroy", Toast.LENGTH_SHORT).show();
        // Timer is null when the text failed to load, because it is created only on success.
        if (timer != null) {
            timer.cancel();
        }
        try {
            if (allText != null) {
                // Same stored-position rule as in onDetach.
                int wrPos = allText.getCurrentPosition() - 1 >= 0 ? allText.getCurrentPosition() - 1 : 0;
                bookInfo.writeNewPosition(wrPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Toast.makeText(getContext(), "onResume", Toast.LENGTH_SHORT).show();
        try {
            TextSettings.refreshSettings();
            // Runs the restyling only once the views have been bound in onCreateView.
            if (speed != null) {
                speed.setText(TextSettings.getTextSpeed() + "");
                centerLetter.setTextSize(TextSettings.getTextSize());
                leftPart.setTextSize(TextSettings.getTextSize());
                rightPart.setTextSize(TextSettings.getTextSize());
                if (allText == null) {
                    Toast.makeText(getContext(), R.string.file_load_error, Toast.LENGTH_SHORT).show();
                } else {
                    // At position 0, or past the end of a text cut short, the word drawn in
                    // onCreateView is left as it is.
                    if (allText.getCurrentPosition() != 0 && allText.getCurrentPosition() <= allText.getWords().length) {
                        // Redraws using the PREV word so the restyled views show a word; when that
                        // gives null, NEXT is requested again until a word comes back.
                        Word nextWord = allText.getSpannable(GET_WORD_TYPE_PREV);
                        while (nextWord == null) {
                            nextWord = allText.getSpannable(GET_WORD_TYPE_NEXT);
                        }
                        refreshWordText(nextWord);
                    }

                    leftPart.setTextColor(TextSettings.getTextColor());
                    rightPart.setTextColor(TextSettings.getTextColor());
                    centerLetter.setTextColor(TextSettings.getCenterLetterColor());

                    // Night mode paints the background, action bar and divider lines
                    // black-on-white the other way round and swaps the play button background to
                    // its night drawable.
                    if (TextSettings.isNightMode()) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF000000));
                        rootView.setBackgroundColor(0xFF000000);

                        textProgress.setTextColor(0xFFFFFFFF);

                        horizontal.setBackgroundColor(0xFFFFFFFF);
                        horizontal2.setBackgroundColor(0xFFFFFFFF);
                        vertical.setBackgroundColor(0xFFFFFFFF);

                        speed.setTextColor(0xFFFFFFFF);
                        startStopImage.setBackgroundResource(R.drawable.button_start_pause_nigth);
                    } else {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
                        rootView.setBackgroundColor(0xFFFFFFFF);

                        textProgress.setTextColor(0xFF000000);

                        horizontal.setBackgroundColor(0xFF000000);
                        horizontal2.setBackgroundColor(0xFF000000);
                        vertical.setBackgroundColor(0xFF000000);

                        speed.setTextColor(0xFF000000);
                        startStopImage.setBackgroundResource(R.drawable.button_start_pause_day);
                    }
                    // Tapping the word area toggles playback only when that setting is on;
                    // clearing the listener removes it, so a settings change takes effect on the
                    // next resume.
                    if(TextSettings.isStartStopAfterClick()){
                        linearWithText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changePlay();
                            }
                        });
                    }else{
                        linearWithText.setOnClickListener(null);
                    }

                    // Reapplies the right margin each resume, using the current display width.
                    calculateRightMargin(DoubleVars.MARGIN_COEFFICIENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (timerTask != null) {
                timerTask.cancel();
            }
            // Leaving the screen always stops playback and resets the button, so the reader must
            // press play again after returning.
            play = false;
            refreshStartStopImage();
            if (allText != null) {
                // Same stored-position rule as in onDetach.
                int wrPos = allText.getCurrentPosition() - 1 >= 0 ? allText.getCurrentPosition() - 1 : 0;
                bookInfo.writeNewPosition(wrPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null word leaves the previous word on screen.
     */
    private void refreshWordText(Word nextWord) {
        if (nextWord != null) {
            centerLetter.setText(nextWord.getCenterLetter());
            leftPart.setText(nextWord.getLeftPart());
            rightPart.setText(nextWord.getRightPart());
        }
    }

    private void initializeComponents() {
        seekBar = rootView.findViewById(R.id.seekBar);
        speedMinus = rootView.findViewById(R.id.speed_minus_button);
        speedPlus = rootView.findViewById(R.id.speed_plus_button);
        startStopImage = rootView.findViewById(R.id.start_pause_button);
        horizontal = rootView.findViewById(R.id.textView4);
        horizontal2 = rootView.findViewById(R.id.textView6);
        vertical = rootView.findViewById(R.id.textView2);
        centerLetter = rootView.findViewById(R.id.center_letter);
        leftPart = rootView.findViewById(R.id.left_part);
        rightPart = rootView.findViewById(R.id.right_part);
        speed = rootView.findViewById(R.id.textView3);
        textProgress = rootView.findViewById(R.id.text_progress);
        linearWithText = rootView.findViewById(R.id.linear_with_text);
        layoutWithVerticalLine = rootView.findViewById(R.id.layout_with_vertical_line);
        layoutWithWord = rootView.findViewById(R.id.layout_with_word);
    }

    /**
     * Speed buttons move the speed only inside IntVars.MIN_SPEED and IntVars.MAX_SPEED, persist
     * it, and reschedule at once if playing.
     */
    private void initializeListeners() {
        speedMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextSettings.getTextSpeed() > IntVars.MIN_SPEED) {
                    TextSettings.speedMinus();
                    TextSettings.refreshAndWriteSpeed();
                    refreshSpeedValueAndSchedule();
                }
            }
        });

        speedPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextSettings.getTextSpeed() < IntVars.MAX_SPEED) {
                    TextSettings.speedPlus();
                    TextSettings.refreshAndWriteSpeed();
                    refreshSpeedValueAndSchedule();
                }
            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Timer ticks also call setProgress, which fires this callback; without the flag
                // each tick would reset the position and fetch one more word.
                if (isSeekBarEnter) {
                    // Jumps to the dragged index and then shows the word fetched with NEXT from
                    // there.
                    allText.setCurrentPosition(progress);
                    Word nextWord = allText.getSpannable(GET_WORD_TYPE_NEXT);
                    refreshWordText(nextWord);
                    refreshCurrentPositionValue();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startOfPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                endOfPause();
            }
        });

        startStopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePlay();
            }
        });
    }

    /**
     * Called when a seek bar touch starts: stops the timer task but remembers whether it was
     * playing.
     */
    public void startOfPause() {
        isSeekBarEnter = true;
        isWasPlay = play;
        if (play) {
            play = false;
            if (timerTask != null) {
                timerTask.cancel();
            }
            refreshStartStopImage();
        }
    }

    /**
     * Called when the touch ends: playback resumes with a fresh task if it ran before, otherwise a
     * drag that reached or passed the last word is handled as the end of the text.
     */
    public void endOfPause() {
        isSeekBarEnter = false;
        if (isWasPlay) {
            play = true;
            refreshStartStopImage();
            refreshSpeedValueAndSchedule();
        } else {
            if (allText == null) {
                Toast.makeText(getContext(), R.string.file_load_error, Toast.LENGTH_SHORT).show();
            } else if (allText.getCurrentPosition() >= allText.getWords().length) {
                textEnd();
            }
        }
    }

    /**
     * Shows position over total, such as "120 / 3500".
     */
    private void refreshCurrentPositionValue() {
        textProgress.setText(allText.getCurrentPosition() + " / " + allText.getWords().length);
    }

    /**
     * Toggles playback: starting schedules a new task at the current speed, stopping cancels the
     * running task.
     */
    public void changePlay() {
        play = !play;
        if (play) {
            refreshSpeedValueAndSchedule();
        } else {
            if (timerTask != null) {
                timerTask.cancel();
            }
        }
        refreshStartStopImage();
    }

    /**
     * Keeps the seek bar in step with the text position during playback and jumps.
     */
    private void refreshSeekBarValue() {
        seekBar.setProgress(allText.getCurrentPosition());
    }

    private void refreshStartStopImage() {
        if (play) {
            startStopImage.setImageResource(R.drawable.pause);
        } else {
            startStopImage.setImageResource(R.drawable.play);
        }
    }

    /**
     * The delay is recomputed even while paused, so the next start uses the new speed.
     */
    private void refreshSpeedValueAndSchedule() {
        speed.setText(TextSettings.getTextSpeed() + "");
        currentDelay = (int) (1000 * 60.0 / TextSettings.getTextSpeed());
        if (play) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new WordScheduler();
            // At position 0 the bar is synced and the current word is drawn first, then the first
            // tick waits a fixed 1000 ms; from anywhere else the first tick comes after one normal
            // delay.
            if (allText.getCurrentPosition() == 0) {
                refreshSeekBarValue();
                Word nextWord = allText.getSpannable(GET_WORD_TYPE_NOW);
                refreshWordText(nextWord);
                timer.schedule(timerTask, 1000, currentDelay);
            } else {
                timer.schedule(timerTask, currentDelay, currentDelay);
            }
        }
    }

    /**
     * Sets one right margin on both the vertical-line layout and the word layout, derived from
     * screen width and a coefficient.
     */
    private void calculateRightMargin(double coefficient) {
        Point size = new Point();
        WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getSize(size);
        int measuredWidth = size.x;
        // margin = width * (1 - c) / (1 + c); a 1080 px wide screen with c = 0.5 gives 1080 * 0.5
        // / 1.5 = 360 px, and c = 1 gives 0.
        int resultMargin = (int) (measuredWidth * (1.0 - coefficient) / (1.0 + coefficient));
        LinearLayout.LayoutParams paramsVL = (LinearLayout.LayoutParams) layoutWithVerticalLine.getLayoutParams();
        paramsVL.setMargins(0, 0, resultMargin, 0);
        layoutWithVerticalLine.setLayoutParams(paramsVL);

        LinearLayout.LayoutParams paramsWW = (LinearLayout.LayoutParams) layoutWithWord.getLayoutParams();
        paramsWW.setMargins(0, 0, resultMargin, 0);
        layoutWithWord.setLayoutParams(paramsWW);
    }

    /**
     * Each tick runs on the Timer's background thread and hands the work to the UI thread, since
     * views may only be changed there.
     */
    class WordScheduler extends TimerTask {
        Word nextWord;

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null word means the text has run out, which ends playback through textEnd;
                    // otherwise the word, seek bar and counter are all refreshed.
                    nextWord = allText.getSpannable(GET_WORD_TYPE_NEXT);
                    if (nextWord != null) {
                        refreshWordText(nextWord);
                        refreshSeekBarValue();
                        refreshCurrentPositionValue();
                    } else {
                        textEnd();
                    }
                }
            });
        }
    }

    /**
     * Rewinds to the first word without changing play state; any exception, such as a null allText
     * when loading failed, is only printed.
     */
    public void moveToStartMenuClick() {
        try {
            allText.setCurrentPosition(0);
            refreshSeekBarValue();
            refreshWordText(allText.getSpannable(GET_WORD_TYPE_NOW));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the last valid index, length - 1, and shows that word.
     */
    public void moveToEndMenuClick() {
        try {
            allText.setCurrentPosition(allText.getWords().length - 1);
            refreshSeekBarValue();
            refreshWordText(allText.getSpannable(GET_WORD_TYPE_NOW));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a load error instead of toggling when there is no text.
     */
    public void startPauseMenuClick() {
        if (allText == null)
            Toast.makeText(getContext(), R.string.file_load_error, Toast.LENGTH_SHORT).show();
        else
            changePlay();
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    /**
     * Cancels the task, rewinds to position 0 so the next start begins from the first word, stops
     * playback and counts one finished reading toward the rate prompt.
     */
    private void textEnd() {
        Toast.makeText(getContext(), "End of text !", Toast.LENGTH_SHORT).show();
        if (timerTask != null) {
            timerTask.cancel();
        }
        allText.setCurrentPosition(0);
        play = false;
        refreshStartStopImage();
        showRateThisAppAlert();
    }

    private void showRateThisAppAlert() {
        // Counter kept in shared preferences under this key; each finished text adds one to its
        // total, then it is saved before isShow decides.
        WritableCounter wc = WritableCounter.newInstance("rate_this_app", getContext());
        wc.setShowEachRun(7); //show alert every 7th run
        wc.setTotalCount(wc.getTotalCount() + 1);
        wc.refreshSharedPreference();

        if (wc.isShow()) {
            //Show Alert
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.rate_app)
                    .setMessage(R.string.rate_app_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The market scheme opens the store app directly; when no app handles
                            // it, ActivityNotFoundException falls back to the store web page.
                            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // Keep Play market out of this app's history
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        // Declining just closes the dialog; the counter has already been saved, so
                        // the prompt can appear again later.
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_input_add)
                    .show();
        }
    }
}
