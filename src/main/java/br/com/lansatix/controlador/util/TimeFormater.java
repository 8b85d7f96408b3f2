/*
 * Turns timestamps, Dates and time-based UUIDs into relative-age labels and status colors, and
 * converts Dates to and from a fixed text pattern. Every age path goes through
 * tempoDecorridoCorrigido, which turns seconds into milliseconds, reads the current time from
 * TrueTime once it is initialized and from the device clock otherwise, and subtracts a latency
 * allowance. getTimeAgo and syncTimeToColor then sort that elapsed value into buckets.
 */
package br.com.lansatix.controlador.util;

import android.content.Context;
import android.util.Pair;

import br.com.lansatix.controlador.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.instacart.library.truetime.TrueTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class TimeFormater {

    private final static int SECOND_MILLIS = 1000;
    private final static int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private final static int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private final static int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * UUID timestamps count 100-nanosecond ticks from the UUID epoch, and subtracting this offset
     * moves them onto the epoch that Date uses.
     */
    final static long NUM_100NS_INTERVALS_SINCE_UUID_EPOCH = 0x01b21dd213814000L;

    public static String getTimeAgo(UUID uuid) {
        long time = uuidToTime(uuid);
        return getTimeAgo(time,0);
    }

    /**
     * Dividing by 10000 turns 100-ns ticks into milliseconds. UUID.timestamp() throws
     * UnsupportedOperationException unless the UUID is version 1.
     */
    public static long uuidToTime(UUID id) {
        return (id.timestamp() - NUM_100NS_INTERVALS_SINCE_UUID_EPOCH) / 10000;
    }

    public static String getTimeAgo(Date date, long latenciaSegundos) {
        return getTimeAgo(date.getTime(), latenciaSegundos);
    }

    public static String getTimeAgo(Date time) {
        return getTimeAgo(time.getTime(), 0);
    }

    private static long tempoDecorridoCorrigido(long time, long latenciaSegundos){

        //se o tempo estiver em segundos, converte para milisegundos
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now;
        if (TrueTime.isInitialized()) {
            now = TrueTime.now().getTime();
        } else {
            now = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
        }

        // A future or non-positive time yields -1, which getTimeAgo checks for. The latency
        // allowance can still push a valid result below zero, and such a value lands in the
        // under-one-second bucket.
        if (time > now || time <= 0) {
            return -1;
        }
        return now - time - latenciaSegundos * 1000;
    }

    public static String getTimeAgo(long time, long latenciaSegundos) {

        try {

            long diff = tempoDecorridoCorrigido(time, latenciaSegundos);
            if (diff == -1 ) {
                return "?? verifique a data e hora ??";
            } else if (diff < SECOND_MILLIS) {
                return "agora";
            } else if (diff < MINUTE_MILLIS) {
                return "há " + (diff / 1000) + " segundo(s)";
            } else if (diff < HOUR_MILLIS) {
                return "há " + (diff / 60 / 1000) + " minuto(s)";
            } else if (diff < DAY_MILLIS) {
                return "há mais que " + (diff / 60 / 60 / 1000) + " hora(s)";
            } else {
                return "há mais que " + (diff / 24 / 60 / 60 / 1000) + " dia(s)";
            }

        } catch(IllegalStateException e){
            return "há um tempo desconhecido.";
        }
    }


    public static String dateToString(Date date) {
        if(date == null) {
            return null;
        }
        // The pattern is formatted in the default locale and time zone, and a new SimpleDateFormat
        // is built per call, so no instance is shared between threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
        return df.format(date);
    }


    public static Date stringToDate(String date) {
        if(date == null) {
            return null;
        }
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
            return df.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    public static Pair<Integer,Integer> syncTimeToColor(Context context, Date time) {

        // A 10-second allowance is subtracted first. Under 1 minute gives the green pair, under 10
        // minutes the yellow pair, and anything else the red pair. A future time returns -1 and so
        // also gets green.
        long diff = tempoDecorridoCorrigido(time.getTime(), 10);
        if (diff < MINUTE_MILLIS ) {
            return new Pair<>(context.getResources().getColor(R.color.colorGreen), context.getResources().getColor(R.color.colorWhite));
        } else if (diff < 10 * MINUTE_MILLIS) {
            return new Pair<>(context.getResources().getColor(R.color.colorYellow), context.getResources().getColor(R.color.colorBlack));
        }else{
            return new Pair<>(context.getResources().getColor(R.color.colorRed), context.getResources().getColor(R.color.colorWhite));
        }
    }
}
