/*
 * Works out one day's step totals from step samples stored in the local database, and exchanges
 * daily totals with a web service. computeTotals calls buildSegments, which groups the day's
 * samples into timed segments. It then sorts each segment into walking or running time.
 * buildDailyInfoJson runs that process for every day from a start date up to now, and
 * registerDailyInfo posts the result. fetchDailyInfo downloads the server's records into
 * App.dailyRecords.
 */
package com.sytario.runplus.data;

import android.content.Context;
import android.util.Log;

import com.sytario.runplus.App;
import com.sytario.runplus.database.DatabaseManager;
import com.sytario.runplus.util.AppUtils;
import com.sytario.runplus.util.HttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyStepInfo {
    /**
     * These totals are filled by computeTotals or fromJson. The time fields are in whole seconds.
     * steps becomes -1 when a day has no segments.
     */
    Date day;
    int steps=0;
    int walkingTime=0;
    int runningTime=0;
    int totalTime=0;
    Context context;
    ArrayList<StepSegment> segments = new ArrayList<>();


    public DailyStepInfo(Context ctx,Date day) {
        this.context=ctx;
        this.day=day;
    }
    public DailyStepInfo() {

    }
    /**
     * The "day" string goes through AppUtils.parseDate. A bad value stops parsing and returns the
     * fields read so far.
     */
    public static  DailyStepInfo fromJson(JSONObject jso){
        DailyStepInfo d=new DailyStepInfo();
        try {
            if (jso.has("steps"))
                d.steps = jso.getInt("steps");
            if (jso.has("walkingTime"))
                d.walkingTime = jso.getInt("walkingTime");
            if (jso.has("runningTime"))
                d.runningTime = jso.getInt("runningTime");
            if (jso.has("totalTime"))
                d.totalTime = jso.getInt("totalTime");
            if (jso.has("day"))
                d.day = AppUtils.parseDate(jso.getString("day"));

        } catch (Exception ere) {
        }
        return d;
    }
    /**
     * Returns an empty list when "error" is non-zero or "infos" is absent. A parse exception is
     * logged and the list built so far is returned.
     */
    public static ArrayList<DailyStepInfo> parseList(String content){
        ArrayList<DailyStepInfo> daily = new ArrayList<>();
        try {
            JSONObject jso = new JSONObject(content);
            if (jso.getLong("error")==0L &&  jso.has("infos")){
                JSONArray src = jso.getJSONArray("infos");
                for(int i=0; i<src.length();i++)
                    daily.add(fromJson(src.getJSONObject(i)));
            }
        }
        catch (Exception e){
            AppUtils.logEvent("uf_update_StepDayInfo_catch",e.getMessage());
        }
        return  daily;
    }
    /**
     * Produces one object per calendar day, starting at fromDate and ending today. Example: a
     * fromDate two days ago gives three entries. The time is set to 00:00:10, so today's start
     * always falls before the current moment and today is included. "walk" is -1 for a day with no
     * recorded segments.
     */
    public static JSONArray buildDailyInfoJson(Context ctx,Date fromDate){
        JSONArray dailyInfo=new JSONArray();
        Date to =new Date();
        Calendar from =Calendar.getInstance();
        SimpleDateFormat format =new SimpleDateFormat("yyyy/MM/dd");
        from.setTime(fromDate);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 10);
        try {
            while (from.getTime().compareTo(to) <= 0) {
                JSONObject item = new JSONObject();
                DailyStepInfo dsi = new DailyStepInfo(ctx, from.getTime());
                dsi.computeTotals();
                item.put("date", format.format(dsi.day));
                item.put("walk", dsi.steps);
                item.put("walking_time", dsi.getWalkingTime());
                item.put("running_time", dsi.getRunningTime());
                dailyInfo.put(item);
                // An exception part way through stops the loop, and the days already added are
                // still returned.
                from.add(Calendar.DATE, 1);
            }
        }catch (Exception ex)
        {
            if(ex.getMessage()!=null)
                Log.d("makeJonofSteps: ",ex.getMessage());
        }
        return dailyInfo;
    }
    /**
     * The duration is truncated to whole seconds. A segment of 5 seconds or less counts as
     * walking. Otherwise it is running when the rate is above 2.6 steps per second. Example: 30
     * steps over 10 seconds is 3.0 per second, so it counts as running.
     */
    private boolean isRunningSegment(StepSegment segment){
        long dt = (segment.getEndTime()-segment.getStartTime())/1000;
        boolean r =false;
        if (dt > 5){
            r =(segment.getSteps()/(double)dt) > 2.6;
        }
        return  r;
    }
    /**
     * Returns 0 after the records are stored and 1 on any exception, including when App.user has
     * not been set.
     */
    public static int fetchDailyInfo(){
        int ret =1;
        try {
            JSONObject jso=new JSONObject();
            jso.put("token", App.user.getToken());
            jso.put("day", -1);
            String json = jso.toString();
            String response= HttpClient.post( "https://api.example/ws/dailyinfo.php" ,json);
            App.dailyRecords = parseList(response);
            ret =0;
            }
        catch (Exception e){}
        return ret;

    }
    /**
     * Returns 0 only when AppUtils.isSuccess accepts the response, and 1 otherwise or when an
     * exception is thrown.
     */
    public static int registerDailyInfo(Context context,Date from){
        int ret =1;
        try {
        JSONObject jso=new JSONObject();
        jso.put("daily_info", buildDailyInfoJson(context,from));
        jso.put("token", App.user.getToken());
        String response = HttpClient.post( "https://api.example/ws/register_radinbon.php" , jso.toString());
        ret = AppUtils.isSuccess(response)?0:1;
        }
        catch (Exception e){}
        return ret;
    }
    /**
     * Both bounds keep the date of day and only replace the clock fields. buildSegments uses them
     * as a millisecond range for the query.
     */
    private Date startOfDay(){
        Calendar start=Calendar.getInstance();
        start.setTime(this.day);
        start.set(Calendar.HOUR_OF_DAY ,0);
        start.set(Calendar.MINUTE,0);
        start.set(Calendar.SECOND,0);
        return start.getTime();

    }
    private Date endOfDay(){
        Calendar end=Calendar.getInstance();
        end.setTime(this.day);
        end.set(Calendar.HOUR_OF_DAY ,23);
        end.set(Calendar.MINUTE,59);
        end.set(Calendar.SECOND,59);
        return end.getTime();
    }
    // Groups the day's samples into segments; samples less than 50 s apart share a segment.
    private void buildSegments() {
        this.segments.clear();
        Date startOfDay = startOfDay();
        Date endOfDay = endOfDay();
        long segmentBreakMillis = 50000L;
        // The database is opened only for this one query and is closed before the samples are
        // processed.
        DatabaseManager databaseManager=new DatabaseManager(this.context);
        databaseManager.open();
        List<StepSample> samples= databaseManager.getStepDao().findBetween(startOfDay.getTime(), endOfDay.getTime());
        databaseManager.close();
        if(samples.size()==0) return ;
        long startTime = samples.get(0).getTime();
        Calendar cal=Calendar.getInstance();
        int count = samples.size();
        long lastSampleTime = startTime;
        int stepCount = 0;
        // Each step looks at a pair of neighbouring samples. The stored step values are treated as
        // a running counter, so each pair adds the difference between the two counts.
        for(int i = 1; i < count; i++) {
            StepSample sample =samples.get(i - 1);
            StepSample nextSample = samples.get(i);
            cal.setTime(new Date(sample.getTime()));
            String start =cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND);
            cal.setTime(new Date(nextSample.getTime()));
            String end =cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND);
            Log.d("stepLOG",start+"-"+end + ": "+stepCount +"+="+ nextSample.getSteps()+"-"+sample.getSteps());
            // Example: samples at 0 s (100), 20 s (130), 90 s (140) and 100 s (160) give a segment
            // from 0 to 20 s with 30 steps and one from 90 to 100 s with 20 steps. The 10 steps
            // across the 70-second gap are dropped.
            if ((nextSample.getTime() - sample.getTime()) < segmentBreakMillis) {
                Log.d("stepLOG","continue");
                stepCount = nextSample.getSteps()-sample.getSteps() + stepCount;
                lastSampleTime = nextSample.getTime();
            } else {
                // Segments with no step gain are not kept.
                if (stepCount != 0) {
                    StepSegment segment = new StepSegment();
                    segment.setStartTime(startTime);
                    segment.setEndTime(lastSampleTime);
                    segment.setSteps(stepCount);
                    segments.add(segment);
                }
                Log.d("stepLOG","added: steps="+stepCount+" in "+((lastSampleTime - startTime)/1000) +": " +lastSampleTime+"-"+startTime );
                startTime = nextSample.getTime();
                lastSampleTime = nextSample.getTime();
                stepCount = 0;
            }
        }
        // The loop only closes a segment when it finds a gap, so the last open segment is closed
        // here.
        if (stepCount != 0) {
            StepSegment segment = new StepSegment();
            segment.setStartTime(startTime);
            segment.setEndTime(lastSampleTime);
            segment.setSteps(stepCount);
            segments.add(segment);
        }
        Log.d("stepLOG","added: steps="+stepCount+" in "+((lastSampleTime - startTime)/1000) +": " +lastSampleTime+"-"+startTime );
    }
    /**
     * Adds onto the current field values, which start at zero. Each segment's duration goes to
     * runningTime or walkingTime according to isRunningSegment.
     */
    public void computeTotals(){
        this.buildSegments();
        if(segments.size()==0){
            this.steps=-1;
            return ;
        }
        for(StepSegment seg:segments) {
            if( seg.steps==0) {
                Log.d("stepLOG","steps is zero");
                continue;
            }
            this.steps += seg.steps;
            // The duration is truncated to whole seconds, matching the value that isRunningSegment
            // tests.
            long dt = (seg.getEndTime() - seg.getStartTime()) / 1000L;
            if (this.isRunningSegment(seg)) {
               Log.d("stepLOG","run steps: "+this.steps +" in: " +dt +" from "+ seg.getStartTime()+" to "+ seg.getEndTime() );
               this.runningTime = (int)(this.runningTime+dt);
            }
            else {
                Log.d("stepLOG","walk steps: "+this.steps +" in: " +dt +" from "+ seg.getStartTime()+" to "+ seg.getEndTime() );
                this.walkingTime = (int)(this.walkingTime+dt);
            }
        }

    }

    public int getSteps() {
        return this.steps;
    }

    public int getWalkingTime() {
        return this.walkingTime;
    }

    public int getRunningTime() {
        return this.runningTime;
    }

}
