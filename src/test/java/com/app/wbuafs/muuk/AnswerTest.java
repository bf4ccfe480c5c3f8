/*
 * Drives the answer screen, Message_Answer, through its text, picture, recording, playback and
 * permission paths against a running backend. answer() builds the launch intent from the first row
 * the backend's query list returns. send() types text, clicks send, waits for the sent
 * confirmation, confirms it, and re-reads that first row, so tests can compare stored answers and
 * uploaded file URLs. Playback is faked through ShadowMediaPlayer: playable() registers a source
 * so it can be prepared, and touch() feeds raw touch events to the record control.
 */
package com.app.wbuafs.muuk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.PortalServer;

public class AnswerTest extends TestSupport {
    /**
     * These are granted up front by answer(..., true). The permission test expects the activity to
     * request exactly these three in this order, because assertArrayEquals compares position by
     * position.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /**
     * Opens Message_Answer the way the query list would, copying eight string fields of the
     * backend's first query into extras and adding the given id. The id "999" is used elsewhere
     * for a query the backend rejects. getString throws if any of the keys is missing from the
     * row.
     */
    static Message_Answer answer(String id, boolean permitted) throws Exception {
        if (permitted) {
            // Granting happens before the activity is built, so any check it makes from its first
            // lifecycle call already sees the permissions; with permitted false nothing is
            // granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        JSONObject query = new JSONArray(get("http://portal.example/AppData/get_query.php")).getJSONObject(0);
        Intent intent = new Intent();
        for (String key : new String[]{"phone", "msg", "img_url", "snd_url", "date", "msg_ans", "img_url_ans", "snd_url_ans"}) {
            intent.putExtra(key, query.getString(key));
        }
        return open(Message_Answer.class, intent.putExtra("id", id));
    }

    /** Sends the typed answer and returns the query as the backend then lists it. */
    static JSONObject send(Message_Answer answer, String text) throws Exception {
        ((EditText) answer.findViewById(R.id.editTextSol)).setText(text);
        answer.findViewById(R.id.btnSend).performClick();
        // SpotsDialog is an AlertDialog subclass, so the latest alert dialog stays the progress
        // spinner until the app shows its next dialog. Waiting for it to change keeps the spinner
        // from being read as the result.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof SpotsDialog));
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(answer.getString(R.string.message_sent), ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarted(QueryActivity.class, answer);
        // This re-reads the same first row that answer() used, now carrying whatever answer fields
        // the backend stored.
        return new JSONArray(get("http://portal.example/AppData/get_query.php")).getJSONObject(0);
    }

    static void assertUploaded(File file, String url) throws Exception {
        // Compares the local file's bytes with what the backend serves at the returned URL, which
        // proves the upload byte for byte and not just that a URL came back.
        assertArrayEquals(Files.readAllBytes(file.toPath()), fetch(url));
    }

    static void touch(Message_Answer answer, int action) {
        // The down time and event time are both set to now and the coordinates to 0,0; only the
        // action differs between calls.
        long now = SystemClock.uptimeMillis();
        answer.findViewById(R.id.imageRecord).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    static void playable(String path) {
        // MediaInfo(500, 0) gives a 500 ms duration and no preparation delay, so a player given
        // this source can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void typedAnswerReachesTheBackend() throws Exception {
        Message_Answer answer = answer("1", false);
        // The query text on screen must be the msg extra that was passed in.
        assertEquals(answer.getIntent().getStringExtra("msg"), ((TextView) answer.findViewById(R.id.myText1)).getText().toString());
        JSONObject query = send(answer, "Spray mancozeb twice, a week apart.");
        assertEquals("Spray mancozeb twice, a week apart.", query.getString("msg_ans"));
    }

    @Test
    public void rejectedOrUnsentAnswerShowsToastAndFreesTheScreen() throws Exception {
        // Id "999" names no query. A rejection, and later a stopped server, must both end with the
        // checkMessage toast and the dialog dismissed, with the activity still open for another
        // try.
        Message_Answer answer = answer("999", false);
        ((EditText) answer.findViewById(R.id.editTextSol)).setText("An answer to no query");
        answer.findViewById(R.id.btnSend).performClick();
        waitFor(() -> answer.getString(R.string.checkMessage).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(answer.isFinishing());

        PortalServer.stop();
        try {
            // Both toasts carry the same text, so the count is taken first and the wait is on it
            // growing, not on the text.
            int shown = ShadowToast.shownToastCount();
            answer.findViewById(R.id.btnSend).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(answer.getString(R.string.checkMessage), toast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The server is restarted in finally, so a failure here doesn't leave later tests
            // without a backend.
            PortalServer.start();
        }
    }

    @Test
    public void cameraPictureIsShownSavedAndUploaded() throws Exception {
        Message_Answer answer = answer("1", true);
        answer.findViewById(R.id.imageCamera).performClick();
        // The camera intent is only recorded. receiveResult then feeds an 8x8 bitmap back through
        // onActivityResult under the "data" extra, where ACTION_IMAGE_CAPTURE puts its thumbnail.
        ShadowActivity.IntentForResult camera = shadowOf(answer).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(answer).receiveResult(camera.intent, Message_Answer.RESULT_OK, new Intent().putExtra("data", photo));
        assertNotNull(((ImageView) answer.findViewById(R.id.sendImage)).getDrawable());
        File saved = new File(answer.ImagePath);
        // The file saved at the activity's ImagePath must be named pic, then digits, then .jpg.
        assertTrue(saved.getName().matches("pic\\d+\\.jpg"));
        assertUploaded(saved, send(answer, "See the photo.").getString("img_url_ans"));
    }

    @Test
    public void pickedPictureIsShownAndUploaded() throws Exception {
        // One JPEG and one text file are written to the external storage root. The picker must
        // list only the JPEG, so the count of 1 checks the filter the app asked for.
        File jpg = new File(Environment.getExternalStorageDirectory(), "field.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();
        Message_Answer answer = answer("1", true);
        answer.findViewById(R.id.imageButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(answer).getNextStartedActivityForResult();
        // 10 is the request code the activity uses when it starts the picker.
        assertEquals(10, pick.requestCode);
        // The picker is built for real from the app's own intent, so its filtering comes from the
        // options the app set.
        FilePickerActivity picker = open(FilePickerActivity.class, pick.intent);
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, files.getCount());
        files.performItemClick(null, 0, 0);
        assertEquals(jpg.getPath(), shadowOf(picker).getResultIntent().getStringExtra("result_file_path"));
        // The picker's own result code and intent are replayed into the answer screen.
        shadowOf(answer).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertNotNull(((ImageView) answer.findViewById(R.id.sendImage)).getDrawable());
        // The text is empty, so the picture alone is sent.
        assertUploaded(jpg, send(answer, "").getString("img_url_ans"));
    }

    @Test
    public void heldRecordingIsPlayedAndUploadedWithTheQuestionSound() throws Exception {
        Message_Answer answer = answer("1", true);
        playable("android.resource://com.app.wbuafs.muuk/" + R.raw.appointed);
        // A release with no earlier press must only show the hold hint.
        touch(answer, MotionEvent.ACTION_UP);
        assertEquals(answer.getString(R.string.hold), toast());

        touch(answer, MotionEvent.ACTION_DOWN);
        assertEquals(answer.getString(R.string.recording_started), toast());
        // The test writes four bytes to the path the activity chose, and the upload is later
        // compared against those bytes.
        File recording = new File(answer.AudioSavePathInDevice);
        Files.write(recording.toPath(), new byte[]{1, 2, 3, 4});
        touch(answer, MotionEvent.ACTION_UP);
        assertEquals(answer.getString(R.string.recording_completed), toast());
        assertTrue(answer.findViewById(R.id.imagePlay).isEnabled());

        // Both the recording and the question's snd_url need media info before their play buttons
        // can prepare them.
        playable(recording.getPath());
        playable(answer.getIntent().getStringExtra("snd_url"));
        // Each pair is a play button and its pause button: first for the recorded answer, then for
        // the question's sound.
        int[][] controls = {{R.id.imagePlay, R.id.imagePause}, {R.id.playQuestion, R.id.pausQuestion}};
        for (int[] control : controls) {
            answer.findViewById(control[0]).performClick();
            assertEquals(answer.getString(R.string.playing), toast());
            answer.findViewById(control[1]).performClick();
            assertEquals(answer.getString(R.string.stopping), toast());
        }
        assertUploaded(recording, send(answer, "Listen to the advice.").getString("snd_url_ans"));
    }

    @Test
    public void playButtonsKeepOnePlayerEachAndSkipASoundThatFails() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects every MediaPlayer shadow in creation order, so the last
        // entry is the player made by the latest click.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Message_Answer answer = answer("1", true);
        playable("android.resource://com.app.wbuafs.muuk/" + R.raw.appointed);
        DataSource question = DataSource.toDataSource(answer.getIntent().getStringExtra("snd_url"));
        // With a 3000 ms preparation delay, the click must return without the clock moving. The
        // player reaches STARTED only after 3 s of looper time.
        ShadowMediaPlayer.addMediaInfo(question, new ShadowMediaPlayer.MediaInfo(500, 3000));
        long before = SystemClock.uptimeMillis();
        answer.findViewById(R.id.playQuestion).performClick();
        assertEquals(before, SystemClock.uptimeMillis());
        ShadowMediaPlayer first = players.get(players.size() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
        // A second click on the same button must end the running player, so one button never
        // leaves two players alive.
        answer.findViewById(R.id.playQuestion).performClick();
        assertEquals(ShadowMediaPlayer.State.END, first.getState());

        // From here both sources fail: the question URL with IOException, and the empty path with
        // FileNotFoundException.
        ShadowMediaPlayer.addException(question, new IOException("unreachable"));
        touch(answer, MotionEvent.ACTION_UP);
        ShadowMediaPlayer.addException(DataSource.toDataSource(""), new FileNotFoundException());
        int shown = ShadowToast.shownToastCount();
        // Each failing play must leave its newest player in END, and no toast may be shown, which
        // the unchanged count checks.
        for (int play : new int[]{R.id.playQuestion, R.id.imagePlay}) {
            answer.findViewById(play).performClick();
            assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
        }
        assertEquals(shown, ShadowToast.shownToastCount());

        // A fresh press and release records again, and that recording's path is made playable. A
        // second click on imagePlay must then end the player the first click made.
        touch(answer, MotionEvent.ACTION_DOWN);
        touch(answer, MotionEvent.ACTION_UP);
        playable(answer.AudioSavePathInDevice);
        answer.findViewById(R.id.imagePlay).performClick();
        first = players.get(players.size() - 1);
        answer.findViewById(R.id.imagePlay).performClick();
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
    }

    @Test
    public void withoutPermissionsEachToolAsksAndTheAnswerIsShown() throws Exception {
        // Each tool is tried on a fresh activity without permissions; the record tool reacts to a
        // touch down and the others to a click. Each must request PERMISSIONS with
        // RequestPermissionCode, which Robolectric also records as a started
        // ACTION_REQUEST_PERMISSIONS intent.
        for (int tool : new int[]{R.id.imageCamera, R.id.imageButton, R.id.imageRecord}) {
            Message_Answer answer = answer("1", false);
            if (tool == R.id.imageRecord) {
                touch(answer, MotionEvent.ACTION_DOWN);
            } else {
                answer.findViewById(tool).performClick();
            }
            ShadowActivity.PermissionsRequest request = shadowOf(answer).getLastRequestedPermission();
            assertEquals(Message_Answer.RequestPermissionCode, request.requestCode);
            assertArrayEquals(PERMISSIONS, request.requestedPermissions);
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(answer).getNextStartedActivity().getAction());
        }
        Message_Answer answer = answer("1", false);
        int granted = PackageManager.PERMISSION_GRANTED;
        // The callback is called directly: three grants give permission_granted, and a single
        // denial among them gives permission_denied.
        answer.onRequestPermissionsResult(Message_Answer.RequestPermissionCode, PERMISSIONS, new int[]{granted, granted, granted});
        assertEquals(answer.getString(R.string.permission_granted), toast());
        answer.onRequestPermissionsResult(Message_Answer.RequestPermissionCode, PERMISSIONS, new int[]{granted, PackageManager.PERMISSION_DENIED, granted});
        assertEquals(answer.getString(R.string.permission_denied), toast());

        // Nothing was actually granted to this activity, and delete answers with the nopermission
        // toast.
        answer.findViewById(R.id.delete).performClick();
        assertEquals(answer.getString(R.string.nopermission), toast());
        // Both close and back must lead to QueryActivity; back is tried on a new activity because
        // close may have finished this one.
        answer.findViewById(R.id.close).performClick();
        assertStarted(QueryActivity.class, answer);
        answer = answer("1", false);
        answer.onBackPressed();
        assertStarted(QueryActivity.class, answer);
    }
}
