/*
 * Shared constants and static helpers used across screens: difficulty levels, show and no-show
 * flags, the default time and thresholds, plus mutable static fields that carry the selected
 * emotion, image and camera between activities. The file helpers all work inside an "Emoplay"
 * folder on external storage, with a CSV statistics file and a Log.log text file. Each one creates
 * the folder first. Writers append, reset methods delete or overwrite, and readers return the
 * lines joined with newlines or "<br>", or a placeholder text when the file does not exist.
 * getThumbnail decodes an image from a content Uri in two passes, first for its size and then
 * scaled down.
 */
package com.orange.emoplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Global {

    /**
     * Difficulty levels, numbered 0 to 3.
     */
    public static final int EASY = 0;
    public static final int NORMAL = 1;
    public static final int HARD = 2;
    public static final int EXPERT = 3;

    /**
     * Values stored under the "show_animation" preference.
     */
    public static final int NO_SHOW = 0;
    public static final int SHOW = 1;

    /**
     * Fallback for the time setting, used whenever stored or typed text cannot be parsed.
     */
    public static final int DEFAULT_TIME = 10;

    /**
     * Easy and hard thresholds, 75 and 90, repeated with the same values for each emotion.
     */
    public static final int UMBRAL_FACIL = 75;
    public static final int UMBRAL_DIFICIL = 90;

    public static final int UMBRAL_FACIL_ENFADO = 75;
    public static final int UMBRAL_FACIL_ALEGRIA = 75;
    public static final int UMBRAL_FACIL_TRISTEZA = 75;

    public static final int UMBRAL_DIFICIL_ENFADO = 90;
    public static final int UMBRAL_DIFICIL_ALEGRIA = 90;
    public static final int UMBRAL_DIFICIL_TRISTEZA = 90;

    /**
     * Static mutable state shared by every screen in the process. It is lost when the process is
     * killed.
     */
    public static String EMO_SELECTED = "";

    public static Bitmap currentImage;
    public static int currentCam;
    public static Boolean currentCamMirror = false;

    //Anade a un archivo de estadisticas > con cada evaluacion
    public static void addStatistic(String strLine) {

        String filename = Environment.getExternalStorageDirectory()+"/Emoplay/Estadisticas.csv";

        // get a File object for the parent directory
        String root = Environment.getExternalStorageDirectory().toString();
        File directory = new File(root + "/Emoplay");
        // mkdirs() result is ignored. If the folder cannot be created, the write below fails and
        // is logged.
        directory.mkdirs();

        // create a File object for the output file
        boolean fileNotExist;
        File statisticsFile = new File(filename);

        // now attach the OutputStream to the file object, instead of a String representation
        try {
            // Checked before the writer opens the file, because opening in append mode creates it.
            fileNotExist = !statisticsFile.exists();
            String header = "";
            if (fileNotExist) {
                String msgStatDate = "DATE";
                String msgStatNick = "NICK";
                String msgStatAge = "AGE";
                String msgStatEmo = "EMOTION TRAINED";
                String msgStatLevel = "LEVEL";
                String msgStatTimeout = "TIMEOUT SELECTED";
                String msgStatTimeSpent  = "TIME SPENT";
                String msgStatResult = "RESULT";

                // The header has eight comma-separated columns and is written only into a new
                // file. strLine is written exactly as given, with no quoting.
                header = msgStatDate + "," + msgStatNick + "," + msgStatAge + "," + msgStatEmo + "," +
                         msgStatLevel + "," + msgStatTimeout + "," + msgStatTimeSpent + "," + msgStatResult;
            }
            try (FileWriter filewriter = new FileWriter(filename, true)) {
                if (!header.equals(""))
                    filewriter.write(header + "\n");
                filewriter.write(strLine + "\n");
                filewriter.flush();
            }
        } catch (Exception e) {
            // addLog catches its own errors, so a failed statistic write never throws out of this
            // method.
            addLog("Exception writing statistic (addStatistic from global): " + e);
        }
    }

    public static void addLog(String strLine) {
        // get a File object for the parent directory
        String root = Environment.getExternalStorageDirectory().toString();
        File directory = new File(root + "/Emoplay");
        directory.mkdirs();
        Date currentTime = new Date();
        String timesTamp = "";
        try {
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTime(currentTime);
            // SimpleDateFormat here uses the default locale. If formatting fails, the timestamp
            // stays empty and the line begins with "[]: ".
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            timesTamp = sdf.format(currentDate.getTime());
        } catch (Exception e){
        }

        String filename = Environment.getExternalStorageDirectory() + "/Emoplay/Log.log";
        // Append mode, so the log only grows until resetLog truncates it.
        try (FileWriter filewriter = new FileWriter(filename, true)) {
            filewriter.write("["+timesTamp+"]: " + strLine + "\n");
            filewriter.flush();
        } catch (Exception e) {
        }
    }

    //Vacia el archivo de estadísticas
    public static void resetStatistics() {
        // get a File object for the parent directory
        String root = Environment.getExternalStorageDirectory().toString();
        File directory = new File(root + "/Emoplay");
        directory.mkdirs();
     
        String filename = Environment.getExternalStorageDirectory()+"/Emoplay/Estadisticas.csv";
        File statisticsFile = new File(filename);
        // Once the file is deleted, the next addStatistic writes the header again.
        if(statisticsFile.exists()) statisticsFile.delete();

    }

    static void resetLog() {
        // get a File object for the parent directory
        String root = Environment.getExternalStorageDirectory().toString();
        File directory = new File(root + "/Emoplay");
        directory.mkdirs();
        Date currentTime = new Date();
        String timesTamp = "";
        try {
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTime(currentTime);
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            timesTamp = sdf.format(currentDate.getTime());
        } catch (Exception e){
        }
        String filename = Environment.getExternalStorageDirectory() + "/Emoplay/Log.log";
        // The false flag truncates the file, leaving a single timestamped "Reset" line.
        try (FileWriter filewriter = new FileWriter(filename, false)) {
            filewriter.write("["+timesTamp+"]: Reset" + "\n");
            filewriter.flush();
        } catch (Exception e) {
        }
    }

    static Bitmap getThumbnail(Context context, Uri uri, int THUMBNAIL_SIZE) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        // The first pass reads only the image size. If the stream cannot be decoded, outWidth and
        // outHeight stay -1 and null is returned.
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) return null;

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

        // originalSize / THUMBNAIL_SIZE is integer division before it becomes a double. Example:
        // 1000 / 300 gives 3.0, which becomes an inSampleSize of 2.
        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The stream is opened again because the first decode has already consumed it.
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // Rounds the ratio down to a power of two. Example: 3 gives 2 and 5 gives 4. A ratio below
        // 1 floors to 0, and that case returns 1.
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if(k==0) return 1;
        else return k;
    }

    //Devuelve un String con las estadísticas leyendo el archivo
    public static String getStatistics() {

        String statisticsString = "";

        String filename = Environment.getExternalStorageDirectory()+"/Emoplay/Estadisticas.csv";

        // get a File object for the parent directory
        String root = Environment.getExternalStorageDirectory().toString();
        File directory = new File(root + "/Emoplay");
        directory.mkdirs();

        File statisticsFile = new File(filename);
        if (!statisticsFile.exists()) {
            statisticsString = "No statistics yet" + "\n";
            return statisticsString;
        }

        StringBuilder text = new StringBuilder();

        // A read error is swallowed and whatever lines were read before it are returned.
        try {
            BufferedReader br = new BufferedReader(new FileReader(statisticsFile));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch(IOException e) {
        }

        return text.toString();
    }

    static Uri getUriStatistics() {
        String filename = Environment.getExternalStorageDirectory()+"/Emoplay/Estadisticas.csv";
        // get a File object for the parent directory
        String root = Environment.getExternalStorageDirectory().toString();
        File directory = new File(root + "/Emoplay");
        directory.mkdirs();

        File statisticsFile = new File(filename);
        if (!statisticsFile.exists()) return null;
        return Uri.fromFile(statisticsFile);
    }
    static Uri getUriLog() {
        String filename = Environment.getExternalStorageDirectory()+"/Emoplay/Log.log";
        // get a File object for the parent directory
        String root = Environment.getExternalStorageDirectory().toString();
        File directory = new File(root + "/Emoplay");
        directory.mkdirs();

        File logFile = new File(filename);
        // Same as getUriStatistics, but for the log file.
        if (!logFile.exists()) return null;
        return Uri.fromFile(logFile);
    }

    static String getStatisticHtml() {
        String statisticsString = "";

        String filename = Environment.getExternalStorageDirectory()+"/Emoplay/Estadisticas.csv";

        // get a File object for the parent directory
        String root = Environment.getExternalStorageDirectory().toString();
        File directory = new File(root + "/Emoplay");
        directory.mkdirs();

        File statisticsFile = new File(filename);
        if (!statisticsFile.exists()) {
            statisticsString = "No statistics yet" + "\n";
            return statisticsString;
        }

        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(statisticsFile));
            String line;

            // Lines are joined with "<br>" and no HTML escaping, for display as HTML.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append("<br>");
            }
            br.close();
        } catch(IOException e) {
        }

        return text.toString();
    }
    static String getLogHtml() {
        String statisticsString = "";

        String filename = Environment.getExternalStorageDirectory()+"/Emoplay/Log.log";

        // get a File object for the parent directory
        String root = Environment.getExternalStorageDirectory().toString();
        File directory = new File(root + "/Emoplay");
        directory.mkdirs();

        File statisticsFile = new File(filename);
        if (!statisticsFile.exists()) {
            statisticsString = "No logs yet" + "\n";
            return statisticsString;
        }

        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(statisticsFile));
            String line;

            // Same as getStatisticHtml, but for the log, with its own placeholder text.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append("<br>");
            }
            br.close();
        } catch(IOException e) {
        }

        return text.toString();
    }

    static String getLanguage() {
        // Matches by substring. Any language other than English, French or Portuguese falls back
        // to "es". Example: "de" gives "es".
        String currentLanguage = Locale.getDefault().getLanguage();
        if (currentLanguage.contains("en")) {
            return "en";
        } else if (currentLanguage.contains("fr")) {
            return "fr";
        } else if (currentLanguage.contains("pt")) {
            return "pt";
        } else {
            return "es";
        }
    }

}
