package com.youdao.ysdk.log;

/**
 * Where YLog writes; priority 0 verbose, 1 debug, 2 error, 3 wtf.
 */
public abstract class Logger {
    /**
     * Subclasses choose the output; priority follows the scale in the class comment.
     */
    public abstract void write(int priority, String tag, String msg);
}
