/*
 * Builds an audio box view from a plist dictionary: a play/pause toggle, a countdown timer, a seek
 * bar, a file label and an optional record button, all sized as fractions of the frame width. The
 * constructor reads the dictionary, applies overrides from MobGadget's parallel lists, settles the
 * sound label, saves it in page data under the box name and registers the media with the page.
 * Playback methods build a MediaPlayer on demand from an asset, an external-storage file or a URL.
 * A one-second tick on the handler then refreshes the timer and seek bar, and the configured
 * action arrays fire on start, pause, stop and finish. Recording writes microphone audio with
 * MediaRecorder to the label's path in external storage; the recording flags are static, so every
 * instance shares them.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.Actions.ActionHandler;
import com.beldevio.android.appexe.R;
import com.beldevio.android.appexe.UIParts.listeners.AudioBoxListener;
import com.beldevio.android.appexe.UIParts.parser.Property;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.media.MediaManager;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Implements the player, seek bar and AudioBoxListener callbacks itself, so the same object is
 * passed as the listener to the MediaPlayer, to the SeekBar and to the action hooks.
 */
public class MobAudioBox extends FrameLayout implements 
OnPreparedListener, OnCompletionListener, OnBufferingUpdateListener,
OnSeekBarChangeListener, AudioBoxListener {

    /**
     * mSongLabel is the asset name, storage file name or URL that playback and recording use;
     * fileName is the resolved path from the file dictionary or a gadget override; soundName is
     * the text the dark-style label shows; timeout holds recording seconds as text.
     */
    private String mSongLabel, 
    fileName, 
    soundName,
    UIName, 
    timeout;
    private Context context;
    private ToggleButton playtoggleBtn,
    voiceRecordingBtn;
    /**
     * isBundledFile comes from srcLocation "bundle" and makes playback read assets; isFileLoaded
     * is true once a player has been prepared, and clearing it makes the next play build a new
     * player.
     */
    private boolean isBundledFile = false,
            isFileLoaded = false,
            mStyleLight;
    /**
     * Static, so every box reads and writes the same values: one box's recording state is seen by
     * all, and a box whose dictionary has no valid "recording" entry keeps whatever value the last
     * box set.
     */
    private static boolean recording,
    mIsRecording = false;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    /**
     * downloadProgress is the buffering percent (0 to 100) from the player; bufferingProgress is
     * that percent scaled to the seek bar's range; mediaProgress is the playback position in
     * milliseconds.
     */
    private int bufferingProgress,
    downloadProgress,
    mediaProgress;
    private Handler handler;
    /**
     * timestampname is set when no label was configured, so each recording gets a new generated
     * name; filenotpresent records a failed load and is cleared by the next play attempt.
     */
    private boolean isLocalFile = false,
            timestampname,
            filenotpresent = false;
    /**
     * elapsedRealtime of the last play, pause or record action; the tick resets it to zero once
     * more than three seconds have passed.
     */
    private long lastActionTime = 0;
    private MediaRecorder mAudioRecorder;
    private boolean autoplay;
    private TextView timer,
    filename;
    private RelativeLayout rl;

    private PageLayout mpage;

    /**
     * Each array stays null when the dictionary has no such action, and the matching did* method
     * skips it.
     */
    private NSArray didPausePlaySound = null,
            didStartPlaySound = null,
            didStopPlaySound = null,
            didFinishPlaySound = null,
            didPauseRecordSound = null,
            didFinishRecordSound = null,
            didStopRecordSound = null,
            didStartRecordSound = null;
    /**
     * The frame width here drives every size in the layout; the style builders write the derived
     * height back into this frame.
     */
    private BaseProperties bp;

    public MobAudioBox(Context context, NSDictionary dict, PageLayout page) {
        super(context);

        // Base properties are filled from the dictionary first, because the style builders later
        // read the frame width from bp.
        bp = new BaseProperties(page);
        MobUIProperty.setBaseProperties(bp, dict, 1);

        // mpage and context must be set before setProperties, which reads the page data and passes
        // the context on.
        mpage = page;

        this.context = context;
        mStyleLight = false;
        UIName = MobUtils.getString(dict, "name");
        // The view id is derived from the box name.
        setId(MobUtils.createUIid(UIName));

        // A no-argument Handler posts to the looper of the thread building the view, so the timer
        // runnables run there.
        handler = new Handler();

        // Dictionary values are read first and MobUIProperty applies its settings next;
        // setGadgetProperties runs last so its values override both.
        setProperties(dict);
        MobUIProperty.setProperties(this, dict, page);

        setGadgetProperties(page, dict);

        // get filename now
        if ((mSongLabel != null)
                && (!mSongLabel.equalsIgnoreCase(""))) {
            // A variable label is replaced by its value from the page data, with no extension
            // added.
            if (MobUtils.isVariable(mSongLabel)) {
                mSongLabel = MobUtils.getVariableFromSourceV3(page
                        .getPageData(), mSongLabel, dict);
            } else {
                // A plain label always gets ".mp3" appended: "intro" becomes "intro.mp3".
                mSongLabel = mSongLabel + ".mp3";
            }

        } else {
            // With no label, the box names its file from its name and the current time in seconds:
            // UIName "rec1" at 123456789 ms gives "rec1_123456.mp3".
            timestampname = true;
            Long tsLong = System.currentTimeMillis() / 1000;
            String ts = tsLong.toString();
            mSongLabel = UIName + "_" + ts + ".mp3";
        }

        // Both branches save the current label to the page data under the box name, so page logic
        // can read which file this box uses.
        if (mSongLabel == null)
            MobUtils.saveDataToPage(page, UIName, new NSString(
                    mSongLabel));
        else
            MobUtils.saveDataToPage(page, UIName, new NSString(
                    mSongLabel));

        // This player is released and replaced the first time playback loads a file, since
        // isFileLoaded starts false.
        mediaPlayer = MediaManager.getAudioPlayer(UIName, page);

        page.AddMedia(UIName, "audio");
        setActionsV2(dict);
        // The layout must exist before the autoplay click below, because the click handler and its
        // icons use playtoggleBtn.
        SetStyleDark();

        // Autoplay runs the same click handler as a user tap, so it loads the file and starts
        // playback immediately.
        if (autoplay)
            playtoggleBtn.performClick();

    }

    private void setActionsV2(NSDictionary dict){
        didPausePlaySound = Property.getActions(dict,"didPausePlaySound");
        didStartPlaySound = Property.getActions(dict,"didStartPlaySound");
        didStopPlaySound = Property.getActions(dict,"didStopPlaySound");
        didFinishPlaySound = Property.getActions(dict,"didFinishPlaySound");
        didStartRecordSound = Property.getActions(dict,"didStartRecordSound");
        didPauseRecordSound = Property.getActions(dict,"didPauseRecordSound");
        didFinishRecordSound = Property.getActions(dict,"didFinishRecordSound");
        didStopRecordSound = Property.getActions(dict,"didStopRecordSound");
    }

    /**
     * Lays out every control as a fraction of the frame width, with height = width/10 and margin =
     * 3%. For width 1000: height 100, margin 30, play button 50 at x 30, timer 160 at x 110, seek
     * bar 360 at x 300, label 200 at x 690, record button 65 at x 890. mStyleLight only picks the
     * background, play icon and text colours.
     */
    private void SetStyleDark() {	
        int baseWidth = bp.getFrame().width, 
                baseHeight = bp.getFrame().width/10;
        bp.getFrame().height = baseHeight;
        int baseMargin = (int) ((baseWidth) * 0.03);

        LayoutInflater inflater = (LayoutInflater) AppMgr
        .getAppMgr().getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so every child gets explicit RelativeLayout params below
        // instead of XML ones.
        rl = (RelativeLayout)inflater.inflate(R.layout.soundbox, null);

        if (mStyleLight) {
            rl.setBackgroundResource(R.drawable.sboxbgsilver);

        }
        else{
            rl.setBackgroundResource(R.drawable.sboxbgblack);
        }



        playtoggleBtn = (ToggleButton) rl.findViewById(R.id.sboxbtnPlay);

        if (mStyleLight) {
            playtoggleBtn.setBackgroundResource(R.drawable.sboxplaysilver);
        }
        else{
            playtoggleBtn.setBackgroundResource(R.drawable.sboxplayblack);
        }


        int buttonWidth = (int) ((baseWidth) * 0.05);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(buttonWidth,LayoutParams.MATCH_PARENT);
        // The play button is inset 7 px top and bottom and fills the rest of the height.
        rparams.setMargins(baseMargin, 7, 0, 7);
        playtoggleBtn.setLayoutParams(rparams);



        playtoggleBtn.setOnClickListener(playbackListener);
        // Clearing the on, off and current text leaves only the background drawable visible on the
        // toggle.
        playtoggleBtn.setTextOn("");
        playtoggleBtn.setTextOff("");
        playtoggleBtn.setText("");

        timer = (TextView) rl.findViewById(R.id.sboxtimer);
        timer.setBackgroundColor(Color.TRANSPARENT);
        int textWidth = (int) ((baseWidth) * 0.16);

        if (mStyleLight) {
            timer.setTextColor(Color.BLACK);

        }
        else{
            timer.setTextColor(Color.WHITE);
        }

        RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(textWidth,LayoutParams.MATCH_PARENT);
        // The timer starts after the first margin, the play button and a second margin: 30 + 50 +
        // 30 = 110 for width 1000.
        rparams1.setMargins(baseMargin + buttonWidth + baseMargin, 0, 0, 0);
        timer.setLayoutParams(rparams1);                
        // TextView.setTextSize(float) takes sp; baseHeight/4 is integer division, so a height of
        // 100 gives 25 sp.
        timer.setTextSize(baseHeight/4);
        timer.setGravity(Gravity.CENTER);
        timer.setShadowLayer(1, 0.5f, 0.5f, Color.GRAY);
        timer.setSingleLine();


        seekBar = (SeekBar) rl.findViewById(R.id.sboxseekbar);

        int seekbarWidth = (int) ((baseWidth) * 0.36);
        // The seek bar is a third of the box height tall and is centred vertically so it sits
        // level with the text.
        RelativeLayout.LayoutParams rparams2 = new RelativeLayout.LayoutParams(seekbarWidth,baseHeight/3);
        rparams2.setMargins((int) (baseMargin + buttonWidth + baseMargin + textWidth + baseMargin), 5, 0, 5);
        rparams2.addRule(RelativeLayout.CENTER_VERTICAL);
        seekBar.setLayoutParams(rparams2);
        GradientDrawable background = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                        Color.GRAY, Color.WHITE, Color.GRAY });
        GradientDrawable clippedTrack = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                        Color.GRAY, Color.BLACK, Color.BLACK, Color.WHITE });

        background.setCornerRadius(0);
        clippedTrack.setCornerRadius(0);

        // The clip drawable shows clippedTrack from the left in proportion to its level, so the
        // darker track covers the played part over the grey background layer.
        ClipDrawable pbar = new ClipDrawable(clippedTrack, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        Drawable[] layers = new Drawable[2];

        layers[0] = background;
        layers[1] = pbar;
        LayerDrawable ld = new LayerDrawable(layers);
        seekBar.setProgressDrawable(ld);

        Drawable indicator = context.getResources().getDrawable(R.drawable.sboxindicatorblack);

        // The thumb is scaled to a square of baseHeight/3, the same as the bar's height.
        indicator = MobUtils.resizeDrawable(indicator, baseHeight/3, baseHeight/3);

        seekBar.setThumb(indicator);

        filename = (TextView) rl.findViewById(R.id.sboxfilename);
        filename.setBackgroundColor(Color.TRANSPARENT);

        int timerWidth = (int) ((baseWidth) * 0.2);

        RelativeLayout.LayoutParams rparams3 = new RelativeLayout.LayoutParams(timerWidth,LayoutParams.MATCH_PARENT);

        if (mStyleLight) {
            filename.setTextColor(Color.BLACK);

        }
        else{
            filename.setTextColor(Color.WHITE);
        }

        rparams3.setMargins((int) (baseMargin + buttonWidth + baseMargin + textWidth + baseMargin + seekbarWidth + baseMargin), 0, 0, 0);
        filename.setLayoutParams(rparams3);

        filename.setTextSize(baseHeight/4);
        // The dark label shows soundName, which setProperties sets to at least ""; fileName is
        // used only when soundName is null.
        filename.setText(soundName != null ? soundName : fileName);

        filename.setSingleLine();
        filename.setGravity(Gravity.CENTER);
        filename.setShadowLayer(1, 0.5f, 0.5f, Color.GRAY);

        voiceRecordingBtn = (ToggleButton) rl.findViewById(R.id.sboxbtnRecord);

        voiceRecordingBtn.setBackgroundResource(R.drawable.ic_media_off_rec);

        // Reads the static flag, so visibility follows the last value any box stored before this
        // layout was built.
        if (recording) {
            voiceRecordingBtn.setVisibility(View.VISIBLE);
        } else {
            voiceRecordingBtn.setVisibility(View.GONE);
        } 

        int buttonWidth1 = (int) ((baseWidth) * 0.05);
        // The record button is 15 px wider than the play button and starts right after the label
        // with no extra margin: x = 690 + 200 = 890 for width 1000.
        RelativeLayout.LayoutParams rparams4 = new RelativeLayout.LayoutParams(buttonWidth1 + 15,LayoutParams.MATCH_PARENT);
        rparams4.setMargins((int) (baseMargin + buttonWidth + baseMargin + textWidth + baseMargin + seekbarWidth + baseMargin + timerWidth), 7, 0, 7);
        voiceRecordingBtn.setLayoutParams(rparams4);
        voiceRecordingBtn.setOnClickListener(voiceRecordListener);
        voiceRecordingBtn.setTextOn("");
        voiceRecordingBtn.setTextOff("");
        voiceRecordingBtn.setText("");
        addView(rl);


    }


    /**
     * Alternative layout with silver background and black text, using the same formulas but a
     * timer of 50%, a seek bar of 42.5% and a label of 28% of the width; for width 1000 that is
     * 500, 425 and 280. The label here shows mSongLabel rather than soundName.
     */
    private void SetStyleLight() {
        int baseWidth = bp.getFrame().width,
                baseHeight = bp.getFrame().width/10;
        bp.getFrame().height = baseHeight;
        int baseMargin = (int) ((baseWidth) * 0.03);
        LayoutInflater inflater = (LayoutInflater) AppMgr
        .getAppMgr().getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        rl = (RelativeLayout)inflater.inflate(R.layout.soundbox, null);
        rl.setBackgroundResource(R.drawable.sboxbgsilver);


        playtoggleBtn = (ToggleButton) rl.findViewById(R.id.sboxbtnPlay);


        // The drawable switches by checked state: a checked toggle shows the pause image and an
        // unchecked one the play image.
        StateListDrawable sld = new StateListDrawable();

        sld.addState(new int[] { android.R.attr.state_enabled,
                android.R.attr.state_checked },
                context.getResources().getDrawable(
                        R.drawable.sboxpausesilver));
        sld.addState(new int[] { android.R.attr.state_enabled,
                -android.R.attr.state_checked }, context
                .getResources().getDrawable(
                        R.drawable.sboxplaysilver));
        playtoggleBtn.setBackgroundDrawable(sld);

        int buttonWidth = (int) ((baseWidth) * 0.05);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(buttonWidth,LayoutParams.MATCH_PARENT);
        rparams.setMargins(baseMargin, 7, 0, 7);
        playtoggleBtn.setLayoutParams(rparams);


        playtoggleBtn.setOnClickListener(playbackListener);
        playtoggleBtn.setTextOn("");
        playtoggleBtn.setTextOff("");
        playtoggleBtn.setText("");


        timer = (TextView) rl.findViewById(R.id.sboxtimer);
        timer.setBackgroundColor(Color.TRANSPARENT);
        int textWidth = (int) ((baseWidth) * 0.5);
        timer.setTextColor(Color.BLACK);


        RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(textWidth,LayoutParams.MATCH_PARENT);
        rparams1.setMargins(baseMargin + buttonWidth + baseMargin, 0, 0, 0);
        timer.setLayoutParams(rparams1);

        // Slightly smaller than a third of the height: a height of 100 gives 33 - 2 = 31 sp.
        timer.setTextSize((baseHeight/3) - 2);
        timer.setGravity(Gravity.CENTER);
        timer.setShadowLayer(1, 0.5f, 0.5f, Color.GRAY);
        timer.setSingleLine();



        seekBar = (SeekBar) rl.findViewById(R.id.sboxseekbar);

        int seekbarWidth = (int) ((baseWidth) * 0.425);
        RelativeLayout.LayoutParams rparams2 = new RelativeLayout.LayoutParams(seekbarWidth,baseHeight/3);
        rparams2.setMargins((int) (baseMargin + buttonWidth + baseMargin + textWidth + baseMargin), 5, 0, 5);
        rparams2.addRule(RelativeLayout.CENTER_VERTICAL);
        seekBar.setLayoutParams(rparams2);
        GradientDrawable background = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                        Color.GRAY, Color.WHITE, Color.GRAY });
        GradientDrawable clippedTrack = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                        Color.GRAY, Color.BLACK, Color.BLACK, Color.WHITE });

        background.setCornerRadius(0);
        clippedTrack.setCornerRadius(0);

        ClipDrawable pbar = new ClipDrawable(clippedTrack, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        Drawable[] layers = new Drawable[2];

        layers[0] = background;
        layers[1] = pbar;
        LayerDrawable ld = new LayerDrawable(layers);
        seekBar.setProgressDrawable(ld);

        Drawable indicator = context.getResources().getDrawable(R.drawable.sboxindicatorblack);

        indicator = MobUtils.resizeDrawable(indicator, baseHeight/3, baseHeight/3);

        seekBar.setThumb(indicator);



        filename = (TextView) rl.findViewById(R.id.sboxfilename);
        filename.setBackgroundColor(Color.TRANSPARENT);

        int timerWidth = (int) ((baseWidth) * 0.28);

        RelativeLayout.LayoutParams rparams3 = new RelativeLayout.LayoutParams(timerWidth,LayoutParams.MATCH_PARENT);
        filename.setTextColor(Color.BLACK);   

        rparams3.setMargins((int)(baseMargin + buttonWidth + baseMargin + textWidth + baseMargin + seekbarWidth + baseMargin), 0, 0, 0);
        filename.setLayoutParams(rparams3);

        filename.setTextSize(baseHeight/3);
        filename.setText(mSongLabel != null ? mSongLabel : fileName);

        filename.setSingleLine();
        filename.setGravity(Gravity.CENTER);
        filename.setShadowLayer(1, 0.5f, 0.5f, Color.GRAY);

        voiceRecordingBtn = (ToggleButton) rl.findViewById(R.id.sboxbtnRecord);

        if (recording) {
            voiceRecordingBtn.setVisibility(View.VISIBLE);
        } else {
            voiceRecordingBtn.setVisibility(View.GONE);
        } 

        int buttonWidth1 = (int) ((baseWidth) * 0.05);
        RelativeLayout.LayoutParams rparams4 = new RelativeLayout.LayoutParams(buttonWidth1 + 15,LayoutParams.MATCH_PARENT);
        rparams4.setMargins((int) (baseMargin + buttonWidth + baseMargin + textWidth + baseMargin + seekbarWidth + baseMargin + timerWidth), 7, 0, 7);
        voiceRecordingBtn.setLayoutParams(rparams4);
        voiceRecordingBtn.setOnClickListener(voiceRecordListener);
        voiceRecordingBtn.setTextOn("");
        voiceRecordingBtn.setTextOff("");
        voiceRecordingBtn.setText("");
        addView(rl);


    }


    /**
     * Runs about once a second while playing: it clears a stale lastActionTime, shows the time
     * remaining and moves the seek bar's primary and secondary progress.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            // lastActionTime is dropped once more than 3000 ms have passed since the last action.
            if (lastActionTime > 0
                    && (SystemClock.elapsedRealtime() - lastActionTime) > 3000)
                lastActionTime = 0;

            try{
                if(mediaPlayer!=null)
                {
                    // Remaining time is duration minus position: 634000 ms left gives 10 minutes
                    // and 34 seconds, shown as "10:34"; 65000 ms gives "01:05".
                    int mins = (int) ((mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition()) / 1000 / 60);
                    int secs = (int) (((mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition()) / 1000) % 60);
                    // Minutes and seconds below ten each get a leading zero, so the text is always
                    // at least mm:ss.
                    if(mins >= 10 )
                    {
                        if(secs >= 10)
                        {
                            timer.setText(mins +":"+ secs);
                        }
                        else
                        {
                            timer.setText(mins+":0"+secs);
                        }
                    }

                    else
                    {
                        if(secs>= 10)
                        {
                            timer.setText("0"+mins+":"+secs);
                        }
                        else
                        {
                            timer.setText("0"+mins+":0"+secs);
                        }
                    }
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Scales the buffered percent to the seek bar range: 40% of a 200000 ms
                    // maximum gives 80000.
                    bufferingProgress = downloadProgress
                    * seekBar.getMax() / 100;
                    seekBar
                    .setSecondaryProgress(bufferingProgress);

                    mediaProgress = mediaPlayer.getCurrentPosition();

                    seekBar.setProgress(mediaProgress);
                }
                // The tick reposts itself only while playing, so pausing or finishing ends the
                // chain and the next start must post it again.
                if (mediaPlayer.isPlaying())
                    handler.postDelayed(onEverySecond, 1000);
            } catch (IllegalStateException e){}
        }
    };
    private View.OnClickListener playbackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isFileLoaded) {
                FileInputStream fis = null;
                try {
                    // Any existing player, including the one from MediaManager, is released and a
                    // fresh one is built for this load.
                    if(mediaPlayer!=null)
                        mediaPlayer.release();
                    mediaPlayer = null;

                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }

                    // Bundled files are read from assets, with ".mp3" added when missing.
                    if(isBundledFile) {
                        if(!mSongLabel.endsWith(".mp3"))
                            mSongLabel = mSongLabel + ".mp3";
                        AssetFileDescriptor afd = context.getAssets().openFd(mSongLabel);

                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        // Once setDataSource has returned, the player no longer needs the asset
                        // descriptor open.
                        afd.close();



                    } else if (isLocalFile) {
                        // Local files are looked up by label in the root of external storage.
                        File dir = Environment.getExternalStorageDirectory();

                        File recordFile = new File(dir, mSongLabel);

                        fis = new FileInputStream(recordFile);
                        mediaPlayer.setDataSource(fis.getFD());
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }else {
                        // A system variable in fileName is swapped for its value, and the result
                        // stays stored for later loads.
                        if(Variable.isSystemVariable(fileName))
                            fileName =Variable.getDataFromSystemVariable(fileName,null);

                        // A path that is null or contains "not found" is treated as unusable and
                        // the label decides the source instead.
                        if (fileName != null && !fileName.contains("not found")) {
                            mediaPlayer.setDataSource(fileName);
                        } else{
                            // Labels starting with "http" are streamed from that URL; other labels
                            // are read from assets as "<label>.mp3".
                            if(mSongLabel.startsWith("http"))
                            {
                                mediaPlayer.setDataSource(mSongLabel);
                            }
                            else{
                                if(!mSongLabel.endsWith(".mp3"))
                                mSongLabel = mSongLabel + ".mp3";

                            AssetFileDescriptor afd = context.getAssets().openFd(mSongLabel);
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            afd.close();

                            }

                        }



                    }

                    // prepare() blocks until the source is ready and throws on failure, which the
                    // catches below turn into filenotpresent.
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(MobAudioBox.this);
                    mediaPlayer.setOnPreparedListener(MobAudioBox.this);
                    mediaPlayer.setOnBufferingUpdateListener(MobAudioBox.this);

                    // Only reached when prepare succeeded, so a failed load is retried on the next
                    // click.
                    isFileLoaded = true;

                } catch (FileNotFoundException e) {
                    // The flag makes the toggle code below skip start() and reset the icon
                    // instead.
                    filenotpresent = true;

                } catch (Exception e) {
                    e.printStackTrace();
                    filenotpresent = true;
                } finally{
                    // The stream is closed on every path once the data source has been set or the
                    // load has failed.
                    if(fis!=null)
                    {
                        try{
                            fis.close();

                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }



            // Every click counts as a user action for the three-second window in the tick.
            lastActionTime = SystemClock.elapsedRealtime();

            if (mediaPlayer != null) {

                // Pausing fires both the pause and the stop actions.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    didPausePlaySound();
                    didStopPlaySound();
                    if (mStyleLight) {
                        playtoggleBtn
                        .setBackgroundResource(R.drawable.sboxplaysilver);
                    }else {
                        playtoggleBtn
                        .setBackgroundResource(R.drawable.sboxplayblack);
                    }
                }
                else {
                    // After a failed load the flag is consumed here: the icon stays on play and
                    // nothing starts; isFileLoaded is still false, so the next click tries to load
                    // again.
                    if (filenotpresent) {
                        filenotpresent = false;

                        if (mStyleLight) {
                            playtoggleBtn
                            .setBackgroundResource(R.drawable.sboxplaysilver);
                        }else {
                            playtoggleBtn
                            .setBackgroundResource(R.drawable.sboxplayblack);
                        }
                    }
                    else{
                        // The tick is posted before start() so the timer updates one second into
                        // playback.
                        handler.postDelayed(onEverySecond, 1000);

                        mediaPlayer.start();

                        if (mStyleLight) {
                            playtoggleBtn
                            .setBackgroundResource(R.drawable.sboxpausesilver);
                        }else {
                            playtoggleBtn
                            .setBackgroundResource(R.drawable.sboxpauseblack);
                        }

                        didStartPlaySound();}
                }
            }
        }
    };

    /**
     * Toggles recording: stopping shows the seek bar and label again, while starting hides them
     * and marks the file unloaded so the next play reads the new recording.
     */
    private View.OnClickListener voiceRecordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                lastActionTime = SystemClock.elapsedRealtime();

                if (mIsRecording) {
                    stopRecording();

                    seekBar.setVisibility(View.VISIBLE);
                    filename.setVisibility(View.VISIBLE);

                    if (mStyleLight) {
                        playtoggleBtn
                        .setBackgroundResource(R.drawable.sboxplaysilver);
                    }else {
                        playtoggleBtn
                        .setBackgroundResource(R.drawable.sboxplayblack);
                    }
                } else {
                    // If the recorder did not start, the handler returns before changing the view
                    // or saving the label.
                    if (startRecording() != 1)
                        return;

                    seekBar.setVisibility(View.GONE);
                    filename.setVisibility(View.GONE);

                    if (mStyleLight) {
                        playtoggleBtn
                        .setBackgroundResource(R.drawable.sboxpausesilver);
                    }else {
                        playtoggleBtn
                        .setBackgroundResource(R.drawable.sboxpauseblack);
                    }


                    // Forces the next play to rebuild the player from the file being recorded,
                    // instead of replaying the old one.
                    isFileLoaded = false;
                }
                // Saves the label on both paths; with a generated name this is the new timestamped
                // file.
                MobUtils.saveDataToPage(MobUtils.getCurrentPageLayout(), UIName, new NSString(mSongLabel));
            }catch(Exception e)
            {
                e.printStackTrace();
            }


        } };

        /**
         * Built during field setup on the constructing thread, so its delayed runnables run on
         * that thread's looper.
         */
        final android.os.Handler handleSE = new android.os.Handler();

        /**
         * Resets progress values, sizes the seek bar to the track and starts playback with the
         * tick.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaProgress = 0;
            downloadProgress = 0;
            bufferingProgress = 0;

            // The seek bar's maximum is the duration in milliseconds, so progress and seekTo
            // values are positions in milliseconds.
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setProgress(mediaProgress);
            seekBar.setSecondaryProgress(bufferingProgress);
            // The seek bar listener is attached only here, so dragging has no effect until the
            // player reports prepared.
            seekBar.setOnSeekBarChangeListener(this);

            mediaPlayer.start();

            lastActionTime = SystemClock.elapsedRealtime();
            handler.postDelayed(onEverySecond, 1000);
        }

        /**
         * At the end of a track the bar rewinds, the icon returns to play and the finish actions
         * fire.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            lastActionTime = 0;
            mediaProgress = 0;
            seekBar.setProgress(mediaProgress);
            if (mStyleLight) {
                playtoggleBtn.setBackgroundResource(R.drawable.sboxplaysilver);

            }
            else{
                playtoggleBtn.setBackgroundResource(R.drawable.sboxplayblack);
            }	

            // Clearing the flag makes the next play build a new player instead of reusing this
            // one.
            isFileLoaded = false;
            didFinishPlaySound();
        }

        public BaseProperties getBaseProperties() {
            return bp;
        }

        /**
         * Runs the record button's click handler; returns true when the click threw nothing,
         * whether or not recording started.
         */
        public boolean RecordAction(){
            boolean status = false;
            try{
                voiceRecordingBtn.performClick();
                status = true;
            }
            catch(Exception e) {}

            return status;
        } 

        /**
         * Loads and starts playback like the play button, then after one track length runs the
         * "success" actions from ActionMgr.retDictForSE. It returns false on every path, including
         * after a successful start.
         */
        public boolean startPlay() {
            if (!isFileLoaded) {
                FileInputStream fis = null;
                try {
                    if (mediaPlayer != null) {
                        		mediaPlayer.release();
                    }
                    mediaPlayer = null;

                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }

                    if(isBundledFile) {

                        if(!mSongLabel.endsWith(".mp3"))
                            mSongLabel = mSongLabel + ".mp3";
                        AssetFileDescriptor afd = context.getAssets().openFd(mSongLabel);
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                    }

                    else if (isLocalFile) {
                        File dir = Environment.getExternalStorageDirectory();
                        File recordFile = new File(dir,mSongLabel);
                        fis = new FileInputStream(recordFile);
                        		mediaPlayer.setDataSource(fis.getFD());
                        		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }else{
                        // Unlike the click handler, this path does not resolve system variables or
                        // stream "http" labels.
                        if(fileName != null && !fileName.contains("not found"))
                            		mediaPlayer.setDataSource(fileName);
                        else
                        {

                            // Labels without the beldevio_ prefix are read from assets with ".mp3"
                            // added if it is missing. Prefixed labels read the fixed voice record
                            // file in external storage.
                            if(!mSongLabel.startsWith("beldevio_"))
                            {
                                if(!mSongLabel.endsWith(".mp3"))
                                    mSongLabel = mSongLabel + ".mp3";

                                AssetFileDescriptor afd = context.getAssets().openFd(mSongLabel);
                                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                afd.close();

                            }
                            else{
                                File dir = Environment.getExternalStorageDirectory();

                                // File drops the leading slashes, so this reads
                                // beldevio_voice_record_file.mp3 in the root of external storage.
                                File recordFile = new File(dir,"//beldevio_voice_record_file.mp3");

                                fis = new FileInputStream(recordFile);
                                		mediaPlayer.setDataSource(fis.getFD());
                                		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }
                        }

                    }
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(MobAudioBox.this);
                    mediaPlayer.setOnPreparedListener(MobAudioBox.this);
                    mediaPlayer.setOnBufferingUpdateListener(MobAudioBox.this);    // registering listener for buffering progress for streaming audio files


                    isFileLoaded = true;

                } catch (FileNotFoundException e) {
                    // FileNotFoundException marks the file missing; other failures only print and
                    // return.
                    filenotpresent = true;
                    return false;

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally{
                    if(fis!=null)
                    {
                        try{
                            fis.close();
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            lastActionTime = SystemClock.elapsedRealtime();

            // Nothing happens when the player is already playing, so calling again does not
            // restart the track or the delayed actions.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                if (mStyleLight) {
                    playtoggleBtn.setBackgroundResource(R.drawable.sboxpausesilver);
                }else {
                    playtoggleBtn.setBackgroundResource(R.drawable.sboxpauseblack);
                }
                handler.postDelayed(onEverySecond, 1000);

                mediaPlayer.start();
                // getDuration is in milliseconds, which is the unit postDelayed takes, so the
                // actions run about when the track ends.
                int timeofsoundeffect = mediaPlayer.getDuration();

                // Errors while reading the action dictionary or running the actions are swallowed,
                // so a missing "actions" or "success" entry does nothing.
                handleSE.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {	
                            NSDictionary actionDict = (NSDictionary) ActionMgr.retDictForSE.objectForKey("actions");
                            NSArray alertarr = (NSArray) actionDict.objectForKey("success");
                            ActionHandler actionhandler = new ActionHandler(alertarr);
                            actionhandler.executeAllActions();
                        }catch (Exception e){	}
                    }
                }, timeofsoundeffect);

                // Clears a leftover missing-file flag from an earlier failed load and shows the
                // play icon.
                if (filenotpresent) {
                    filenotpresent = false;

                    if (mStyleLight) {
                        playtoggleBtn.setBackgroundResource(R.drawable.sboxplaysilver);
                    }else {
                        playtoggleBtn.setBackgroundResource(R.drawable.sboxplayblack);
                    }
                }
                didStartPlaySound();
            }
            return false;
        }

        /**
         * Plays the given path or URL and returns 1 when playback starts, or -1 when loading fails
         * or the player is already playing. A null argument fails at endsWith and returns -1.
         */
        public int startPlay(String filenames) {
            int status = -1;
            if (!isFileLoaded) {
                FileInputStream fis = null;
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    } else {
                        // Reuses an existing player after reset() instead of releasing it, so any
                        // player here keeps its object.
                        mediaPlayer.reset();
                    }

                    if(isBundledFile) {

                        String soundpath = null;
                        // For bundled files the asset path comes from the label when the argument
                        // lacks ".mp3": argument "a" and label "intro" open "intro.mp3", while
                        // "a.mp3" opens "a.mp3".
                        if(!filenames.endsWith(".mp3"))
                            soundpath = mSongLabel + ".mp3";

                        else soundpath = filenames;

                        AssetFileDescriptor afd = context.getAssets().openFd(soundpath);

                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();

                    }else {						
                        if(filenames != null && !filenames.contains("not found"))
                            mediaPlayer.setDataSource(filenames);
                        else{
                            File dir = Environment.getExternalStorageDirectory();

                            // With no usable argument, this reads beldevio_<UIName>.mp3 from
                            // external storage. The leading slashes are dropped by File.
                            File recordFile = new File(dir,"//beldevio_"+UIName+".mp3");

                            fis = new FileInputStream(recordFile);
                            		mediaPlayer.setDataSource(fis.getFD());
                            		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        }

                    }
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(MobAudioBox.this);
                    mediaPlayer.setOnPreparedListener(MobAudioBox.this);
                    mediaPlayer.setOnBufferingUpdateListener(MobAudioBox.this);    // registering listener for buffering progress for streaming audio files


                    isFileLoaded = true;

                } catch (Exception e) {
                    MLog.printStackTrace(e);
                    status = -1;
                    return status;
                } finally{
                    if(fis!=null)
                    {
                        try{
                            fis.close();
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            lastActionTime = SystemClock.elapsedRealtime();
            // This method does not change the play icon, so the toggle can show play while audio
            // runs.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                handler.postDelayed(onEverySecond, 1000);
                mediaPlayer.start();
                didStartPlaySound();
                status = 1;
            }
            return status; 
        }
        /**
         * Returns true only when it paused a playing track; pause actions fire only then.
         */
        public boolean PausePlay()
        {
            boolean status = false;
            lastActionTime = SystemClock.elapsedRealtime();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                didPausePlaySound();
                status = true;
            }
            return status;
        }

        /**
         * Pauses and rewinds to zero, then fires the pause actions, not the stop actions. Returns
         * true whenever a player exists.
         */
        public boolean stopPlay() 
        {		
            boolean status = false;
            if(mediaPlayer!=null) {
                mediaPlayer.pause();		
                mediaPlayer.seekTo(0);
                // When no recording is running, this tick zeroes the recording counters and shows
                // "0:00".
                handler.postDelayed(updateTimerThread, 1000);
                didPausePlaySound();
                lastActionTime = 0;
                mediaProgress = 0;
                seekBar.setProgress(mediaProgress);

                if (mStyleLight) {
                    playtoggleBtn.setBackgroundResource(R.drawable.sboxplaysilver);
                }else {
                    playtoggleBtn.setBackgroundResource(R.drawable.sboxplayblack);
                }
                status = true;
            }
            return status;
        }

        /**
         * The argument only sets the checked state; the player is always paused and the icon
         * always shows play.
         */
        public void setPlayBackButton(boolean playbackstatus) {
            playtoggleBtn.setChecked(playbackstatus);
            mediaPlayer.pause();

            if (mStyleLight) {
                playtoggleBtn.setBackgroundResource(R.drawable.sboxplaysilver);
            }else {
                playtoggleBtn.setBackgroundResource(R.drawable.sboxplayblack);
            }
        }

        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Only stored here; the tick converts it into secondary progress.
            downloadProgress = percent;
        }

        public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) 
        {
            // Only drags by the user seek; the progress the tick sets passes fromUser false and is
            // ignored.
            if (fromUser)
            {
                mediaPlayer.seekTo(progress);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks again to where the drag was released, since the value is in milliseconds.
            mediaPlayer.seekTo(seekBar.getProgress());
        }

        @Override
        public void didFinishPlaySound() {
            if (didFinishPlaySound != null) {
                ActionMgr.getActionMgr().executeActionsThread(
                        didFinishPlaySound, 1);
            }
        }

        @Override
        public void didFinishRecordSound() {
            if (didFinishRecordSound != null) {
                ActionMgr.getActionMgr().executeActionsThread(
                        didFinishRecordSound, 1);
            }
        }

        @Override
        public void didPausePlaySound() {
            if (didPausePlaySound != null) {
                ActionMgr.getActionMgr().executeActionsThread(didPausePlaySound,	1);
            }
        }

        @Override
        public void didPauseRecordSound() {
            if (didPauseRecordSound != null) {
                ActionMgr.getActionMgr().executeActionsThread(
                        didPauseRecordSound, 1);
            }        
        }

        @Override
        public void didStartPlaySound() {
            if (didStartPlaySound != null) {
                ActionMgr.getActionMgr().executeActionsThread(
                        didStartPlaySound, 1);
            }
        }

        @Override
        public void didStartRecordSound() {
            if (didStartRecordSound != null) {
                ActionMgr.getActionMgr().executeActionsThread(
                        didStartRecordSound, 1);
            }        
        }

        @Override
        public void didStopPlaySound() {
            if (didStopPlaySound != null) {
                ActionMgr.getActionMgr().executeActionsThread(didStopPlaySound, 1);

            }    
        }

        @Override
        public void didStopRecordSound() {
            if (didStopRecordSound != null) {
                ActionMgr.getActionMgr().executeActionsThread(
                        didStopRecordSound, 1);
            }             
        }

        /**
         * The box name from the dictionary, which also keys its page data.
         */
        public String getName() {
            return UIName;
        }

        public void setFileName(PageLayout pageLayout, String name) {
            // Null becomes "" in both name fields and in the saved page data.
            fileName = name != null ? name : "";
            mSongLabel = name != null ? name : "";

            if (name == null)
                MobUtils.saveDataToPage(pageLayout, UIName, new NSString(""));
            else
                MobUtils.saveDataToPage(pageLayout, UIName, new NSString(
                        name));
        }

        // audio recorder

        public void initMediaRecorder(){
            try{
                // MediaRecorder needs this order: audio source, output format, encoder, output
                // file, then prepare(). Errors only print, so the start() that follows in
                // startRecording throws and is caught there.
                mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

                mAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); 
                mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // where a local box plays it back from (a fixed /sdcard is not that folder everywhere)
                String recFilename = new File(Environment.getExternalStorageDirectory(), mSongLabel).getPath();

                mAudioRecorder.setOutputFile(recFilename);                
                mAudioRecorder.prepare();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        /**
         * Starts microphone recording to the label's file and returns 1 on success, or -1 when a
         * recording is already running (on this or any other box) or the recorder fails.
         */
        public int startRecording() {
            int status = -1;
            try{
                // Cleared so later playback does not look for the recording in assets.
                isBundledFile = false;
                if(!mIsRecording)
                {
                    // Set before the recorder is built so that a failure below can reset it in the
                    // catch.
                    mIsRecording = true;
                    if(mAudioRecorder == null)
                        mAudioRecorder = new MediaRecorder();
                    // With a generated name, each recording gets a new timestamped label, which it
                    // keeps after it stops, so the box plays it back and the next one writes another file.
                    if (timestampname)
                        mSongLabel = UIName+"_"+System.currentTimeMillis()/1000+".mp3";
                    initMediaRecorder();
                    mAudioRecorder.start();
                    voiceRecordingBtn.setBackgroundResource(R.drawable.ic_media_rec);
                    // Starts the elapsed-time tick that counts recording seconds and checks the
                    // timeout.
                    handler.postDelayed(updateTimerThread, 1000);
                    didStartRecordSound();
                    status = 1;
                }
            }catch(Exception e)
            {
                e.printStackTrace();
                // On failure the shared flag is reset and the recorder is freed, so the next
                // attempt starts from scratch.
                mIsRecording = false;
                if(mAudioRecorder != null)
                {
                    mAudioRecorder.release();
                    mAudioRecorder = null;
                }
            }
            return status;
        }

        /**
         * Stops and frees the recorder and returns 1 when a recording was marked running,
         * otherwise -1.
         */
        public int stopRecording() {
            int status = -1;
            try{
                if(mIsRecording) 
                {
                    if(mAudioRecorder != null)
                    {
                        try {
                            // stop() throws when no valid data was recorded, for example right
                            // after starting; it is caught so the recorder is still reset and
                            // released.
                            mAudioRecorder.stop();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        mAudioRecorder.reset();
                        mAudioRecorder.release();
                        mAudioRecorder = null;
                        mIsRecording = false;
                        // With recording off, the next tick zeroes the counters and shows "0:00".
                        handler.postDelayed(updateTimerThread, 1000);
                        voiceRecordingBtn.setBackgroundResource(R.drawable.ic_media_off_rec);
                        // Actions fire in this order: pause, finish, stop.
                        didPauseRecordSound();
                        didFinishRecordSound();
                        didStopRecordSound();

                        // Saves the label of the file just written to the current page's data.
                        MobUtils.saveDataToPage(MobUtils.getCurrentPageLayout(), UIName, new NSString(
                                    mSongLabel));


                    }
                    status = 1;
                }
            }catch(Exception e) {
                e.printStackTrace();

            }
            return status;
        }
        public boolean isRecording(){
            // Reads the static flag, so it is true while any box is recording.
            return mIsRecording;
        }

        /**
         * Points both name fields at beldevio_<UIName>.mp3. getName drops the leading slashes.
         */
        public void setRecordFileName() {
            File dir = Environment.getExternalStorageDirectory();
            File recordFile = new File(dir,"//beldevio_"+UIName+".mp3");

            // getName keeps only the last path segment: UIName "rec1" gives "beldevio_rec1.mp3".
            fileName = recordFile != null ? recordFile.getName() : "";
            mSongLabel = recordFile != null ? recordFile.getName() : "";
            filename.setText(recordFile != null ? recordFile.getName() : "");

            // getName never returns null for this File, so the name is always the value saved.
            if (recordFile.getName() == null)
                MobUtils.saveDataToPage(MobUtils.getCurrentPageLayout(), UIName, new NSString(""));
            else
                MobUtils.saveDataToPage(MobUtils.getCurrentPageLayout(), UIName, new NSString(
                        recordFile.getName()));	
        }

        /**
         * Applies MobGadget's parallel name, property and value lists, using each index whose
         * object name (resolved if it is a variable) matches this box's name. A later matching
         * entry for the same property overwrites an earlier one.
         */
        private void setGadgetProperties(PageLayout page, NSDictionary dict) {
            if (MobGadget.objectNameList != null) {
                for (int i = 0; i < MobGadget.objectNameList.size(); i++) {
                    String objName = MobGadget.objectNameList.get(i);

                    if (MobUtils.isVariable(objName)) {
                        objName = MobUtils.getVariableFromSourceV3(page
                                .getPageData(), objName, null);
                    }
                    // The dictionary's "name" entry must be an NSString here.
                    if (((NSString) dict.objectForKey("name")).toString().equalsIgnoreCase(objName)) {
                        if ("filename.soundName"
                                .equalsIgnoreCase(MobGadget.propertyList.get(i))) 
                        {
                            // Both "filename.soundName" and "filename.filename" set the label that
                            // playback and recording use, not soundName.
                            mSongLabel	= MobGadget.valueList.get(i);
                        }

                        if ("filename.soundURL".equalsIgnoreCase(MobGadget.propertyList.get(i))) 
                        {
                            fileName = MobGadget.valueList.get(i);		
                        }

                        // Only the value "Silver", in any case, turns on the light style; other
                        // values leave it unchanged.
                        if ("style".equalsIgnoreCase(MobGadget.propertyList.get(i)) 
                                && MobGadget.valueList.get(i).equalsIgnoreCase("Silver"))
                        {
                            mStyleLight = true;
                        }								

                        if ("recording".equalsIgnoreCase(MobGadget.propertyList.get(i))) 
                        {
                            // Writes the static flag, so it affects every box built afterwards;
                            // parseBoolean gives true only for "true" in any case.
                            recording = Boolean.parseBoolean(MobGadget.valueList.get(i));		
                        }

                        if ("filename.filename".equalsIgnoreCase(MobGadget.propertyList.get(i))) {
                            mSongLabel = MobGadget.valueList.get(i);		
                        }

                        if ("startPlay".equalsIgnoreCase(MobGadget.propertyList.get(i)) 
                                || "autoplay".equalsIgnoreCase(MobGadget.propertyList.get(i))) 
                        {
                            try {
                                autoplay = Boolean.parseBoolean(MobGadget.valueList.get(i));
                            } catch (Exception e) {

                            }

                        }    
                    }
                }
            }

        }

        /**
         * Reads the required "filename" dictionary and the optional flags from the box dictionary
         * into the fields.
         */
        private void setProperties(NSDictionary dict) {

            NSDictionary fileDict = (NSDictionary) dict.objectForKey("filename");
            // fileName is the path resolved from the file dictionary; it is tried before the label
            // when loading a non-bundled, non-local file.
            fileName = MobUtils.getPathFromFileDict(context, fileDict);
            mSongLabel = MobUtils.getString(fileDict,"filename");
            soundName = MobUtils.getString(fileDict,"soundName");
            if(soundName==null)
                soundName = "";
            // A variable sound name is resolved against the page data, which needs mpage to be set
            // already.
            if(MobUtils.isVariable(soundName)){
                soundName = MobUtils.getVariableFromSourceV3(mpage
                        .getPageData(), soundName, dict);
            }
            // srcLocation must exist in the file dictionary; "bundle" or "local" picks the source
            // type, and any other value falls back to path, URL and asset lookup.
            String srcLocation = ((NSString) fileDict
                    .objectForKey("srcLocation")).toString();

            if ("bundle".equalsIgnoreCase(srcLocation)) {
                isBundledFile = true;
            }
            if ("local".equalsIgnoreCase(srcLocation)) {
                isLocalFile = true;
            }

            try {
                // A missing or non-numeric "recording" entry throws and is ignored, leaving the
                // shared static value as it was.
                recording = ((NSNumber) dict.objectForKey("recording"))
                .boolValue();
            } catch (Exception e) {

            }

            boolean isHidden = Property.getHidden(dict);
            if(isHidden)
            {
                // INVISIBLE keeps the box's space in the layout while hiding it.
                setVisibility(View.INVISIBLE);
            }

            if (dict.containsKey("autoplay")) {
                autoplay = ((NSNumber) dict.objectForKey("autoplay"))
                .boolValue();
            }
            if(dict.containsKey("styleLight")) {
                mStyleLight = ((NSNumber) dict.objectForKey("styleLight"))
                .boolValue();
            }
            if(dict.containsKey("timeout")) 
            {
                // Kept as text and parsed on each recording tick.
                timeout = MobUtils.getString(dict, "timeout");
            }
        }

        /**
         * Counts recording time once a second and stops the recording at the timeout. When no
         * recording is running it resets the counters and stops reposting.
         */
        private Runnable updateTimerThread = new Runnable()
        {
            public void run()
            {
                if (mIsRecording) 
                {
                    // After 59 seconds the next tick sets secs to 0 and adds one minute: 0:59 then
                    // 1:00.
                    secs = secs + 1;                                   

                    if (secs == 60) 
                    {
                        mins = mins + 1;
                        secs = 0;                                       
                    }

                    // timeout is parsed on every tick and compared with the total elapsed seconds.
                    // Recording stops on the tick where they equal that number.
                    if (timeout != null && mins * 60 + secs == Integer.parseInt(timeout)) 
                    {
                        // For timeout "90" the stop happens on the tick showing 1:30, since 1 * 60
                        // + 30 = 90.
                        stopRecording();                                
                    }

                    // Reposts only while recording; after a stop, the next run takes the else
                    // branch and ends the chain.
                    handler.postDelayed(updateTimerThread, 1000);
                } 
                else {
                    mins = 0;
                    secs = 0;        
                }
                // Minutes are not padded and seconds are two digits: 65 seconds shows "1:05".
                timer.setText(""+mins+":"+String.format("%02d",secs));	
            }
        };

        /**
         * Recording counters shared by the timer runnable; they are zeroed only when it runs while
         * no recording is in progress.
         */
        int secs = 0;
        int mins = 0;
    }
