/*
 * Shows the automatic pedometer screen: it starts the step-counting service, polls the shared step
 * count, turns it into distance and calories, keeps the day's totals in a preferences file and
 * uploads them to the server. A background thread wakes every 500 ms and, while the service flag
 * is set, posts message 1 to the handler. The handler then does all counting, persistence, day
 * rollover and UI updates on its own thread. A Timer posts message 3 every ten minutes so the
 * handler uploads the stored totals, and pausing or destroying the fragment uploads them again.
 * Two preference files are shared: user_file_name holds profile values and the checkState switch,
 * while run_file_name holds today's total_step, calories, distance and DatePre plus the previous
 * day's copies under the Pre-suffixed keys.
 */
package com.example.jibu.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.activity.JibuRankActivity;
import com.example.jibu.activity.MyRecordActivity;
import com.example.jibu.biz.StepDetector;
import com.example.jibu.entity.MyRecord;
import com.example.jibu.service.StepService;
import com.example.jibu.util.GlobalConsts;
import com.example.jibu.util.HttpUtil;
import com.example.jibu.util.JSONPaser;
import com.example.jibu.util.MyJsonHttpResponseHandler;
import com.example.jibu.util.Sign;
import com.example.jibu.util.Tools;
import com.example.jibu.view.CircleBarInner;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 自动计步后台方式
 */
public class AutoStepFragment extends Fragment implements View.OnClickListener {

    private View view;
    private CircleBarInner circleBar_Inner;
    private ImageView iv_myRecord;
    private ImageView iv_rank;
    private Button btn_begin;
    private TextView tv_distance;
    private TextView tv_calories;
    private SharedPreferences userSharedPreferences; //获取用户的共享文件的值
    private int userId;
    /**
     * Run type 1 marks automatic step counting; it is sent as runType to the server and passed to
     * the progress ring with each update.
     */
    private int Type = 1;
    private double distance = 0.0;//公里
    private int calories = 0;//卡路里
    /**
     * Step length in centimetres; onCreateView replaces it with step_length_value from the user
     * file, again defaulting to 50.
     */
    private int step_length = 50;    //步长，默认是50厘米
    private int weight = 0;//公斤
    /**
     * Last step count copied from StepDetector.CURRENT_STEP by the handler; the rollover branch
     * stores this value as the previous day's total.
     */
    private int total_step = 0;   //总共步数
    /**
     * timeSaveData replaces this instance, since a cancelled java.util.Timer throws
     * IllegalStateException if scheduled again, so each restart needs a new Timer.
     */
    private Timer timer1 = new Timer();
    private SharedPreferences runSharedPreferences; //获取存放计步数值
    /**
     * The repeating task that posts message 3; kept so pauseTimer and timeSaveData can cancel it.
     */
    private TimerTask task;
    /**
     * Polling thread; created and started at most once per fragment instance, and it ends by
     * itself once getActivity() returns null.
     */
    private Thread thread;

