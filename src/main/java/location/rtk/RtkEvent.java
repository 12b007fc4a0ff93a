/*
 * Immutable event with a code and two string arguments. getType returns 10007 for every instance,
 * so listeners tell RtkEvents apart by their code.
 */
package location.rtk;

public class RtkEvent implements Event {
    private final int code;
    private final String arg1;
    private final String arg2;

    public RtkEvent(int code, String arg1, String arg2) {
        this.code = code;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public int getType() {
        return 10007;
    }

    public int getCode() {
        return code;
    }

    public String getArg1() {
        return arg1;
    }

    public String getArg2() {
        return arg2;
    }
}
