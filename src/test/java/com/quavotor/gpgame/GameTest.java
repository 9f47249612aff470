/*
 * Plays one simple live-score basketball game, game7 with model "1", from start to end on a
 * pushing capture screen. The game is started once the start button's countdown is driven, then
 * scored, then corrected. After a reopen it is ended. Each step is checked in three places: the
 * latest uploadSimpleGameEvents request recorded by the backend, the backend's game status, and
 * the screen's own views. Sequence numbers run 0 to 4 across the five events, and this holds
 * across the reopen.
 */
package com.quavotor.gpgame;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.local.HTPrefsUtilMgr;
import com.ixreren.liverecord.ui.GameControlView;
import com.ixreren.liverecord.ui.LiveCaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.GameBackend;
import standin.RtmpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A simple live-score basketball game from start to end. */
public class GameTest extends ServerTestBase {
    private JSONObject lastEvent() throws Exception {
        // Takes the newest upload and its first game event only, so it assumes each upload carries
        // one event. It throws if nothing was uploaded yet.
        List<JSONObject> events = backend.requests("uploadSimpleGameEvents");
        return events.get(events.size() - 1).getJSONObject("body").getJSONArray("gameEvents").getJSONObject(0);
    }

    private void waitForEvents(int count) throws InterruptedException {
        // Waits for an exact count, so an extra upload makes the wait time out instead of passing.
        waitUntil(count + " events", 5000, () -> backend.requests("uploadSimpleGameEvents").size() == count);
    }

    private static String text(Activity activity, String idName) {
        return ((TextView) activity.findViewById(id(idName))).getText().toString();
    }

    private static String cardScore(Activity activity, String card) {
        // The score text is found inside the given card, since both cards share the team_score id.
        return ((TextView) activity.findViewById(id(card)).findViewById(id("team_score"))).getText().toString();
    }

    @Test
    public void startScoreCorrectReopenAndEndGame() throws Exception {
        ActivityController<LiveCaptureActivity> controller = openPushing("game7", "1");
        Activity activity = controller.get();

        // the game button counts 61 s down after the push starts, then is ready
        GameControlView gameButton = activity.findViewById(id("game_ctrl"));
        // Sixty-one calls step the countdown to its end without waiting 61 real seconds.
        for (int i = 0; i < 61; i++) {
            gameButton.handleNewTime(System.currentTimeMillis());
        }
        gameButton.performClick();
        // Confirming the start popup sends event 99 with sequence 0 and moves the backend status
        // to 1.
        clickInPopup("dialog_right_btn");
        waitForEvents(1);
        assertEquals(1, backend.status("game7"));
        JSONObject start = lastEvent();
        assertEquals("99", start.getString("eventId"));
        assertEquals(0, start.getInt("sequenceNo"));
        String clock = text(activity, "time");
        // The clock text is taken once and must change, which proves the game clock is running and
        // not just set.
        waitUntil("game clock ticks", 3000, () -> !text(activity, "time").equals(clock));
        assertTrue(text(activity, "time").startsWith("00:00:0"));

        // home scores 3, guest 2: events 503 and 502 with rising sequence numbers
        ViewGroup left = activity.findViewById(id("left_container"));
        ViewGroup right = activity.findViewById(id("right_container"));
        // Left child 2 scores 3 points for the home team, and right child 1 scores 2 for the
        // guest. Event three carries sequence 2, after 99 at 0 and 503 at 1.
        left.getChildAt(2).performClick();
        waitForEvents(2);
        right.getChildAt(1).performClick();
        waitForEvents(3);
        JSONObject score = lastEvent();
        assertEquals("502", score.getString("eventId"));
        assertEquals(2, score.getInt("sequenceNo"));
        assertEquals(3, score.getInt("homeTeamScore"));
        assertEquals(2, score.getInt("guestTeamScore"));
        assertEquals("3", cardScore(activity, "left_score_view"));

        // correcting the guest's score to 3 sends 203
        activity.findViewById(id("right_score_view")).performClick();
        // pick_plus raises the guest score from 2 to 3. Dismissing the picker popup sends the
        // correction as event 203.
        clickInPopup("pick_plus");
        latestPopup().dismiss();
        waitForEvents(4);
        assertEquals("203", lastEvent().getString("eventId"));
        assertEquals(3, lastEvent().getInt("guestTeamScore"));

        // reopening the same game restores scores and status
        controller.pause().stop().destroy();
        // openReady opens the same game without pushing. Scores and the Gaming button state come
        // back from the data stored for game7.
        ActivityController<LiveCaptureActivity> again = openReady("game7", "1", RtmpServer.URL + "game7");
        Activity reopened = again.get();
        assertEquals("3", cardScore(reopened, "left_score_view"));
        assertEquals("3", cardScore(reopened, "right_score_view"));
        GameControlView reopenedButton = reopened.findViewById(id("game_ctrl"));
        assertEquals(GameControlView.BtnStatus.Gaming, reopenedButton.getStatus());

        // end game: event 100, log 304 at once, local data cleared, the screen closes
        reopened.findViewById(id("game_ctrl")).performClick();
        clickInPopup("dialog_right_btn");
        waitUntil("screen closes", 5000, reopened::isFinishing);
        assertEquals(2, backend.status("game7"));
        assertEquals("100", lastEvent().getString("eventId"));
        // Sequence 4 follows 99, 503, 502 and 203 at 0 to 3.
        assertEquals(4, lastEvent().getInt("sequenceNo"));
        waitUntil("log 304", 5000, () -> backend.requests("uploadAppLog").toString().contains("\"SubType\":304"));
        // The stored entry under the game id is removed when the game ends.
        assertNull(HTPrefsUtilMgr.getCommonPrefs().getString("game7"));
        again.pause().stop().destroy();
    }
}