    /**
     * Builds the screen in a fixed order: profile values, then run state from the server or local
     * file, then views, polling thread, listeners and receiver. setViews must run before
     * startRefreshThread because the handler writes to the views that setViews looks up. Any
     * exception is only printed, so the returned view may be only partly wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_auto_step, container, false);

            if (userSharedPreferences == null)
                userSharedPreferences = getActivity().getSharedPreferences("user_file_name", Activity.MODE_PRIVATE);
            // -1 is kept when no user_id is stored, and that value is then sent as the id in every
            // request.
            userId = userSharedPreferences.getInt("user_id", -1);

            step_length = userSharedPreferences.getInt("step_length_value", 50);
            // Weight defaults to 60 kg here, unlike the field's initial 0.
            weight = userSharedPreferences.getInt("weight_value", 60);

            // The run file is opened only while the field is still null, so the server calls below
            // happen once per fragment instance, not on every view re-creation.
            if (runSharedPreferences == null) {
                runSharedPreferences = getActivity().getSharedPreferences("run_file_name", Activity.MODE_PRIVATE);
                // With no stored total_step there is no local day yet, so today's totals are
                // seeded from the server; otherwise the stored previous day is checked against the
                // server's record.
                if (!runSharedPreferences.contains("total_step")) {
                    getuserinfoByRunType(userId, Type);
                } else {
                    getUserRunRecord();
                }
            }

            setViews();

            startRefreshThread();

            addListener();

            //广播接收
            registerBroadReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void setViews() {
        circleBar_Inner = (CircleBarInner) view.findViewById(R.id.circleBar_Inner);
        iv_myRecord = (ImageView) view.findViewById(R.id.iv_myRecord);
        iv_rank = (ImageView) view.findViewById(R.id.iv_rank);

        btn_begin = (Button) view.findViewById(R.id.btn_begin);

        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_calories = (TextView) view.findViewById(R.id.tv_calories);

        // The ring's full scale is 12000 steps; the first draw uses the shared detector count
        // before any stored value is read.
        circleBar_Inner.setMax(12000);
        circleBar_Inner.setProgress(StepDetector.CURRENT_STEP, Type);
        circleBar_Inner.startCustomAnimation();

        btn_begin.setVisibility(View.GONE);

        //默认开启自动记步功能
        Intent intent2 = new Intent(getActivity(), StepService.class);
        // The service is started whatever checkState holds; the branch below may stop it again at
        // once.
        getActivity().startService(intent2);

        //保存
        SharedPreferences.Editor editor = userSharedPreferences.edit();
        // Writing the value back with a default of true means a first launch stores checkState as
        // true, so the read below returns false only when false was stored earlier.
        editor.putBoolean("checkState", userSharedPreferences.getBoolean("checkState", true));
        editor.commit();

        boolean checkState = userSharedPreferences.getBoolean("checkState", false);
        if (checkState) {
            btn_begin.setVisibility(View.GONE);
            Intent intent = new Intent(getActivity(), StepService.class);
            getActivity().startService(intent);
            timeSaveData();
        } else {
            btn_begin.setVisibility(View.VISIBLE);
            btn_begin.setText("开启自动记步");
            Intent intent = new Intent(getActivity(), StepService.class);
            getActivity().stopService(intent);
        }
    }

    /**
     * Asks the server for the automatic-walk record of the previous day (dateType 0, first page).
     * When the locally kept previous-day total is larger and belongs to that same date, it uploads
     * the local figures for that date. Example: the server has 4000 steps, the local total_stepPre
     * is 5200 and DatePrePre equals queryDate, so 5200 steps are saved under that date.
     */
    private void getUserRunRecord() {
        // queryDate is the previous day as formatted by Tools, and it is also compared with the
        // stored rollover date below.
        String queryDate = Tools.getDatePre();
        RequestParams params = new RequestParams();
        params.put("id", userId);
        params.put("runType", 1);//自动计步
        params.put("queryDate", queryDate);
        params.put("dateType", 0);
        params.put("page", 1);
        HttpUtil.post(GlobalConsts.USER_RUNRECORD, params, new MyJsonHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    switch (response.getInt("jsonStatus")) {
                        case 200:// 成功
                            String jsonResult = response.getString("jsonResult");

                            JSONArray array = new JSONArray(jsonResult);
                            // An empty array means the server has no record, and then nothing is
                            // uploaded even if local data exists.
                            if (array != null && array.length() != 0) {
                                List<MyRecord> list = JSONPaser.parseMyWalkRecord(array);
                                // Only the first record of the parsed list is compared.
                                int totalStepYesterday = list.get(0).getTotalStep();
                                list.get(0).getTotalKm();
                                list.get(0).getTotalKaluri();

                                // These locals shadow the fields and read the copies made at the
                                // last day rollover.
                                int total_step = runSharedPreferences.getInt("total_stepPre", 0);
                                double distance = runSharedPreferences.getFloat("distancePre", 0);
                                int calories = runSharedPreferences.getInt("caloriesPre", 0);
                                // A null date means no rollover has been recorded yet, so nothing
                                // is uploaded.
                                String datePre = runSharedPreferences.getString("DatePrePre", null);
                                if (total_step != 0 && datePre != null) {
                                    if (total_step > totalStepYesterday && queryDate.equals(datePre))
                                        saveUserWalkRecordDate(total_step, distance, calories, datePre);//保存前一天数据
                                }
                            }
                            break;
                        // Status 300 is only logged; any other status is ignored.
                        case 300:// 失败
                            Log.e("Error", "获取失败，服务器错误！");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void addListener() {
        iv_myRecord.setOnClickListener(this);
        iv_rank.setOnClickListener(this);
        btn_begin.setOnClickListener(this);
    }

    /**
     * Fetches the user's stored totals for the run type and seeds both StepDetector.CURRENT_STEP
     * and the run file with them, dated today. This way the handler's restore and save checks
     * start from the server's count, and an empty result seeds zeros. Only status 200 is handled.
     */
    private void getuserinfoByRunType(int userId, int runType) {
        RequestParams params = new RequestParams();
        params.put("id", userId);
        params.put("runType", runType);
        HttpUtil.post("user_infoByRunType", params, new MyJsonHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    switch (response.getInt("jsonStatus")) {
                        case 200:// 成功
                            String jsonResult = response.getString("jsonResult");
                            if (!jsonResult.equals("") && jsonResult != null) {
                                JSONObject object = new JSONObject(jsonResult);
                                StepDetector.CURRENT_STEP = object.getInt("totalStep");

                                //保存数据
                                SharedPreferences.Editor editor = runSharedPreferences.edit();
                                editor.putInt("total_step", object.getInt("totalStep"));
                                // Server calories and distance arrive as doubles; calories are
                                // truncated to int and distance narrowed to float to match the run
                                // file's types.
                                editor.putInt("calories", (int) object.getDouble("totalKaluri"));
                                editor.putFloat("distance", (float) object.getDouble("totalKm"));
                                editor.putString("DatePre", Tools.getDate());
                                editor.commit();
                            } else {
                                StepDetector.CURRENT_STEP = 0;

                                //保存数据
                                SharedPreferences.Editor editor = runSharedPreferences.edit();
                                editor.putInt("total_step", 0);
                                editor.putInt("calories", 0);
                                editor.putFloat("distance", 0);
                                editor.putString("DatePre", Tools.getDate());
                                editor.commit();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_myRecord:
                //我的纪录
                Intent intent = new Intent(getActivity(), MyRecordActivity.class);
                intent.putExtra("flag", Sign.WALK_RECORD);
                startActivity(intent);
                break;
            case R.id.iv_rank:
                //排行
                Intent intent3 = new Intent(getActivity(), JibuRankActivity.class);
                intent3.putExtra("flag", Sign.WALK_RECORD);
                startActivity(intent3);
                break;

            // Turning counting on here matches the checkState true branch of setViews and stores
            // the switch, so the next setViews keeps it on.
            case R.id.btn_begin:
                btn_begin.setVisibility(View.GONE);
                Intent intent2 = new Intent(getActivity(), StepService.class);
                getActivity().startService(intent2);
                timeSaveData();

                SharedPreferences.Editor editor = userSharedPreferences.edit();
                editor.putBoolean("checkState", true);
                editor.commit();
                break;
        }
    }


    private void startRefreshThread() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int temp = 0;
                    // The loop ends once the fragment is detached; a new fragment instance starts
                    // its own thread.
                    while (getActivity() != null) {
                        try {
                            // An interruption is only printed, and polling continues on the next
                            // pass.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Messages are posted only while the service reports it is running, so the
                        // display keeps its last values while the service is stopped.
                        if (StepService.flag) {
                            Message msg = new Message();
                            msg.what = 1;
                            if (temp != StepDetector.CURRENT_STEP) {
                                temp = StepDetector.CURRENT_STEP;
                            }
                            handler.sendMessage(msg);
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Runs on the looper of the thread that created the fragment. Message 1 recomputes and stores
     * today's totals and refreshes the ring and labels; message 3 uploads the stored totals.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 1:
                        total_step = StepDetector.CURRENT_STEP; //获取的是当前的步数
                        // Example: 1000 steps gives 1000 / 120.0 = 8.33, times 3.14 = 26.17,
                        // truncated to 26.
                        calories = (int) ((total_step / 120.0) * 3.14); //按每120步约3.14卡路里计算
                        // Centimetres to kilometres: 1000 steps at 50 cm is 50000 cm, times 0.01
                        // is 500 m, times 0.001 is 0.5 km.
                        distance = ((total_step) * step_length) * 0.01 * 0.001;//步长单位是厘米，换算成公里

                        if (StepService.flag) { //计步服务运行时记录
                            int totalstepPre = runSharedPreferences.getInt("total_step", 0); //先获取上一次的步数，如果SharedPreferences中有就读取出来，没有就是0
                            // Stores today's date when none exists, so the same-day checks below
                            // compare against a stored value.
                            if (!runSharedPreferences.contains("DatePre")) {
                                SharedPreferences.Editor editor = runSharedPreferences.edit();
                                editor.putString("DatePre", Tools.getDate());
                                editor.commit();
                            }
                            String datePre = runSharedPreferences.getString("DatePre", Tools.getDate());

                            // Restores the saved count when the detector has restarted near zero
                            // on the same day. Example: saved 3000 and detector now 5, so
                            // CURRENT_STEP and total_step become 3000. A count of 25 is not
                            // restored, and the save below then skips it because 25 is below 3000.
                            if (StepDetector.CURRENT_STEP <= 20 && total_step < totalstepPre && totalstepPre > 0 && Tools.getDate().equals(datePre)) {
                                //当前步数归零（如服务重启后）时，恢复当天已保存的步数
                                StepDetector.CURRENT_STEP = totalstepPre;
                                total_step = StepDetector.CURRENT_STEP;
                            }
                            // Within a day the stored totals only grow; a lower count is never
                            // written over a higher one.
                            if (total_step >= totalstepPre && Tools.getDate().equals(datePre)) {
                                SharedPreferences.Editor editor = runSharedPreferences.edit();
                                editor.putInt("total_step", total_step);
                                editor.putInt("calories", calories);
                                editor.putFloat("distance", (float) distance);
                                editor.putString("DatePre", Tools.getDate());
                                editor.commit();
                            }
                        }

                        // Rollover runs when the stored date is not today or the clock string
                        // reads exactly midnight; the date comparison also catches a day change
                        // that happened while nothing was polling.
                        String datePre = runSharedPreferences.getString("DatePre", Tools.getDate());
                        if (!Tools.getDate().equals(datePre) || Tools.getCurrentTime().equals("00:00:00")) {
                            SharedPreferences.Editor editor = runSharedPreferences.edit();
                            // The values copied are this tick's computed fields, not the stored
                            // ones, and they become the previous-day record.
                            editor.putInt("total_stepPre", total_step); //把以前的数据都存为分享文件
                            editor.putInt("caloriesPre", calories);
                            editor.putFloat("distancePre", (float) distance);
                            editor.putString("DatePrePre", datePre);
                            editor.putInt("total_step", 0);
                            editor.putInt("calories", 0); //把之前的数据都存为0
                            editor.putFloat("distance", 0);
                            editor.putString("DatePre", Tools.getDate());
                            editor.commit();

                            //前一天数据存到数据库
                            StepDetector.CURRENT_STEP = 0;
                            int total_stepPre = runSharedPreferences.getInt("total_stepPre", 0);
                            double distancePre = runSharedPreferences.getFloat("distancePre", 0);
                            int caloriesPre = runSharedPreferences.getInt("caloriesPre", 0);
                            String DatePre = runSharedPreferences.getString("DatePrePre", Tools.getDatePre());
                            // Uploads the previous day under its own date, then a zero record
                            // under today's date so the server has an entry for the new day.
                            saveUserWalkRecordDate(total_stepPre, distancePre, caloriesPre, DatePre);
                            String today = runSharedPreferences.getString("DatePre", Tools.getDate());
                            saveUserWalkRecordDate(0, 0, 0, today);
                        }

                        //取出runShared中的数据
                        int total_step = runSharedPreferences.getInt("total_step", 0);
                        double distance = runSharedPreferences.getFloat("distance", 0);
                        int calories = runSharedPreferences.getInt("calories", 0);

                        circleBar_Inner.setProgress(total_step, Type);
                        tv_distance.setText(Tools.formatDouble(distance));
                        tv_calories.setText(calories + "");
                        break;
                    // Message 3 comes from the ten-minute timer task.
                    case 3:
                        saveData();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    //注册广播
    private void registerBroadReceiver() {
        //广播接收
        IntentFilter filter = new IntentFilter();
        filter.addAction("setting.broadcast.action");
        // The registration is held by the activity and released in onDestroy.
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Reacts to the settings switch: true hides the start button and starts the service, false
     * shows the button and stops the service. It neither writes checkState nor touches the upload
     * timer.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("setting.broadcast.action")) {
                //更新UI状态
                boolean isCheckState = intent.getExtras().getBoolean("checkState");
                if (isCheckState) {
                    btn_begin.setVisibility(View.GONE);
                    Intent intent1 = new Intent(getActivity(), StepService.class);
                    getActivity().startService(intent1);
                } else if (!isCheckState) {
                    btn_begin.setVisibility(View.VISIBLE);
                    btn_begin.setText("开启自动记步");
                    Intent intent2 = new Intent(getActivity(), StepService.class);
                    getActivity().stopService(intent2);

                }

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause uploads the stored totals, so leaving the screen sends at least one save.
        saveData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is released first, then the timer is stopped and a final upload is sent.
        getActivity().unregisterReceiver(broadcastReceiver);
        pauseTimer();
        saveData();
    }

    //定时时间调度函数
    public void timeSaveData() {
        // Any earlier timer and task are cancelled and dropped first, so repeated calls from
        // setViews and onClick never leave two schedules running.
        if (timer1 != null) {
            timer1.cancel();
            timer1 = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

        if (timer1 == null) {
            timer1 = new Timer();
        }

        if (task == null) {
            task = new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }
            };
        }

        if (timer1 != null && task != null) {
            //延时10秒，每隔10分钟执行1次
            timer1.schedule(task, 10 * 1000, 10 * 60 * 1000);
        }
    }

    //停止定时执行
    public void pauseTimer() {
        // Leaves both references null so a later timeSaveData builds fresh ones.
        if (timer1 != null) {
            timer1.cancel();
            timer1 = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    //存数据
    private void saveData() {
        // Uploads today's stored totals rather than the live detector count, with no date field
        // and totalTime always 0.
        int total_step = runSharedPreferences.getInt("total_step", 0);
        float distance = runSharedPreferences.getFloat("distance",0);
        int calories = runSharedPreferences.getInt("calories", 0);

        double totalKm = Tools.floatToDouble(distance);
        Log.i("saveWalkData", "saveWalkData=" + total_step + "<-->" + totalKm+ "<-->" + calories);
        // The request is skipped only when a stored value is negative.
        if (total_step >= 0 && totalKm >= 0 && calories >= 0) {
            RequestParams params = new RequestParams();
            params.put("id", userId);
            params.put("step", total_step);
            params.put("totalKm", totalKm);
            params.put("totalTime", 0);
            params.put("kaluri", calories);
            HttpUtil.post("user_saveWalkRecord", params, new MyJsonHttpResponseHandler(getActivity()) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        switch (response.getInt("jsonStatus")) {
                            case 200:// 成功
                                Log.i("SaveUserDate", "保存成功");
                                break;
                            case 300:// 失败
                                Log.i("SaveUserDate", "保存失败，服务器错误！");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Failures are logged and not retried; the next timer tick or pause sends the
                // totals again.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.e("Error", "Error", throwable);
                }
            });
        }
    }

    /**
     * The same upload as saveData but with the given figures and an explicit saveDate, sent to the
     * per-date endpoint. It is used for the previous day's record and for the zero record at
     * rollover.
     */
    private void saveUserWalkRecordDate(int total_step, double distance, int calories, String datePre) {
        // Negative figures skip the request entirely.
        if (total_step >= 0 && distance >= 0 && calories >= 0) {
            RequestParams params = new RequestParams();
            params.put("id", userId);
            params.put("step", total_step);
            params.put("totalKm", distance);
            params.put("totalTime", 0);
            params.put("kaluri", calories);
            params.put("saveDate", datePre);
            HttpUtil.post("user_saveWalkRecordOfDate", params, new MyJsonHttpResponseHandler(getActivity()) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        switch (response.getInt("jsonStatus")) {
                            case 200:// 成功
                                Log.i("SaveUserDate", "前一天数据保存成功");
                                break;
                            case 300:// 失败
                                Log.i("SaveUserDate", "前一天数据保存失败，服务器错误！");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Failures are only logged, so a missed previous-day upload is retried only
                // through getUserRunRecord on a later screen start.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.e("Error", "Error", throwable);
                }
            });
        }
    }

}
