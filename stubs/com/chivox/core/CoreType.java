// Stand-in for the Chivox speech scoring SDK: a scoring engine and cloud service that nothing served
// can stand for. It scores nothing: the engine runs between recordStart and recordStop and then
// reports a result of zero scores, built from the launch it was given.
package com.chivox.core;

public enum CoreType {
    en_sent_score, en_word_score, en_pred_score, cn_sent_score
}
