/*
 * Robolectric tests of the link to the control board against Board. They cover init on plug-in and
 * replies that echo the sequence number. They also cover dropped malformed frames, one pending
 * command per code with a five-second timeout, and reopening a dropped link.
 */
package com.belvarex.lamp.mastercontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belvarex.lamp.mastercontrol.activitys.AlarmActivity;
import com.belvarex.lamp.mastercontrol.cmd.local.CmdCallback;
import com.belvarex.lamp.mastercontrol.cmd.local.CmdCodes;
import com.belvarex.lamp.mastercontrol.cmd.local.CommanderHelper;
import com.belvarex.lamp.mastercontrol.cmd.local.processor.KeyProcessor;
import com.belvarex.lamp.mastercontrol.utilitys.BroadcastReceiverActions;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import standin.Board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BoardLinkTest extends LampTestBase {

    @Test
    public void boardLinkInitialisesAndAnswersTheAlarmKey() throws Exception {
        // Registered before startDevice so that the first board change broadcast is not missed.
        List<Intent> boardChanges = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boardChanges.add(intent);
            }
        }, new IntentFilter(BroadcastReceiverActions.MAIN_BOARD_CHANGE));
        startDevice(true);
        linkBoard();

        // The first frame the board receives carries the init code at byte 4.
        assertEquals(CmdCodes.INIT_CODE, board.received.get(0)[4]);
        assertEquals(Board.VERSION, CommanderHelper.getInstance().getVersion());
        assertFalse(boardChanges.isEmpty());

        // sendKey returns the sequence number that the reply must echo.
        byte seq = board.sendKey(KeyProcessor.KEY_ALARM);
        launch(AlarmActivity.class);
        // The expected reply is a frame of the reply kind with the same code and sequence and one
        // result byte, RESULT_OK.
        assertArrayEquals(Board.frame(true, seq, CmdCodes.KEY_NTC_CODE, new byte[]{CmdCodes.RESULT_OK}), reply(1));
    }

    @Test
    public void badFramesAreDroppedAndCommandsFailOnTimeoutOrASecondOfTheSameCode() throws Exception {
        startDevice(true);
        linkBoard();

        byte[] badCrc = Board.frame(false, (byte) 1, CmdCodes.KEY_NTC_CODE, new byte[]{KeyProcessor.KEY_ALARM});
        badCrc[badCrc.length - 3]++;
        byte[] badHeader = Board.frame(false, (byte) 2, CmdCodes.KEY_NTC_CODE, new byte[]{KeyProcessor.KEY_ALARM});
        // One frame has a tail byte changed and one has a wrong first byte; neither may get a
        // reply.
        badHeader[0] = 0x12;
        board.send(badCrc);
        Thread.sleep(200);
        board.send(badHeader);
        Thread.sleep(200);
        byte seq = board.sendKey(9);
        // reply(1) requires exactly one reply, so only key 9 was answered, with RESULT_ERROR
        // because it is not the alarm key.
        assertArrayEquals(Board.frame(true, seq, CmdCodes.KEY_NTC_CODE, new byte[]{CmdCodes.RESULT_ERROR}), reply(1));
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        // A silent board leaves commands unanswered.
        board.setSilent(true);
        List<Object> outcomes = new ArrayList<>();
        CommanderHelper.getInstance().exec(CmdCodes.QUERY_STATUS_CODE, null, recorder(outcomes));
        CommanderHelper.getInstance().exec(CmdCodes.QUERY_STATUS_CODE, null, recorder(outcomes));
        // The second command with the same code fails at once, and not with a timeout, while the
        // first is still pending.
        assertEquals(1, outcomes.size());
        assertFalse(outcomes.get(0) instanceof TimeoutException);
        // After four seconds the first command is still pending; at five it fails with a
        // TimeoutException.
        idleFor(4);
        assertEquals(1, outcomes.size());
        idleFor(1);
        assertEquals(2, outcomes.size());
        assertTrue(outcomes.get(1) instanceof TimeoutException);
        board.setSilent(false);
    }

    @Test
    public void aLinkThatTheBoardDroppedIsOpenedAgainForTheNextCommand() throws Exception {
        startDevice(true);
        linkBoard();
        board.dropLink();
        // Gives the drop time to reach the app before the command is sent.
        Thread.sleep(300);

        List<Object> outcomes = new ArrayList<>();
        CommanderHelper.getInstance().exec(CmdCodes.QUERY_STATUS_CODE, null, recorder(outcomes));
        waitFor(() -> !outcomes.isEmpty());
        // The command succeeds, so exec opened the link again instead of failing.
        assertFalse(outcomes.get(0) instanceof Throwable);
    }

    /** Plugs the board in; the link is initialised, and the board's answers handled, before a test talks. */
    private static void linkBoard() throws Exception {
        plugBoard();
        // Sleeps and then idles the main looper so that the board's answers to init are handled
        // before the test goes on.
        waitFor(() -> CommanderHelper.getInstance().isInitialed());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    /** The app's reply frames to the board's notifications, waiting for the count. */
    private static byte[] reply(int count) throws Exception {
        List<byte[]> replies = new ArrayList<>();
        waitFor(() -> {
            replies.clear();
            for (byte[] frame : board.received) {
                // Frames whose first byte is 0xED are the ones this test counts as the app's
                // replies.
                if (frame[0] == (byte) 0xED) {
                    replies.add(frame);
                }
            }
            return replies.size() >= count;
        });
        // Waits for at least count replies but then requires exactly count, so an extra reply
        // fails the test.
        assertEquals(count, replies.size());
        return replies.get(count - 1);
    }

    /** Records each outcome: the parsed answer, or the error. */
    private static CmdCallback<Object> recorder(List<Object> outcomes) {
        // Successes and failures go into the same list, in the order they arrive.
        return new CmdCallback<Object>() {
            @Override
            public void onSuccess(Object entity) {
                outcomes.add(entity);
            }

            @Override
            public void onFailure(Throwable error) {
                outcomes.add(error);
            }
        };
    }
}
