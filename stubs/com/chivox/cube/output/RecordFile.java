// Stand-in for the Chivox speech scoring SDK: a scoring engine and cloud service that nothing served
// can stand for. It scores nothing: the engine runs between recordStart and recordStop and then
// reports a result of zero scores, built from the launch it was given.
package com.chivox.cube.output;

import java.io.File;

public class RecordFile {
    private final File recordFile;

    public RecordFile(String path) {
        recordFile = new File(path);
    }

    public File getRecordFile() {
        return recordFile;
    }
}
