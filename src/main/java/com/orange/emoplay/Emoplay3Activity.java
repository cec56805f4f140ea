/*
 * Runs one timed emotion-imitation session. Camera texture updates are sampled at most every two
 * seconds. Each sample is rotated, rescaled, optionally cropped to an on-screen square, turned
 * into an OpenCV Mat and passed to a native classifier. A result split on "-" gives an emotion and
 * a score; when the emotion matches the target and the score reaches the difficulty threshold, a
 * "positive" statistics row is saved and the result screen opens. A 500 ms Timer advances the
 * progress bar and, once the configured seconds pass, saves a "negative" row and ends with
 * "timeout". The cancelado flag stops frame processing once the session is ending, and the "prefs"
 * store holds difficulty, duration, rotation and display options.
 */
package com.orange.emoplay;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.orange.emoplay.algorithm.Algorithm;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Session state is shared by three threads: the UI thread, the worker thread that textureUpdated
 * starts for each sampled frame, and the Timer thread that runs tick.
 */
public class Emoplay3Activity extends AppCompatActivity {

    protected CameraCaptureSession cameraCaptureSessions;
    protected CameraDevice cameraDevice;
    protected CaptureRequest.Builder captureRequestBuilder;
    protected CaptureRequest captureRequest;
    /**
     * Looked up lazily in textureUpdated, once a fragment exists, instead of in onCreate.
     */
    private TextureView textureView;
    private String cameraId;
    private Size imageDimension;
    private ImageReader imageReader;
    private File file;
    private static final int REQUEST_CAMERA_PERMISSION = 200;
    private boolean mFlashSupported;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private Button takePictureButton;

