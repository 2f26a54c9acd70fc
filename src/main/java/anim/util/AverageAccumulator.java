/*
 * Keeps a running float sum and call count, halving both when count reaches Integer.MAX_VALUE so
 * their ratio survives.
 */
package anim.util;

/**
 * 累计数值总和与次数
 */
public class AverageAccumulator {
    public int count;
    public float total;

    public void accumulate(float value) {
        total += value;
        count++;
        // 避免count溢出，总和与次数减半处理
        if (count == Integer.MAX_VALUE) {
            total /= 2f;
            count /= 2;
        }
    }
}
