package com.bs.hairapp.service;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bs.hairapp.util.JcOddRequest;
import com.google.gson.JsonObject;

import java.util.Date;

public class JcOddService {
    RequestQueue queue;
    CountDownTimer timeTask;

    public JcOddService(Context ctx) {
        // Instantiate the RequestQueue.
        queue = Volley.newRequestQueue(ctx);
    }

    /**
     * Fetches the odds now and then every updateSecond seconds until stopped.
     */
    public void startUpdateOdd(final int updateSecond, final String date, final String venue, final String numOfRace
            , final String selection, final Response.Listener<JsonObject> successListener) {

        final Date raceDate = DateHelper.strToDate_yyyymmdd(date);
        //stop previous task.
        if (timeTask != null) {
            timeTask.cancel();
            timeTask = null;
        }

        //if date > race date or update second < 0 , cancel download task.
        Date ctlDate = DateHelper.strToDate(DateHelper.dateToStr(new Date()));
        if (ctlDate.after(raceDate) || updateSecond < 0) {
            Log.i("jcOdd", "curDate: " + ctlDate + " updSec: " + updateSecond + "| curDate > race or negative update second. Skip download.");

            return;
        }

        Log.i("jcOdd", "Start realtime odd task:" + date + " venue: " + venue + " numOfRace: " + selection + " period: " + updateSecond);

        //get last odd
        getOdd(date, venue, numOfRace, selection, successListener);
        //get new odd by time scheduler
        timeTask = new CountDownTimer(Long.MAX_VALUE, updateSecond * 1000) {
            // This is when the timer is finished
            public void onFinish() {
                // Restart the timer here make it seems infinite
                this.start();
            }

            // This is each interval of time until timer is finished
            public void onTick(long millisUntilFinished) {
                getOdd(date, venue, numOfRace, selection, successListener);
            }
        };
        timeTask.start();
    }

    public void stopUpdateOdd() {
        //stop previous task.
        Log.i("jc", "Stop realtime odd task.");

        if (timeTask != null) {
            timeTask.cancel();
            timeTask = null;
        }

    }

    public void getOdd(final String date, final String venue, final String numOfRace
            , final String selection, Response.Listener<JsonObject> successListener) {
        // clear cache
        queue.getCache().clear();

        JcOddRequest request = new JcOddRequest(date, venue, numOfRace, selection, successListener, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.e("jcOdd", "Get Jc Odd Error: " + error.getMessage());
            }
        });
        request.setShouldCache(false);

        // Add the request to the RequestQueue.
        queue.add(request);
    }
}
