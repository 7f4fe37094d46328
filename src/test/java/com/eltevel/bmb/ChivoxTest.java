/*
 * Covers the scoring engine's record-permission request, its record-then-score flow and its
 * offline mode. Results are read as permission[...] and score[...] entries in NativeCalls.
 */
package com.eltevel.bmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.eltevel.bmb.chivox.Chivox;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChivoxTest extends AppTestBase {
    /**
     * Every score entry these tests accept starts with these four zero fields, followed by the
     * token id.
     */
    private static final String SCORE_PREFIX = "score[0, 0, 0, 0, ";

    private void permissionAnswered(int result) {
        Chivox.getRecordPermissionAndroid();
        // The engine asks under 2001, not the recorder's 202, so AppActivity hands the answer to
        // the callback registered under that code.
        assertEquals(2001, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2001, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {result});
    }

    @Test
    public void grantedPermissionThenRecordingIsScored() throws Exception {
        permissionAnswered(PackageManager.PERMISSION_GRANTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Chivox.getRecordPermissionAndroid();
        assertEquals(Arrays.asList("permission[true]", "permission[true]"), NativeCalls.calls);

        Chivox.creatCloudEngineAndroid();
        Chivox.startRecordingAndroid(activity.getFilesDir() + "/read.wav");
        Chivox.stopRecordingAndroid();
        String score = NativeCalls.calls.get(2);
        assertTrue(score, score.startsWith(SCORE_PREFIX));
        // The token id is the text between the prefix and the next comma. The audio URL must be
        // the http form of the configured server followed by /, that id and .mp3.
        String tokenId = score.substring(SCORE_PREFIX.length(), score.indexOf(',', SCORE_PREFIX.length()));
        assertEquals(SCORE_PREFIX + tokenId + ", http://YOUR_CHIVOX_SERVER/" + tokenId + ".mp3]", score);

        // After the engine is deleted a recording still reports, but with an empty token id and
        // URL.
        Chivox.deleteCloundEngineAndroid();
        Chivox.startRecordingAndroid(activity.getFilesDir() + "/read.wav");
        Chivox.stopRecordingAndroid();
        assertEquals(Arrays.asList(score, "score[0, 0, 0, 0, , ]"), NativeCalls.calls.subList(2, NativeCalls.calls.size()));
    }

    @Test
    public void refusedPermissionAnswersFalseAndAnswersOutliveTheActivity() {
        permissionAnswered(PackageManager.PERMISSION_DENIED);
        // The first activity is destroyed and a second one built; both permission answers must
        // still reach NativeCalls.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        permissionAnswered(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("permission[false]", "permission[true]"), NativeCalls.calls);
    }

    @Test
    public void offlineRecordingIsScoredWithoutAudioUrl() {
        // An isOnline extra of false gives a score with a 36-character token of hex digits and
        // dashes, and an empty URL.
        AppActivity offline = Robolectric.buildActivity(AppActivity.class, new Intent().putExtra("isOnline", false)).setup().get();
        Chivox.creatCloudEngineAndroid();
        Chivox.startRecordingAndroid(offline.getFilesDir() + "/read.wav");
        Chivox.stopRecordingAndroid();
        String score = NativeCalls.calls.get(0);
        assertTrue(score, score.matches("score\\[0, 0, 0, 0, [0-9a-f-]{36}, \\]"));
    }
}
