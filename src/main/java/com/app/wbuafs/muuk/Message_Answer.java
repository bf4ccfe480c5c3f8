/*
 * Shows a question passed in through the intent extras (text, an image loaded with Glide, and a
 * sound streamed from a URL) and lets the user build an answer from typed text, a camera photo or
 * a picked .jpg, and a hold-to-record voice clip. The camera, picker and recorder handlers each
 * store a file path in a field. sendData later reads those fields on a worker thread and posts
 * whichever files exist, with the text and the question's id and phone, as one multipart form. The
 * result comes back to the UI thread as a dialog or a toast. The camera, the picker and recording
 * all check for storage, microphone and camera permission together, and ask for them if any is
 * missing.
 */
package com.app.wbuafs.muuk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Message_Answer extends AppCompatActivity
{

    SharedPreferences sharedpreferences;
    public static final String UserNumber = "dataNum";
    public static final String Name = "dataKey";
    public static final String mypreference = "com.app.wbuafs.muuk";

    /**
     * Gives a 100 ms buzz at the start of each button handler, as touch feedback.
     */
    private Vibrator vibe;
    View view;

    Toast toast;

    private ImageView ivQ,imgView;
    private TextView tvQ,takePic,selectPic,recording,play,pause;
    private Button btnSend;
    private ImageButton ibCamera,ibSelect,ibRecord,ibPlay,ibPause,ibClose,ibDelete,ibQplay,ibQpause;
    /**
     * The fields ending in 1 hold the question's text, image URL and sound URL. The fields ending
     * in 2 hold the answer fields read from the same extras. stamp holds the "date" extra.
     */
    String stamp,msg1,img1,snd1,msg2,img2,snd2;

    /**
     * Plays back the user's own recording. It is kept apart from mp, which streams the question's
     * sound, and from _mediaPlayer, which plays the short cue, so each can be released without
     * touching the others.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Rebuilt from scratch by MediaRecorderReady before each recording and after playback is
     * stopped.
     */
    MediaRecorder mediaRecorder ;
    Random random ;

    /**
     * Shared state for sending: selectedImagePath comes from the file picker, ImagePath from the
     * camera, and AudioSavePathInDevice from the latest recording. RandomAudioFileName is the
     * alphabet that random file names are drawn from.
     */
    String selectedImagePath = "",textData = "",AudioSavePathInDevice = "",ImagePath = "",RandomAudioFileName = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * The same code is passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;
    String id,phone,ph;
    /**
     * btnHold and alertMsg are raw resource ids looked up by name at startup.
     */
    int cnt = 0,btnHold,alertMsg;
    private MediaPlayer _mediaPlayer;
    /**
     * Shown while a send is in flight and while a picked image is decoded.
     */
    private AlertDialog progressDialog;

    private EditText solution;
    private MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message__answer);

        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Created once and reused by every show and dismiss call in the activity.
        progressDialog = new SpotsDialog(this,R.style.Custom);
        // getIdentifier returns 0 when no raw resource with that name exists. btnHold is the cue
        // played when a recording ends.
        btnHold = getResources().getIdentifier("appointed","raw",getPackageName());
        alertMsg = getResources().getIdentifier("plucky","raw",getPackageName());

        // Loaded once from assets and applied to every text view and to the send button below.
        Typeface plnu = Typeface.createFromAsset(getAssets(),"fonts/SolaimanLipi.ttf");

        // Without extras, every question and answer field stays null, so the question text and
        // image are left empty.
        Bundle extra = getIntent().getExtras();
        if(extra != null){
            id = extra.getString("id");
            phone = extra.getString("phone");
            msg1 = extra.getString("msg");
            img1 = extra.getString("img_url");
            snd1 = extra.getString("snd_url");
            stamp = extra.getString("date");
            msg2 = extra.getString("msg_ans");
            img2 = extra.getString("img_url_ans");
            snd2 = extra.getString("snd_url_ans");
        }
        tvQ = (TextView)findViewById(R.id.myText1);
        tvQ.setText(msg1);
        tvQ.setTypeface(plnu);

        takePic = (TextView)findViewById(R.id.takePicture);
        takePic.setTypeface(plnu);
        selectPic = (TextView)findViewById(R.id.selectPicture);
        selectPic.setTypeface(plnu);
        recording = (TextView)findViewById(R.id.record);
        recording.setTypeface(plnu);
        play = (TextView)findViewById(R.id.play);
        play.setTypeface(plnu);
        pause = (TextView)findViewById(R.id.stop);
        pause.setTypeface(plnu);

        solution = (EditText)findViewById(R.id.editTextSol);
        solution.setTypeface(plnu);

        ivQ = (ImageView)findViewById(R.id.myImage1);
        imgView = (ImageView)findViewById(R.id.sendImage);

        ibQplay = (ImageButton)findViewById(R.id.playQuestion);
        ibQpause = (ImageButton)findViewById(R.id.pausQuestion);
        ibClose = (ImageButton)findViewById(R.id.close);
        ibDelete = (ImageButton)findViewById(R.id.delete);
        ibCamera = (ImageButton)findViewById(R.id.imageCamera);
        ibSelect = (ImageButton)findViewById(R.id.imageButton);
        ibRecord = (ImageButton)findViewById(R.id.imageRecord);
        ibPlay = (ImageButton)findViewById(R.id.imagePlay);
        ibPause = (ImageButton)findViewById(R.id.imagePause);

        btnSend = (Button)findViewById(R.id.btnSend);btnSend.setTypeface(plnu);

        // Playback and stop begin disabled, because there is nothing to play yet. Releasing the
        // record button enables them.
        ibPause.setEnabled(false);
        ibPlay.setEnabled(false);

        // A single generator is shared by the audio file names and the photo file names.
        random = new Random();

        // These only attach listeners, so their order does not matter.
        enable_button();enable_camera();enable_record();

        // The noimage drawable is shown while img1 loads. fitCenter scales the picture to fit the
        // view and keeps its aspect ratio.
        Glide.with(this).load(img1)
                .thumbnail(Glide.with(this).load(R.drawable.noimage))
                .apply(new RequestOptions().fitCenter())
                .into(ivQ);

        ibQplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                // A new player is created on every press, after the one from an earlier press is
                // released. Stopping it is done through the pause button, which releases it and
                // clears the field.
                if (mp != null) {
                    mp.release();
                }
                mp = new MediaPlayer();
                try {
                    mp.setDataSource(snd1);// Setting file path
                    // The sound comes over the network, so it is prepared off the UI thread and
                    // starts once it is ready.
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                        }
                    });
                    mp.prepareAsync(); // prepare the audio player
                } catch (IOException e)
                {
                    e.printStackTrace();
                    mp.release();
                    mp = null;
                    return;
                }

                // Every toast in this activity is built the same way: centred on screen, with the
                // toastshape background and white text with padding. Only the message string and
                // the padding order differ.
                toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.playing), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                View view = toast.getView();
                view.setBackgroundResource(R.drawable.toastshape);
                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setTextColor(Color.parseColor("#FFFFFF"));
                text.setPadding(8, 16, 8, 16);
                toast.show();
            }
        });

        ibQpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                // Acts only when the question's sound player exists. It stops and releases the
                // player and clears the field, so the next play press starts fresh.
                if(mp != null){
                    mp.stop();
                    mp.release();
                    mp = null;

                    toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.stopping), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    View view = toast.getView();
                    view.setBackgroundResource(R.drawable.toastshape);
                    TextView text = (TextView) view.findViewById(android.R.id.message);
                    text.setTextColor(Color.parseColor("#FFFFFF"));
                    text.setPadding(8, 16, 8, 16);
                    toast.show();
                }
            }
        });

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                // Goes back to the query list with a slide animation and finishes, so this screen
                // is not left on the back stack.
                Intent intent = new Intent(Message_Answer.this,QueryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
                finish();
            }
        });

        ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                // Deleting is not offered here. The button only shows the no-permission message.
                toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.nopermission), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                View view = toast.getView();
                view.setBackgroundResource(R.drawable.toastshape);
                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setTextColor(Color.parseColor("#FFFFFF"));
                text.setPadding(8, 16, 8, 16);
                toast.show();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
    }
    /**
     * Wires the hold-to-record button and the play and stop buttons for the local recording.
     */
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    private void enable_record()
    {
        // Pressing down starts a recording and lifting the finger stops it. The listener returns
        // true so that it keeps receiving the events that follow ACTION_DOWN.
        ibRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            vibe.vibrate(100);
                            // All three permissions must be granted, not only the microphone.
                            if (checkPermission()) {
                                // The path must be set before MediaRecorderReady, which reads it
                                // as the output file. Five letters are drawn from the 26 capitals,
                                // for example ".../QXBAF_recording.mp3", which gives 26^5 =
                                // 11,881,376 possible names.
                                AudioSavePathInDevice = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                        CreateRandomAudioFileName(5) + "_recording.mp3";
                                MediaRecorderReady();
                                try {
                                    mediaRecorder.prepare();
                                    mediaRecorder.start();
                                    // Playback controls are hidden while recording, so the file
                                    // being written cannot be played.
                                    ibPause.setVisibility(View.INVISIBLE);
                                    pause.setVisibility(View.INVISIBLE);
                                    ibPlay.setVisibility(View.INVISIBLE);
                                    play.setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                    // If prepare or start throws, the user is sent to FileImport
                                    // and this activity finishes.
                                    Intent intent = new Intent(Message_Answer.this,FileImport.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
                                    finish();
                                }

                                toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.recording_started), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                view = toast.getView();
                                view.setBackgroundResource(R.drawable.toastshape);
                                TextView text = (TextView) view.findViewById(android.R.id.message);
                                text.setTextColor(Color.parseColor("#FFFFFF"));
                                text.setPadding(16, 8, 16, 8);
                                toast.show();

                            } else {
                                // This press records nothing. After granting, the user has to
                                // press and hold again.
                                requestPermission();
                            }
                            break;

                        case MotionEvent.ACTION_UP:

                            // The cue sound plays first and then the recorder stops, so the cue
                            // itself is not captured.
                            playFromResource(btnHold);

                            // MediaRecorder.stop throws a RuntimeException when no valid audio was
                            // captured, for example after a very short press. Any exception here,
                            // including one from a recorder that never started, lands in the outer
                            // catch, which shows the hold message.
                            mediaRecorder.stop();

                            ibPause.setEnabled(false);
                            ibPlay.setEnabled(true);
                            ibRecord.setEnabled(true);
                            ibRecord.setVisibility(View.VISIBLE);
                            recording.setVisibility(View.VISIBLE);
                            ibPlay.setVisibility(View.VISIBLE);
                            play.setVisibility(View.VISIBLE);
                            ibPause.setVisibility(View.VISIBLE);
                            pause.setVisibility(View.VISIBLE);

                            toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.recording_completed), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            view = toast.getView();
                            view.setBackgroundResource(R.drawable.toastshape);
                            TextView text = (TextView) view.findViewById(android.R.id.message);
                            text.setTextColor(Color.parseColor("#FFFFFF"));
                            text.setPadding(16, 8, 16, 8);
                            toast.show();

                            ibPause.setEnabled(true);
                            ibPlay.setEnabled(true);
                            break;
                    }
                }
                catch (Exception e)
                {
                    // Shows the hold-the-button message for longer and restores every record and
                    // playback control, so the screen is usable again.
                    toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.hold), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    view = toast.getView();
                    view.setBackgroundResource(R.drawable.toastshape);
                    TextView text = (TextView) view.findViewById(android.R.id.message);
                    text.setTextColor(Color.parseColor("#FFFFFF"));
                    text.setPadding(16, 8, 16, 8);
                    toast.show();

                    ibPause.setEnabled(false);
                    ibPlay.setEnabled(true);
                    ibRecord.setEnabled(true);
                    ibRecord.setVisibility(View.VISIBLE);
                    recording.setVisibility(View.VISIBLE);
                    ibPlay.setVisibility(View.VISIBLE);
                    play.setVisibility(View.VISIBLE);
                    ibPause.setVisibility(View.VISIBLE);
                    pause.setVisibility(View.VISIBLE);
                }
                // Returning true consumes the touch. Without it, ACTION_UP would not reach this
                // listener.
                return true;
            }
        });

        ibPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                // Acts only while a recording player exists. After releasing it, the recorder is
                // rebuilt with the current AudioSavePathInDevice, ready for the next press.
                if(mediaPlayer != null){
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    MediaRecorderReady();

                    toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.stopping), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    View view = toast.getView();
                    view.setBackgroundResource(R.drawable.toastshape);
                    TextView text = (TextView) view.findViewById(android.R.id.message);
                    text.setTextColor(Color.parseColor("#FFFFFF"));
                    text.setPadding(16, 8, 16, 8);
                    toast.show();
                }
            }
        });

        ibPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) throws IllegalArgumentException,SecurityException, IllegalStateException
            {
                vibe.vibrate(100);
                // Plays the most recent recording path, after releasing the player of an earlier
                // press. If setDataSource or prepare fails, the player is released and nothing plays.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(AudioSavePathInDevice); // Setting file path

                    // The synchronous prepare blocks until the local file is ready, so start can
                    // follow directly.
                    mediaPlayer.prepare();// prepare the audio player
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }
                mediaPlayer.start();

                toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.playing), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                view = toast.getView();
                view.setBackgroundResource(R.drawable.toastshape);
                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setTextColor(Color.parseColor("#FFFFFF"));
                text.setPadding(16, 8, 16, 8);
                toast.show();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void enable_camera()
    {
        // The capture intent has no output URI, so the camera returns only a small bitmap in the
        // "data" extra. onActivityResult handles it under request code 0.
        ibCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                if (checkPermission()) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 0);
                } else {
                    requestPermission();
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void enable_button()
    {
        ibSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                if (checkPermission()) {
                    // The pattern is case-sensitive, so "photo.jpg" is listed but "PHOTO.JPG" and
                    // ".jpeg" files are not. The chosen path comes back under request code 10.
                    new MaterialFilePicker()
                            .withActivity(Message_Answer.this)
                            .withFilter(Pattern.compile(".*\\.jpg$"))
                            .withRequestCode(10)
                            .start();
                } else {
                    requestPermission();
                }
            }
        });
    }

    /**
     * Builds a string of length letters, each drawn from RandomAudioFileName, for example length 5
     * → "KJRTA". A length of 0 or less gives an empty string.
     */
    public String CreateRandomAudioFileName(int length) {
        StringBuilder stringBuilder = new StringBuilder(length);
        int i = 0;
        while (i < length) {
            stringBuilder.append(RandomAudioFileName.charAt(random.nextInt(RandomAudioFileName.length())));
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * Sets up a new recorder using the microphone, the 3GPP container and AAC, after releasing the
     * previous one. The ".mp3" suffix in the path does not change the format that is written.
     */
    public void MediaRecorderReady() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }

    /**
     * The grant results follow the order of the array in requestPermission: storage, microphone,
     * camera. An empty result array, which means the request was interrupted, shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean CameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (StoragePermission && RecordPermission && CameraPermission) {
                        toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        view = toast.getView();
                        view.setBackgroundResource(R.drawable.toastshape);
                        TextView text = (TextView) view.findViewById(android.R.id.message);
                        text.setTextColor(Color.parseColor("#FFFFFF"));
                        text.setPadding(16, 8, 16, 8);
                        toast.show();

                    } else {
                        toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        view = toast.getView();
                        view.setBackgroundResource(R.drawable.toastshape);
                        TextView text = (TextView) view.findViewById(android.R.id.message);
                        text.setTextColor(Color.parseColor("#FFFFFF"));
                        text.setPadding(16, 8, 16, 8);
                        toast.show();
                    }
                }
                break;
        }
    }

    /**
     * Asks for all three permissions together. The answer arrives in onRequestPermissionsResult
     * under RequestPermissionCode.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(Message_Answer.this, new
                String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA}, RequestPermissionCode);
    }

    /**
     * True only when storage, microphone and camera are all granted, even for an action that uses
     * just one of them.
     */
    public boolean checkPermission() {

        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);

        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                RECORD_AUDIO);

        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(),
                CAMERA);

        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the camera capture started in enable_camera. Request code 10 is the
        // file picker started in enable_button.
        if (requestCode == 0 && resultCode == RESULT_OK) {

            String storageDir = Environment.getExternalStorageDirectory().toString();
            // The photo is named "pic" plus a number from 0 to 9999, for example pic4821.jpg, so
            // two captures can land on the same name.
            int random = this.random.nextInt(10000);

            // The camera's result holds a small thumbnail bitmap, not a full-size image.
            Bitmap bp = (Bitmap) data.getExtras().get("data");
            imgView.setImageBitmap(bp);

            File file_tphoto = new File(storageDir, "pic" + random + ".jpg");
            try {
                OutputStream fOut = new FileOutputStream(file_tphoto);
                // Quality 100 keeps the most detail JPEG allows for this thumbnail.
                bp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                // A copy is also added to the device's image gallery. ImagePath is set only after
                // the file has been written, so a failed write keeps the previous path.
                MediaStore.Images.Media.insertImage(getContentResolver(), file_tphoto.getAbsolutePath(), file_tphoto.getName(), file_tphoto.getName());
                ImagePath = file_tphoto.getAbsolutePath();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.playing), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                view = toast.getView();
                view.setBackgroundResource(R.drawable.toastshape);
                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setTextColor(Color.parseColor("#FFFFFF"));
                text.setPadding(16, 8, 16, 8);
                toast.show();
            } catch (IOException e) {
                e.printStackTrace();

                toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.playing), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                view = toast.getView();
                view.setBackgroundResource(R.drawable.toastshape);
                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setTextColor(Color.parseColor("#FFFFFF"));
                text.setPadding(16, 8, 16, 8);
                toast.show();
            }
        }
        else if (requestCode == 10 && resultCode == RESULT_OK) {
            progressDialog.show();
            // The picker puts the chosen file's path in "result_file_path". decodeFile returns
            // null for a file it cannot decode, and the preview is then cleared.
            selectedImagePath = data.getStringExtra("result_file_path");
            Bitmap myBitmap = BitmapFactory.decodeFile(selectedImagePath);
            imgView.setImageBitmap(myBitmap);
            progressDialog.dismiss();
        }
    }

    /**
     * Reads the answer text on the UI thread, then builds and posts the upload on a new thread, so
     * the network call stays off the UI thread. Every outcome dismisses the progress dialog shown
     * here.
     */
    public void sendData()
    {
        progressDialog.show();
        textData = solution.getText().toString();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // A new client is created for each send.
                    OkHttpClient client = new OkHttpClient();

                    // All three paths are resolved on each send. A part is added below only when
                    // its file exists on disk at that moment.
                    File file = new File(selectedImagePath);      // Getting Image File Path
                    String MIMETYPE1 = getMimeType(file.getPath());
                    String fileNameToSend=file.getAbsolutePath();

                    File file1 = new File(ImagePath);                 // Getting captured image file path
                    String MIMETYPE2 = getMimeType(file1.getPath());
                    String fileName=file1.getAbsolutePath();

                    File file2 = new File(AudioSavePathInDevice);                 // Getting Audio File Path
                    String MIMETYPE3 = getMimeType(file2.getPath());
                    String fileName2=file2.getAbsolutePath();

                    MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM);

                    // The picked image is sent as "uploaded_image", under its own file name.
                    if (file.exists()) {
                        RequestBody fileBody = RequestBody.create(MediaType.parse(MIMETYPE1), file);
                        requestBodyBuilder.addFormDataPart("uploaded_image", fileNameToSend.substring(fileNameToSend.lastIndexOf("/") + 1), fileBody);
                    }

                    if (file1.exists() && !file.exists()) {
                        RequestBody fileBody = RequestBody.create(MediaType.parse(MIMETYPE2), file1);
                        requestBodyBuilder.addFormDataPart("uploaded_image", fileName.substring(fileName.lastIndexOf("/") + 1), fileBody);
                    }

                    // When both a picked and a captured image exist, the captured file is added
                    // here, after the picked one, so each is sent once.
                    if (file.exists() && file1.exists()){
                        RequestBody fileBody = RequestBody.create(MediaType.parse(MIMETYPE2), file1);
                        requestBodyBuilder.addFormDataPart("uploaded_image", fileName.substring(fileName.lastIndexOf("/") + 1), fileBody);
                    }

                    // The answer text, and the phone and id taken from the intent extras, are sent
                    // as plain form fields.
                    requestBodyBuilder.addFormDataPart("text",textData);
                    requestBodyBuilder.addFormDataPart("ph",phone);
                    requestBodyBuilder.addFormDataPart("id",id);

                    // The latest recording is sent as "uploaded_sound" when its file exists.
                    if (file2.exists()) {
                        RequestBody fileBody = RequestBody.create(MediaType.parse(MIMETYPE3), file2);
                        requestBodyBuilder.addFormDataPart("uploaded_sound", fileName2.substring(fileName2.lastIndexOf("/") + 1), fileBody);
                    }

                    RequestBody requestBody = requestBodyBuilder.build();

                    String URL = "https://api.example/domains/app/AppData/answer.php";

                    Request request = new Request.Builder()
                            .url(URL)
                            .post(requestBody)
                            .build();

                    try {
                        Response response;
                        // execute blocks until the server replies, which is why this runs on the
                        // worker thread.
                        response = client.newCall(request).execute();
                        final String responseBody = response.body().string();

                        // The body is read before the status check, so a non-2xx reply is thrown
                        // into the IOException handler below, which tells the user it was not sent.
                        if (!response.isSuccessful()) {
                            throw new IOException("Error: " + response);
                        }

                        // Success is decided by the reply body containing "OK", not by the HTTP
                        // status alone. Any other body with a 2xx status dismisses the progress
                        // dialog and shows the check-message toast.
                        if (responseBody.contains("OK")) {
                            Message_Answer.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    progressDialog.dismiss();

                                    // On success, the dialog's button goes back to the query list
                                    // and finishes this activity.
                                    AlertDialog.Builder alert = new AlertDialog.Builder(Message_Answer.this);
                                    alert.setMessage(getResources().getString(R.string.message_sent));
                                    alert.setCancelable(true);
                                    alert.setPositiveButton(
                                            "ঠিক আছে",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    Intent intent = new Intent(Message_Answer.this,QueryActivity.class);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
                                                    finish();
                                                }
                                            });
                                    alert.create().show();
                                }
                            });
                        } else {
                            notSent();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        notSent();
                    }
                } catch (Exception ex) {
                    // Any other failure while building or sending, such as a runtime exception,
                    // also ends in the not-sent message.
                    ex.printStackTrace();
                    notSent();
                }
            }
        }).start();
    }

    /** Dismisses the progress dialog and shows the not-sent message, on the UI thread. */
    private void notSent() {
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                toast = Toast.makeText(Message_Answer.this, getResources().getString(R.string.checkMessage), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                view = toast.getView();
                view.setBackgroundResource(R.drawable.toastshape);
                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setTextColor(Color.parseColor("#FFFFFF"));
                text.setPadding(16, 8, 16, 8);
                toast.show();
            }
        });
    }

    /**
     * The type comes from the extension in the path string, not from the file's content:
     * "…/pic4821.jpg" gives "jpg" and so "image/jpeg". The result is null when the extension is
     * missing or unknown.
     */
    private String getMimeType(String url) {
        String type = null;

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type;
    }

    @Override
    public void onBackPressed()
    {
        // Back behaves like the close button: it opens the query list with the same animation and
        // finishes.
        Intent intent = new Intent(Message_Answer.this,QueryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
        finish();
    }

    /**
     * Plays a short raw resource such as the end-of-recording cue. Any earlier cue player is
     * released first, and both branches then create and start a new one.
     */
    public void playFromResource(int resId)
    {
        if(_mediaPlayer != null)
        {
            _mediaPlayer.release();
            _mediaPlayer = MediaPlayer.create(Message_Answer.this, resId);
            _mediaPlayer.start();
        }
        else
        {
            _mediaPlayer = MediaPlayer.create(Message_Answer.this, resId);
            _mediaPlayer.start();
        }
    }
}
