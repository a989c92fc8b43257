package com.qq.e.comm.plugin.stream.task;

/**
 * Joins the results of the two branches of a zip step.
 */
public interface TaskCombiner<A, B, R> {
    /**
     * Either argument may be null, since null results are passed on. A thrown exception goes to
     * the step's onError search.
     */
    R combine(A first, B second) throws Exception;
}
