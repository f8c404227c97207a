package commons.text;

/**
 * Array sizing helper.
 */
final class ArrayHelper {
    private ArrayHelper() {
    }

    /**
     * The smallest size of at least need chars whose byte size is a power of two minus 12, the
     * sizes allocators serve best. Example: 10 chars gives 10 (32 - 12 bytes).
     */
    static int idealCharArraySize(int need) {
        return idealByteArraySize(need * 2) / 2;
    }

    private static int idealByteArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }
        return need;
    }
}