    private static final String TAG = "EmoPLAY";
    /**
     * The latest crop made by procesaCaptura. It is handed to the result screen through
     * Global.currentImage, and clickSKIP checks it for null to decide whether the session can end.
     */
    Bitmap foto = null;
    /**
     * Set by initTimer. tick measures progress from it, and procesaFoto measures the seconds a
     * successful session took.
     */
    Date startTimer = new Date();
    /**
     * Time when the last frame sample started; textureUpdated waits until at least 2000 ms have
     * passed since then.
     */
    Date lastUpdate = new Date();
    /**
     * Reset in onResume and read only for tick's log line.
     */
    Date intervalTimer = new Date();
    ProgressBar progressBar;
    /**
     * Percentage of the configured time already used, from 0 up to below 100 while the session
     * runs.
     */
    int progressStatus;
    /**
     * Set true by textureUpdated before it starts a worker thread and cleared when procesaCaptura
     * returns, so no new frame is sampled while one is being processed. onCreate assigns it before
     * any frame arrives.
     */
    Boolean inProgress;
    Boolean temporizado;
    Timer timer;
    /**
     * Session length in seconds, read from the "tiempo" preference in onCreate.
     */
    int tiempoConfigurado =Global.DEFAULT_TIME;
    ImageView preview;
    private Handler handler =new Handler();
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    Camera2BasicFragment fragment;
    VideoView video;
    float relacionAspecto;

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Once true, textureUpdated and procesaFoto ignore frames, and procesaEmocion, clickHome,
     * clickBack and clickSKIP return at once. This makes the first of these exits the one that
     * takes effect. onResume clears it.
     */
    boolean cancelado=false;
    /**
     * Target emotion key from the "emo" extra. The code handles "happy", "sad" and "angry"; it
     * stays empty when no extra is given.
     */
    String emo = "";

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that a session resumed after onPause processes frames again.
        progressStatus =0;
        cancelado=false;
        // startOnReload is true after onCreate and after each onPause. The resume then restarts the
        // timer, replacing the one onCreate started or the one onPause cancelled.
        if (startOnReload) {
            intervalTimer = new Date();
            initTimer();
        }
        // Consumed here, so a later resume restarts the timer only if onPause or onCreate sets the
        // flag again.
        startOnReload = false;
    }
    /**
     * Static, so its value is shared by every instance of this activity. onCreate and onPause set
     * it, and onResume consumes it.
     */
    public static Boolean startOnReload=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoplay3);
        // Must be set before the timer check near the end of onCreate. That lets onCreate start a
        // timer, which onResume then replaces with a fresh one.
        startOnReload = true;
        preview = (ImageView) findViewById(R.id.imageViewAux);
        relacionAspecto = 1;
        // Both Boolean objects get values here, before any frame or skip handler unboxes them.
        inProgress =temporizado=false;
        cancelado=false;
        // Writes a default "giro" rotation the first time only; getRotationArrow reads it for
        // every sampled frame.
        compruebaRotacionPorDefecto();

        Typeface fontAmatic=Typeface.createFromAsset(getAssets(),"fonts/AmaticSC-Bold.ttf");
        Typeface fontShadows=Typeface.createFromAsset(getAssets(),"fonts/ShadowsIntoLightTwo-Regular.ttf");

        TextView textViewTitle=(TextView) findViewById(R.id.textViewTitle);
        TextView textViewPath=(TextView) findViewById(R.id.textViewPath);
        TextView textViewEmoSelected=(TextView) findViewById(R.id.textViewEmoSelected);
        TextView textViewShow=(TextView) findViewById(R.id.textView);
        TextView textViewTiempo=(TextView) findViewById(R.id.textViewTiempo);
        TextView textViewDificultad=(TextView) findViewById(R.id.textViewDificultad);

        textViewTitle.setTypeface(fontAmatic);

        textViewEmoSelected.setTypeface(fontShadows);
        textViewPath.setTypeface(fontShadows);
        textViewShow.setTypeface(fontShadows);
        textViewTiempo.setTypeface(fontShadows);
        textViewDificultad.setTypeface(fontShadows);

        // Shows the label left by an earlier screen; it is replaced below when an "emo" extra is
        // present.
        textViewEmoSelected.setText(Global.EMO_SELECTED);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle.getString("emo") != null) {
            emo = bundle.getString("emo");
            if (emo.equalsIgnoreCase("happy")) {
                Global.EMO_SELECTED = getString(R.string.msg_happy);
            }

            if (emo.equalsIgnoreCase("angry")) {
                Global.EMO_SELECTED = getString(R.string.msg_angry);
            }

            if (emo.equalsIgnoreCase("sad")) {
                Global.EMO_SELECTED = getString(R.string.msg_sad);
            }
            textViewEmoSelected.setText(Global.EMO_SELECTED);
            String path = textViewPath.getText().toString();
            // Each "/" in the path text gains the emotion label around it: "A/B" with label X
            // becomes "A/ X /B".
            path = path.replace("/", "/ " + Global.EMO_SELECTED +" /");
            textViewPath.setText(path);
        }

        // With no emotion label, the selector screen is opened and this one finishes. There is no
        // return, so the rest of onCreate still runs first.
        if ((Global.EMO_SELECTED==null)||(Global.EMO_SELECTED.equalsIgnoreCase(""))) {
            Intent i = new Intent(this, EmoSelectorActivity.class);
            i.putExtra("esConfiguracion","false");
            startActivity(i);
            finish();
        }

        // Absent extra reads as false, which keeps the low-memory check in procesaCaptura active.
        ignoreMemoryWarning = bundle.getBoolean("ignoreMemoryWarning");
        SharedPreferences prg = getApplicationContext().getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        // Difficulty is kept per emotion under a key such as "dificultad_happy", with HARD as the
        // default.
        dificultad = prg.getInt("dificultad_"+emo, Global.HARD);
        tiempoConfigurado = prg.getInt("tiempo",Global.DEFAULT_TIME);


        // Each handler highlights the matching buttons and writes the same value back to the
        // preference. clickDificultad3 only writes it.
        switch (dificultad) {
            case Global.EASY:
                clickDificultad1(null);
                break;
            case Global.HARD:
                clickDificultad2(null);
                break;
            case Global.EXPERT:
                clickDificultad3(null);
                break;
        }

        ImageView imagenTarget = (ImageView) findViewById(R.id.imageViewTarget);

        // Label text plus the seconds, e.g. a time of 10 shows "<label> 10s".
        String texto = getResources().getText(R.string.msg_time_session)+" ";
        textViewTiempo.setText(texto + tiempoConfigurado + "s");

        // typeClassifier picks the native classifier: 1 for happy and sad, 2 for angry. Any other
        // key keeps the field's default of 1.
        if (emo != null) {

            if (emo.equalsIgnoreCase("happy")) {
                imagenTarget.setImageResource(R.drawable.meri_alegre);
                typeClassifier=1;
            }

            if (emo.equalsIgnoreCase("sad")) {
                imagenTarget.setImageResource(R.drawable.meri_triste);
                typeClassifier=1;


            }

            if (emo.equalsIgnoreCase("angry")) {
                imagenTarget.setImageResource(R.drawable.meri_enfadada);
                typeClassifier=2;

            }
        }

        // "show_contexto_<emo>" defaults to Global.SHOW, which shows the target image.
        int modo = prg.getInt("show_contexto_"+emo, Global.SHOW);


        //Recuperar la imagen seleccionada por el usuario
        if (modo==Global.SHOW) loadTargetImage();

        // initAlgorithm catches its own exceptions, so this catch only logs what escapes it.
        try {
            initAlgorithm();
        } catch (Exception ex) {
            StringWriter sw2 = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw2));
            String exceptionAsString = sw2.toString();
            Global.addLog("Exception initiating algorithm (onCreate from emoplay): " + exceptionAsString);
        }

        int screenLayout = getResources().getConfiguration().screenLayout;


        // Small, normal and undefined screen sizes count as phones; large and xlarge do not.
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                esMovil = true;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                esMovil = false;
                break;
            default:
                esMovil = true;
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBarTiempo);

        // startOnReload is still true here, so onCreate always starts a timer, and onResume then
        // restarts it.
        if (startOnReload) {
            initTimer();
        }

        // With "show_results" off (the default), the result text is made invisible and the
        // progress bar removed from the layout. procesaFoto then skips its preview update.
        showResult = prg.getBoolean("show_results", false);
        TextView textViewResult = (TextView) findViewById(R.id.textViewResult);
        if (showResult) {
            textViewResult.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.GONE);
            textViewResult.setVisibility(View.INVISIBLE);
        }

        ImageView imagenRecuadro = (ImageView) findViewById(R.id.imageViewRecuadro);
        showRecuadro = prg.getBoolean("show_square", false);
        // clickShowRecuadro toggles according to the overlay's current visibility. It is called
        // only while the overlay is hidden, which turns it on and sets showRecuadro to true.
        if ((showRecuadro) && (imagenRecuadro.getVisibility() != View.VISIBLE)) {
            clickShowRecuadro(null);
        }

        // The camera fragment is added only on a first creation. After a recreation from saved
        // state, no fragment is added here and the fragment field stays null.
        if (null == savedInstanceState) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment = Camera2BasicFragment.newInstance())
                    .commit();
            // Gives the fragment its link back to this activity, through which it can reach
            // textureUpdated.
            if (fragment!=null) fragment.setEmoplay3Activity(this);
        }

        getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment!=null) fragment.setEmoplay3Activity(this);

        // Stays true until a frame yields a parseable result.
        noFaceDetectedInSession=true;

        // Asks for camera and storage access together; the answer arrives in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSION);
            return;
        }

    }

    @Override
    protected void onPause() {
        // Stops the timer and blocks further frame processing while the activity is not visible;
        // onResume starts both again.
        startOnReload = true;

        cancelado=true;
        if (timer!=null) timer.cancel();
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Runs on the worker thread started by textureUpdated. It checks memory, copies or crops the
     * frame into foto, passes it to procesaFoto, then clears inProgress.
     */
    public void procesaCaptura(Bitmap bmp) {


        Log.d("procesaCaptura emoplay:", "imagen (w=" + bmp.getWidth() + ", h=" + bmp.getHeight() + ") ");

        // get memory info
        ActivityManager activityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo( memoryInfo );
        // The "ignoreMemoryWarning" extra turns off the low-memory check below.
        if (!ignoreMemoryWarning) {
            if (memoryInfo.lowMemory) {
                // Dividing by 1000000 gives decimal megabytes, e.g. 2500000000 bytes logs as
                // 2500mb.
                Log.d("LowMemory Emoplay3:", "availMem="+memoryInfo.availMem / 1000000L + "mb"+" totalMem="+memoryInfo.totalMem / 1000000L + "mb");
                // Only the first low-memory frame cancels the session and posts avisoMemoria to
                // the UI thread. That call returns to the previous screen with the
                // "problemaMemoria" extra.
                if (!cancelado) {
                    cancelado=true;
                    if (timer!=null) timer.cancel();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            avisoMemoria();
                        }
                    });
                }
                // Skips the inProgress reset below; the worker thread in textureUpdated clears it
                // after this method returns.
                return;
            }
        }
        Log.d("Memory Emoplay3:", "availMem="+memoryInfo.availMem / 1000000L + "mb"+" totalMem="+memoryInfo.totalMem / 1000000L + "mb");

        try {
            // Cleared first, so if cropping throws, foto stays null and clickSKIP treats the
            // session as having no frame.
            foto = null;
            if (showRecuadro) {
                ImageView imagenRecuadro = (ImageView) findViewById(R.id.imageViewRecuadro);
                FrameLayout frameCamara = (FrameLayout) findViewById(R.id.frameCamara);


                int imagen_bottom = imagenRecuadro.getBottom();
                int imagen_top = imagenRecuadro.getTop();
                int imagen_width = imagenRecuadro.getWidth();
                int imagen_height = imagenRecuadro.getHeight();
                int imagen_left = imagenRecuadro.getLeft();

                int frame_top = frameCamara.getTop();
                int frame_width = frameCamara.getWidth();
                int frame_height = frameCamara.getHeight();
                int frame_left = frameCamara.getLeft();

                // Maps the overlay's view position and size to bitmap pixels by the ratio of
                // bitmap size to frame size. With a bitmap 480 wide, a frame 960 wide and an
                // overlay at left 200 with width 400: left = 200*480/960 = 100, and ancho =
                // 480/(960/400) = 200.
                int left = imagen_left * bmp.getWidth()/frame_width;
                int top = imagen_top * bmp.getHeight()/frame_height;
                int ancho = (int) (bmp.getWidth() / (1.0F * frame_width / imagen_width));
                int alto = (int) (bmp.getHeight() / (1.0F * frame_height / imagen_height));

                int ancho_real = bmp.getWidth();
                int alto_real = bmp.getHeight();

                //Ajustar parametros
                if (left + ancho > bmp.getWidth()) left = bmp.getWidth() - ancho;
                if (top + alto > bmp.getHeight()) top = bmp.getHeight() - alto;

                //Adaptar la imagen segun los parametros del elemento vision (surfaceview)

                Log.d("CROP IMAGE:", "frame (w=" + frame_width + ", h=" + frame_height + ") ");
                Log.d("CROP IMAGE:", "recuadro (left=" + imagen_left + ", top=" + imagen_top + ", w=" + frame_width + ", h=" + frame_height + ") ");
                Log.d("CROP IMAGE:", "imagen (w=" + bmp.getWidth() + ", h=" + bmp.getHeight() + ") ");
                Log.d("CROP IMAGE:", "imagen final (left=" + left + ", top=" + top + ", w=" + ancho + ", h=" + alto + ") ");


                foto = Bitmap.createBitmap(bmp, left, top, ancho, alto, null, true);
            } else {
                // With the overlay off, the whole frame is copied unchanged.
                foto = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), null, true);
            }
            procesaFoto(foto);
        }
        catch (Exception ex) {
            StringWriter sw2 = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw2));
            String exceptionAsString = sw2.toString();
            Global.addLog("Exception getting image (procesaCaptura from emoplay): " + exceptionAsString);
        }
        inProgress =false;
    }

    public void clickHome(View view) {
        // The guard makes a second tap, or a tap after the session has ended another way, do
        // nothing.
        if (cancelado) return;
        cancelado=true;

        if (timer!=null) timer.cancel();

        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    public void clickBack(View view) {
        if (cancelado) return;
        cancelado=true;

        if (timer!=null) timer.cancel();
        // Returns to the situation screen for the same emotion, which is passed back in "emo".
        Intent i = new Intent(this, PrevSituationEmoPlayActivity.class);
        i.putExtra("emo", emo);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }


    /**
     * Created by initAlgorithm. Its resource paths below are filled in there and passed to every
     * native call in procesaFoto.
     */
    Algorithm algorithm = null;
    String flandmark ="";
    String haar="";
    String  model_hsn = "";
    String  model_hsa = "";
    String range_hsn = "";
    String range_hsa = "";
    /**
     * Classifier selector sent to the native call; onCreate sets it from the target emotion.
     */
    int typeClassifier = 1;
    /**
     * onCreate overwrites this from the "show_results" preference, whose default is false.
     */
    boolean showResult = true;
    boolean showRecuadro = false;
    boolean esMovil = false;


    /**
     * The static Algorithm.initFailed is checked right after construction. On failure a dialog is
     * shown and the paths stay empty, and procesaFoto returns early for as long as the flag is
     * set.
     */
    public void initAlgorithm(){
        try {
            algorithm = new Algorithm();

            if (Algorithm.initFailed) {
                new AlertDialog.Builder(this).setTitle("Problem with the comunication with algorithm").setMessage("Please, contact with the administrator").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                return;
            }

            //Bases:
            //Step 1 base test:
            flandmark = algorithm.GetDataResource( getBaseContext(), R.raw.flandmark_model, "flandmark_model").getAbsolutePath();
            haar = algorithm.GetDataResource( getBaseContext(), R.raw.haarcascade_frontalface_alt2, "haarcascade_frontalface_alt2").getAbsolutePath();
            //Step 2. base:
            model_hsn = algorithm.GetDataResource( getBaseContext(), R.raw.model_hsn, "model_hsn").getAbsolutePath();
            range_hsn = algorithm.GetDataResource( getBaseContext(), R.raw.range_hsn, "range_hsn").getAbsolutePath();
            //Step 3. base:
            model_hsa = algorithm.GetDataResource( getBaseContext(), R.raw.model_hsa, "model_hsa").getAbsolutePath();
            range_hsa = algorithm.GetDataResource( getBaseContext(), R.raw.range_hsa, "range_hsa").getAbsolutePath();
        }
        catch (Exception ex) {
            StringWriter sw2 = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw2));
            String exceptionAsString = sw2.toString();
            Global.addLog("Exception  initAlgorithm (from emoplay): " + exceptionAsString);
        }

    }

    public void clickTemporizado(View ignore){
        // Restarts both the countdown and the session clock in startTimer.
        initTimer();
    }


    /**
     * Runs on the worker thread, so each view update is posted with runOnUiThread.
     */
    public void procesaFoto(Bitmap foto) {
        //If have data pass to evaluation
        if (Algorithm.initFailed) return;
        if (cancelado) return;
        if (foto==null) return;


        // The Runnable uses the parameter, which shadows the field of the same name.
        if (showResult) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    preview.setImageBitmap(foto);
                }
            });
        }

        Mat mat = null;
        try {
            //Convert to matrix
            mat = new Mat(foto.getWidth(), foto.getHeight(), CvType.CV_8UC1);
            Utils.bitmapToMat(foto, mat);
        } catch (Exception ex) {
            StringWriter sw2 = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw2));
            String exceptionAsString = sw2.toString();
            Global.addLog("Exception in copy image to opencv mat (procesaFoto from emoplay): " + exceptionAsString);
            return;
        }

        String resultado = "";
        Date ahora = new Date();
        try {
            //Procesarlo con Libs
            resultado = algorithm.GetEmotionFromNative(mat.nativeObj, typeClassifier, model_hsn, model_hsa, range_hsn, range_hsa, flandmark, haar);
            Log.d(TAG, "Results: "+resultado);
            mat.release();
        }
        catch (Exception ex) {
            final String exMsgOriginal = ex.getMessage();
            StringWriter sw2 = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw2));
            String exceptionAsString = sw2.toString();
            Global.addLog("Exception DetectEmotionByImage (procesaFoto emoplay): " + exceptionAsString);
            mat.release();
            final TextView txtR =  (TextView) findViewById(R.id.textViewResult);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtR.setText(exMsgOriginal);
                }
            });
            return;
        }
        catch (Error ex) {
            final String exMsgOriginal = ex.getMessage();
            StringWriter sw2 = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw2));
            String exceptionAsString = sw2.toString();
            Global.addLog("Error DetectEmotionByImage (procesaFoto emoplay): " + exceptionAsString);
            mat.release();
            final TextView txtR =  (TextView) findViewById(R.id.textViewResult);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtR.setText(exMsgOriginal);
                }
            });
            return;
        }


        Date ahora2 = new Date();

        // Duration of the native call alone, shown before the result, e.g. "350ms  happy-72.5".
        long diferencia = ahora2.getTime()-ahora.getTime();

        final String txt = diferencia+"ms  "+resultado;

        final TextView text = (TextView) findViewById(R.id.textViewResult);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text.setText(txt);
            }
        });

        // A result like "happy-72.5" splits into "happy" and "72.5". Anything with fewer than two
        // parts ends this frame and leaves noFaceDetectedInSession unchanged.
        String[] circumplex_results = resultado.split("-");
        if ((circumplex_results==null)||(circumplex_results.length<2)) return;
        // After any frame parses, this stays false for the rest of the session.
        noFaceDetectedInSession = false;

        String emotion = circumplex_results[0];
        String score = circumplex_results[1];

        Log.d(TAG, "Results: "+"[Emotion: "+emotion + " -> " + score+"]");

        // A non-numeric score throws NumberFormatException. It is not caught here, so it reaches
        // the catch in procesaCaptura and is only logged.
        float val = Float.parseFloat(score);

        // The whole result string is searched. A result naming one of the other two emotions ends
        // this frame before any threshold check, e.g. "happy-90" while the target is "sad".
        if ((resultado.contains("happy"))&&(!(emo.equalsIgnoreCase("happy")))) return;
        if ((resultado.contains("angry"))&&(!(emo.equalsIgnoreCase("angry")))) return;
        if ((resultado.contains("sad"))&&(!(emo.equalsIgnoreCase("sad")))) return;

        //Recuperar la sensibilidad para la emocion actual
        SharedPreferences prg = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Read again for each frame, so a change made with the difficulty buttons applies from the
        // next frame.
        dificultad = prg.getInt("dificultad_"+emo, Global.HARD);
        int sensibilidad;

        // EASY uses UMBRAL_FACIL, while HARD and EXPERT both use UMBRAL_DIFICIL. Any other stored
        // value uses 50.
        switch (dificultad) {
            case Global.EASY:
                sensibilidad = Global.UMBRAL_FACIL;
                if (emo.equalsIgnoreCase("happy")) {
                } else  if (emo.equalsIgnoreCase("sad")) {
                } else if (emo.equalsIgnoreCase("angry")) {
                }
                break;
            case Global.HARD:
                sensibilidad = Global.UMBRAL_DIFICIL;
                if (emo.equalsIgnoreCase("happy")) {
                } else  if (emo.equalsIgnoreCase("sad")) {
                } else if (emo.equalsIgnoreCase("angry")) {
                }
                break;
            case Global.EXPERT:
                sensibilidad = Global.UMBRAL_DIFICIL;
                break;
            default:
                sensibilidad = 50;
        }

        // Adds score and threshold to the shown text, e.g. "350ms  happy-72.5 (72.5/60)".
        final String txt2 = txt+" ("+val+"/"+sensibilidad+")";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text.setText(txt2);
            }
        });


        // A score below the threshold ends only this frame; the session continues until a later
        // frame passes or the timer runs out.
        if (val < sensibilidad) {
            return;
        }


        // Stops further ticks, so the timeout branch in tick is not reached after a success.
        if (timer!=null) timer.cancel();

        // The session's time from the timer's start to this frame's result. For example, 1234 ms
        // becomes 1.234.
        double segundosEmpleados = ((double) (ahora2.getTime() - startTimer.getTime()))/1000;

        Date now = new Date();
        String fecha = "";
        try {
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            cal.setTime(now);
            // Local time with day first and a 24-hour clock, e.g. "dd/MM/yyyy HH:mm:ss" gives
            // "05/03/<year> 14:07:09".
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            fecha = sdf.format(cal.getTime());
        }
        catch (Exception e) {
            StringWriter sw2 = new StringWriter();
            e.printStackTrace(new PrintWriter(sw2));
            String exceptionAsString = sw2.toString();
            Global.addLog("Exception in date (procesafoto from emoplay): " + exceptionAsString);
        }

        //guardar resultado
        int segundos =  prg.getInt("tiempo",Global.DEFAULT_TIME);
        String nick = prg.getString("nick", "default");
        int edad = prg.getInt("edad", 0);

        // The difficulty read for the threshold above: 2 or 3 is labelled "hard" and 0 "easy", as in
        // tick.
        String nivel = "easy";
        if (dificultad>=Global.HARD) nivel = "hard";

        // CSV row: date, nick, age, target emotion, difficulty label, configured seconds, measured
        // seconds, outcome. Example: "01/02/2020 10:00:00,default,0,happy,hard,10 seconds,1.234
        // seconds,positive".
        String stat = fecha+","+nick+","+ edad +","+emo+","+nivel+","+segundos+" seconds,"+segundosEmpleados+" seconds,positive";

        Global.addStatistic(stat);
        Global.addLog("Result: "+stat);

        // Ends the session with the raw classifier string as the result.
        procesaEmocion(emo, resultado);

    }


    /**
     * Cancels any earlier timer before scheduling, so only one tick loop runs. startTimer is reset
     * here, so progress and measured time both count from this call.
     */
    public void initTimer() {

        if (timer!=null) {
            timer.cancel();
            timer = null;
        }

        progressBar.setMax(100);

        timer = new Timer();
        startTimer = new Date();
        // tick first runs at once and then every 500 ms on the Timer's own thread.
        timer.scheduleAtFixedRate(new TimerTask() {

            public void run() {               tick();            }

        }, 0, 500);//0.5s exec
    }

    /**
     * Runs on the Timer thread, either updating progress or, once the time is up, saving a timeout
     * row and ending the session.
     */
    public void tick() {
        Date now = new Date();
        long diferencia = now.getTime() - startTimer.getTime();

        // Seconds converted to milliseconds, e.g. 10 becomes 10000.
        int defaultTotal = tiempoConfigurado *1000;
        //diferencia es lo que ha transcurrido

        if (diferencia >= defaultTotal) {

            // Stops further ticks before the session is ended, so the timeout is recorded once per
            // timer.
            timer.cancel();

            String resultado = "timeout";

            String fecha = "";
            try {
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                cal.setTime(new Date());
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                fecha = sdf.format(cal.getTime());
            }
            catch (Exception e) {
                StringWriter sw2 = new StringWriter();
                e.printStackTrace(new PrintWriter(sw2));
                String exceptionAsString = sw2.toString();
                Global.addLog("Exception in date (tick from emoplay): " + exceptionAsString);
            }

            //guardar resultado
            SharedPreferences prg = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
            int segundos =  prg.getInt("tiempo",Global.DEFAULT_TIME);
            // Difficulty is read again from preferences. A value of 2 or 3 is labelled "hard", and
            // 0 is labelled "easy".
            int dificultadGeneral = prg.getInt("dificultad_"+emo, Global.HARD);
            String nick = prg.getString("nick", "default");
            int edad = prg.getInt("edad", 0);

            String nivel = "easy";
            if (dificultadGeneral>=Global.HARD) nivel = "hard";

            // A timeout row gives the configured seconds for both durations, e.g.
            // "<date>,default,0,happy,hard,10 seconds,10 seconds,negative".
            String stat = fecha+","+nick+","+ edad +","+emo+","+nivel+","+segundos+" seconds,"+segundos+" seconds,negative";
            Global.addStatistic(stat);
            Global.addLog("Result: " + stat);

            procesaEmocion(emo, resultado);
        }
        else {
            // The cast binds to diferencia before the multiply. For example, 2500 ms of 10000
            // gives 2500*100/10000 = 25.
            progressStatus = ((int) diferencia*100)/defaultTotal;
            progressBar.setProgress(progressStatus);
            long diferencia2 = now.getTime()-intervalTimer.getTime();
            Log.d(TAG, "tick:" + diferencia2+" van : " + diferencia+" / "+defaultTotal+" inProgress="+inProgress);
        }
    }

    /**
     * Synchronized together with the cancelado check, so when tick and a frame thread both arrive,
     * only the first opens the result screen.
     */
    public synchronized void procesaEmocion(String emo, String resultado) {
        if (cancelado) return;
        cancelado=true;

        if (timer!=null) timer.cancel();

        Intent i = new Intent(this, EmoPlayResultActivity.class);

        i.putExtra("emo", emo);
        // Tells the result screen whether no frame in this session produced a parseable result.
        i.putExtra("no_face", noFaceDetectedInSession);
        i.putExtra("result", resultado);
        // The image travels through Global.currentImage rather than the intent. foto is the last
        // frame crop taken by procesaCaptura.
        Global.currentImage = foto;
        startActivity(i);
        finish();
    }


    /**
     * Last difficulty read from preferences; procesaFoto and onCreate refresh it.
     */
    int dificultad;

    /**
     * Highlights only the first difficulty image and stores EASY for the current emotion. onCreate
     * calls it with a null view.
     */
    public void clickDificultad1(View v) {
        ImageView imagen1 =  (ImageView) findViewById(R.id.imageViewDificultad1);
        ImageView imagen2 =  (ImageView) findViewById(R.id.imageViewDificultad2);

        imagen2.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        imagen1.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));

        SharedPreferences prg = getApplicationContext().getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = prg.edit();
        preferencesEditor.putInt("dificultad_"+emo, Global.EASY);
        preferencesEditor.apply();

    }

    /**
     * Highlights both difficulty images and stores HARD for the current emotion.
     */
    public void clickDificultad2(View v) {
        ImageView imagen1 =  (ImageView) findViewById(R.id.imageViewDificultad1);
        ImageView imagen2 =  (ImageView) findViewById(R.id.imageViewDificultad2);

        imagen1.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
        imagen2.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));

        SharedPreferences prg = getApplicationContext().getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = prg.edit();
        preferencesEditor.putInt("dificultad_"+emo, Global.HARD);
        preferencesEditor.apply();

    }

    /**
     * Stores EXPERT for the current emotion without changing the highlights.
     */
    public void clickDificultad3(View v) {
        SharedPreferences prg = getApplicationContext().getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = prg.edit();
        preferencesEditor.putInt("dificultad_"+emo, Global.EXPERT);
        preferencesEditor.apply();
    }

    /**
     * INVISIBLE keeps the emotion row's space in the layout; the menu toggle below uses GONE,
     * which removes it.
     */
    public void clickHearth(View v) {
        LinearLayout layoutEmos = (LinearLayout) findViewById(R.id.layoutEmos);
        if (layoutEmos.getVisibility()==View.VISIBLE) {
            layoutEmos.setVisibility(View.INVISIBLE);
        } else {

            layoutEmos.setVisibility(View.VISIBLE);
        }
    }

    public void clickToogleMenu(View v) {
        LinearLayout layoutMenu = (LinearLayout) findViewById(R.id.linearLayoutMenu);
        if (layoutMenu.getVisibility()==View.VISIBLE) {
            layoutMenu.setVisibility(View.GONE);
        } else {
            layoutMenu.setVisibility(View.VISIBLE);
        }
    }

    boolean ignoreMemoryWarning = false;



    /**
     * Switches the target to happy through the situation screen. It sets cancelado without the
     * check the other exits use, so it works even after the session has ended.
     */
    public void clickEmo1(View v) {
        cancelado=true;

        if (timer!=null) timer.cancel();

        Intent j = new Intent(this, PrevSituationEmoPlayActivity.class);
        j.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        j.putExtra("emo", "happy");
        Global.EMO_SELECTED = getString(R.string.msg_happy);
        startActivity(j);
        finish();
    }

    /**
     * Same as clickEmo1, with "sad" as the target.
     */
    public void clickEmo2(View v) {
        cancelado=true;

        if (timer!=null) timer.cancel();

        Intent j = new Intent(this, PrevSituationEmoPlayActivity.class);
        j.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        j.putExtra("emo", "sad");
        Global.EMO_SELECTED = getString(R.string.msg_sad);
        startActivity(j);
        finish();
    }

    /**
     * Same as clickEmo1, with "angry" as the target.
     */
    public void clickEmo3(View v) {
        cancelado=true;

        if (timer!=null) timer.cancel();

        Intent j = new Intent(this, PrevSituationEmoPlayActivity.class);
        j.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        j.putExtra("emo", "angry");
        Global.EMO_SELECTED = getString(R.string.msg_angry);
        startActivity(j);
        finish();
    }

    public void clickResult(View v) {
    }

    public void clickSKIP(View v) {
        if (cancelado) return;
        cancelado = true;
        inProgress = false;

        if (timer!=null) timer.cancel();

        //Wait to finish the current process
        try {
            while(inProgress) {
                Thread.sleep(1000);
            }
        } catch (Exception ex) {
            StringWriter sw2 = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw2));
            String exceptionAsString = sw2.toString();
            Global.addLog("Exception in skipping (from emoplay): " + exceptionAsString);
        }
        // When a frame exists, the result screen opens with a result such as
        // "happy_skipped_100.00_" and the last frame, without the "no_face" extra.
        if (foto != null) {
            TextView text = (TextView) findViewById(R.id.textViewResult);
            int status =  100;
            String resultado = emo+"_skipped_"+status+".00_";
            String s2 = "Skipped: "+resultado;
            text.setText(s2);
            Global.addLog("Result: " + s2);
            timer.cancel();
            timer = null;


            Intent i = new Intent(this, EmoPlayResultActivity.class);
            i.putExtra("emo", emo);
            i.putExtra("result", resultado);
            Global.currentImage = foto;
            startActivity(i);
            finish();
        } else {
            // No frame to show yet: the session goes on, with its timer started again.
            cancelado = false;
            initTimer();
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.msg_memory_title)).setMessage(getResources().getString(R.string.msg_memory_action)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    /**
     * The visible state of the overlay drives the toggle. The flag is persisted as "show_square",
     * and procesaCaptura crops to the overlay only while it is on.
     */
    public void clickShowRecuadro(View v) {
        ImageView imagenRecuadro = (ImageView) findViewById(R.id.imageViewRecuadro);
        Button b = (Button) findViewById(R.id.buttonShowRecuadro);

        if (imagenRecuadro.getVisibility()==View.VISIBLE) {
            showRecuadro = false;
            imagenRecuadro.setVisibility(View.INVISIBLE);
            b.setAlpha(0.0f);
        } else {

            showRecuadro = true;
            imagenRecuadro.setVisibility(View.VISIBLE);
            b.setAlpha(0.2f);
        }

        SharedPreferences prg = getApplicationContext().getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = prg.edit();
        preferencesEditor.putBoolean("show_square", showRecuadro);
        preferencesEditor.apply();
    }

    /**
     * Shows the image chosen for the current emotion, "emo_situation_<emo>.jpg" in the "Emoplay"
     * folder of external storage, e.g. "emo_situation_happy.jpg". mkdirs creates the folder when
     * it is absent.
     */
    public void loadTargetImage() {
        ImageView imageResult = (ImageView) findViewById(R.id.imageViewResult);

        String fname = "emo_situation_" + emo + ".jpg";
        //Recuperar la imagen seleccionada por el usuario
        String absoluteDownloadPath = Environment.getExternalStorageDirectory().toString();
        File directory = new File(absoluteDownloadPath + "/Emoplay");
        directory.mkdirs();

        File file = new File(directory, fname);
        Bitmap imagen = null;

        if (file.exists()) {
            Uri myUri = Uri.parse(file.getAbsolutePath());
            try {
                imagen = Global.getThumbnail(this, myUri, 100);
            } catch (IOException e) {
                e.printStackTrace();
                StringWriter sw2 = new StringWriter();
                e.printStackTrace(new PrintWriter(sw2));
                String exceptionAsString = sw2.toString();
                Global.addLog("Exception image thumbnail (loadTargetImage from emoplay): " + exceptionAsString);
            }
            // When no thumbnail was produced, the file is decoded at full size. On
            // OutOfMemoryError it is decoded again with inSampleSize 2, which halves each
            // dimension.
            if (imagen==null) {
                String path = file.getAbsolutePath();
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options(); //Create object of bitmapFactory's option method for further option use
                    options.inSampleSize = 1;
                    imagen = BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError ex) {
                    StringWriter sw2 = new StringWriter();
                    ex.printStackTrace(new PrintWriter(sw2));
                    String exceptionAsString = sw2.toString();
                    Global.addLog("Exception image samplesize1 (loadTargetImage from emoplay): " + exceptionAsString);

                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options(); //Create object of bitmapFactory's option method for further option use
                        options.inSampleSize = 2;
                        imagen = BitmapFactory.decodeFile(path, options);
                    } catch (Exception | OutOfMemoryError ex2) {
                        StringWriter sw2b = new StringWriter();
                        ex2.printStackTrace(new PrintWriter(sw2b));
                        String exceptionAsString2 = sw2b.toString();
                        Global.addLog("Exception image samplesize2 (loadTargetImage from emoplay): " + exceptionAsString2);
                    }
                }
            }
        }

        // With no image loaded, each of the three emotions falls back to its own drawable. Any
        // other key leaves the view as it was.
        if (emo.equalsIgnoreCase("happy")) {
            if (imagen == null) imageResult.setImageResource(R.drawable.alegria_real);
            else {
                imageResult.setImageBitmap(imagen);
            }
        }
        if (emo.equalsIgnoreCase("sad")) {
            if (imagen == null) imageResult.setImageResource(R.drawable.tristeza_real);
            else {
                imageResult.setImageBitmap(imagen);
            }
        }
        if (emo.equalsIgnoreCase("angry")) {
            if (imagen == null) imageResult.setImageResource(R.drawable.enfado_real);
            else {
                imageResult.setImageBitmap(imagen);
            }
        }
    }

    /**
     * onCreate sets this to true for each session; procesaFoto clears it on the first parseable
     * result.
     */
    boolean noFaceDetectedInSession=false;

    /**
     * Reached on the UI thread from procesaCaptura when memory is low.
     */
    public void avisoMemoria() {
        arreglaProblemaMemoria();
    }

    /**
     * Marks the session as ended and returns to the situation screen for the same emotion, with
     * "problemaMemoria" set to true.
     */
    public void arreglaProblemaMemoria() {
        cancelado=true;
        System.gc();
        Intent i = new Intent(this, PrevSituationEmoPlayActivity.class);
        i.putExtra("emo", emo);
        i.putExtra("problemaMemoria", true);

        // NEW_TASK together with CLEAR_TASK removes the task's existing activities before the
        // situation screen starts.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant needs no action; only a camera denial closes the activity.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
                // Only the first entry (camera) is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(Emoplay3Activity.this,"Sorry!!!, you can't use this app without granting permission",Toast.LENGTH_LONG).show();
                    finish();
                }
        }
    }

    /**
     * Samples the camera view when at least 2000 ms have passed since the last sample and no frame
     * is being processed. Each sample runs on its own thread.
     */
    public void textureUpdated(SurfaceTexture surfaceTexture) {
        if (cancelado) return;

        if ((fragment!=null) && (textureView==null)) {
            textureView = (TextureView) findViewById(R.id.texture);
        }

        if (textureView == null) return;

        if (preview==null) return;

        Date ahora = new Date();
        long diferencia2 = ahora.getTime()-lastUpdate.getTime();
        if (diferencia2 >= 2000) {

            if(!inProgress) {

                inProgress =true;
                Log.d(TAG, "tick-tack:" + diferencia2);

                // TextureView.getBitmap returns the view's current content at the view's size.
                Bitmap foto = textureView.getBitmap();

                int rotado = getRotationArrow();

                Matrix matrix = new Matrix();
                matrix.postRotate(rotado);

                float a = 1;
                float b = 1;
                // A landscape frame is first narrowed to a square by height/width. For example,
                // 640x480 gives a = 0.75, so the width becomes 480 before the rotation.
                if (foto.getWidth()<foto.getHeight()) { //mobile
                    a = 1;
                } else {
                    a = (1.0f*foto.getHeight())/foto.getWidth();
                }

                // With no rotation, neither scale is applied, and bmp2 is a plain copy of the
                // view's content.
                if (rotado!=0) matrix.preScale(a, b);

                final Bitmap bmp = Bitmap.createBitmap(foto, 0, 0, foto.getWidth(), foto.getHeight(), matrix, true);

                //Ahora el Bitmap esta correcatmente girado
                float aspecto = (1.0f*foto.getWidth())/foto.getHeight();

                Matrix matrixByAspect = new Matrix();
                if (rotado!=0) matrixByAspect.setScale(aspecto, 1);

                //Se recorta para lograr que despues al aplicarle el aspect ocupe toda la pantalla y tambien en las medidas del slerview
                final Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrixByAspect, true);


                    // inProgress stays true until this thread clears it after procesaCaptura
                    // returns.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                procesaCaptura(bmp2);
                                inProgress=false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    // Measured from when the sample starts, so samples begin at least two seconds
                    // apart whatever processing takes.
                    lastUpdate = new Date();
            }
        }
    }


    /**
     * Maps the stored "giro" index to degrees for Matrix.postRotate: 0 gives 0, 1 gives -90, 2
     * gives 180 and 3 gives 90. Any other value gives 0.
     */
    public int getRotationArrow() {
        SharedPreferences prg = getApplicationContext().getSharedPreferences( "prefs", Context.MODE_PRIVATE);
        int giro = prg.getInt("giro", 0);

        int valor_giro = 0;
        switch(giro)
        {
            case 0:
                valor_giro = 0;
                break;
            case 1:
                valor_giro = -90;//270
                break;
            case 2:
                valor_giro = 180;//180
                break;
            case 3:
                valor_giro = 90;//90
                break;
        }
        return valor_giro;
    }


    /**
     * Acts only when "giro" has never been stored (read as -1). Phone-sized screens get 1, i.e. a
     * -90 degree rotation, and larger screens get 0. esMovil is set here only in that case;
     * onCreate sets it again later.
     */
    public void compruebaRotacionPorDefecto() {
        SharedPreferences prg = getApplicationContext().getSharedPreferences( "prefs", Context.MODE_PRIVATE);
        int giro = prg.getInt("giro", -1);
        if (giro==-1) {
            SharedPreferences.Editor editor = prg.edit();
            boolean esPhone = false;

            int screenLayout = getResources().getConfiguration().screenLayout;
            switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {

                // smaller screens
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    esPhone = true;
                    break;

                // bigger screens
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    esPhone = false;
                    break;

                // screen type is undefined dafualt to small
                default:
                    esPhone = true;
            }


            if (esPhone) {
                editor.putInt("giro", 1);
            } else {
                editor.putInt("giro", 0);
            }

            esMovil = esPhone;
            editor.apply();
        }
    }

}
