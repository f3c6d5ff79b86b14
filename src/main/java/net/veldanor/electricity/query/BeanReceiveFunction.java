package net.veldanor.electricity.query;

/**
 * The answer to bind, unbind and update: only the code.
 */
public class BeanReceiveFunction {
    /**
     * 0 when the reply has no code.
     */
    private int code;

    public int getCode() {
        return code;
    }
}
