/*
 * Generates 64-bit ids that rise with time by packing the milliseconds since a fixed epoch, a
 * datacenter id, a worker id and a per-millisecond sequence into one long. The constructor checks
 * the two ids once. nextId then reads the clock through timeGen and compares it with the timestamp
 * it stored last time, advancing or resetting the sequence. When a millisecond's sequence runs
 * out, it waits in tilNextMillis. Both time methods are protected, so a subclass can replace the
 * clock.
 */
package com.ai.ipu.basic.algo.snowflake;

import com.ai.ipu.basic.util.IpuBaseException;

/**
 * 基于Snowflake算法的64位id生成器
 *
 */
public class SnowflakeIncrementId {
    /** 基准时间戳*/
	private final long 	twepoch = 1420041600000L;//2015-1-1
	
	/** 序列在id中占的位数*/
    private final long sequenceBits = 12L;
    /** 机器标识在id中位数*/
    private final long workerIdBits = 5L;
    /** 数据中心在id中占位数*/
    private final long datacenterIdBits = 5L;
    
    /** 序列号最大数 */
    private final long maxSequence = -1L ^ (-1L << sequenceBits);

    /** 机器ID向左移12位*/
    private final long workerIdShift = sequenceBits;
    /** 数据中心ID向左移17位(12+5)*/
    private final long datacenterIdShift = sequenceBits + workerIdBits;
    /** 时间截向左移22位(5+5+12)*/
    private final long timestampLeftShift = sequenceBits + workerIdBits + datacenterIdBits;

    /** 工作机器ID(0~31)*/
    private long workerId;
    /** 数据中心ID(0~31)*/
    private long datacenterId;
    /** 毫秒内序列(0~4095)*/
    private long sequence = 0L;
    /** 上次生成ID的时间截*/
    private long lastTimestamp = -1L;

    public SnowflakeIncrementId(long workerId, long datacenterId) {
    	// ~(-1L << 5) keeps only the low five bits, giving 31, so both ids must lie in 0..31 to
    	// fit their five-bit fields.
    	final Long maxValue = ~(-1L << workerIdBits);
        if (workerId > maxValue || workerId < 0) {
            throw new IllegalArgumentException(String.format("worker Id can't be greater than %d or less than 0", maxValue));
        }
        if (datacenterId > maxValue || datacenterId < 0) {
            throw new IllegalArgumentException(String.format("datacenter Id can't be greater than %d or less than 0", maxValue));
        }
        this.workerId = workerId;
        this.datacenterId = datacenterId;
    }

    /**
     * 获得下一个ID (该方法是线程安全的)
     * @return SnowflakeId
     */
    public synchronized long nextId() {
        // Being synchronized makes the read, compare and update of sequence and lastTimestamp one
        // step per instance. The result puts timestamp - twepoch from bit 22 upward, datacenterId
        // in bits 17-21, workerId in bits 12-16 and sequence in bits 0-11. For example, 1 ms after
        // the epoch with all ids and the sequence at 0 gives 1 << 22 = 4194304.
        long timestamp = timeGen();

        //如果当前时间小于上一次ID生成的时间戳，说明系统时钟回退过这个时候应当抛出异常
        if (timestamp < lastTimestamp) {
            throw new IpuBaseException(String.format(
                    "Clock moved backwards.  Refusing to generate id for %d milliseconds", lastTimestamp - timestamp));
        }

        //如果是同一时间生成的，则进行毫秒内序列
        if (lastTimestamp == timestamp) {
            // Masking with maxSequence (4095) wraps the counter: (4095 + 1) & 4095 is 0, which
            // marks all 4096 ids of this millisecond as used. After waiting for the next
            // millisecond, the sequence stays at 0.
            sequence = (sequence + 1) & maxSequence;
            //毫秒内序列溢出
            if (sequence == 0) {
            	//阻塞到下一个毫秒,获得新的时间戳
                timestamp = tilNextMillis(lastTimestamp);
            }
        }
        //时间戳改变，毫秒内序列重置
        else {
            // The first id in a new millisecond always gets sequence 0.
            sequence = 0L;
        }

        //上次生成ID的时间截
        lastTimestamp = timestamp;

        //移位并通过或运算拼到一起组成64位的ID
        return ((timestamp - twepoch) << timestampLeftShift)
                | (datacenterId << datacenterIdShift)
                | (workerId << workerIdShift)
                | sequence;
    }

    /**
     * 阻塞到下一个毫秒,直到获得新的时间戳
     * @param lastTimestamp 上次生成ID的时间截
     * @return 当前时间戳
     */
    protected long tilNextMillis(long lastTimestamp) {
        long timestamp = timeGen();
        // Busy-waits without sleeping until the clock passes lastTimestamp, spinning the CPU for
        // up to about a millisecond.
        while (timestamp <= lastTimestamp) {
            timestamp = timeGen();
        }
        return timestamp;
    }

    /**
     * 返回以毫秒为单位的当前时间
     * @return 当前时间(毫秒)
     */
    protected long timeGen() {
        return System.currentTimeMillis();
    }

}
