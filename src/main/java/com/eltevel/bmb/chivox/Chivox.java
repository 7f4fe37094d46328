/*
 * Connects a native game layer to a speech-scoring engine: static ...Android methods forward to
 * one lazily created instance that records speech, has it scored and returns the scores through
 * the native scoreCB method. The expected order is init with the activity, which extracts the
 * provision file and VAD resources and reads the mode flags, then creatCloudEngine, whose
 * asynchronous callback stores the engine. After that, getRecordPermission reports microphone
 * access through getPermissionsCallback, and startRecord and stopRecord drive one scoring session.
 * The static activity that init sets is read by every later step, and the headset plug state is
 * tracked once permission is granted.
 */
package com.eltevel.bmb.chivox;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.chivox.AIConfig;
import com.chivox.core.CoreService;
import com.chivox.core.CoreType;
import com.chivox.core.Engine;
import com.chivox.core.OnCreateProcessListener;
import com.chivox.core.OnLaunchProcessListener;
import com.chivox.cube.NativeResource;
import com.chivox.cube.output.JsonResult;
import com.chivox.cube.output.RecordFile;
import com.chivox.cube.param.CoreCreateParam;
import com.chivox.cube.param.CoreLaunchParam;
import com.chivox.cube.pattern.Rank;
import com.chivox.cube.util.FileHelper;
import com.chivox.cube.util.constant.ErrorCode;
import com.eltevel.bmb.TudoApp;
import com.eltevel.bmb.util.device.HeadSet;
import com.eltevel.bmb.util.device.TudoDevice;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces so that the singleton itself can be registered for
 * permission results under request code 2001 and for headset plug events.
 */
public class Chivox implements TudoApp.IOnRequestPermissionsResultCallback, HeadSet.IHeadsetPluggedEventListener {

