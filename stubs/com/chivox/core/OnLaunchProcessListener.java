// Stand-in for the Chivox speech scoring SDK: a scoring engine and cloud service that nothing served
// can stand for. It scores nothing: the engine runs between recordStart and recordStop and then
// reports a result of zero scores, built from the launch it was given.
package com.chivox.core;

import com.chivox.cube.output.JsonResult;
import com.chivox.cube.output.RecordFile;
import com.chivox.cube.util.constant.ErrorCode;

public interface OnLaunchProcessListener {
    void onError(int resultCode, ErrorCode.ErrorMsg errorMsg);

    void onAfterLaunch(int resultCode, JsonResult jsonResult, RecordFile recordFile);

    void onRealTimeVolume(double volume);

    void onBeforeLaunch(long beginTime);
}
