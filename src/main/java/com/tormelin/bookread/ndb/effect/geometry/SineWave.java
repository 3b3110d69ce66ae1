package com.tormelin.bookread.ndb.effect.geometry;

/**
 * A y-axis sine wave
 */
public class SineWave {
    /**
     * 正弦波的振幅值
     */
    public float amplitude;
    /**
     * 频率(f)
     */
    public float frequency;
    /**
     * 间隔（T）
     */
    public float period;
    /**
     * 纵坐标偏移
     */
    public float offset;
    /**
     * 水平方向偏移
     */
    public float phase;
    /**
     * 采样数
     */
    public int sampleCount;
    /**
     * 正弦表
     */
    private float[] table;

    /**
     * Constructor which sets up our instance with the given params
     *
     * @param amplitude  振幅
     * @param period     间隔
     * @param phase      相位偏移值
     * @param sampleCount 采样数
     */
    public SineWave(float amplitude, float period, float phase, int sampleCount) {
        this.amplitude = amplitude;
        // Example: period 100 gives frequency 100 / 2π ≈ 15.9.
        this.frequency = (float) (period / (2 * Math.PI));
        this.period = period;
        this.offset = 0;
        // Java's % keeps the dividend's sign, so a negative phase stays negative after this
        // reduction.
        this.phase = phase % period;
        this.sampleCount = sampleCount;
        buildTable();
    }

    /**
     * @param offset     偏移
     */
    public SineWave(float amplitude, float period, float phase, int offset, int sampleCount) {
        this.amplitude = amplitude;
        this.frequency = (float) (period / (2 * Math.PI));
        this.period = period;
        this.offset = offset;
        this.phase = phase % period;
        this.sampleCount = sampleCount;
        buildTable();
    }

    /**
     * Builds the sine table
     * 建立正旋表
     */
    private void buildTable() {
        // One extra slot makes index sampleCount valid. It holds the sample at a full cycle, 2π.
        table = new float[sampleCount + 1];

        // Build the table
        for (int i = 0; i < table.length; i++) {
            // The offset is divided by amplitude because valueAt multiplies by amplitude again.
            // Example: amplitude 10, offset 5 stores sin + 0.5, so valueAt returns 10*sin + 5.
            table[i] = (float) Math.sin((i * 2 * Math.PI) / sampleCount) + offset / amplitude;
        }

    }

    /**
     * Return the current sind value
     */
    public float valueAt(float xCoord) {
        // pick the right table index
        while (xCoord < 0) {
            // Negative x is raised by whole periods so the modulo below starts from a non-negative
            // x. The loop count grows with |x| / period.
            xCoord += period;
        }

        // Example: period 100, sampleCount 64 and x + phase = 25 give index 25/100*64 = 16, which
        // is sin(π/2) times amplitude.
        float position = (xCoord + phase) % period;
        if (position < 0) {
            position += period;
        }
        return table[(int) ((position / period * sampleCount))] * amplitude;
    }

    public float[] getTable() {
        return table;
    }

    public void setTable(float[] table) {
        this.table = table;
    }
}
