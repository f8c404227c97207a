package commons.text;

public final class StringArrays {

    private StringArrays() {
    }

    /**
     * The first index of value in array, or -1.
     */
    public static int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