    /**
     * Set by init; the engine, permission and recording steps and their callbacks all read it.
     */
    private static Activity activity;


    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults){

        AppActivity app = AppActivity.getInstance();
        // Only RECORD_AUDIO is requested under code 2001, so index 0 holds its result; a cancelled
        // request has none.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // 保存当前耳机插入状态
            _isHeadSetPluggedIn = TudoDevice.isHeadsetPluggedIn();
            // 注册耳机插拔广播监听
            TudoDevice.getInstance().registerHeadSetPluggedEventListener(getInstance());

            // When permission has just been granted, the plug state is captured and the listener
            // is registered here before native code is told, the same steps getRecordPermission
            // takes when the permission was already held.
            getPermissionsCallback(true);
        }else{
            getPermissionsCallback(false);
        }

    }


    @Override
    public void onHeadSetPluggedIn() {
        // Updated by the headset broadcasts, which are registered once the microphone permission
        // is granted.
        _isHeadSetPluggedIn = true;
    }

    @Override
    public void onHeadSetPluggedOut() {
        _isHeadSetPluggedIn = false;
    }

    //--single object
    private static Chivox _instance = null;
    /**
     * Static and never reset, so the permission callback is registered with AppActivity at most
     * once per process.
     */
    private static boolean _isRegPermissionsResultCB = false;
    private boolean _isHeadSetPluggedIn = false;


    /**
     * Creates the instance on first call; the static entry points and the registered callbacks all
     * go through it, so they share one engine and one set of flags.
     */
    public static Chivox getInstance() {
        if (_instance == null) {
            _instance = new Chivox();
        }
        return _instance;
    }

    // ------------------声音评测界面-----------------
    private String TAG = ""; // 调试时的输出标志
    /**
     * Replaced by init with the isOnline intent extra, which defaults to true when the extra is
     * absent.
     */
    private boolean isOnline = false; // 是在线还是离线
    /**
     * The initial true is overwritten by init, where a missing isVadLoad extra gives false.
     */
    private boolean isVadLoad = true; // 是否开启vad
    private CoreService service = CoreService.getInstance();
    /**
     * Stays null until initCore's onCompletion runs, and becomes null again after
     * deleteCloundEngine.
     */
    private Engine engine = null;
    private CoreType coretype;
    /**
     * Holds the recording from the most recent completed session.
     */
    private RecordFile lastRecordFile;

    /**
     * Implemented in native code; receives true or false once the microphone permission is known.
     */
    static native void getPermissionsCallback(boolean result);
    /**
     * Native receiver for one session's result, with every value passed as a string; on failure
     * the scores are "0" and the token and URL are empty.
     */
    static native void scoreCB(String overall, String tone,
                String phn,
                String pron,
                String tokenId,
                String audioUrl);


    /**
     * Each launch, before-launch and stop event appends a timestamped line; nothing here clears
     * it.
     */
    private String apiLog = "";
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    /**
     * Static entry points called by name from the native layer, each forwarding to the singleton.
     */
    public static void  creatCloudEngineAndroid(){
        Chivox.getInstance().creatCloudEngine();
    }
    public static void deleteCloundEngineAndroid(){
        Chivox.getInstance().deleteCloundEngine();
    }
    public static void getRecordPermissionAndroid(){
        Chivox.getInstance().getRecordPermission();
    }
    public static void startRecordingAndroid(String filePath){
        Log.d("startRecordingAndroid", "startRecord");
        Chivox.getInstance().startRecord(filePath);
    }
    public static void stopRecordingAndroid(){
        Chivox.getInstance().stopRecord();
    }
    public static void replayAndroid(String filePath){
    }

    @SuppressWarnings("deprecation")
    public void init(Activity pactivity) {
        activity = pactivity;
        TAG = pactivity.getClass().getName();

        loadAllResOncce();

        Log.d("init", "isOnline" );
        isOnline = activity.getIntent().getBooleanExtra("isOnline", true);
        isVadLoad = activity.getIntent().getBooleanExtra("isVadLoad", false);
        Log.d("Extra", "isOnline :" + isOnline);
        Log.d("Extra", "isVadLoad :" + isVadLoad);
    }

    public void loadAllResOncce() {
        // The provision file is extracted synchronously, while the VAD archive is extracted on a
        // background thread.
        loadProvisionFile();
        unZipNativeRes();
    }

    /**
     * 提取provision文件，放到内部存储中
     */
    public void loadProvisionFile() {
        Log.d("loadProvisionFile", "began  " + Config.provisionFilename);
        // Copies the provision file into internal storage; initConfig later points the engine at
        // the same path under the files directory.
        File provisionFile = FileHelper.extractProvisionOnce(activity,
                Config.provisionFilename);
        Log.d("loadProvisionFile:", "provisionFile:"
                + provisionFile.getAbsolutePath());

    }

    public void unZipNativeRes() {
        Log.d(TAG, "unzip start");
        // Not cancelable by touching outside, so it stays up until the background task dismisses
        // it.
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("解压资源文件中...");
        pDialog.show();
        // A single-thread executor runs the extraction off the calling thread. Calling shutdown
        // right after submit still lets the queued task finish, so "unzip ended" is logged before
        // extraction has completed.
        ExecutorService unzipExecutor = Executors.newSingleThreadExecutor();
        unzipExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // initConfig expects the content of this archive at vad/bin/vad.0.9/vad.0.9.bin
                // under the files directory.
                File vadFile = FileHelper.extractResourceOnce(activity, "vad.zip");
                Log.d("vadFile :", "vadFile :" + vadFile.getAbsolutePath());
                pDialog.dismiss();
            }
        }, true);
        unzipExecutor.shutdown();
        Log.d(TAG, "unzip ended");

    }

    /**
     * 创建引擎
     */
    public void creatCloudEngine() {
        // Runs first so that the keys and resource paths in the global config are set before the
        // engine is created.
        initConfig();

        // Both timeouts are in seconds and are passed to the constructor and again through the
        // setters.
        int connectTimeout = 20;// 秒，链接超时
        int cloudServerTimeout = 60;// 秒，计算出分数上传的超时

        Log.d("initAIEngine", "isVadLoad: " + isVadLoad);

        CoreCreateParam cfgText = null;
        // Online mode scores on the server. Offline mode loads the native resources listed below,
        // with the Chinese sentence scoring that startRecord launches.
        if (isOnline) {
            cfgText = new CoreCreateParam(Config.serverUrl,
                    connectTimeout, cloudServerTimeout, isVadLoad);
            cfgText.setCloudConnectTimeout(connectTimeout);
            cfgText.setCloudServerTimeout(cloudServerTimeout);

        } else {
            String resDir = FileHelper.getFilesDir(activity).getAbsolutePath();
            Log.d(TAG, "resDir:" + resDir);
            // Every scoring type the offline engine may run has to be loaded here, at creation
            // time.
            List<NativeResource> resourceDirs = new ArrayList<NativeResource>();
            //加载用到的所有评测引擎
            resourceDirs.add(new NativeResource(
                    CoreType.en_sent_score));
            resourceDirs.add(new NativeResource(
                    CoreType.en_word_score));
            resourceDirs.add(new NativeResource(
                    CoreType.en_pred_score));
            resourceDirs.add(new NativeResource(
                    CoreType.cn_sent_score));
            cfgText = new CoreCreateParam(resourceDirs, isVadLoad);

        }
        // Only used to log the parameters; a JSONException is printed and creation continues.
        try {
            Log.d(TAG, "new cfgText:" + cfgText.getCoreCreateParams());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Applied in both online and offline modes.
        cfgText.setVadSpeechLowSeek(500);

        // Returns before the engine exists; a startRecord issued before onCompletion passes a null
        // engine.
        initCore(cfgText);
    }

    // 初始化配置
    private void initConfig() {
        // Credentials and the user id come from Config and go into the global AIConfig singleton,
        // so they apply to any engine created afterwards.
        AIConfig.getInstance().setAppKey(Config.appKey);
        AIConfig.getInstance().setSecretKey(Config.secertKey);
        AIConfig.getInstance().setUserId(Config.userId);

        // Without an activity, none of the file paths are set.
        if (activity != null) {
            // Every path sits under the app's internal files directory; the provision path matches
            // the file that loadProvisionFile extracted.
            AIConfig.getInstance().setProvisionFile(
                    FileHelper.getFilesDir(
                            activity.getBaseContext()).getAbsolutePath()
                            + "/" + Config.provisionFilename);
            AIConfig.getInstance().setVadRes(
                    FileHelper.getFilesDir(
                            activity).getAbsolutePath()
                            + "/vad/bin/vad.0.9/vad.0.9.bin");
            AIConfig.getInstance().setRecordFilePath(
                    FileHelper.getFilesDir(
                            activity.getBaseContext()).getAbsolutePath()
                            + "/Records");
            AIConfig.getInstance().setResdirectory(
                    FileHelper.getFilesDir(
                            activity.getBaseContext()).getAbsolutePath()
                            + "/Resources");
        }
    }

    /**
     * 初始化引擎
     */
    private void initCore(CoreCreateParam cfgText) {
        if (service != null) {
            service.initCore(activity, cfgText,
                    new OnCreateProcessListener() {
                        @Override
                        public void onError(int resultCode, ErrorCode.ErrorMsg errorMsg) {

                            // A failed creation is only logged, so engine stays null and native
                            // code is not told.
                            Log.d("inside initCore", errorMsg.getReason());

                        }

                        @Override
                        public void onCompletion(int resultCode, Engine newIns) {
                            // Set here and cleared by deleteCloundEngine. stopRecord and
                            // deleteCloundEngine do nothing while it is null.
                            engine = newIns;
                            Log.d(TAG, "Engine created:" + engine + "引擎初始化成功");

                            Log.d(TAG, "engine isRunning " + engine.isRunning());
                        }

                    });
        }
    }

    /**
     * If the permission is already granted, the result is reported at once. Otherwise the callback
     * is registered and the request is made on the UI thread, and the answer arrives later at
     * onRequestPermissionsResult.
     */
    private void getRecordPermission () {
        if(TudoApp.getInstance().checkPermissionGranted(Manifest.permission.RECORD_AUDIO)) {

            // 保存当前耳机插入状态
            _isHeadSetPluggedIn = TudoDevice.isHeadsetPluggedIn();
            // 注册耳机插拔广播监听
            TudoDevice.getInstance().registerHeadSetPluggedEventListener(getInstance());

            getPermissionsCallback(true);
        }else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //针对android 6以上进行麦克风权限请求
                    if (_isRegPermissionsResultCB ==false){
                        // The cast requires the activity passed to init to be an AppActivity.
                        AppActivity act = (AppActivity)activity;
                        act.registerReqPermissionCallback(2001 , getInstance());
                        _isRegPermissionsResultCB = true;
                    }

                    // Runtime permission requests exist only from Android 6 (API 23).
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {Manifest.permission.RECORD_AUDIO};
                        ActivityCompat.requestPermissions(activity,permissions,2001);

                    }

                }
            });

        }
    }


    /**
     * Launches one Chinese sentence-scoring session that records to resultFileName with the
     * current engine; the result arrives asynchronously at onAfterLaunch or onError.
     */
    private void startRecord(final String resultFileName) {

        /**
         * 第一个参数是否在线、第二个参数类型、 第三个参数是否预录音、第四个参数音频路径、第五个参数是否开启vad
         */
        CoreLaunchParam launchCfg = new CoreLaunchParam(isOnline, CoreType.cn_sent_score,
                false, resultFileName, isVadLoad);
        // Scores are reported on a 0 to 100 scale.
        launchCfg.getRequest().setRank(Rank.rank100);// 指定总分的满分值
        launchCfg.getRequest().setAttachAudioUrl(true);//是否储存音频结果
        // Disables the volume updates that onRealTimeVolume would otherwise receive.
        launchCfg.setSoundIntensityEnable(false);//设置实时音量

        try {
            apiLog = apiLog
                    + df.format(new Date())
                    + "-- Start engine with param: "
                    + launchCfg.getCoreLaunchParams()
                    + "\r\n";
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (service != null) {
            service.recordStart(activity, engine, launchCfg,
                    new OnLaunchProcessListener() {

                        @Override
                        public void onError(int resultCode, ErrorCode.ErrorMsg errorMsg) {
                            Log.d("inside Error", "ErrorId : "
                                    + errorMsg.getErrorId() + "Reason : "
                                    + errorMsg.getReason());
                            Log.d("inside Error", "Desc : "
                                    + errorMsg.getDescription() + "Suggest : "
                                    + errorMsg.getSuggest());
                            // The native side waits for a score: a failure sends the defaults
                            // that an unreadable result sends.
                            scoreCB("0", "0", "0", "0", "", "");
                        }

                        @Override
                        public void onAfterLaunch(int resultCode, JsonResult jsonResult,
                                                  RecordFile rfile) {

                            // Stored before parsing, so it is kept even when the JSON cannot be
                            // read.
                            lastRecordFile = rfile;
                            Log.d(TAG, "resultCode: " + resultCode + "--jsonResult:"
                                    + jsonResult.toString());
                            String overAll = "0";
                            String tone = "0";
                            String phnScore="0";
                            String pron="0";
                            String jTokenId="";
                            String jAudioUrl="";

                            // The outer try covers unparsable text or a missing "result" object,
                            // which leaves every value at its default.
                            try {
                                JSONObject jsonObject = new JSONObject(jsonResult.getJsonText());
                                JSONObject resultObject = jsonObject.getJSONObject("result");
                                // Fields are read in order, so a missing one keeps those read
                                // before it; for example, a missing "phn" keeps overall and tone
                                // but leaves phn, pron, tokenId and audioUrl at their defaults.
                                try {
                                    overAll = resultObject.getString("overall");
                                    tone = resultObject.getString("tone");
                                    phnScore = resultObject.getString("phn");
                                    pron = resultObject.getString("pron");
                                    jTokenId = jsonObject.getString("tokenId");

                                    jAudioUrl = jsonObject.getString("audioUrl");
                                    Log.d("onAfterLaunch", "scoreCB jAudioUrl:" + jAudioUrl);
                                    jAudioUrl = String.format("%s%s%s","http://",jAudioUrl,".mp3");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("onAfterLaunch", "scoreCB jAudioUrl:" + jAudioUrl);
                            // Called exactly once per completed session, whether parsing succeeded
                            // or not.
                            scoreCB(overAll, tone, phnScore, pron, jTokenId, jAudioUrl);
                        }

                        @Override
                        public void onRealTimeVolume(double volume) {
                        }

                        @Override
                        public void onBeforeLaunch(long beginTime) {
                            Log.d(TAG, "duration: " + beginTime);
                            // Marks the moment recording begins, in the same log as the launch
                            // parameters.
                            apiLog = apiLog
                                    + df.format(new Date())
                                    + "--onBeforeLaunch.\r\n";
                        }
                    });
        }
    }

    private void stopRecord() {
        Log.d(TAG, "engine isRunning " + (engine != null && engine.isRunning()));
        // Stops only a running engine; with no engine, or an idle one, the call does nothing.
        if (engine != null && engine.isRunning()) {
            service.recordStop(engine);
            apiLog = apiLog + df.format(new Date()) + "-- Record stop done.\r\n";
        }
    }



    private void deleteCloundEngine() {
        if (engine != null) {
            // Clearing the field afterwards makes later stopRecord and deleteCloundEngine calls do
            // nothing; creatCloudEngine must run again before further sessions.
            engine.destory();
            engine = null;
        }
    }



}
