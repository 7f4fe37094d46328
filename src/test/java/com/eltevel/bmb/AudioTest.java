/*
 * Exercises the sound-effect player, the stream player and the recorder against Robolectric's
 * shadowed MediaPlayer and AudioRecord, and checks what each reports to NativeCalls. The main
 * looper is advanced by hand so that prepared, completion and error events fire. Every player
 * created is tracked so a test can require that all were released. Open descriptors under
 * /proc/self/fd are counted to catch leaks. The recording tests feed a fake microphone and then
 * parse the WAV header that was written.
 */
package com.eltevel.bmb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Looper;

import com.eltevel.bmb.util.av.TudoAudioStreamPlayer;
import com.eltevel.bmb.util.av.TudoPlayer;
import com.eltevel.bmb.util.av.TudoRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public class AudioTest extends AppTestBase {
    /**
     * Filled by the create listener with one shadow per MediaPlayer made during the test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    /** The device holds every medium asked for: three seconds long, ready at once. */
    @Before
    public void registerMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private void allPlayersReleased() {
        for (ShadowMediaPlayer player : players) {
            // A player reaches END only after release, so this holds only if every player was
            // released.
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    private static int openFiles() {
        // Counts this process's open descriptors, which needs a /proc filesystem as on Linux.
        return new File("/proc/self/fd").list().length;
    }

    private static void idle(long millis) {
        // Runs main-looper tasks due within the given time; idle(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void soundEffectsPlayFromFileAndAssetEachWithItsId() throws Exception {
        File sound = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ding.wav");
        // An empty file is enough, because the media info provider, not the bytes, sets the 3000
        // ms length.
        new FileOutputStream(sound).close();
        assertEquals(3000, TudoPlayer.getAudioFileDuration(sound.getPath()));

        int file = TudoPlayer.startPlayer(sound.getPath(), 0.5f, 0);
        // The third argument starts the asset at 1000 ms, as getCurrPosition confirms below. Ids
        // are expected from 1 in start order.
        int asset = TudoPlayer.startPlayer("assets/res/models/youzan/btn_back.png", 1.5f, 1000);
        // Nothing counts as playing until the looper lets the prepared callbacks run.
        idle(0);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(file, asset));
        assertTrue(TudoPlayer.isAudioPlaying(file));
        assertTrue(TudoPlayer.isAudioPlaying(asset));
        assertEquals(1000, TudoPlayer.getCurrPosition(asset));

        TudoPlayer.pauseAudio(file);
        assertTrue(TudoPlayer.isAudioPause(file));
        // A seek while paused is expected to leave the position at 0. The seek made after resume
        // moves it to 2000.
        TudoPlayer.seek(file, 2000);
        assertEquals(0, TudoPlayer.getCurrPosition(file));
        TudoPlayer.resumeAudio(file);
        TudoPlayer.setVolume(file, 0.2f);
        TudoPlayer.seek(file, 2000);
        idle(0);
        assertTrue(TudoPlayer.isAudioPlaying(file));
        assertEquals(2000, TudoPlayer.getCurrPosition(file));

        TudoPlayer.destroyPlayer(asset);
        assertTrue(TudoPlayer.isAudioIdle(asset));
        // 1000 ms more takes the file from 2000 to its 3000 ms end. Only that completion is
        // reported, as played[1, false], because the asset was destroyed first. After an error the
        // flag is true, as in the test below.
        idle(1000);
        assertEquals(Arrays.asList("played[1, false]"), NativeCalls.calls);
        assertTrue(TudoPlayer.isAudioIdle(file));
        allPlayersReleased();
    }

    /**
     * Each of ten rounds opens a file and an asset. Robolectric's asset manager keeps one
     * descriptor of its own per asset opened; a file the player leaves open adds ten more.
     */
    @Test
    public void playersStoppedWhilePreparingOrFinishedLeaveNoFileOpen() throws Exception {
        File sound = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ding.wav");
        new FileOutputStream(sound).close();
        int open = 0;
        // Round 0 warms up. The count is taken before round 1, so rounds 1 to 10 are measured.
        for (int round = 0; round <= 10; round++) {
            if (round == 1) {
                open = openFiles();
            }
            // Each file player is destroyed at once while still preparing; each asset player is
            // left to run to its end.
            TudoPlayer.destroyPlayer(TudoPlayer.startPlayer(sound.getPath(), 1f, 0));
            TudoPlayer.startPlayer("assets/res/models/youzan/btn_back.png", 1f, 0);
        }
        idle(4000);
        // Ten descriptors belong to the asset manager, one per asset. A file left open in every
        // round would add ten more and reach 20.
        assertTrue(openFiles() - open < 20);
        allPlayersReleased();
    }

    @Test
    public void unknownIdsAnswerIdleAndAPlaybackErrorEndsThePlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            MediaInfo broken = new MediaInfo(3000, 0);
            // Error 1 with extra -1004 fires 500 ms in, so idle(600) reaches it before the 3000 ms
            // end.
            broken.scheduleErrorAtOffset(500, 1, -1004);
            return broken;
        });
        int id = TudoPlayer.startPlayer("assets/res/models/youzan/btn_back.png", 1f, 0);
        // 7 is an id never handed out. Queries on it answer idle, not playing, not paused and
        // position -1, and pause and destroy on it must leave the real player untouched.
        assertTrue(TudoPlayer.isAudioIdle(7));
        assertFalse(TudoPlayer.isAudioPlaying(7));
        assertFalse(TudoPlayer.isAudioPause(7));
        assertEquals(-1, TudoPlayer.getCurrPosition(7));
        TudoPlayer.pauseAudio(7);
        TudoPlayer.destroyPlayer(7);
        idle(600);
        assertEquals(Arrays.asList("played[" + id + ", true]"), NativeCalls.calls);
        assertTrue(TudoPlayer.isAudioIdle(id));
    }

    @Test
    public void streamPlaysBuffersSeeksAndEnds() {
        assertTrue(TudoAudioStreamPlayer.playAudioSteam("http://media.example/story.mp3"));
        // playAudioSteam returns true at once, but pausing fails until preparation has run.
        assertFalse(TudoAudioStreamPlayer.pauseAudioSteam());
        idle(0);
        // streamStart carries the 3000 ms duration given by the media info.
        assertEquals(Arrays.asList("streamStart[3000]"), NativeCalls.calls);
        assertTrue(TudoAudioStreamPlayer.isAudioSteamPlaying());
        // A buffering percentage of 45 is reported as the fraction 0.45.
        TudoAudioStreamPlayer.getInstance().onBufferingUpdate(null, 45);
        assertEquals("streamBuffer[0.45]", NativeCalls.calls.get(1));

        assertTrue(TudoAudioStreamPlayer.pauseAudioSteam());
        // A second pause in a row, like a second resume, returns false.
        assertFalse(TudoAudioStreamPlayer.pauseAudioSteam());
        assertTrue(TudoAudioStreamPlayer.isAudioSteamPaused());
        assertTrue(TudoAudioStreamPlayer.resumeAudioSteam());
        assertFalse(TudoAudioStreamPlayer.resumeAudioSteam());

        // Forward 1000 from 0, then rewind 400, leaves the position at 600 ms.
        TudoAudioStreamPlayer.forward(1000);
        idle(0);
        TudoAudioStreamPlayer.rewind(400);
        idle(0);
        assertEquals(600, TudoAudioStreamPlayer.getAudioSteamPosition());
        TudoAudioStreamPlayer.pauseAudioSteam();
        TudoAudioStreamPlayer.seekToPosition(2000);
        // A seek made while paused is expected to resume playback. It stays seeking until the
        // looper completes it.
        assertTrue(TudoAudioStreamPlayer.isSeeking());
        assertTrue(TudoAudioStreamPlayer.isAudioSteamPlaying());
        idle(0);
        assertFalse(TudoAudioStreamPlayer.isSeeking());
        assertEquals(3000, TudoAudioStreamPlayer.getAudioSteamDuration());
        // From 2000 ms, 1000 ms more reaches the 3000 ms end, and streamPlayed is reported.
        idle(1000);
        assertEquals("streamPlayed[]", NativeCalls.calls.get(NativeCalls.calls.size() - 1));
        assertFalse(TudoAudioStreamPlayer.isAudioSteamRunning());

        TudoAudioStreamPlayer.playAudioSteam("http://media.example/story.mp3");
        idle(0);
        // Stopping a running stream leaves no duration: it reads 0 afterwards.
        TudoAudioStreamPlayer.stopAudioSteam();
        assertFalse(TudoAudioStreamPlayer.isAudioSteamRunning());
        assertEquals(0, TudoAudioStreamPlayer.getAudioSteamDuration());
    }

    /** The microphone gives 10 ms of sound (441 samples of 16 bits) per read, as fast as a device. */
    @Test
    public void recordingAsksPermissionThenWritesOneWaveAcrossPauses() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                // A read never returns more than 882 bytes, one 10 ms block, even into a larger
                // buffer.
                int length = Math.min(size, 882);
                Arrays.fill(data, offset, offset + length, (byte) 7);
                return length;
            }
        });
        File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "story.wav");
        // The file starts 100000 bytes long, so the exact 44-plus-data size checked later proves
        // that recording replaces it.
        Files.write(wav.toPath(), new byte[100000]);
        // Without the permission, startRecord returns 2 and asks under request code 202.
        // AppActivity sends that answer back to TudoRecorder.startRecord.
        assertEquals(2, TudoRecorder.startRecord(wav.getPath()));
        assertEquals(202, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(TudoRecorder.isRecording());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(202, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(TudoRecorder.isRecording());
        // A second start while already recording returns 5.
        assertEquals(5, TudoRecorder.startRecord(wav.getPath()));

        recordedMoreThan(0);
        assertTrue(TudoRecorder.pauseRecord());
        assertTrue(TudoRecorder.isRecordPause());
        int firstSegment = TudoRecorder.getTotolAudioDataSzie();
        // Pausing must already have written a complete header for the first segment.
        assertWave(wav, firstSegment);
        assertTrue(TudoRecorder.resumeRecord());
        recordedMoreThan(firstSegment);
        assertTrue(TudoRecorder.pauseRecord());
        int bothSegments = TudoRecorder.getTotolAudioDataSzie();
        assertTrue(bothSegments > firstSegment);
        // Only whole reads are stored, so the total is a multiple of 882.
        assertEquals(0, bothSegments % 882);
        assertTrue(TudoRecorder.stopRecord());
        assertWave(wav, bothSegments);
        assertTrue(TudoRecorder.getInstance().isIdle());
    }

    /** A microphone that another app holds until the test frees it. */
    @Implements(AudioRecord.class)
    public static class ShadowBusyMicrophone {
        static boolean busy;
        @RealObject private AudioRecord record;

        /**
         * Reports a 3528-byte minimum buffer for any rate, channel count and format.
         */
        @Implementation protected static int native_get_min_buff_size(int rate, int channels, int format) { return 3528; }

        @Implementation
        protected void startRecording() {
            if (busy) {
                throw new IllegalStateException("microphone in use");
            }
            // When the microphone is free, the reflector's @Direct call runs the real
            // startRecording, bypassing this shadow.
            reflector(Recording.class, record).startRecording();
        }

        @ForType(AudioRecord.class)
        interface Recording {
            @Direct void startRecording();
        }
    }

    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    public void aBusyMicrophoneFailsTheStartAndALaterStartRecords() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "story.wav");
        ShadowBusyMicrophone.busy = true;
        // A busy microphone makes startRecord return 4 and leave the recorder idle. Once the
        // microphone is free, a start returns 1.
        assertEquals(4, TudoRecorder.startRecord(wav.getPath()));
        assertTrue(TudoRecorder.getInstance().isIdle());
        ShadowBusyMicrophone.busy = false;
        assertEquals(1, TudoRecorder.startRecord(wav.getPath()));
        assertTrue(TudoRecorder.stopRecord());
        // Stopping at once leaves a header-only WAV with zero data bytes.
        assertWave(wav, 0);
    }

    private static void recordedMoreThan(int bytes) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, until the recording thread passes the given
        // byte count.
        for (int i = 0; i < 500 && TudoRecorder.getTotolAudioDataSzie() <= bytes; i++) {
            Thread.sleep(10);
        }
    }

    private static void assertWave(File wav, int dataSize) throws Exception {
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Canonical 44-byte header: the RIFF size at offset 4 is the data plus 36, the sample rate
        // is at 24 and the data size at 40.
        assertEquals(44 + dataSize, header.capacity());
        assertArrayEquals("RIFF".getBytes(), Arrays.copyOfRange(header.array(), 0, 4));
        assertEquals(dataSize + 36, header.getInt(4));
        assertEquals(44100, header.getInt(24));
        assertEquals(dataSize, header.getInt(40));
    }
}
