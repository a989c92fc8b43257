/*
 * Kinds of stream ad; requestOrder puts the constant's name into the type query parameter.
 */
package com.qq.e.comm.plugin.type;

public enum AdType {
    IDLE_AD, ENDING_AD, ROSE_AD
}
