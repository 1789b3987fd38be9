package app.push;

/**
 * Hands out notification ids and request codes offset by a rising counter.
 */
public class RequestCodeGenerator {
    public static int counter = 1;

    /**
     * Counter 5 and type 3: counter becomes 6 and 9 is returned.
     */
    public static int nextRequestCode(int type) {
        counter++;
        if (counter + type < Integer.MAX_VALUE) return counter + type;
        counter = 1;
        return counter;
    }
}
