package com.qq.e.comm.plugin.stream.task;

/**
 * One step of a Task: turns its input into the input of the next step.
 */
public interface TaskFunction<I, O> {
    /**
     * This may return null. A thrown exception ends the run and goes to the nearest onError at or
     * after this step.
     */
    O apply(I input) throws Exception;
}
