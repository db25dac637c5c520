/*
 * Simple timing and memory reporting helpers that print their results to standard output.
 */
package com.ai.ipu.basic.util;

import java.io.PrintStream;
import java.text.NumberFormat;

/**
 * @desc 性能分析工具
 */
public class PerformUtil {

    private static NumberFormat percentFormat = NumberFormat.getPercentInstance();

    public static long startTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns elapsed milliseconds but prints seconds. For example, begin 1000 and end 3500
     * returns 2500.0 and prints 2.5.
     */
    public static double endTime(long begin) {
        long end = System.currentTimeMillis();
        double total = end - begin;
        System.out.println("时间耗费情况(秒):" + total / 1000);
        return total;
    }

    /**
     * <p>Description: 内存信息</p>
     */
    public static void memoryInfo() {
        Runtime rt = Runtime.getRuntime();
        long totalMemory = rt.totalMemory();
        long freeMemory = rt.freeMemory();
        long usedMemory = totalMemory - freeMemory;
        PrintStream out = System.out;
        // Sizes are shown in KB by integer division. The percentages come from the default-locale
        // percent format, so a ratio of 0.25 prints as 25%.
        out.println("内存使用情况:(k)\t总计:" + totalMemory
                / 1024 + "\t耗用:" + usedMemory
                / 1024 + " 百分比:"
                + percentFormat.format((double) usedMemory / totalMemory)
                + "\t空闲:" + freeMemory / 1024
                + " 百分比:"
                + percentFormat.format((double) freeMemory / totalMemory));
    }
}
