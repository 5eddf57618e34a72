/*
 * Keeps process-wide media state in static fields: registries of MediaPlayer instances for audio
 * boxes (by name and page) and video boxes (by name), one sound-effect player, one action-audio
 * player, and loaded and camera flags. initialize() must run before the registry methods, because
 * it creates the maps. Sound effects and action audio are loaded from assets or a URL named in a
 * plist dictionary, and a sound effect's outcome runs the "success" or "error" actions held in
 * ActionMgr.retDictForSE. On application pause, audio boxes have their playback button reset and
 * playing video players are stopped. Video boxes are later rebuilt from their dictionaries and the
 * page's views refreshed.
 */
package com.beldevio.android.appexe.core.media;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.beldevio.android.appexe.Actions.ActionHandler;
import com.beldevio.android.appexe.UIParts.MobAlertDialog;
import com.beldevio.android.appexe.UIParts.MobAudioBox;
import com.beldevio.android.appexe.UIParts.MobVideoBox;
import com.beldevio.android.appexe.UIParts.variable.Variable;
import com.beldevio.android.appexe.core.ActionMgr;
import com.beldevio.android.appexe.core.AppMgr;
import com.beldevio.android.appexe.core.MobUtils;
import com.beldevio.android.appexe.core.pages.PageLayout;
import com.beldevio.android.appexe.utils.MLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class MediaManager {

    private static final MediaManager INSTANCE = new MediaManager();

    /**
     * One player per page. A new registration for the same page replaces the earlier entry.
     */
    private static HashMap<PageLayout, MediaPlayer> mAudioPlayers;
    /**
     * Every name registered by getAudioPlayer is mapped to the same mAudioPlayers object, not to a
     * map of its own.
     */
    private static HashMap<String, HashMap<PageLayout, MediaPlayer>> mAudioPlayersnew;
    private static HashMap<String, MediaPlayer> mVideoPlayers;
    private static boolean mIsAudioFileLoaded;
    private static MediaPlayer mAudioAction;
    private boolean isBundledFile = false;
    private static boolean mIsCameraInstantiated;

    private static MediaPlayer mSoundEffect;
    private static ArrayList<String> mPausedItems;
    Timer timer;

    public static MediaManager getMediaManager() {
        return INSTANCE;  
    }

    /**
     * Creates the maps and clears both flags. The registry methods and pause handling use these
     * maps, so this must run first.
     */
    public static void initialize() {
        mIsAudioFileLoaded = false;
        mIsCameraInstantiated = false;
        mAudioPlayers = new HashMap<PageLayout, MediaPlayer>();
        mPausedItems = new ArrayList<String>();
        mVideoPlayers = new HashMap<String, MediaPlayer>();
        mAudioPlayersnew = new HashMap<>();
    }

    /**
     * Each call creates a new player. Registering "a" and then "b" on the same page leaves both
     * names pointing at the shared page map, whose single entry for that page is the player for
     * "b".
     */
    public static MediaPlayer getAudioPlayer(String name, PageLayout page) {
        MediaPlayer audioplayer = new MediaPlayer();
        mAudioPlayers.put(page, audioplayer);
        mAudioPlayersnew.put(name, mAudioPlayers);
        return audioplayer;
    }

    /**
     * A name registered again maps to the new player.
     */
    public static MediaPlayer getVideoPlayer(String name) {
        MediaPlayer videoPlayer = new MediaPlayer();
        mVideoPlayers.put(name, videoPlayer);
        return videoPlayer;
    }

    /**
     * Clears only the two flags. Players and maps are kept, so the next actionPlayAudio call takes
     * its loading branch.
     */
    public void releaseMediaManager() {
        mIsAudioFileLoaded = false;
        mIsCameraInstantiated = false;
    }

    /**
     * Returns 3 once playback has been set up or a failed load has run the error actions, and
     * -1 when the source is not a URL and the file lookup reported "file not found!". Variable
     * references are resolved before system variables.
     */
    public int playSoundEffect(NSDictionary file) {
        // The path may be a variable reference, then a system variable. Both are resolved before
        // the not-found check below.
        String filename = MobUtils.getPlaySEPathFromFileDict(AppMgr.getAppMgr().getApplicationContext(), file);

        if (MobUtils.isVariable(filename)) {
            filename = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), filename, null);
        }

        if (Variable.isSystemVariable(filename)) {
            filename = Variable.getDataFromSystemVariable(filename, null);
        }

        String srcLocation = ((NSString) file.objectForKey("srcLocation")).toString();

        final Handler handleSE = new Handler();
        // Continues when the source is "url" or the lookup found a file. For example, a "bundle"
        // source with "file not found!" returns -1 without touching the player.
        if (srcLocation.equalsIgnoreCase("url") || !filename.equalsIgnoreCase("file not found!")) {

            // The player is reused across calls until it is released on completion or failure,
            // which clears the field.
            if (mSoundEffect == null) {

                mSoundEffect = new MediaPlayer();

            }

            boolean loaded = false;

            try {

                // This test accepts any srcLocation containing "url", while the guard above
                // compares the whole value. The sound URL goes through the same two resolution
                // steps as the file name.
                if (srcLocation.contains("url")) {

                    String soundURL = ((NSString) file.objectForKey("soundURL")).toString();

                    if (MobUtils.isVariable(soundURL)) {
                        soundURL = MobUtils.getVariableFromSourceV3(MobUtils.getCurrentPageLayout().getPageData(), soundURL, null);
                    }

                    if (Variable.isSystemVariable(soundURL)) {
                        soundURL = Variable.getDataFromSystemVariable(soundURL, null);
                    }

                    mSoundEffect.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mSoundEffect.setDataSource(soundURL);
                    mSoundEffect.prepare();

                } else {

                    List<String> mapList;

                    // Only the root of the assets is listed, and names are compared ignoring case.
                    // openFd receives the resolved filename. If no asset matches, no data source
                    // is set and loading still counts as successful.
                    mapList = Arrays.asList(AppMgr.getAppMgr().getApplicationContext().getAssets().list(""));

                    Iterator<String> listItr = mapList.iterator();

                    while (listItr.hasNext()) {

                        if (listItr.next().equalsIgnoreCase(filename)) {

                            AssetFileDescriptor afd = AppMgr.getAppMgr().getApplicationContext().getAssets().openFd(filename);
                            try {
                                mSoundEffect.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            } finally {
                                afd.close();
                            }
                            mSoundEffect.prepare();

                        }

                    }

                }

                // Reached only when no exception was thrown above.
                loaded = true;

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any of the four caught exceptions runs the error actions, and the return value is
            // still 3.
            if (!loaded) {
                failSoundEffect();
                return 3;
            }

            mSoundEffect.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer mp) {

                    // Integer division truncates: 10999 ms gives 10 and plays, while 11000 ms
                    // gives 11 and is rejected.
                    int timeSec = mp.getDuration() / 1000;

                    if (timeSec <= 10) {

                        mp.start();

                        int timeofsoundeffect = mp.getDuration();

                        // The Handler is bound to the thread that called playSoundEffect. The
                        // success actions run there after the clip's full duration in
                        // milliseconds.
                        handleSE.postDelayed(new Runnable() {
                            public void run() { // runs the success actions once the sound effect has played through
                                // Released and cleared once played through (not in a busy wait on
                                // the UI thread), so the next call builds a fresh player.
                                mp.release();
                                if (mSoundEffect == mp)
                                    mSoundEffect = null;
                                NSArray actndic1 = (NSArray) ((NSDictionary) ActionMgr.retDictForSE.objectForKey("actions")).objectForKey("success");
                                ActionHandler actionhandler = new ActionHandler(actndic1);
                                actionhandler.executeAllActions();
                            }
                        }, timeofsoundeffect);

                    } else {

                        // Clips over 10 seconds show an alert and then take the same
                        // release-and-error path as a failed load.
                        MobAlertDialog alert = new MobAlertDialog(AppMgr.getAppMgr().getApplicationContext(), "AppexeBuilder Error", "Duration of sound effect must be less than or equal to 10 seconds. Your file  duration : " + timeSec + " seconds");
                        alert.show();

                        failSoundEffect();
                    }

                }

            });

            return 3;

        } else {

            return -1;

        }

    }

    /** Releases the sound-effect player and runs the sound effect's "error" actions. */
    private static void failSoundEffect() {
        // Requires mSoundEffect to be non-null and ActionMgr.retDictForSE to hold an "actions"
        // dictionary with an "error" array.
        mSoundEffect.release();
        mSoundEffect = null;
        NSArray actndic1 = (NSArray) ((NSDictionary) ActionMgr.retDictForSE.objectForKey("actions")).objectForKey("error");
        ActionHandler actionhandler = new ActionHandler(actndic1);
        actionhandler.executeAllActions();
    }

    /**
     * The first call loads the asset and marks it loaded only if loading succeeded. Later calls only
     * restart mAudioAction. The return value is always false.
     */
    public boolean actionPlayAudio(NSDictionary file) {

        boolean ret = false;

        // Once loaded, later calls skip loading and restart the same player.
        if (mIsAudioFileLoaded) {

            mAudioAction.start();

        } else {

            String filename = MobUtils.getPathFromFileDict(AppMgr.getAppMgr().getApplicationContext(), file);

            try {

                // Created lazily and kept for later calls, including after a failed load.
                if (mAudioAction == null) {

                    mAudioAction = new MediaPlayer();

                }

                AssetFileDescriptor afd = AppMgr.getAppMgr().getApplicationContext().getAssets().openFd(filename);
                try {
                    mAudioAction.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }

                mAudioAction.prepare();
                // Set only after prepare() returns. A failure leaves it false, so the next call
                // loads again.
                mIsAudioFileLoaded = true;
                mAudioAction.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
                // reset() returns the player to its idle state, so the next attempt can set a data
                // source on it.
                if (mAudioAction != null) {
                    mAudioAction.reset();
                }
            }

        }

        return ret;

    }

    /**
     * Returns true only when the action-audio player existed, was playing and has been paused.
     */
    public boolean actionPauseAudio() {

        boolean ret = false;

        if (mAudioAction != null && mAudioAction.isPlaying()) {

            mAudioAction.pause();

            ret = true;
           

        }

        return ret;

    }

    /**
     * Audio boxes are handled first, then every registered video player is stopped.
     */
    public void pauseMediaOnApplicationPause() {

        pauseAudioPlayers();
        pauseVideoPlayers();

    }

    // pauseVideoPlayers(Set) stops only the named video players,
    // pauseVideoPlayers() stops every registered video player,
    // resumeVideoPlayers recreates the video boxes of the given page and refreshes its views.
    public void pauseVideoPlayers(Set<String> pausePlayers) {

        for (String key : pausePlayers) {
            try {
                // Names without a registered player are skipped.
                if (mVideoPlayers.containsKey(key)) {
                    if (mVideoPlayers.get(key).isPlaying()) {
                        mVideoPlayers.get(key).stop();
                    }
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    public void pauseVideoPlayers() {

        // Covers every registered name, whichever page it belongs to.
        Set<String> videoplayers = mVideoPlayers.keySet();

        for (String key : videoplayers) {

            try {

                if (mVideoPlayers.get(key).isPlaying()) {

                    mVideoPlayers.get(key).stop();

                }

            } catch (IllegalStateException e) {
            }
        }
    }

    public void resumeVideoPlayers(PageLayout page, Set<String> keys) {

        // The guard checks the global registry size, not how many of the given keys belong to this
        // page.
        int videocount = mVideoPlayers.size();
        if (videocount > 0) {
            ArrayList<Object> uiParts = new ArrayList<Object>();
            boolean needToRefresh = false;
            for (String key : keys) {
                // The view id is derived from the key through createUIid. Only views that are
                // exactly MobVideoBox are rebuilt.
                View view = page.findViewById(MobUtils.createUIid(key));
                if (view != null && view.getClass().equals(MobVideoBox.class)) {

                    MobVideoBox oldVideoBox = (MobVideoBox) view;
                    // Each replacement box is built from the old box's main dictionary. Only the
                    // new boxes are passed to refreshAllViews.
                    MobVideoBox newVideoBox = new MobVideoBox(AppMgr.getAppMgr().getApplicationContext(), oldVideoBox.getMainDictionary(), page);
                    uiParts.add(newVideoBox);
                    needToRefresh = true;
                }
            }
            if (needToRefresh){
                MobUtils.refreshAllViews(uiParts, page);
           }
        }
    }

    /**
     * For each registered name, it visits every page in that name's map, finds the view whose id
     * comes from the name, and turns off its playback button when it is exactly a MobAudioBox. The
     * MediaPlayers themselves are not called. Because all names share one page map, each name is
     * looked up on every registered page.
     */
    public void pauseAudioPlayers() {

        if (mAudioPlayers.size() > 0) {

            Set<String> audioplayers = mAudioPlayersnew.keySet();

            for (String audioplayer : audioplayers) {

                for (Map.Entry<String, HashMap<PageLayout, MediaPlayer>> entry : mAudioPlayersnew.entrySet()) {

                    String key = entry.getKey();

                    if (key.equalsIgnoreCase(audioplayer)) {

                        for (Map.Entry<PageLayout, MediaPlayer> pagename : entry.getValue().entrySet()) {

                            PageLayout page = pagename.getKey();

                            if (page != null) {
                                View view = page.findViewById(MobUtils.createUIid(audioplayer));
                                if (view != null && view.getClass().equals(MobAudioBox.class)) {

                                    MobAudioBox updatedbox = (MobAudioBox) view;

                                    updatedbox.setPlayBackButton(false);

                                }

                            }

                        }

                    }

                }

            }

        }

    }

    /**
     * Stops this page's named video players, then rebuilds their boxes. A page with no video
     * players stops and rebuilds nothing.
     */
    public void refreshVideoPlayers(PageLayout page) {
        HashMap<String, String> videoPlayers = page.getVideoPlayers();
        if (mVideoPlayers != null && mVideoPlayers.size() > 0) {

            pauseVideoPlayers(videoPlayers.keySet());
            resumeVideoPlayers(page, videoPlayers.keySet());

        }

    }

    /**
     * Rebuilds the current page's video boxes without stopping players first. Any exception is
     * logged.
     */
    public void refreshVideoPlayers() {
        try {

            PageLayout page = MobUtils.getCurrentPageLayout();
            if (page != null && page.getVideoPlayers().size() > 0) {

                HashMap<String, String> videoPlayers = page.getVideoPlayers();

                if (mVideoPlayers != null && mVideoPlayers.size() > 0) {

                    resumeVideoPlayers(page, videoPlayers.keySet());

                }
            }

        } catch (Exception e) {

            MLog.printStackTrace(e);

        }

    }

    /**
     * Matches the exact class and compares names ignoring case. The first match is returned, and
     * null if none matches.
     */
    public MobVideoBox extractVideoBox(ArrayList<Object> uiParts, String objectname) {

        int count = uiParts.size();

        for (int ctr = 0; ctr < count; ctr++) {

            if (uiParts.get(ctr).getClass().equals(MobVideoBox.class)) {

                MobVideoBox box = (MobVideoBox) uiParts.get(ctr);

                if (box.getName().equalsIgnoreCase(objectname)) {

                    return box;

                }

            }

        }

        return null;

    }

    public MobAudioBox extractAudioBox(ArrayList<Object> uiParts, String objectname) {

        int count = uiParts.size();

        for (int ctr = 0; ctr < count; ctr++) {

            if (uiParts.get(ctr).getClass().equals(MobAudioBox.class)) {

                MobAudioBox box = (MobAudioBox) uiParts.get(ctr);

                if (box.getName().equalsIgnoreCase(objectname)) {

                    return box;

                }
            }

        }

        return null;

    }

    /**
     * Returns 1 for an audio box, 2 for a video box and -1 if no part has that name. The first
     * matching part in list order decides.
     */
    public int getMediaType(ArrayList<Object> uiParts, String objectname) {

        int count = uiParts.size();

        for (int ctr = 0; ctr < count; ctr++) {

            if (uiParts.get(ctr).getClass().equals(MobAudioBox.class)) {

                MobAudioBox audiobox = (MobAudioBox) uiParts.get(ctr);

                if (audiobox.getName().equalsIgnoreCase(objectname)) {

                    return 1;

                }
            }

            if (uiParts.get(ctr).getClass().equals(MobVideoBox.class)) {

                MobVideoBox videobox = (MobVideoBox) uiParts.get(ctr);

                if (videobox.getName().equalsIgnoreCase(objectname)) {

                    return 2;

                }
            }

        }

        return -1;

    }

    /**
     * The flag is changed only by setCameraInstantiated and cleared by initialize and
     * releaseMediaManager.
     */
    public static boolean isCameraInstantiated() {

        return mIsCameraInstantiated;

    }

    public static void setCameraInstantiated(boolean istantiated) {

        mIsCameraInstantiated = istantiated;

    }

}
